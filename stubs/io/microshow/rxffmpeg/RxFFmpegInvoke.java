// Stand-in for RxFFmpeg's io.microshow.rxffmpeg.RxFFmpegInvoke (not served by any registry): the
// command runs with Debian's ffmpeg off the main thread; onFinish on success, onError on failure,
// onCancel after dispose(), each on the main thread.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;

public class RxFFmpegInvoke {
  private static final RxFFmpegInvoke instance = new RxFFmpegInvoke();

  public static RxFFmpegInvoke getInstance() {
    return instance;
  }

  /** The command's first element names the program ("ffmpeg"). */
  public Run runCommandRxJava(String[] command) {
    return new Run(command.clone());
  }

  public static class Run {
    private final String[] command;
    private final Handler main = new Handler(Looper.getMainLooper());
    private RxFFmpegSubscriber subscriber;
    private Process process;
    private boolean ended;

    Run(String[] command) {
      this.command = command;
    }

    public void subscribe(RxFFmpegSubscriber subscriber) {
      this.subscriber = subscriber;
      subscriber.attach(this);
      new Thread(this::execute, "RxFFmpeg").start();
    }

    private void execute() {
      String error = null;
      try {
        Process p;
        synchronized (this) {
          if (ended) {
            return;
          }
          p = process = new ProcessBuilder(Arrays.asList(command))
              .redirectErrorStream(true)
              .redirectOutput(new File("/dev/null"))
              .start();
        }
        int code = p.waitFor();
        if (code != 0) {
          error = "ffmpeg exited with code " + code;
        }
      } catch (Exception e) {
        error = e.toString();
      }
      final String message = error;
      synchronized (this) {
        if (ended) {
          return;
        }
        ended = true;
      }
      main.post(() -> {
        if (message == null) {
          subscriber.onFinish();
        } else {
          subscriber.onError(message);
        }
      });
    }

    /** Stops a running command; the subscriber hears onCancel. Does nothing once it ended. */
    void cancel() {
      synchronized (this) {
        if (ended) {
          return;
        }
        ended = true;
        if (process != null) {
          process.destroy();
        }
      }
      main.post(subscriber::onCancel);
    }
  }
}
