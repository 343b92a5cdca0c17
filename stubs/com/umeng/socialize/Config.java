// Stand-in for Umeng share's com.umeng.socialize.Config (not served by any registry): keeps the
// mini program type that later shares carry (0 release, 1 test, 2 preview).
package com.umeng.socialize;

public class Config {
  static volatile int miniType = 0;

  public static void setMiniTest() {
    miniType = 1;
  }

  public static void setMiniPreView() {
    miniType = 2;
  }
}
