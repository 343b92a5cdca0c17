/*
 * Checks the Umeng push and statistics bridge. Each test first sends init_umeng. Notification
 * clicks and Meizu broadcasts must then reach Dart as on_remote_notification with the message's
 * extra map. A Dart query must be answered with the registered device token, and the alias and
 * statistic calls must reach the Umeng agents. The two shadow classes replace PushAgent's alias
 * methods and MobclickAgent.onEventObject with versions that append to the static recorded list,
 * which start() clears.
 */
package com.hb.kaiyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.hb.kaiyue.example.DartSide;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PushTest.RecordingPushAgent.class, PushTest.RecordingMobclickAgent.class})
public class PushTest {
  // This is a Umeng message in JSON form; its extra object (type order, id 7) is what extra()
  // rebuilds for comparison.
  private static final String MESSAGE = "{\"msg_id\":\"m1\",\"display_type\":\"notification\","
      + "\"body\":{\"title\":\"t\",\"text\":\"x\",\"after_open\":\"go_app\"},"
      + "\"extra\":{\"type\":\"order\",\"id\":\"7\"}}";
  // The list is static so the shadow instances, which Robolectric creates itself, can write into
  // it and the tests can read it.
  static final List<Object> recorded = new ArrayList<>();

  @Implements(PushAgent.class)
  public static class RecordingPushAgent {
    @Implementation
    protected void addAlias(String alias, String type, UTrack.ICallBack callBack) {
      recorded.add("add " + alias + " " + type);
    }

    @Implementation
    protected void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
      recorded.add("delete " + alias + " " + type);
    }
  }

  @Implements(MobclickAgent.class)
  public static class RecordingMobclickAgent {
    @Implementation
    protected static void onEventObject(Context context, String eventId, Map<String, Object> map) {
      recorded.add(eventId);
      recorded.add(map);
    }
  }

  private DartSide dart;

  @Before
  public void start() {
    recorded.clear();
    dart = new DartSide();
    // init_umeng must show no toast; the click handler and register callback that later tests read
    // from PushAgent come from this call.
    dart.send("com.kaiyue.channel", "init_umeng", null);
    assertEquals(0, ShadowToast.shownToastCount());
  }

  private Map<String, String> extra() {
    Map<String, String> extra = new HashMap<>();
    extra.put("type", "order");
    extra.put("id", "7");
    return extra;
  }

  @Test
  public void clickReachesDartThroughTheHandlerThatInitSets() throws Exception {
    // The handler is fetched from PushAgent rather than built here, which proves that init_umeng
    // installed it. Its answer goes out on the /push channel.
    PushAgent.getInstance(dart.activity).getNotificationClickHandler()
        .handleMessage(dart.activity, new UMessage(new JSONObject(MESSAGE)));
    DartSide.Call call = dart.calls.get(0);
    assertEquals("com.kaiyue.channel/push", call.channel);
    assertEquals("on_remote_notification", call.method);
    assertEquals(extra(), call.arguments);
  }

  @Test
  public void meizuBroadcastReachesDart() {
    // The broadcast is restricted to the app's own package. Delivery is asynchronous, so the test
    // polls for up to 5 s.
    dart.activity.sendBroadcast(new Intent("com.meizu.flyme.push.intent.MESSAGE")
        .setPackage(dart.activity.getPackageName()).putExtra("message", MESSAGE));
    assertTrue(DartSide.waitFor(() -> !dart.calls.isEmpty(), 5000));
    assertEquals(extra(), dart.calls.get(0).arguments);
  }

  @Test
  public void remoteNotificationAnswersWithTheRegisteredToken() {
    // Before any token is registered, the answer carries deviceToken null. After the register
    // callback's onSuccess("token-1"), the next answer carries token-1.
    dart.send("com.kaiyue.channel/push", "on_remote_notification", null);
    assertEquals(Collections.singletonMap("deviceToken", null), dart.calls.get(0).arguments);
    PushAgent.getInstance(dart.activity).getRegisterCallback().onSuccess("token-1");
    dart.send("com.kaiyue.channel/push", "on_remote_notification", null);
    assertEquals("on_remote_notification", dart.calls.get(1).method);
    assertEquals(Collections.singletonMap("deviceToken", "token-1"), dart.calls.get(1).arguments);
  }

  @Test
  public void aliasCallsPassUserIdAndAliasType() {
    recorded.clear();
    // Each alias call records the user_id and the type ALIAS_TYPE_USER_ID, in the order the calls
    // were sent.
    dart.send("com.kaiyue.channel", "set_umessage_alias", Collections.singletonMap("user_id", "42"));
    dart.send("com.kaiyue.channel", "remove_umessage_alias", Collections.singletonMap("user_id", "42"));
    assertEquals(List.of("add 42 ALIAS_TYPE_USER_ID", "delete 42 ALIAS_TYPE_USER_ID"), recorded);
  }

  @Test
  public void statisticSendsEventIdAndAllArguments() {
    recorded.clear();
    Map<String, Object> args = new HashMap<>();
    args.put("event_id", "open");
    args.put("page", "home");
    // The event id is taken from event_id, and the whole argument map, event_id included, is
    // passed on as the event's attributes.
    dart.send("com.kaiyue.channel/statistic", "statistic", args);
    assertEquals(List.of("open", args), recorded);
  }
}
