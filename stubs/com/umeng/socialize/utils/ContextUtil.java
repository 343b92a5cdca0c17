// Stand-in for Umeng share's com.umeng.socialize.utils.ContextUtil (not served by any registry):
// the package of the context that UMShareAPI.get was given.
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
  private static volatile Context context;

  public static void setContext(Context c) {
    context = c;
  }

  public static String getPackageName() {
    return context == null ? null : context.getPackageName();
  }
}
