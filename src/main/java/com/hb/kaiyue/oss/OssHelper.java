/*
 * Bridges Flutter upload requests to the Aliyun OSS Android SDK. asyncMultiPartUpload checks the
 * local file, makes an object key when none is given, and hands an UploadRunnable to a one-thread
 * executor. The callback it passes turns each progress, completion or failure event into a status
 * map, which mWeakHandler forwards over the Flutter channel as "onAliyunUploadStatus". initOSS
 * builds an OSSClient from STS credentials and starts an OssService multipart upload that shares
 * mTaskMap, which is how cancelTaskById finds tasks by uploadId. setChannel must be called before
 * any status message is handled.
 */
package com.hb.kaiyue.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于和安卓底层通信，通过安卓阿里云sdk执行上传任务
 */
public class OssHelper {
    /**
     * Type codes that getObjectKey maps to a folder prefix and file suffix.
     */
    public static final int GENERATE_AUDIO_KEY = 1;
    public static final int GENERATE_VIDEO_KEY = 2;
    public static final int GENERATE_IMAGE_KEY = 3;

    /**
     * Eager singleton; each getInstance call replaces the shared static mContext with the context
     * passed in.
     */
    private static final OssHelper instance = new OssHelper();
    static Context mContext ;
    WeakHandler mWeakHandler =  new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj is the status map built in the callbacks below: status 0 means failure, 1
            // means completion with the URL in "mesg", and 2 means progress.
            channel.invokeMethod("onAliyunUploadStatus",msg.obj);
            return false;
        }
    }) ;

    public static OssHelper getInstance(Context context) {
        mContext = context;
        return instance;
    }
    private OssHelper() {

    }
    private MethodChannel channel;

    /**
     *  设置通信对象
     * @param channel
     */
    public void setChannel(MethodChannel channel)
    {
        this.channel =  channel;
    }

    private ExecutorService mExecutorService;


    /**
     * Shared with each UploadRunnable and OssService so that running SDK tasks can later be looked
     * up by uploadId.
     */
    private ConcurrentHashMap<String, OSSAsyncTask> mTaskMap = new ConcurrentHashMap<>();


    private int threadNumber = 1; //上传线程数目
    /**
     * Synchronized so that overlapping calls cannot swap mExecutorService between creating it and
     * submitting to it.
     */
    public synchronized void asyncMultiPartUpload( final int type ,final String localFile, final String uploadId, String objectKey, final String aliAccessKeyId, final String aliAccessKeySecret, final String aliSecurityToken,final String bucketName,final String spOssDomain,final String aliEndPoint) {
        // A new single-thread pool is made on every call and shut down once its upload is handed
        // to it, so its thread ends when that upload does.
        mExecutorService = Executors.newFixedThreadPool(threadNumber);
        // An empty or null key is replaced with a generated one based on type, so the caller may
        // leave the key blank.
        if(TextUtils.isEmpty(objectKey))
        {
            Log.w("AsyncMultiPartUpload","ObjectNull to Create a new one");
            objectKey = getObjectKey(type);
        }
        File file = new File(localFile);
        // A missing or zero-length file ends the call before anything is queued, and no status map
        // is sent to Flutter.
        if (file.exists()) {
            if (file.length() <= 0) return;
        }else{
            Log.w("AsyncMultiPartUpload","FileNotExist");
            Log.w("LocalFile",""+localFile);
            return;
        }

        if(null  == mExecutorService) return;
        // The runnable gets the credentials, the bucket, mTaskMap and this callback; every
        // callback reports through mWeakHandler rather than touching the channel from the upload
        // thread.
        mExecutorService.execute(new UploadRunnable(type,localFile, uploadId, objectKey, aliAccessKeyId, aliAccessKeySecret, aliSecurityToken, bucketName, mContext,aliEndPoint,mTaskMap,new OssServiceCallBack() {
            @Override
            public void getCredentialFail(Throwable clientException, boolean serviceException, String errCode) {
                //oss服务异常
            }

            @Override
            public void uploadFailFromFileIO(String bucketName, String objectKey) {
            }

            //上传进度回调
            @Override
            public void updateProgress(long currentSize, long totalSize) {
                Log.w("updateProgress",""+currentSize);
                Map map =  new HashMap();
                map.put("status",2);
                map.put("uploadId",uploadId);
                // The progress fraction is sent as text, for example 512 of 2048 bytes gives
                // "0.25".
                map.put("progress",(double) currentSize/totalSize+"");
                Message message = new Message();
                message.obj = map;
                mWeakHandler.sendMessage(message);
            }

            //上传完成回调
            @Override
            public void uploadComplete(String filename) {
                Log.w("uploadComplete","uploadComplete");
                Map map =  new HashMap();
                // The public URL is spOssDomain joined to the uploaded name, so a domain D and the
                // name audio/diary/x.mp3 give "D/audio/diary/x.mp3".
                String ret_value = spOssDomain + "/" + filename;
                map.put("status",1);
                map.put("mesg",ret_value);
                map.put("uploadId",uploadId);
                Message message = new Message();
                message.obj = map;
                mWeakHandler.sendMessage(message);
            }

            @Override
            public void onCreateUploadTask(int i, String path, String contentType, String inputsha1, String cover) {
            }

            @Override
            public void uploadFail(final String s) {
                Log.w("uploadFail","uploadFail");
                Map map =  new HashMap();
                map.put("status",0);
                map.put("mesg",s);
                map.put("uploadId",uploadId);
                Message message = new Message();
                message.obj = map;
                mWeakHandler.sendMessage(message);
            }
        }));
        // shutdown still lets the one queued upload run but refuses new work, so the thread ends
        // once that upload finishes.
        mExecutorService.shutdown();
    }

    /**
     * 初始化oss
     */
    public void initOSS( int type, String uploadId, String objectKey, final String localFile, final String aliAccessKeyId, final String aliAccessKeySecret, final String aliSecurityToken,final String bucketName,final Context mContext,final String aliEndPoint,ConcurrentHashMap<String, OSSAsyncTask>  mTaskMap, OssServiceCallBack OssServiceCallBack){
        // Each call builds a fresh client from the given STS credentials; no client is cached
        // between uploads.
        OSS oss = initOss(aliAccessKeyId, aliAccessKeySecret, aliSecurityToken, mContext,aliEndPoint);
        OssService ossService = new OssService(oss, bucketName, OssServiceCallBack);
        ossService.asyncMultipartUpload(type,localFile,uploadId,objectKey,mTaskMap);
    }

    /**
     * The client is created with the application context of the static mContext set by
     * getInstance.
     */
    private OSS initOss(String aliAccessKeyId, String aliAccessKeySecret, String aliSecurityToken,Context context,String aliEndPoint){
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(aliAccessKeyId, aliAccessKeySecret, aliSecurityToken);
        ClientConfiguration conf = new ClientConfiguration();
        // Connect and socket timeouts are 60,000 ms each, at most five requests run at once, and a
        // failed request is retried once.
        conf.setConnectionTimeout(60 * 1000); //连接超时
        conf.setSocketTimeout(60 * 1000); //Socket 超时
        conf.setMaxConcurrentRequest(5); //最大并发请求的数量
        conf.setMaxErrorRetry(1);
        return  new OSSClient(mContext.getApplicationContext(), aliEndPoint, credentialProvider, conf);
    }



    //Task通过key取消
    public void cancelTaskById(String uploadId){
        // Only tasks that have been registered in mTaskMap under this uploadId can be cancelled;
        // an unknown id does nothing.
        OSSAsyncTask task = mTaskMap.get(uploadId);
        if(task != null) {
            task.cancel();
        }
    }




    /**
     * 根据类型获取Ali保存的key
     * @param type
     * @return
     */
    public String getObjectKey(int type) {
        // The key is prefix + yyyyMM + "/" + epoch seconds + a random tail + suffix. Audio and
        // video get a numeric tail and images get eight letters or digits. An unmatched type
        // leaves prefix and suffix null, which concatenate as the text "null".
        String key = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM",
                Locale.getDefault());
        String suffix = null;
        String prefix = null;
        boolean isRandomWord = false;
        switch (type)
        {
            case GENERATE_AUDIO_KEY:
                prefix = "audio/diary/";
                suffix = ".mp3";
                break;
            case GENERATE_VIDEO_KEY:
                prefix = "video/diary/";
                suffix = ".mp4";
                break;
            case GENERATE_IMAGE_KEY:
                prefix = "image/diary/";
                suffix = ".jpg";
                isRandomWord = true;
                break;
            default:
                break;
        }

        Date date = new Date();
        long s = date.getTime() / 1000;
        if(isRandomWord) {
            key = prefix + simpleDateFormat.format(date) + "/" + s + generateWord(8) + suffix;
        }else{
            key = prefix + simpleDateFormat.format(date) + "/" + s + getRandomNumber() + suffix;
        }
        return key;
    }

    /**
     * Builds six random digits and parses them as an int, so leading zeros are dropped. For
     * example "004217" becomes 4217, which makes the tail shorter than six digits. The range is 0
     * to 999999.
     */
    private int getRandomNumber()
    {
        StringBuilder sb = new StringBuilder() ;
        Random random = new Random() ;
        for (int i = 0; i <6; i++) {
            sb.append(random.nextInt(10)) ;
        }
        return Integer.valueOf(sb.toString()) ;
    }
    private String generateWord(int length)
    {
        String[] beforeShuffle = new String[] { "0","1", "2", "3", "4", "5", "6",
                "7", "8", "9", "A",
                "B", "C", "D", "E", "F", "G", "H", "I", "J","K", "L", "M", "N",
                "O", "P", "Q", "R", "S", "T","U", "V", "W", "X", "Y", "Z", "a",
                "b", "c", "d", "e", "f", "g", "h", "i", "j", "k","l", "m", "n",
                "o", "p", "q", "r", "s", "t", "u", "v", "w","x", "y", "z" };
        // The list is backed by the local array, so shuffling reorders the 62 characters in place.
        List list = Arrays.asList(beforeShuffle);
        Collections.shuffle(list);
        StringBuilder sb = new StringBuilder();
        // Taking the first length entries of the shuffled list gives distinct characters with no
        // repeats. A length of 62 or more returns an empty string.
        if (length<list.size())
        {
            for (int i = 0; i < length; i++)
            {
                sb.append(list.get(i));
            }
        }
        return sb.toString();
    }
}
