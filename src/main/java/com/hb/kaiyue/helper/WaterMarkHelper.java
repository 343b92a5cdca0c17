/*
 * Saves watermarked copies of media. Images are handed to BitMap.SaveWatermarkImg on a background
 * thread. For a video, an FFmpeg command run through RxFFmpeg overlays a watermark image and
 * writes a time-named MP4 into a "凯阅" folder on external storage. The isDownLoading flag on the
 * singleton allows one video job at a time. MyRxFFmpegSubscriber clears the flag on finish, cancel
 * or error, and on finish also asks the media scanner to index the new file. release disposes the
 * current subscriber.
 */
package com.hb.kaiyue.helper;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.hb.kaiyue.utils.BitMap;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WaterMarkHelper {

    private static final WaterMarkHelper instance = new WaterMarkHelper();
    /**
     * Set right after a video command is subscribed and cleared only through setDownLoadState by
     * the subscriber callbacks.
     */
    boolean isDownLoading = false;

    /**
     * Size of each image pool; 1 makes the URLs of one call run one after another.
     */
    private int threadNumber = 1;

    private ExecutorService mExecutorService;

    private LinkedList<String> mUploadingList = new LinkedList<>();
    private Context mContext;

    private MyRxFFmpegSubscriber myRxFFmpegSubscriber;

    /**
     * Return a singleton.
     */
    public static WaterMarkHelper getInstance() {
        return instance;
    }

    private WaterMarkHelper() {
    }

    /**
     *
     * @param urls  原文件地址
     * @param path  水印图片
     * @param type   1为图片，其它为视频
     * @param workID 未使用
     * @param num   未使用
     */
    public void toDownLoadAddWaterMark(Context context, List<String> urls, String path, int type, int workID, int num) {
        mContext = context;
        // 下载原图叠加水印
        if (type == 1) {
            // Each image call gets a new single-thread pool, shut down once the work is handed to
            // it. URLs within one call run in sequence, but separate calls do not wait for each
            // other. The isDownLoading guard covers only videos.
            mExecutorService = Executors.newFixedThreadPool(threadNumber);
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    BitMap.getInstance().SaveWatermarkImg(urls,path,context);

                }
            });
            // shutdown stops new submissions but lets the already queued task run to completion.
            mExecutorService.shutdown();

        }

        // 视频下载水印
        else{
            // A job started at 14:05:09 is named with the date followed by _14-05-09.MP4; the -y
            // flag means a later job with the same second would overwrite it.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
            String filePath = Environment.getExternalStorageDirectory() + "/凯阅/";
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            String VideoName = simpleDateFormat.format(new Date()) + ".MP4";
            String targetPath = filePath + VideoName;

            // Only the first URL is used for video; an empty list throws
            // IndexOutOfBoundsException, while an empty string returns without starting anything.
            String sourcePath = urls.get(0);
            if (sourcePath.isEmpty())
                return;


            String[] cmd = addwaterMark(path, sourcePath, targetPath);

            // A request made while a video is in progress is dropped after the toast, not queued,
            // even though the folder and command were already prepared.
            if(isDownLoading){
                Toast.makeText(context,"已有视频正在下载中，请等待",Toast.LENGTH_SHORT).show();
            }else {
                myRxFFmpegSubscriber = new MyRxFFmpegSubscriber(context, targetPath, VideoName);
                RxFFmpegInvoke.getInstance()
                        .runCommandRxJava(cmd).subscribe(myRxFFmpegSubscriber);
                // The flag is set after subscribe, and the subscriber callbacks clear it again.
                isDownLoading = true;
            }

        }





    }

    /**
     * 设置下载状态
     */
    public void setDownLoadState(boolean isDownLoading){
        this.isDownLoading = isDownLoading;
    }

    public void release(){
        if (myRxFFmpegSubscriber != null) {
            myRxFFmpegSubscriber.dispose();
        }

    }



    /**
     * 添加水印
     * @param waterMakePath
     * @param moviePath
     * @param targetPath
     * @return
     */
    public static String[] addwaterMark(String waterMakePath,String moviePath,String targetPath)
    {
        // The video is the first input and the watermark the second; overlay=30:30 puts the
        // watermark's top-left corner 30 pixels from the left and top, -y overwrites the target
        // and -qscale 0 requests the highest quantizer quality.
        return new String[]{"ffmpeg", "-i", moviePath, "-i", waterMakePath,"-filter_complex" ,
                "overlay=30:30", "-y", "-qscale", "0", targetPath};
    }



    /**
     * Static nested class, so it reaches the busy flag only through WaterMarkHelper.getInstance
     * rather than an outer reference.
     */
    public static class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {

        Context context;
        String path;
        String fileName;

        public MyRxFFmpegSubscriber(Context mContext, String videoPath, String fileName){
            context = mContext;
            path = videoPath;
            this.fileName = fileName;
        }

        @Override
        public void onFinish() {
            // The flag is cleared before scanning starts, so a new video can begin while the
            // scanner is still working.
            WaterMarkHelper.getInstance().setDownLoadState(false);
            notifySystemLoadImageThumb(context,path);
        }

        @Override
        public void onProgress(int progress, long progressTime) {
        }

        @Override
        public void onCancel() {
            WaterMarkHelper.getInstance().setDownLoadState(false);
        }

        @Override
        public void onError(String message) {
            WaterMarkHelper.getInstance().setDownLoadState(false);
        }

        /**
         * 通知系统加载图库缩略图
         *
         * @param filePath
         */
        public static void notifySystemLoadImageThumb(final Context context, final String filePath)
        {
            // The MIME type is fixed to video/mp4 to match the .MP4 name chosen for the output
            // file.
            MediaScannerConnection.scanFile(context, new String[] { filePath }, new String[] { "video/mp4" },
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            // The scanned item's content URI is queried and the cursor is closed
                            // at once; the count it returns is discarded.
                            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null) {
                                cursor.getCount();
                                cursor.close();
                            }
                        }
                    });
        }


    }


}
