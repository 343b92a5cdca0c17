package com.hb.kaiyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import com.hb.kaiyue.example.DartSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
  private DartSide dart;

  @Before
  public void start() {
    dart = new DartSide();
  }

  @Test
  public void printLogLogsTheMessage() {
    DartSide.Reply reply = dart.send("com.kaiyue.channel", "print_log",
        Collections.singletonMap("msg", "hello"));
    ShadowLog.LogItem item = ShadowLog.getLogsForTag("android_log:").get(0);
    assertEquals(Log.ERROR, item.type);
    assertEquals("hello", item.msg);
    assertNull(reply.kind);
  }

  @Test
  public void backDesktopRepliesTrueAndShowsHome() {
    DartSide.Reply reply = dart.send("com.kaiyue.channel/back_desktop", "backDesktop", null);
    assertEquals(true, reply.value);
    Intent home = shadowOf(dart.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_MAIN, home.getAction());
    assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
  }
}
