// Stand-in for Umeng share's com.umeng.socialize.UMShareConfig (not served by any registry).
package com.umeng.socialize;

public class UMShareConfig {
  boolean needAuthOnGetUserInfo;

  public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
    needAuthOnGetUserInfo = need;
    return this;
  }
}
