/*
 * Checks third-party login, mini program launch and social sharing on the main channel under
 * Robolectric. An app counts as present only after install() registers its package with the shadow
 * package manager; otherwise a toast asks for the WeChat client. Login replies are awaited through
 * DartSide.Reply, and user data is supplied with UMShareAPI.setUser. Shares are observed as the
 * next Intent that the test activity started.
 */
package com.hb.kaiyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;

import com.hb.kaiyue.example.DartSide;
import com.hb.kaiyue.helper.ShareHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareLoginTest {
  private static final String CHANNEL = "com.kaiyue.channel";
  private DartSide dart;

  @Before
  public void start() {
    dart = new DartSide();
  }

  /**
   * Registers a PackageInfo with a version name and one signature, so the plugin's installed-app
   * check finds pkg.
   */
  private void install(String pkg) {
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.versionName = "1.2";
    info.signatures = new Signature[] {new Signature(new byte[] {1})};
    shadowOf(dart.activity.getPackageManager()).installPackage(info);
  }

  /**
   * Sends a login call and waits up to 2 s for a reply. The wait result is ignored, so a reply
   * that never comes simply leaves kind null, which the first WeChat assertion relies on.
   */
  private DartSide.Reply login(String method) {
    DartSide.Reply reply = dart.send(CHANNEL, method, null);
    DartSide.waitFor(() -> reply.kind != null, 2000);
    return reply;
  }

  @Test
  public void wechatLoginNeedsWechatThenRepliesTheUser() {
    // Without the WeChat package no reply is sent; the install toast is shown instead.
    assertNull(login("wechat_login").kind);
    assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
    install("com.tencent.mm");
    DartSide.Reply failed = login("wechat_login");
    // With WeChat present but no user set, the call still replies success with a null value.
    assertEquals("success", failed.kind);
    assertNull(failed.value);
    UMShareAPI.setUser(SHARE_MEDIA.WEIXIN, Collections.singletonMap("uid", "u1"));
    assertEquals(Collections.singletonMap("uid", "u1"), login("wechat_login").value);
  }

  @Test
  public void qqAndWeiboLoginReplyNullWithoutUserThenTheUser() {
    install("com.tencent.mobileqq");
    DartSide.Reply qq = login("qq_login");
    assertEquals("success", qq.kind);
    assertNull(qq.value);
    install("com.sina.weibo");
    assertEquals("success", login("weibo_login").kind);
    UMShareAPI.setUser(SHARE_MEDIA.SINA, Collections.singletonMap("uid", "w1"));
    assertEquals(Collections.singletonMap("uid", "w1"), login("weibo_login").value);
  }

  @Test
  public void miniProgramWithWechatReachesTheSdkWithoutReply() {
    Map<String, Object> args = new HashMap<>();
    args.put("originalId", "gh_1");
    args.put("path", "pages/a");
    // Without WeChat, the mini program call shows the install toast. Once WeChat is installed, it
    // sends no reply and shows no toast.
    dart.send(CHANNEL, "mini_program", args);
    assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
    install("com.tencent.mm");
    ShadowToast.reset();
    DartSide.Reply reply = dart.send(CHANNEL, "mini_program", args);
    assertNull(reply.kind);
    assertEquals(0, ShadowToast.shownToastCount());
  }

  /**
   * Sends social_share with the given platform, share type, content, page URL, image path and mini
   * program id. Returns the Intent the activity started, or null when none was started.
   */
  private Intent share(String platform, String type, String content, String page, String image,
      String originalId) {
    Map<String, Object> args = new HashMap<>();
    args.put("platform_type", platform);
    args.put("share_type", type);
    args.put("title", "T");
    args.put("content", content);
    args.put("share_url", page);
    args.put("image_url", image);
    args.put("originalId", originalId);
    args.put("path", "pages/a");
    args.put("miniprogramType", 1);
    dart.send(CHANNEL, "social_share", args);
    return shadowOf(dart.activity).getNextStartedActivity();
  }

  @Test
  public void socialShareSendsWebLinkToTheAppOrCopiesUrl() {
    // A web share to wechat targets the WeChat package. The text is the content and URL joined by
    // a newline, and the title becomes the subject.
    Intent web = share("wechat", "web", "C", "https://k/p", "", null);
    assertEquals(Intent.ACTION_SEND, web.getAction());
    assertEquals("com.tencent.mm", web.getPackage());
    assertEquals("C\nhttps://k/p", web.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals("T", web.getStringExtra(Intent.EXTRA_SUBJECT));
    assertNull(share("nowhere", "web", "C", "https://k/p", "", null));
    assertNull(share("url", "web", " C ", "https://k/p ", null, null));
    ClipboardManager clip = (ClipboardManager) dart.activity.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("C https://k/p", clip.getPrimaryClip().getItemAt(0).getText().toString());
  }

  @Test
  public void shareBranchOrderIsBitmapMiniProgramImageThenWeb() {
    // On wechat, a wechat_mini share carries the mini program's user name, path and type as
    // extras.
    Intent mini = share("wechat", "wechat_mini", "C", "https://k/p", "", "gh_1");
    assertEquals("gh_1", mini.getStringExtra(ShareAction.EXTRA_MINI_USERNAME));
    assertEquals("pages/a", mini.getStringExtra(ShareAction.EXTRA_MINI_PATH));
    assertEquals(1, mini.getIntExtra(ShareAction.EXTRA_MINI_TYPE, -1));
    // On wechat_timeline the mini program extras are absent and a web text is sent. Because the
    // content is empty, the URL takes its place, giving the URL twice joined by a newline.
    Intent timeline = share("wechat_timeline", "wechat_mini", "", "https://k/p", "", "gh_1");
    assertFalse(timeline.hasExtra(ShareAction.EXTRA_MINI_USERNAME));
    assertEquals("https://k/p\nhttps://k/p", timeline.getStringExtra(Intent.EXTRA_TEXT));
    Intent img = share("qq", "img", "C", "https://k/p", "/sdcard/a.jpg", null);
    assertEquals("com.tencent.mobileqq", img.getPackage());
    assertEquals(Uri.parse("file:///sdcard/a.jpg"), img.getParcelableExtra(Intent.EXTRA_STREAM));
    assertEquals("image/*", img.getType());
    // A bitmap set on ShareHelper takes precedence over the mini program branch and is sent as a
    // .png stream. It is cleared at once because the singleton outlives this test.
    ShareHelper.getInstance().setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    Intent bitmap = share("wechat", "wechat_mini", "C", "https://k/p", "", "gh_1");
    ShareHelper.getInstance().setBitmap(null);
    assertFalse(bitmap.hasExtra(ShareAction.EXTRA_MINI_USERNAME));
    assertTrue(bitmap.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".png"));
  }
}
