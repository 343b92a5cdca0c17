// Stand-in for RxFFmpeg's io.microshow.rxffmpeg.RxFFmpegSubscriber (not served by any registry):
// hears one command's outcome on the main thread; dispose() stops the command.
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber {
  private volatile RxFFmpegInvoke.Run run;

  public abstract void onFinish();

  public abstract void onProgress(int progress, long progressTime);

  public abstract void onCancel();

  public abstract void onError(String message);

  void attach(RxFFmpegInvoke.Run run) {
    this.run = run;
  }

  public void dispose() {
    RxFFmpegInvoke.Run r = run;
    if (r != null) {
      r.cancel();
    }
  }
}
