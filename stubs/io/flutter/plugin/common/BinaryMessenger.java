// Stand-in for Flutter's embedding (io.flutter.plugin.common.BinaryMessenger), which no registry
// serves: channel handlers and the Dart side meet here by channel name, with method calls passed
// as objects instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {

  /** The Android side's handler for calls that Dart sends on this channel; null removes it. */
  void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

  /** A call from Android to Dart on this channel. */
  void send(String channel, MethodCall call);
}
