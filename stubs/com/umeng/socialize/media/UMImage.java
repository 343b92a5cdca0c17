// Stand-in for Umeng share's com.umeng.socialize.media.UMImage (not served by any registry): an
// image from a URL, a local file, a resource or a bitmap, handed on as a Uri.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UMImage {
  private final Uri uri;

  public UMImage(Context context, String url) {
    uri = Uri.parse(url);
  }

  public UMImage(Context context, File file) {
    uri = Uri.fromFile(file);
  }

  public UMImage(Context context, int resId) {
    uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
  }

  /** The bitmap is written as a PNG into the cache folder. */
  public UMImage(Context context, Bitmap bitmap) {
    File file = new File(context.getCacheDir(), "umeng_share_" + System.nanoTime() + ".png");
    try (OutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    uri = Uri.fromFile(file);
  }

  public Uri asUri() {
    return uri;
  }
}
