/*
 * Checks download_resource with a watermark. Type 1 saves the image, with the watermark drawn,
 * through the content resolver. Type 2 watermarks a video with ffmpeg and passes the result to the
 * media scanner. Only one video job may run until that job ends or the activity is destroyed. The
 * helpers write solid-colour PNGs and compare pixels with a per-channel tolerance, and the video
 * tests need ffmpeg on the path.
 */
package com.hb.kaiyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.hb.kaiyue.example.DartSide;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WaterMarkTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private DartSide dart;
  private String watermark;

  @Before
  public void start() throws Exception {
    dart = new DartSide();
    watermark = png("wm.png", 100, 25, Color.RED);
  }

  private String png(String name, int w, int h, int color) throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    File file = tmp.newFile(name);
    try (OutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file.getPath();
  }

  private void download(int type, String url, String water) {
    Map<String, Object> args = new HashMap<>();
    // The list holds a single local file path rather than a remote URL; position 0,0 is passed for
    // the watermark.
    args.put("ulrs", Collections.singletonList(url));
    args.put("waterImage", water);
    args.put("type", type);
    args.put("positionX", 0);
    args.put("positionY", 0);
    dart.send("com.kaiyue.channel", "download_resource", args);
  }

  /**
   * Returns true when red, green and blue each lie within 39 of the expected colour. For example,
   * (220, 20, 25) still counts as red.
   */
  private static boolean near(int color, int expected) {
    return Math.abs(Color.red(color) - Color.red(expected)) < 40
        && Math.abs(Color.green(color) - Color.green(expected)) < 40
        && Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
  }

  @Test
  public void imageIsStampedAndAddedToTheGallery() throws Exception {
    ShadowContentResolver resolver = shadowOf(dart.activity.getContentResolver());
    ByteArrayOutputStream saved = new ByteArrayOutputStream();
    // Bytes written to this URI by the saved image are captured in the saved stream.
    resolver.registerOutputStream(Uri.parse("content://media/external/images/media/1"), saved);
    download(1, png("src.png", 500, 400, Color.BLUE), watermark);
    assertTrue(DartSide.waitFor(() -> saved.size() > 0, 20_000));
    // Waits a further 200 ms so writing can finish after the first bytes appear.
    DartSide.pass(200);
    Bitmap picture = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
    assertEquals(500, picture.getWidth());
    assertEquals(400, picture.getHeight());
    // Pixels (35,35) and (100,45) must be red while (20,20) and (35,60) stay blue. The watermark
    // therefore is not drawn at its raw 100x25 size in the top-left corner.
    assertTrue(near(picture.getPixel(35, 35), Color.RED));
    assertTrue(near(picture.getPixel(100, 45), Color.RED));
    assertTrue(near(picture.getPixel(20, 20), Color.BLUE));
    assertTrue(near(picture.getPixel(35, 60), Color.BLUE));
    assertEquals(1, resolver.getInsertStatements().size());

    // With a watermark file that does not exist, no second insert may happen.
    download(1, png("src2.png", 50, 40, Color.BLUE), tmp.getRoot() + "/missing.png");
    DartSide.pass(1000);
    assertEquals(1, resolver.getInsertStatements().size());
  }

  private String video() throws Exception {
    File video = new File(tmp.getRoot(), "v.mp4");
    Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
        "color=c=blue:s=320x240:d=1", "-pix_fmt", "yuv420p", video.getPath()).inheritIO().start();
    assertEquals(0, ffmpeg.waitFor());
    return video.getPath();
  }

  @Test
  public void videoIsStampedByFfmpegAndScanned() throws Exception {
    download(2, video(), watermark);
    assertTrue(DartSide.waitFor(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty(), 30_000));
    File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
    // The saved file name ends in upper-case .MP4.
    assertTrue(saved.getName().endsWith(".MP4"));
    File frame = new File(tmp.getRoot(), "frame.png");
    // The first frame is extracted to check for red at (60,40) over the blue clip.
    Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-i", saved.getPath(),
        "-frames:v", "1", frame.getPath()).inheritIO().start();
    assertEquals(0, ffmpeg.waitFor());
    Bitmap picture = BitmapFactory.decodeFile(frame.getPath());
    assertTrue(near(picture.getPixel(60, 40), Color.RED));
    assertTrue(near(picture.getPixel(10, 10), Color.BLUE));
  }

  @Test
  public void oneVideoAtATimeUntilReleased() throws Exception {
    String video = video();
    download(2, video, watermark);
    // A second video request while the first is running shows only the wait toast.
    download(2, video, watermark);
    assertEquals("已有视频正在下载中，请等待", ShadowToast.getTextOfLatestToast());
    assertEquals(1, ShadowToast.shownToastCount());
    // Destroying the activity frees the slot, so the next request starts without a toast. Once
    // that job has been scanned, a further request also starts without one.
    dart.controller.pause().stop().destroy();
    DartSide.idle();
    download(2, video, watermark);
    assertEquals(1, ShadowToast.shownToastCount());
    assertTrue(DartSide.waitFor(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty(), 30_000));
    download(2, video, watermark);
    assertEquals(1, ShadowToast.shownToastCount());
    // Simply waits 3 s so the last job can run before the test ends.
    DartSide.waitFor(() -> false, 3000);
  }
}
