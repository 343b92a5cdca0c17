// Stand-in for Umeng share's sign-in service com.umeng.socialize.UMShareAPI (not served by any
// registry; sign-in services are not rebuilt). getPlatformInfo answers, on the main thread, with
// the user that setUser gave for that platform (a test or the example sets it), else an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ContextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UMShareAPI {
  /** The action that getPlatformInfo reports. */
  public static final int ACTION_GET_PROFILE = 2;

  private static final UMShareAPI instance = new UMShareAPI();
  private static final Map<SHARE_MEDIA, Map<String, String>> users = new ConcurrentHashMap<>();

  private UMShareConfig config = new UMShareConfig();

  public static UMShareAPI get(Context context) {
    ContextUtil.setContext(context);
    return instance;
  }

  /** The user signed in on that platform's app; null signs out. */
  public static void setUser(SHARE_MEDIA platform, Map<String, String> user) {
    if (user == null) {
      users.remove(platform);
    } else {
      users.put(platform, new HashMap<>(user));
    }
  }

  public void setShareConfig(UMShareConfig config) {
    this.config = config;
  }

  public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform,
      final UMAuthListener listener) {
    final Map<String, String> user = users.get(platform);
    new Handler(Looper.getMainLooper()).post(() -> {
      listener.onStart(platform);
      if (user != null) {
        listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(user));
      } else {
        listener.onError(platform, ACTION_GET_PROFILE,
            new IllegalStateException("no user signed in on " + platform));
      }
    });
  }
}
