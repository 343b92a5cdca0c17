/*
 * Background task that watermarks one image and adds it to the gallery. doInBackground loads the
 * image through Glide; onPostExecute, on the main thread, decodes the watermark file, draws it
 * scaled in the top-left corner of a copy, saves a PNG, adds it to MediaStore and deletes the
 * saved file. If either image is missing, nothing is saved.
 */
package com.hb.kaiyue.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("StaticFieldLeak")
class ImageTask extends AsyncTask<Void, Void, Bitmap> {

  Context context;
  String imgUrl;
  String water_image;

  ImageTask(Context context, String imgUrl, String water_image) {
    this.context = context;
    this.imgUrl = imgUrl;
    this.water_image = water_image;
  }

  @Override protected Bitmap doInBackground(Void... voids) {
    Bitmap bitmap = null;
    try {
      // Integer.MIN_VALUE is Glide's original-size value, and get() blocks, so this must stay off
      // the main thread; any failure leaves bitmap null.
      bitmap = Glide.with(context)
          .asBitmap()
          .load(imgUrl)
          .centerCrop()
          .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
          .get();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  @Override protected void onPostExecute(Bitmap bitmap) {
    Bitmap bitWater = null;
    try (FileInputStream in = new FileInputStream(water_image)) {
      bitWater = BitmapFactory.decodeStream(in);
    } catch (IOException e) {
      e.printStackTrace();
    }
    // A missing or undecodable watermark file ends the task with nothing saved.
    if (bitWater == null) {
      return;
    }

    Bitmap bit = createWaterMarkBitmap(bitmap, bitWater);

    String dirPath = Environment.getExternalStorageDirectory() + "/凯阅/";

    // Null when the Glide load failed, as createWaterMarkBitmap returns null for a null source.
    if (bit != null) {
      savePic(context, dirPath, bit);
    }
  }

  //给图片添加水印
  private static Bitmap createWaterMarkBitmap(Bitmap src, Bitmap icon) {
    if (src == null) {
      return null;
    }
    int w = src.getWidth();
    int h = src.getHeight();
    int w1 = icon.getWidth();
    int h1 = icon.getHeight();
    // The mark is 16% of the source width and keeps its aspect ratio with integer math: width 1000
    // gives 160; a 300x100 mark gives 160*100/300=53, *100/100=53, not 53.33.
    int iconWidth = (int) (w * 0.16);
    Bitmap newb = getNewBitmap(icon, iconWidth, iconWidth * 100 / w1 * h1 / 100);

    Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//创建一个新的和SRC长度宽度一样的位图

    Canvas canvas = new Canvas(result);// 将该图片作为画布

    canvas.drawBitmap(src, 0, 0, null);

    // Drawn at a fixed 30-pixel offset from the top-left, not scaled to the image.
    canvas.drawBitmap(newb, 30, 30, null);

    return result;
  }

  /**
   * w 目标宽 h 目标高
   **/
  public static Bitmap getNewBitmap(Bitmap bm, int w, int h) {

    int width = bm.getWidth();

    int height = bm.getHeight();

    Matrix matrix = new Matrix();

    float scaleWidht = ((float) w / width);

    float scaleHeight = ((float) h / height);

    matrix.postScale(scaleWidht, scaleHeight);

    return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
  }

  /**
   * 默认图片质量
   */
  public static final int DEFAULT_COMPRESS_QUALITY = 60;

  public static String savePic(Context context, String dirPath, Bitmap bitmap) {
    // Names have one-second resolution, so two saves in the same second get the same file name and
    // the later write replaces the earlier.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    File dirs = new File(dirPath);
    if (!dirs.exists()) {
      dirs.mkdirs();
    }

    String datetime = format.format(new Date());
    String fileName = datetime + ".png";
    File f = new File(dirPath, fileName);
    try {
      FileOutputStream out = new FileOutputStream(f);
      // PNG is lossless, so Bitmap.compress ignores the quality value.
      bitmap.compress(Bitmap.CompressFormat.PNG, DEFAULT_COMPRESS_QUALITY, out);
      out.flush();
      out.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Runs even when writing failed.
    notifySystemLoadImageThumb(context, f.getAbsolutePath(), fileName);

    return fileName;
  }

  /**
   * 刷新系统相册并加载缩略图
   */
  public static void notifySystemLoadImageThumb(Context context, String filePath,
      String imgName) {
    try {
      // insertImage reads the file into the media store, after which the saved file is deleted; a
      // missing file is only logged.
      MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath, imgName, null);
      File file = new File(filePath);
      file.delete();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath));
    context.sendBroadcast(intent);
  }
}
