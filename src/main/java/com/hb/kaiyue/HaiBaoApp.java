/*
 * Application that keeps its application context in a static field for code that has no Context at
 * hand, and offers initUmeng to start Umeng analytics and push. initUmeng stores the push device
 * token in SharedPreferencesUtils and sends clicked notifications to UMPushHelper.
 */
package com.hb.kaiyue;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.hb.kaiyue.push.UMPushHelper;
import com.hb.kaiyue.utils.SharedPreferencesKey;
import com.hb.kaiyue.utils.SharedPreferencesUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class HaiBaoApp extends Application {

    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String UMENG_CHANNEL = "YOUR_UMENG_CHANNEL";
    private static final String UMENG_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";

    /**
     * Null until onCreate runs, so SharedPreferencesUtils and any other caller of getContext must
     * not run before the Application is created.
     */
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is kept, not an activity, so this static field keeps no activity
        // alive.
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 初始化友盟统计与推送: the device token is kept under SharedPreferencesKey.deviceToken, and a
     * clicked notification goes to UMPushHelper.
     */
    public static void initUmeng(Context context) {
        UMConfigure.init(context, UMENG_APP_KEY, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, UMENG_MESSAGE_SECRET);
        PushAgent pushAgent = PushAgent.getInstance(context);
        // The callbacks come later: the token is stored only once registration succeeds, and each
        // success overwrites the stored token.
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                SharedPreferencesUtils.setStringValue(SharedPreferencesKey.deviceToken, deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                // A failed registration is only logged, and any token stored earlier stays in
                // place.
                Log.w("initUmeng", "push register failed: " + s + " " + s1);
            }
        });
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void handleMessage(Context context, UMessage msg) {
                UMPushHelper.getInstance().handleClick(msg, context);
            }
        });
    }
}
