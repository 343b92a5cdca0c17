package com.hb.kaiyue.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.hb.kaiyue.HaiBaoApp;

/**
 * The app's key-value store, read and written through the Application's context.
 */
public class SharedPreferencesUtils {

  private static final String FILE_NAME = "kaiyue_sp";

  private static SharedPreferences getSharedPreferences() {
    return HaiBaoApp.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
  }

  public static void setStringValue(String key, String value) {
    getSharedPreferences().edit().putString(key, value).apply();
  }

  /**
   * Null when nothing is stored under the key.
   */
  public static String getStringValue(String key) {
    return getSharedPreferences().getString(key, null);
  }
}
