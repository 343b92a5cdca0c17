// Stand-in for com.hw.videoprocessor.VideoProcessor (not served by any registry): process()
// re-encodes the input into the output at the given size and bitrate by handing on to Debian's
// ffmpeg, and blocks until it is done.
package com.hw.videoprocessor;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoProcessor {

  public static Processor processor(Context context) {
    return new Processor();
  }

  public static class Processor {
    private String input;
    private String output;
    private Integer outWidth;
    private Integer outHeight;
    private Integer bitrate;

    public Processor input(String input) {
      this.input = input;
      return this;
    }

    public Processor output(String output) {
      this.output = output;
      return this;
    }

    public Processor outWidth(int outWidth) {
      this.outWidth = outWidth;
      return this;
    }

    public Processor outHeight(int outHeight) {
      this.outHeight = outHeight;
      return this;
    }

    public Processor bitrate(int bitrate) {
      this.bitrate = bitrate;
      return this;
    }

    public void process() throws Exception {
      List<String> cmd = new ArrayList<>();
      cmd.add("ffmpeg");
      cmd.add("-y");
      cmd.add("-i");
      cmd.add(input);
      if (outWidth != null && outHeight != null) {
        cmd.add("-vf");
        // libx264 wants even sizes.
        cmd.add("scale=" + (outWidth / 2 * 2) + ":" + (outHeight / 2 * 2));
      }
      if (bitrate != null) {
        cmd.add("-b:v");
        cmd.add(String.valueOf(bitrate));
      }
      cmd.add(output);
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
          .redirectOutput(new File("/dev/null")).start();
      int code = p.waitFor();
      if (code != 0) {
        throw new RuntimeException("ffmpeg exited with code " + code);
      }
    }
  }
}
