/*
 * Flutter activity that hands its engine to MethodChannelHelper, which serves the Dart channels,
 * and keeps the screen on when asked. startAcquire creates the wake lock once without reference
 * counting, so one releaseAcquire undoes any number of acquires. onDestroy releases
 * WaterMarkHelper before the activity goes.
 */
package com.hb.kaiyue;

import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.NonNull;

import com.hb.kaiyue.helper.MethodChannelHelper;
import com.hb.kaiyue.helper.WaterMarkHelper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class MainActivity extends FlutterActivity {

    private PowerManager.WakeLock wakeLock;

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // super runs first, so the engine is set up before the channels are set up on it.
        MethodChannelHelper.getInstance().init(this, flutterEngine);
    }

    /**
     * 保持屏幕常亮
     */
    @SuppressWarnings("deprecation")
    public void startAcquire() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "kaiyue:screen");
            // With reference counting off, the lock is held or not, whatever the number of acquire
            // calls.
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    /**
     * 取消屏幕常亮
     */
    public void releaseAcquire() {
        // Does nothing if startAcquire never ran or the lock is no longer held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        WaterMarkHelper.getInstance().release();
        super.onDestroy();
    }
}
