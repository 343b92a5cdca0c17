/*
 * Checks the Aliyun OSS upload bridge end to end against the loopback OssServer, which writes each
 * completed object under the temporary store folder. upload() builds the ossvInfo and files
 * arguments for aliyun_upload. outcome() polls the onAliyunUploadStatus calls sent back to Dart,
 * where status 2 marks progress and 0 or 1 ends an upload. stored() maps a reported URL back to
 * the stored file so its bytes can be compared. The video test needs ffmpeg and ffprobe on the
 * path.
 */
package com.hb.kaiyue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import aliyun.oss.server.OssServer;

import com.hb.kaiyue.example.DartSide;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
  private static final String CHANNEL = "com.kaiyue.channel/aliUpload";
  private static final String DOMAIN = "https://cdn.test";

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private DartSide dart;
  private OssServer server;
  private File store;

  @Before
  public void start() throws Exception {
    dart = new DartSide();
    store = tmp.newFolder("store");
    // Port 0 lets the system choose a free port; endpoint() later yields the URL to upload to.
    server = new OssServer(0, store).start();
  }

  @After
  public void stop() throws Exception {
    server.close();
  }

  /**
   * pathIdType is read in triples of file path, upload id and type; the tests use 0 for audio, 1
   * for video and 2 for images. A count that is not a multiple of three ends in
   * ArrayIndexOutOfBoundsException. The credentials, bucket kaiyue and domain are fixed.
   */
  private void upload(String endpoint, Object... pathIdType) {
    Map<String, Object> credentials = new HashMap<>();
    credentials.put("SecurityToken", "token");
    credentials.put("AccessKeyId", "id");
    credentials.put("AccessKeySecret", "secret");
    credentials.put("Expiration", "2030-01-01T00:00:00Z");
    HashMap<String, Object> info = new HashMap<>();
    info.put("bucket", "kaiyue");
    info.put("endpoint", endpoint);
    info.put("domain", DOMAIN);
    info.put("Credentials", credentials);
    List<Map<String, Object>> files = new ArrayList<>();
    for (int i = 0; i < pathIdType.length; i += 3) {
      Map<String, Object> file = new HashMap<>();
      file.put("filePath", pathIdType[i]);
      file.put("uploadId", pathIdType[i + 1]);
      file.put("type", pathIdType[i + 2]);
      files.add(file);
    }
    Map<String, Object> args = new HashMap<>();
    args.put("ossvInfo", info);
    args.put("files", files);
    dart.send(CHANNEL, "aliyun_upload", args);
  }

  /** The final status (0 or 1) sent for uploadId, waiting up to 60 s. */
  private Map<?, ?> outcome(String uploadId) {
    Map<?, ?>[] found = new Map<?, ?>[1];
    // A call counts as the outcome only if it is an onAliyunUploadStatus for this id whose status
    // is not 2, since 2 is a progress report. The first such call in the list wins.
    assertTrue("no outcome for " + uploadId, DartSide.waitFor(() -> {
      for (DartSide.Call call : dart.calls) {
        Map<?, ?> status = (Map<?, ?>) call.arguments;
        if (call.method.equals("onAliyunUploadStatus") && uploadId.equals(status.get("uploadId"))
            && !status.get("status").equals(2)) {
          found[0] = status;
          return true;
        }
      }
      return false;
    }, 60_000));
    return found[0];
  }

  private File stored(Map<?, ?> status) {
    String url = (String) status.get("mesg");
    assertTrue(url, url.startsWith(DOMAIN + "/"));
    // The URL must be DOMAIN, then "/", then the object key. The key is resolved under
    // store/kaiyue, the folder the server writes for bucket kaiyue.
    return new File(new File(store, "kaiyue"), url.substring(DOMAIN.length() + 1));
  }

  private File randomFile(String name, int size) throws Exception {
    byte[] data = new byte[size];
    // The fixed seed makes the bytes identical on every run.
    new Random(7).nextBytes(data);
    File file = tmp.newFile(name);
    Files.write(file.toPath(), data);
    return file;
  }

  @Test
  public void uploadStoresTheFileAndReportsItsUrl() throws Exception {
    File audio = randomFile("a.mp3", 700_000);
    // Threads alive before the upload are remembered, so only new "pool-" threads, the default
    // Executors naming, are awaited to finish.
    java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
    // The second path does not exist; the loop below requires that no call of any kind is sent for
    // u2.
    upload(server.endpoint(), audio.getPath(), "u1", 0, "/no/such/file.mp3", "u2", 0);
    Map<?, ?> done = outcome("u1");
    assertTrue("the upload's thread ends", DartSide.waitFor(() -> {
      for (Thread thread : Thread.getAllStackTraces().keySet()) {
        if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
          return false;
        }
      }
      return true;
    }, 5000));
    assertEquals(1, done.get("status"));
    // The URL must take the form DOMAIN/audio/diary/, then six digits, then "/", then a number and
    // .mp3.
    assertTrue(((String) done.get("mesg")).matches(DOMAIN + "/audio/diary/\\d{6}/\\d+\\.mp3"));
    assertArrayEquals(Files.readAllBytes(audio.toPath()), Files.readAllBytes(stored(done).toPath()));
    boolean fraction = false;
    for (DartSide.Call call : dart.calls) {
      Map<?, ?> status = (Map<?, ?>) call.arguments;
      assertFalse("u2".equals(status.get("uploadId")));
      // Progress arrives as a string. At least one report must lie strictly between 0 and 1, so
      // the 700 000-byte file must be reported in more than one step.
      if (status.get("status").equals(2)) {
        double progress = Double.parseDouble((String) status.get("progress"));
        fraction |= progress > 0 && progress < 1;
      }
    }
    assertTrue("progress between 0 and 1", fraction);
  }

  @Test
  public void cancelEndsTheUploadWithoutAnObject() throws Exception {
    File big = tmp.newFile("big.bin");
    try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
      // A 300 MiB file (300L << 20 bytes) keeps the upload running long enough for the cancel to
      // arrive.
      file.setLength(300L << 20);
    }
    upload(server.endpoint(), big.getPath(), "big", 0);
    // The first status call shows the upload has started; only then is the cancel sent.
    assertTrue(DartSide.waitFor(() -> !dart.calls.isEmpty(), 30_000));
    dart.send(CHANNEL, "cancel_aliyun_upload", java.util.Collections.singletonMap("uploadId", "big"));
    Map<?, ?> done = outcome("big");
    // A cancelled upload ends with status 0 and a message containing "cancel", and no bucket
    // folder is created.
    assertEquals(0, done.get("status"));
    assertTrue((String) done.get("mesg"), ((String) done.get("mesg")).contains("cancel"));
    assertFalse(new File(store, "kaiyue").exists());
  }

  @Test
  public void photoIsCompressedButGifIsKept() throws Exception {
    // 800x800 random pixels compress poorly, so the quality-100 JPEG exceeds 300 KiB, which is
    // asserted before uploading.
    Bitmap noise = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
    Random random = new Random(3);
    for (int y = 0; y < 800; y++) {
      for (int x = 0; x < 800; x++) {
        noise.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
      }
    }
    File photo = tmp.newFile("p.jpg");
    try (OutputStream out = new FileOutputStream(photo)) {
      noise.compress(Bitmap.CompressFormat.JPEG, 100, out);
    }
    assertTrue(photo.length() > 300 * 1024);
    File gif = randomFile("g.gif", 400_000);
    // Both files use type 2. The JPEG must come back smaller but still decodable, while the GIF
    // must be stored byte for byte.
    upload(server.endpoint(), photo.getPath(), "p", 2, gif.getPath(), "g", 2);
    File storedPhoto = stored(outcome("p"));
    assertTrue(storedPhoto.getName().endsWith(".jpg"));
    assertTrue(storedPhoto.length() < photo.length());
    assertNotNull(BitmapFactory.decodeFile(storedPhoto.getPath()));
    assertArrayEquals(Files.readAllBytes(gif.toPath()),
        Files.readAllBytes(stored(outcome("g")).toPath()));
  }

  /**
   * Runs ffprobe on the first video stream and returns its CSV output with "x" as the separator,
   * so stream=width,height gives for example 320x240. A non-zero exit fails the test.
   */
  private static String ffprobe(File video, String entry) throws Exception {
    Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
        "-show_entries", entry, "-of", "csv=s=x:p=0", video.getPath()).start();
    String out = new String(probe.getInputStream().readAllBytes()).trim();
    assertEquals(0, probe.waitFor());
    return out;
  }

  /**
   * Robolectric's retriever returns only values registered with addMetadata, so width, height,
   * bitrate and a duration of 101 000 ms are set for the path. That duration puts the clip over
   * 100 s.
   */
  private static void metadata(File video, String width, String height, String bitrate) {
    String path = video.getPath();
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, bitrate);
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "101000");
  }

  @Test
  public void videosOver100SecondsAreReEncodedSmallerEachToItsOwnFile() throws Exception {
    // A 4 s, 320x240 test clip is generated and copied, and the copy is given 160x120 metadata.
    // Each upload must be re-encoded to the size its own metadata names, so the two jobs must not
    // share an output file.
    File video = new File(tmp.getRoot(), "v.mp4");
    Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
        "testsrc2=duration=4:size=320x240:rate=25", "-pix_fmt", "yuv420p", video.getPath())
        .inheritIO().start();
    assertEquals(0, ffmpeg.waitFor());
    File other = new File(tmp.getRoot(), "w.mp4");
    Files.copy(video.toPath(), other.toPath());
    String bitrate = ffprobe(video, "format=bit_rate");
    metadata(video, "320", "240", bitrate);
    metadata(other, "160", "120", bitrate);
    upload(server.endpoint(), video.getPath(), "v", 1, other.getPath(), "w", 1);
    File sent = stored(outcome("v"));
    assertTrue(sent.getName().endsWith(".mp4"));
    assertEquals("320x240", ffprobe(sent, "stream=width,height"));
    assertTrue(sent.length() < video.length());
    assertEquals("160x120", ffprobe(stored(outcome("w")), "stream=width,height"));
  }

  @Test
  public void serverErrorIsReportedAsFailure() throws Exception {
    // A bare socket answers every request with 500 and closes the connection. Its daemon thread
    // ends when accept throws after failing.close().
    ServerSocket failing = new ServerSocket(0);
    Thread answer = new Thread(() -> {
      while (true) {
        try (Socket s = failing.accept()) {
          s.getOutputStream().write(("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\n"
              + "Connection: close\r\n\r\n").getBytes());
        } catch (Exception e) {
          return;
        }
      }
    });
    answer.setDaemon(true);
    answer.start();
    File audio = randomFile("a.mp3", 1000);
    upload("http://127.0.0.1:" + failing.getLocalPort(), audio.getPath(), "e", 0);
    Map<?, ?> done = outcome("e");
    failing.close();
    assertEquals(0, done.get("status"));
    assertNotNull(done.get("mesg"));
  }
}
