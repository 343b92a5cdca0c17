// Stand-in for Umeng's Meizu push receiver (org.android.agoo.mezu.MeizuPushReceiver), which no
// registry serves: it hands the push message that it receives, a UMessage's JSON in the
// "message" extra, to the push SDK's notification click handler.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MeizuPushReceiver extends BroadcastReceiver {
  public static final String EXTRA_MESSAGE = "message";

  @Override
  public void onReceive(Context context, Intent intent) {
    String json = intent.getStringExtra(EXTRA_MESSAGE);
    UHandler handler = PushAgent.getInstance(context).getNotificationClickHandler();
    if (json == null || handler == null) {
      return;
    }
    try {
      handler.handleMessage(context, new UMessage(new JSONObject(json)));
    } catch (JSONException e) {
      Log.w("MeizuPushReceiver", "not a push message: " + json, e);
    }
  }
}
