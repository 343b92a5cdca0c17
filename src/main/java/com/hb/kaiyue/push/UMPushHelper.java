/*
 * Singleton that ties the user to Umeng push and passes notification data to Flutter. It adds or
 * deletes a user alias through PushAgent, and for a message it sends the message's extra map over
 * a static MethodChannel. init must run before any non-null message is handled, because channel is
 * used without a null check.
 */
package com.hb.kaiyue.push;

import android.content.Context;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class UMPushHelper {

  /**
   * Static, so the channel set by init is shared by every caller of getInstance.
   */
  private static MethodChannel channel;

  private static final UMPushHelper instance = new UMPushHelper();

  private Context mContext;

  public static UMPushHelper getInstance() {
    return instance;
  }

  private UMPushHelper() {
  }

  public void init(MethodChannel channel) {
    UMPushHelper.channel = channel;
  }

  public void setUMessageAlias(Context context, String alias) {
    mContext = context;
    // The alias is registered under the literal type "ALIAS_TYPE_USER_ID", and removeUMessageAlias
    // must pass the same type; the callback discards the success flag.
    PushAgent.getInstance(context)
        .addAlias(alias, "ALIAS_TYPE_USER_ID", new UTrack.ICallBack() {

          @Override public void onMessage(boolean b, String s) {
          }
        });
  }

  public void removeUMessageAlias(Context context, String alias) {
    mContext = context;
    PushAgent.getInstance(context).deleteAlias(alias, "ALIAS_TYPE_USER_ID",
        new UTrack.ICallBack() {
          @Override public void onMessage(boolean isSuccess, String message) {
          }
        });
  }

  /**
   * Called for its side effect; the returned PushMessage is not used here.
   */
  public void handleClick(UMessage msg, Context context) {
    PushMessage pushMessage = getPushMessage(msg);
  }

  /**
   * A null msg returns null and sends nothing; otherwise an empty PushMessage is returned after
   * the extra map is sent as "on_remote_notification".
   */
  public PushMessage getPushMessage(UMessage msg) {
    PushMessage pushMessage = null;

    if (msg != null) {
      pushMessage = new PushMessage();
      // Forward the notification's extra fields to the Flutter side
      Map<String, String> extra = msg.extra;
      channel.invokeMethod("on_remote_notification", extra);
    }
    return pushMessage;
  }
}
