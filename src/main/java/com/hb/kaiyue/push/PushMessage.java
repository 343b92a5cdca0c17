/*
 * Empty serializable type, created by UMPushHelper.getPushMessage but carrying no data.
 */
package com.hb.kaiyue.push;

import java.io.Serializable;

public class PushMessage implements Serializable {
}
