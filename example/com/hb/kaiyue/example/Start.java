/*
 * Replays a file of lines against the app under Robolectric and prints what Dart or a person would
 * notice. run reads the whole file, skips blank and '#' lines, hands each line to step, then idles
 * the main looper and calls report. After the last line it keeps passing time in 100 ms slices
 * until report has found nothing new for the quiet period, or three minutes have gone by. step
 * handles the device lines (installed, signed-in, broadcast, wait) itself and sends any other line
 * to DartSide as a method call. report keeps a count of what it has already printed from each
 * growing list, so earlier items are not printed again.
 */
package com.hb.kaiyue.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The start: the app under Robolectric (HaiBaoApp from the manifest, then MainActivity), driven
 * by a file of lines as the Dart side and the device would drive it (see README.md). Run with
 * -Dcalls=FILE; -Dquiet=SECONDS sets how long background work must stay quiet at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  /**
   * Maps the platform word of a signed-in line to its SHARE_MEDIA key: "sina" and "weibo" both
   * give SINA, and an unknown word gives null.
   */
  private static final Map<String, SHARE_MEDIA> PLATFORMS = new HashMap<>();

  static {
    PLATFORMS.put("wechat", SHARE_MEDIA.WEIXIN);
    PLATFORMS.put("qq", SHARE_MEDIA.QQ);
    PLATFORMS.put("sina", SHARE_MEDIA.SINA);
    PLATFORMS.put("weibo", SHARE_MEDIA.SINA);
  }

  private Application app;
  private DartSide dart;
  /**
   * These counters hold how many items of each list report has already handled, so each report
   * starts at the first new one.
   */
  private int heardShown;
  private int toastsShown;
  private int dialogsShown;
  private int insertsShown;
  private int logsShown;
  /**
   * Scanned paths come back as a set with no index to count by, so the paths already printed are
   * remembered one by one.
   */
  private final List<String> scannedShown = new ArrayList<>();
  /**
   * The clipboard text last printed: a clip is printed only when its text differs from this one.
   */
  private String clip;
  /**
   * Reset at the start of each report and set by any new item, so run can tell whether background
   * work is still producing output.
   */
  private boolean news;

  @Test
  public void run() throws Exception {
    // Without -Dcalls, the file is read relative to the working directory.
    String file = System.getProperty("calls", "example/calls.txt");
    app = RuntimeEnvironment.getApplication();
    System.out.println("started " + app.getClass().getName());
    dart = new DartSide();
    System.out.println("started " + dart.activity.getClass().getName());
    report();
    // The whole file is read before the first step runs, so the file can't be changed during a
    // run.
    for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      System.out.println("> " + line);
      // A line that throws is printed as failed and the run goes on with the next line, so one bad
      // line doesn't stop the rest.
      try {
        step(line);
      } catch (Exception e) {
        System.out.println("line failed: " + e);
      }
      // Idling here runs main-thread work that the step posted, so its effects show up in this
      // line's report.
      DartSide.idle();
      report();
    }
    // Seconds to milliseconds: the default of 5 gives 5000 ms.
    long quiet = Long.parseLong(System.getProperty("quiet", "5")) * 1000;
    // A hard limit of 180000 ms, three minutes, ends the wait even if news keeps coming.
    long end = System.currentTimeMillis() + 180_000;
    long lastNews = System.currentTimeMillis();
    // Example with quiet 5000: if the last news is found 2 s into this loop, it ends at about 7 s,
    // once 5 s have passed with no news.
    while (System.currentTimeMillis() - lastNews < quiet && System.currentTimeMillis() < end) {
      DartSide.pass(100);
      if (report()) {
        lastNews = System.currentTimeMillis();
      }
    }
    System.out.println("done");
  }

  private void step(String line) throws Exception {
    // Splitting into at most three parts keeps the JSON whole even if it has spaces: "signed-in
    // wechat {"uid": "1"}" gives "signed-in", "wechat" and the JSON text.
    String[] parts = line.split("\\s+", 3);
    switch (parts[0]) {
      case "installed": {
        PackageInfo info = new PackageInfo();
        info.packageName = parts[1];
        // The package is registered with a signature, so code that reads the installed package's
        // signatures finds one.
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        shadowOf(app.getPackageManager()).installPackage(info);
        break;
      }
      case "signed-in": {
        Map<String, String> user = new HashMap<>();
        // A line with no JSON part throws here, and run prints it as failed; each value is read
        // with getString.
        JSONObject json = new JSONObject(parts[2]);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
          String key = keys.next();
          user.put(key, json.getString(key));
        }
        UMShareAPI.setUser(PLATFORMS.get(parts[1]), user);
        break;
      }
      case "broadcast": {
        // setPackage limits the broadcast to receivers in this app.
        Intent intent = new Intent(parts[1]).setPackage(app.getPackageName());
        if (parts.length > 2) {
          JSONObject extras = new JSONObject(parts[2]);
          Bundle bundle = new Bundle();
          for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            // Ints and booleans keep their type; anything else goes in as its string, so {"n": 3,
            // "on": true, "x": 1.5} gives an int, a boolean and the string "1.5".
            if (value instanceof Integer) {
              bundle.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
              bundle.putBoolean(key, (Boolean) value);
            } else {
              bundle.putString(key, value.toString());
            }
          }
          intent.putExtras(bundle);
        }
        app.sendBroadcast(intent);
        break;
      }
      case "wait":
        // Seconds may be fractional: "wait 0.5" passes 500 ms, which DartSide.pass splits into 20
        // ms slices.
        DartSide.pass((long) (Double.parseDouble(parts[1]) * 1000));
        break;
      default:
        // Any other first word is taken as a channel, and the whole line goes to DartSide.send,
        // which reads it as "channel method json-arguments".
        dart.send(line);
    }
  }

  /** Prints what came back and what a person would see since the last report. */
  private boolean report() {
    news = false;
    // Every new log item counts as news, but only items at ERROR level or above are printed.
    for (; logsShown < ShadowLog.getLogs().size(); logsShown++) {
      news = true;
      ShadowLog.LogItem item = ShadowLog.getLogs().get(logsShown);
      if (item.type >= Log.ERROR) {
        say("log " + item.tag + " " + item.msg);
      }
    }
    for (; heardShown < dart.heard.size(); heardShown++) {
      say(dart.heard.get(heardShown));
    }
    // Only the latest toast text is printed, even if several toasts were shown since the last
    // report.
    if (toastsShown < ShadowToast.shownToastCount()) {
      toastsShown = ShadowToast.shownToastCount();
      say("toast: " + ShadowToast.getTextOfLatestToast());
    }
    List<Dialog> dialogs = ShadowDialog.getShownDialogs();
    for (; dialogsShown < dialogs.size(); dialogsShown++) {
      List<String> texts = new ArrayList<>();
      // The dialog's texts are read from its decor view, in view-tree order.
      collectTexts(dialogs.get(dialogsShown).getWindow().getDecorView(), texts);
      say("dialog shown: " + texts);
    }
    Intent started;
    // getNextStartedActivity takes each intent off the queue, so the loop stops once all started
    // activities have been printed.
    while ((started = shadowOf(app).getNextStartedActivity()) != null) {
      say("activity started: " + started.toUri(0)
          + (started.getExtras() == null ? "" : " extras " + started.getExtras()));
    }
    List<ShadowContentResolver.InsertStatement> inserts =
        shadowOf(app.getContentResolver()).getInsertStatements();
    for (; insertsShown < inserts.size(); insertsShown++) {
      ShadowContentResolver.InsertStatement insert = inserts.get(insertsShown);
      // Only inserts into the MediaStore authority are printed, but the counter moves past every
      // insert.
      if (insert.getUri().getAuthority().equals(MediaStore.AUTHORITY)) {
        say("added to gallery: " + insert.getUri() + " "
            + insert.getContentValues());
      }
    }
    Set<String> scanned = ShadowMediaScannerConnection.getSavedPaths();
    for (String path : scanned) {
      if (!scannedShown.contains(path)) {
        scannedShown.add(path);
        say("scanned into gallery: " + path);
      }
    }
    ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    // Only the first item of the primary clip is read; with no clip the text is null and nothing
    // is printed.
    String text = clipboard.hasPrimaryClip()
        ? String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()) : null;
    if (text != null && !text.equals(clip)) {
      clip = text;
      say("clipboard: " + text);
    }
    return news;
  }

  /**
   * Every printed line marks news, so run keeps waiting while anything is still being printed.
   */
  private void say(String line) {
    news = true;
    System.out.println(line);
  }

  /**
   * Walks the view tree depth first and collects the non-empty text of each TextView, including
   * subclasses such as buttons; any other non-group view adds nothing.
   */
  private static void collectTexts(View view, List<String> texts) {
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      if (text != null && text.length() > 0) {
        texts.add(text.toString());
      }
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collectTexts(group.getChildAt(i), texts);
      }
    }
  }
}
