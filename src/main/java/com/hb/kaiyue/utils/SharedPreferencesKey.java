/*
 * Key strings for SharedPreferences entries: the user id and device token.
 */
package com.hb.kaiyue.utils;

/**
 * SharedPreferences Key 存储常量
 */
public interface SharedPreferencesKey {

  String SP_USER_ID = "sp_user_id";

  String deviceToken = "sp_token";
}
