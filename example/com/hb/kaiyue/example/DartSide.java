package com.hb.kaiyue.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hb.kaiyue.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The Dart side of the app under Robolectric: starts MainActivity as Android does, sends method
 * calls to its engine's channels and records what comes back.
 */
public final class DartSide {

  /** A reply from Android: kind is null while none came, then success, error or notImplemented. */
  public static final class Reply {
    public volatile String kind;
    public volatile Object value;
  }

  /** A call from Android to Dart. */
  public static final class Call {
    public final String channel;
    public final String method;
    public final Object arguments;

    Call(String channel, String method, Object arguments) {
      this.channel = channel;
      this.method = method;
      this.arguments = arguments;
    }
  }

  public final ActivityController<MainActivity> controller;
  public final MainActivity activity;
  public final DartExecutor dart;
  public final List<Call> calls = new CopyOnWriteArrayList<>();
  /** Replies and calls from Android, as lines, in the order they came. */
  public final List<String> heard = new CopyOnWriteArrayList<>();

  public DartSide() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    dart = activity.getFlutterEngine().getDartExecutor();
    dart.setDartListener((channel, call) -> {
      calls.add(new Call(channel, call.method, call.arguments));
      heard.add("call to Dart: " + channel + " " + call.method + " " + encode(call.arguments));
    });
  }

  /** Sends one call as Dart would, then runs the main looper's pending work. */
  public Reply send(final String channel, final String method, Object arguments) {
    final Reply reply = new Reply();
    final String what = "reply to " + channel + " " + method + ": ";
    dart.callFromDart(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
      @Override
      public void success(Object result) {
        reply.value = result;
        reply.kind = "success";
        heard.add(what + "success " + encode(result));
      }

      @Override
      public void error(String errorCode, String errorMessage, Object errorDetails) {
        reply.value = errorMessage;
        reply.kind = "error";
        heard.add(what + "error " + errorCode + " " + errorMessage);
      }

      @Override
      public void notImplemented() {
        reply.kind = "notImplemented";
        heard.add(what + "not implemented");
      }
    });
    idle();
    return reply;
  }

  /** A line "channel method json-arguments". */
  public Reply send(String line) throws JSONException {
    String[] parts = line.trim().split("\\s+", 3);
    return send(parts[0], parts[1], parts.length > 2 ? decode(parts[2]) : null);
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lets the given time pass, for the main looper and for background threads. */
  public static void pass(long millis) {
    for (long left = millis; left > 0; left -= 20) {
      sleep(Math.min(20, left));
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, left)));
    }
  }

  /** Runs the main looper until the condition holds, at most timeoutMillis. */
  public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
    long end = System.currentTimeMillis() + timeoutMillis;
    while (true) {
      idle();
      if (condition.getAsBoolean()) {
        return true;
      }
      if (System.currentTimeMillis() > end) {
        return false;
      }
      pass(20);
    }
  }

  private static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** JSON text to the values of Flutter's standard codec. */
  public static Object decode(String json) throws JSONException {
    return fromJson(new JSONTokener(json).nextValue());
  }

  private static Object fromJson(Object value) throws JSONException {
    if (value == JSONObject.NULL) {
      return null;
    }
    if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      HashMap<String, Object> map = new HashMap<>();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, fromJson(object.get(key)));
      }
      return map;
    }
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      ArrayList<Object> list = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        list.add(fromJson(array.get(i)));
      }
      return list;
    }
    if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
      return ((Long) value).intValue();
    }
    return value;
  }

  public static String encode(Object value) {
    if (value instanceof Map) {
      return new JSONObject((Map<?, ?>) value).toString();
    }
    if (value instanceof List) {
      return new JSONArray((List<?>) value).toString();
    }
    if (value instanceof String) {
      return JSONObject.quote((String) value);
    }
    return String.valueOf(value);
  }
}
