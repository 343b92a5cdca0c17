// Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor (not served by any
// registry). It keeps the Android side's handlers by channel name; the Dart side (the example or
// a test) sends calls with callFromDart and hears Android's calls through its DartListener.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {

  /** What the Dart side hears: a call from Android on a channel. */
  public interface DartListener {
    void onCall(String channel, MethodCall call);
  }

  private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
  private volatile DartListener dartListener;

  public BinaryMessenger getBinaryMessenger() {
    return this;
  }

  @Override
  public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  @Override
  public void send(String channel, MethodCall call) {
    DartListener listener = dartListener;
    if (listener != null) {
      listener.onCall(channel, call);
    }
  }

  public void setDartListener(DartListener listener) {
    dartListener = listener;
  }

  /**
   * A call from Dart. As in Flutter, a channel without a handler is answered as not implemented
   * and an exception thrown by the handler becomes an error reply.
   */
  public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      result.notImplemented();
      return;
    }
    try {
      handler.onMethodCall(call, result);
    } catch (RuntimeException e) {
      result.error("error", e.toString(), null);
    }
  }
}
