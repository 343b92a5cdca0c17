/*
 * Empty subclass of MeizuPushReceiver, so all receiving behaviour comes from that base class.
 */
package com.hb.kaiyue.push;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuTestReceiver extends MeizuPushReceiver {
}
