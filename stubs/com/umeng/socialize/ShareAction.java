// Stand-in for Umeng share's com.umeng.socialize.ShareAction (not served by any registry; a share
// service is not rebuilt): share() hands the text and media to the platform's app as an
// ACTION_SEND intent for that app's package, then calls back onResult, or onError if it fails.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
  public static final String EXTRA_DESCRIPTION = "umeng.description";
  public static final String EXTRA_MINI_USERNAME = "umeng.mini.username";
  public static final String EXTRA_MINI_PATH = "umeng.mini.path";
  public static final String EXTRA_MINI_TYPE = "umeng.mini.type";

  private final Activity activity;
  private SHARE_MEDIA platform;
  private UMShareListener callback;
  private String text;
  private UMImage image;
  private UMWeb web;

  public ShareAction(Activity activity) {
    this.activity = activity;
  }

  public ShareAction setPlatform(SHARE_MEDIA platform) {
    this.platform = platform;
    return this;
  }

  public ShareAction setCallback(UMShareListener callback) {
    this.callback = callback;
    return this;
  }

  public ShareAction withText(String text) {
    this.text = text;
    return this;
  }

  public ShareAction withMedia(UMImage image) {
    this.image = image;
    return this;
  }

  /** A web link or a mini program (UMMin). */
  public ShareAction withMedia(UMWeb web) {
    this.web = web;
    return this;
  }

  public void share() {
    UMShareListener listener = callback;
    if (listener != null) {
      listener.onStart(platform);
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setPackage(platform.getAppPackage());
    StringBuilder body = new StringBuilder(text == null ? "" : text);
    UMImage picture = image;
    if (web != null) {
      if (web.thumb != null) {
        picture = web.thumb;
      }
      body.append(body.length() > 0 ? "\n" : "").append(web.url);
      intent.putExtra(Intent.EXTRA_SUBJECT, web.title);
      intent.putExtra(EXTRA_DESCRIPTION, web.description);
    }
    if (web instanceof UMMin) {
      UMMin min = (UMMin) web;
      intent.putExtra(EXTRA_MINI_USERNAME, min.userName);
      intent.putExtra(EXTRA_MINI_PATH, min.path);
      intent.putExtra(EXTRA_MINI_TYPE, Config.miniType);
    }
    intent.putExtra(Intent.EXTRA_TEXT, body.toString());
    if (picture != null) {
      intent.putExtra(Intent.EXTRA_STREAM, picture.asUri());
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    intent.setType(picture != null && web == null ? "image/*" : "text/plain");
    try {
      activity.startActivity(intent);
    } catch (RuntimeException e) {
      if (listener != null) {
        listener.onError(platform, e);
      }
      return;
    }
    // In this stub onResult fires as soon as the target app opens, before anything is shared, and
    // onCancel is never called; Umeng reports the result only after the platform answers, and
    // calls onCancel when the user backs out.
    if (listener != null) {
      listener.onResult(platform);
    }
  }
}
