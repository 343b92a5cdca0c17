/*
 * Starts one ImageTask per URL, each using the same watermark file.
 */
package com.hb.kaiyue.utils;

import android.content.Context;

import java.util.List;

public class BitMap {

  private static BitMap instance = new BitMap();

  public static BitMap getInstance() {
    return instance;
  }

  private BitMap() {
  }

  /**
   * 保存对应图片是否添加水印到指定路径
   */

  public static synchronized void SaveWatermarkImg(List<String> imgUrl, String water_image,
      Context context) {
    // synchronized only covers starting the tasks; execute returns at once and the work finishes
    // later.
    for (String url : imgUrl) {
      ImageTask imageTask = new ImageTask(context, url, water_image);
    imageTask.execute();
   }
  }
}
