/*
 * Robolectric tests that drive MainActivity's channels through DartSide and check what Android
 * does for each job: logging, going home, checking install permission, installing, the wake lock
 * and the PermissionsDialog buttons. start builds a fresh DartSide for each test and turns off
 * unknown-source installs, so a test that needs the installer turns them on itself.
 */
package com.hb.kaiyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import android.app.Dialog;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.hb.kaiyue.example.DartSide;
import com.hb.kaiyue.utils.PermissionsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
  /**
   * The channel most calls go to; backDesktop has a channel of its own.
   */
  private static final String CHANNEL = "com.kaiyue.channel";
  private DartSide dart;

  @Before
  public void start() {
    dart = new DartSide();
    // Each test starts with the install permission off, so install calls first show the dialog.
    shadowOf(dart.activity.getPackageManager()).setCanRequestPackageInstalls(false);
  }

  @Test
  public void printLogLogsTheMessage() {
    DartSide.Reply reply = dart.send(CHANNEL, "print_log",
        Collections.singletonMap("msg", "hello"));
    // The handler logs under the tag "android_log:" at ERROR level.
    ShadowLog.LogItem item = ShadowLog.getLogsForTag("android_log:").get(0);
    assertEquals(Log.ERROR, item.type);
    assertEquals("hello", item.msg);
    // kind is still null: print_log had sent no reply by the time send returned.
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

  @Test
  public void checkInstallPermissionRepliesOrShowsTheDialog() {
    // With the permission off the reply is false and the dialog opens; once the permission is on,
    // the same call replies true.
    assertEquals(false, dart.send(CHANNEL, "check_install_permission", null).value);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    TextView title = dialog.findViewById(R.id.title);
    assertTrue(title.getText().toString().contains("应用内安装程序未知来源"));
    assertEquals("知道了", ((TextView) dialog.findViewById(R.id.tv_botton)).getText().toString());
    assertEquals("去设置", ((TextView) dialog.findViewById(R.id.tv_botton2)).getText().toString());
    shadowOf(dart.activity.getPackageManager()).setCanRequestPackageInstalls(true);
    assertEquals(true, dart.send(CHANNEL, "check_install_permission", null).value);
  }

  @Test
  public void installAppStartsTheInstallerOnAContentUri() throws Exception {
    File apk = new File(dart.activity.getExternalFilesDir(null), "update.apk");
    assertTrue(apk.createNewFile());
    dart.send(CHANNEL, "install_app", Collections.singletonMap("path", apk.getPath()));
    // With the permission off, no installer starts and the dialog is shown instead.
    assertNull(shadowOf(dart.activity).getNextStartedActivity());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    shadowOf(dart.activity.getPackageManager()).setCanRequestPackageInstalls(true);
    dart.send(CHANNEL, "install_app", Collections.singletonMap("path", apk.getPath()));
    Intent install = shadowOf(dart.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    // A content URI from FileProvider, not a file URI, so the installer needs the read grant
    // checked below.
    assertEquals("content", install.getData().getScheme());
    assertEquals("com.hb.kaiyue.fileprovider", install.getData().getAuthority());
    assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
  }

  @Test
  public void screenLockIsHeldThenReleasedAndNeedsEnable() {
    // enable true acquires the lock and false releases the same lock, which is why the latest wake
    // lock is read only once.
    dart.send(CHANNEL, "screen_auto_lock_set", Collections.singletonMap("enable", true));
    PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
    assertTrue(lock.isHeld());
    dart.send(CHANNEL, "screen_auto_lock_set", Collections.singletonMap("enable", false));
    assertFalse(lock.isHeld());
    // A call without "enable" gets an error reply.
    assertEquals("error", dart.send(CHANNEL, "screen_auto_lock_set", new HashMap<>()).kind);
  }

  /**
   * Shows a PermissionsDialog with the given title, clicks its right button, checks that the
   * dialog closed and returns the activity that was started, or null if none was.
   */
  private Intent rightButton(String title) {
    PermissionsDialog dialog = new PermissionsDialog(dart.activity, R.style.BaseDialogTheme, title, null);
    dialog.show();
    dialog.findViewById(R.id.tv_botton2).performClick();
    assertFalse(dialog.isShowing());
    return shadowOf(dart.activity).getNextStartedActivity();
  }

  @Test
  public void dialogButtonsCloseOrOpenTheMatchingSettings() {
    Intent unknown = rightButton(PermissionsDialog.REQUEST_INSTALL_PACKAGES);
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, unknown.getAction());
    // The settings page is opened for this app's package.
    assertEquals("package:com.hb.kaiyue", unknown.getDataString());
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
        rightButton(PermissionsDialog.ACCESS_COARSE_LOCATION).getAction());
    Intent details = rightButton(PermissionsDialog.CameraPermissions);
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
    assertEquals("package:com.hb.kaiyue", details.getDataString());
    PermissionsDialog dialog = new PermissionsDialog(dart.activity, R.style.BaseDialogTheme,
        PermissionsDialog.CALL_PHONE, null);
    dialog.show();
    DisplayMetrics metrics = dart.activity.getResources().getDisplayMetrics();
    // The dialog is the screen width less 30 dp on each side: with widthPixels 480 and density
    // 1.5, 480 - 2 * 45 = 390.
    assertEquals(metrics.widthPixels - 2 * (int) (30 * metrics.density),
        dialog.getWindow().getAttributes().width);
    // The left button only closes the dialog and starts no activity.
    dialog.findViewById(R.id.tv_botton).performClick();
    assertFalse(dialog.isShowing());
    assertNull(shadowOf(dart.activity).getNextStartedActivity());
  }
}
