// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine (not served by any registry):
// no Dart VM runs; the engine only carries the DartExecutor where channels meet.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();

  public FlutterEngine(Context context) {
  }

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }
}
