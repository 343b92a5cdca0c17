// Stand-in for Luban's top.zibin.luban.Luban image compressor (not served by any registry): each
// image larger than ignoreBy KB that the filter accepts is written into targetDir as a smaller
// JPEG; any other file comes back as it is. onStart, then onSuccess(file) or onError, on the main
// thread; the work runs off it.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
  private final List<String> paths = new ArrayList<>();
  private int ignoreBy = 100;
  private String targetDir;
  private CompressionPredicate filter;
  private OnCompressListener listener;

  private Luban() {
  }

  public static Luban with(Context context) {
    return new Luban();
  }

  public Luban load(List<String> list) {
    paths.addAll(list);
    return this;
  }

  public Luban ignoreBy(int size) {
    ignoreBy = size;
    return this;
  }

  public Luban setTargetDir(String dir) {
    targetDir = dir;
    return this;
  }

  public Luban filter(CompressionPredicate predicate) {
    filter = predicate;
    return this;
  }

  public Luban setCompressListener(OnCompressListener listener) {
    this.listener = listener;
    return this;
  }

  public void launch() {
    final Handler main = new Handler(Looper.getMainLooper());
    for (final String path : paths) {
      main.post(listener::onStart);
      new Thread(() -> {
        try {
          final File result = compress(path);
          main.post(() -> listener.onSuccess(result));
        } catch (final Exception e) {
          e.printStackTrace();
          main.post(() -> listener.onError(e));
        }
      }, "Luban").start();
    }
  }

  private File compress(String path) throws IOException {
    File source = new File(path);
    if ((filter != null && !filter.apply(path)) || source.length() <= ignoreBy * 1024L) {
      return source;
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    // Halve the sides until the longer one is at most 1280 px, then store as JPEG at quality 60.
    int sample = 1;
    while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
      sample *= 2;
    }
    options = new BitmapFactory.Options();
    options.inSampleSize = sample;
    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
    if (bitmap == null) {
      throw new IOException("not an image: " + path);
    }
    File dir = targetDir != null ? new File(targetDir) : source.getParentFile();
    dir.mkdirs();
    File out = new File(dir, System.currentTimeMillis() + (int) (Math.random() * 1000) + ".jpg");
    try (OutputStream os = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
    }
    bitmap.recycle();
    return out;
  }
}
