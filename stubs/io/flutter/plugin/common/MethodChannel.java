// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel (not served by any registry): a
// named channel on a BinaryMessenger.
package io.flutter.plugin.common;

public class MethodChannel {

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }

  private final BinaryMessenger messenger;
  private final String name;

  public MethodChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setMessageHandler(name, handler);
  }

  public void invokeMethod(String method, Object arguments) {
    // Arguments reach the Dart side unencoded, so this stub accepts any object, whereas Flutter's
    // standard codec throws on unsupported types.
    messenger.send(name, new MethodCall(method, arguments));
  }
}
