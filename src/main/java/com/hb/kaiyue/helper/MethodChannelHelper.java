/*
 * Registers six Flutter method channels on one engine and sends each incoming Dart call to Android
 * work: third-party login through UMShareAPI, mini program launch, sharing, payment, push aliases,
 * watermarked downloads, Aliyun OSS uploads with optional video and image compression, a jump to
 * the home screen, a microphone probe and analytics events. init must run before any call arrives,
 * since it stores the Context that every handler and helper reads from the static mContext.
 * Several handlers cast that Context to Activity or MainActivity. Some handlers answer through
 * Result, while the payment, upload and push paths hand the channel object itself to a helper so
 * it can call into Dart later.
 */
package com.hb.kaiyue.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.hb.kaiyue.HaiBaoApp;
import com.hb.kaiyue.MainActivity;
import com.hb.kaiyue.R;
import com.hb.kaiyue.oss.OssHelper;
import com.hb.kaiyue.push.UMPushHelper;
import com.hb.kaiyue.utils.AppCheckUtils;
import com.hb.kaiyue.utils.PermissionsDialog;
import com.hb.kaiyue.utils.SharedPreferencesUtils;
import com.hb.kaiyue.utils.UpdateUtils;
import com.hw.videoprocessor.VideoProcessor;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Eager singleton whose state is all static, so a second init call replaces the Context and
 * UMShareAPI used by every channel already registered.
 */
public class MethodChannelHelper {
    private static final MethodChannelHelper helperInstance = new MethodChannelHelper();
    /**
     * Set by init and shared by every handler; the casts below need it to be an Activity, and
     * screen_auto_lock_set needs MainActivity.
     */
    protected static Context mContext;
    /**
     * Fetched once in init and used by the three login methods to request platform user info.
     */
    private static UMShareAPI mUMShareAPI;  //第三方登录分享

    /**
     * 通道标识
     */
    private static final String ChannelTag = "com.kaiyue.channel";
    /**
     * Each sub-channel name extends ChannelTag with a path segment; the Dart side must use the
     * same strings, or its calls reach no handler.
     */
    private static final String ChannelTagBack= "com.kaiyue.channel/back_desktop";

    private static final String ChannelTagAliUpload= "com.kaiyue.channel/aliUpload";

    private static final String ChannelTagPermission= "com.kaiyue.channel/permission";

    private static final String ChannelTagStatistic= "com.kaiyue.channel/statistic";

    private static final String ChannelTagPush= "com.kaiyue.channel/push";




    public static MethodChannelHelper getInstance() {
        return helperInstance;
    }

    private MethodChannelHelper() {

    }

    /**
     * Stores the context first, because UMShareAPI.get and every handler built by initChannel read
     * mContext.
     */
    public void init(Context context, FlutterEngine flutterEngine) {
        mContext = context;
        mUMShareAPI = UMShareAPI.get(mContext);
        initChannel(flutterEngine);
    }
    //启动通道
    private void initChannel(final FlutterEngine flutterEngine) {
        //开岳通道
        final MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), ChannelTag);
        // Main channel: each case reads named arguments from the call's map, and a method name
        // with no case gets no reply.
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
                switch (call.method) {

                    //检查安装权限
                    case "check_install_permission": {
                        checkInstallPermission(mContext, result);
                        break;
                    }
                    //微信登录获取用户信息
                    case "wechat_login": {
                        wechatLogin(result);
                        break;
                    }
                    case "qq_login": {
                        // Permissions are requested only from Android 6.0 on, where runtime grants
                        // exist; qqLogin below starts at once without waiting for the user's
                        // answer to request 123.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permission_list= {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.READ_LOGS,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.SET_DEBUG_APP,
                                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                                    Manifest.permission.GET_ACCOUNTS,
                                    Manifest.permission.WRITE_APN_SETTINGS
                            };
                            ActivityCompat.requestPermissions((Activity) mContext, permission_list,123);
                        }

                        qqLogin(result);
                        break;
                    }
                    case "weibo_login": {
                        weiboLogin(result);
                        break;
                    }
                    case "mini_program": {
                        // originalId and path may be null here; toMiniProgram drops a null or
                        // empty path and turns a null type into 0.
                        String originalId = call.argument("originalId");
                        String path = call.argument("path");
                        Integer mtype = call.argument("miniprogramType");
                        toMiniProgram(result, originalId, path, mtype);
                        break;
                    }
                    case "install_app": {
                        String apkPath = call.argument("path");
                        // Hands the APK path from Dart to UpdateUtils together with the context.
                        UpdateUtils.getInstance().checkIsAndroidO(mContext, apkPath);
                        break;
                    }
                    case "print_log":{
                        String msg=call.argument("msg");
                        // Logged at error level under a fixed tag so messages sent from Dart
                        // appear in logcat.
                        Log.e("android_log:",msg);
                        break;
                    }
                    case "screen_auto_lock_set":{
                        // Unboxing to boolean: a missing or null enable argument throws
                        // NullPointerException on this line.
                        boolean isSetAutoLock=call.argument("enable");
                        // startAcquire and releaseAcquire belong to MainActivity, so this case
                        // depends on mContext being that activity.
                        if(isSetAutoLock){
                             ((MainActivity)mContext).startAcquire();
                        }else {
                            ((MainActivity)mContext).releaseAcquire();
                        }
                        break;
                    }
                    case "init_umeng":{
                        HaiBaoApp.initUmeng(mContext);
                        break;
                    }
                    case "social_share": {
                        String title=call.argument("title");
                        String content=call.argument("content");
                        String shareUrl=call.argument("share_url");
                        String imgUrl= call.argument("image_url");
                        String platformType= call.argument("platform_type");
                        String shareType= call.argument("share_type");

                        String originalId = call.argument("originalId");
                        String path = call.argument("path");
                        Integer miniProgramType = call.argument("miniprogramType");

                        // Every argument is passed through as read, null where Dart left a key
                        // out, with the platform and share type as strings.
                        ShareHelper.getInstance().share((Activity) mContext,platformType,shareType,shareUrl,title,content,imgUrl,originalId,path,miniProgramType);
                        break;
                    }
                    case "wechat_pay":{
                        // The whole call argument is read as one string, not a map, so Dart must
                        // send the payment info as a plain string.
                        String infoString=call.arguments();
                        // PayHelper keeps this channel for its own later calls; the second toPay
                        // argument selects the provider, 0 here and 1 in ali_pay.
                        PayHelper.getInstance().setChannel(channel);
                        PayHelper.getInstance().toPay((Activity) mContext,0,infoString);
                        break;
                    }
                    case "ali_pay":{
                        String infoString=call.arguments();
                        PayHelper.getInstance().setChannel(channel);
                        PayHelper.getInstance().toPay((Activity) mContext,1,infoString);
                        break;
                    }
                    case "set_umessage_alias": {
                        String userId = call.argument("user_id");
                        UMPushHelper.getInstance().setUMessageAlias(mContext, userId);
                        break;
                    }
                    case "remove_umessage_alias": {
                        String userId = call.argument("user_id");
                        UMPushHelper.getInstance().removeUMessageAlias(mContext, userId);
                        break;
                    }
                    case "download_resource":{
                        // The key is read exactly as spelled, ulrs, so Dart must send the list
                        // under that key.
                        List<String> urls = call.argument("ulrs");
                        String waterImage = call.argument("waterImage");
                        // These three values unbox to int, so each must be present or this case
                        // throws NullPointerException.
                        int type = call.argument("type");
                        int positionX = call.argument("positionX");
                        int positionY = call.argument("positionY");


                        WaterMarkHelper.getInstance().toDownLoadAddWaterMark(mContext,urls,waterImage,type,positionX,positionY);
                        break;
                    }

                }
            }
        });


        //阿里上传通道
        final MethodChannel channelUpload = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), ChannelTagAliUpload);
        // Upload channel: one aliyun_upload call carries shared OSS settings plus a list of files,
        // and cancel_aliyun_upload stops one file by its id.
        channelUpload.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
                switch (call.method) {
                    //阿里云上传
                    case "aliyun_upload": {
                        // OssHelper is given channelUpload before any upload of this batch starts.
                        OssHelper.getInstance(mContext).setChannel(channelUpload);

                        // ossvInfo holds bucket, endpoint, domain and a nested Credentials map;
                        // the cast throws if the argument is not a HashMap, and a missing map
                        // throws on the next line.
                        HashMap<String,Object> infoMap=call.argument("ossvInfo");
                        String bucketName = (String) infoMap.get("bucket");
                        String endPoint = (String) infoMap.get("endpoint");
                        String urlPrefix = (String) infoMap.get("domain");




                        // The temporary key id, secret and security token read below go into every
                        // asyncMultiPartUpload call of this batch.
                        HashMap<String,String> credentialsMap=(HashMap<String, String>) infoMap.get("Credentials");

                        String securityToken = credentialsMap.get("SecurityToken");
                        String accessKeyId = credentialsMap.get("AccessKeyId");
                        String accessKeySecret = credentialsMap.get("AccessKeySecret");
                        String expiration= credentialsMap.get("Expiration");

                        //上传参数解析
                        List<Map> fileInfoList = call.argument("files");
                        // Each file is dispatched by type: 0 uploads as is with tag 1, 1 is a
                        // video possibly re-encoded on its own thread and uploaded with tag 2, 2
                        // is a photo compressed by Luban and uploaded with tag 3, and any other
                        // type is skipped.
                        for(Map fileInfo:fileInfoList){
                            final String filePath=fileInfo.get("filePath").toString();
                            final String uploadId=fileInfo.get("uploadId").toString();
                            // Casting the Object to int unboxes an Integer, so a missing type
                            // throws NullPointerException and ends the loop for the remaining
                            // files.
                            final int type=(int) fileInfo.get("type");

                            switch (type){
                                case 0:
                                    OssHelper.getInstance(mContext).asyncMultiPartUpload(1, filePath, uploadId,"",accessKeyId,accessKeySecret,securityToken,bucketName,urlPrefix,endPoint);
                                    break;
                                case 1://video
                                     // One new thread per video, so videos in a batch are
                                     // processed in parallel and the platform call returns before
                                     // any of them is uploaded.
                                     new Thread(new Runnable() {
                                         @Override
                                         public void run() {
                                             // Starts as the source path; the upload below picks
                                             // between source and output by isCompressSuccess, not
                                             // by this variable.
                                             String outfilePath=filePath;
                                             boolean isCompressSuccess=false;
                                             File videoCacheFile = null;
                                             try {
                                                 videoCacheFile = getTempMovieDir();
                                                 File videoCompressFile = new File(videoCacheFile, "scale_video" + ".mp4");
                                                 int i = 0;
                                                 // Creates the first unused name (scale_video.mp4, then
                                                 // scale_video1.mp4, scale_video2.mp4, and so on), so
                                                 // neither a file left in the cache from an earlier
                                                 // upload nor one that another video's thread has just
                                                 // taken is overwritten.
                                                 while (!videoCompressFile.createNewFile()) {
                                                     i++;
                                                     videoCompressFile = new File(videoCacheFile, "scale_video" + i + ".mp4");
                                                 }
                                                 outfilePath = videoCompressFile.getAbsolutePath();
                                                 //获取视频原始宽高
                                                 MediaMetadataRetriever r = new MediaMetadataRetriever();
                                                 r.setDataSource(filePath);
                                                 // extractMetadata gives null for a missing key, and
                                                 // parseInt then throws, which lands in the catch and
                                                 // leads to uploading the original file.
                                                 int OriginalWidth =Integer.parseInt( r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));//video width.
                                                 int OriginalHeight =Integer.parseInt( r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));//video height.
                                                 int OriginalBitrate=Integer.parseInt( r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));//bitrate
                                                 int OriginalDuration=Integer.parseInt( r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                                 r.release();
                                                 // Duration is in milliseconds and integer division
                                                 // drops the rest, so 100999 ms becomes 100 seconds,
                                                 // which does not pass the check below.
                                                 int OriginalTime=OriginalDuration/1000;

                                                 // Only videos longer than 100 seconds are
                                                 // re-encoded; shorter ones keep isCompressSuccess
                                                 // false and upload the source file.
                                                 if(OriginalTime>100){
                                                     // Keeps the original width and height and cuts the
                                                     // bitrate to three quarters, e.g. 4000000 / 4 * 3 =
                                                     // 3000000; division runs first, so 1003 becomes 250
                                                     // * 3 = 750.
                                                     VideoProcessor.processor(mContext).input(filePath).output(outfilePath)
                                                             .outWidth(OriginalWidth).outHeight(OriginalHeight)
                                                             .bitrate(OriginalBitrate / 4 * 3).process();

                                                     // Set only after process returns without throwing;
                                                     // any exception before this line leaves it false.
                                                     isCompressSuccess=true;
                                                 }

                                             } catch (Exception e) {
                                                 e.printStackTrace();
                                             }

                                             // Both branches upload with tag 2 and the same
                                             // uploadId, so Dart sees one upload whichever file is
                                             // sent.
                                             if(isCompressSuccess){
                                                 OssHelper.getInstance(mContext).asyncMultiPartUpload(2, outfilePath, uploadId,"",accessKeyId,accessKeySecret,securityToken,bucketName,urlPrefix,endPoint);
                                             }else {
                                                 OssHelper.getInstance(mContext).asyncMultiPartUpload(2, filePath, uploadId,"",accessKeyId,accessKeySecret,securityToken,bucketName,urlPrefix,endPoint);
                                             }

                                         }
                                     }).start();

                                     break;
                                case 2://photo
                                    // Luban loads a list, so the single path is wrapped in one.
                                    List<String> paths = new ArrayList<>();
                                    paths.add(filePath);
                                    Luban.with(mContext)
                                            .load(paths)
                                            .ignoreBy(300)
                                            .setTargetDir(getPath(3))
                                            .filter(new CompressionPredicate() {
                                                @Override
                                                public boolean apply(String path) {
                                                    // Returns false for an empty path or a name ending
                                                    // in .gif in any letter case, keeping those files
                                                    // out of compression.
                                                    return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                                }
                                            })
                                            .setCompressListener(new OnCompressListener() {
                                                @Override
                                                public void onStart() {

                                                }

                                                @Override
                                                public void onSuccess(File file) {
                                                    // Uploads the compressed copy from the target
                                                    // folder, not the original photo.
                                                    String compressFilePath = file.getAbsolutePath();
                                                    OssHelper.getInstance(mContext).asyncMultiPartUpload(3, compressFilePath, uploadId,"",accessKeyId,accessKeySecret,securityToken,bucketName,urlPrefix,endPoint);

                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // When compression fails, the original photo is
                                                    // uploaded under the same uploadId and tag 3.
                                                    OssHelper.getInstance(mContext).asyncMultiPartUpload(3, filePath, uploadId,"",accessKeyId,accessKeySecret,securityToken,bucketName,urlPrefix,endPoint);
                                                }
                                            }).launch();



                                    break;
                                default:
                                    break;
                            }
                        }


                        break;
                    }
                    //取消阿里云上传任务
                    case "cancel_aliyun_upload": {
                        // Cancels by the uploadId Dart assigned to the file in its files list.
                        String uploadId = call.argument("uploadId");
                        OssHelper.getInstance(mContext).cancelTaskById(uploadId);
                        break;
                    }
                }
            }
        });

        // Push channel, later also used by UMPushHelper to call into Dart.
        final MethodChannel channelPush = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), ChannelTagPush);
        // UMPushHelper gets channelPush before the handler is set, so it can call into Dart from the
        // start.
        UMPushHelper.getInstance().init(channelPush);
        //友盟推送通道
        channelPush.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
                switch (call.method) {
                    case "on_remote_notification": {
                        // Reads the stored sp_token value and sends it to Dart as a new
                        // on_remote_notification call instead of replying through result.
                        HashMap map=new HashMap();
                        map.put("deviceToken", SharedPreferencesUtils.getStringValue("sp_token"));
                        channelPush.invokeMethod("on_remote_notification", map);
                        break;
                    }
                }
            }
        });


        //返回桌面通道
        final MethodChannel channelBack = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), ChannelTagBack);
        // Back channel: backDesktop sends the app to the launcher instead of closing the activity.
        channelBack.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
                //监听
                if(call.method.equals("backDesktop")){
                    // Replies true before the intent starts, so Dart gets true even if
                    // startActivity throws afterwards.
                    result.success(true);
                    // ACTION_MAIN with CATEGORY_HOME resolves to the launcher, which comes to the
                    // front while this task stays alive.
                    Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                    launcherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launcherIntent.addCategory(Intent.CATEGORY_HOME);
                    mContext.startActivity(launcherIntent);
                }
            }
        });


        //检查权限通道
        final MethodChannel channelPermission = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), ChannelTagPermission);
        channelPermission.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
                //监听
                switch (call.method){
                    case "RECORD_AUDIO":{
                        // Replies with the outcome of a real recording attempt, not with the
                        // permission grant state.
                        if(hasRecordPermission()){
                            result.success(true);
                        }else
                        {
                            result.success(false);
                        }
                        break;
                    }
                }
            }
        });


        //统计通道
        final MethodChannel channelStatistic= new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), ChannelTagStatistic);
        channelStatistic.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
                //监听
                switch (call.method){
                    case "statistic":{
                        String eventId=call.argument("event_id");
                        // The whole argument map, event_id included, goes to MobclickAgent as the
                        // event's attributes.
                        Map arguments= (Map) call.arguments;
                        MobclickAgent.onEventObject(mContext, eventId, arguments);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Probes microphone access by recording briefly: a constructor or start failure, a state other
     * than recording, or a read of zero or fewer bytes each return false; every path that created
     * the recorder releases it.
     */
    private static boolean hasRecordPermission() {
        //音频获取源
        int audioSource = MediaRecorder.AudioSource.DEFAULT;
        //设置采样率,44100是目前的标准，但是某些设备仍然支持22050，16000，11025
        int sampleRateInHz = 8000;
        //设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        //音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        //缓冲区字节大小
        int bufferSizeInBytes = 0;
        // Minimum buffer for 8000 Hz mono 16-bit; an error code here makes the constructor below
        // throw, which the catch turns into false.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        AudioRecord audioRecord =null;
        // 640 bytes hold 320 16-bit samples, which is 40 ms of mono audio at 8000 Hz.
        byte[] bytes=new byte[640];
        try {
            audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
            audioRecord.startRecording();
        }catch (Exception e){
            if (audioRecord != null) {
                audioRecord.release();
            }
            return false;
        }
        // startRecording can return without error and still leave the recorder stopped, so the
        // state is checked before reading.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
            audioRecord.release();
            return false;
        }
        // read blocks until 640 bytes arrive or returns a negative error code, which the next
        // check treats as no access.
        int lenRead=audioRecord.read(bytes,0,640);
        if(lenRead<=0){
            audioRecord.stop();
            audioRecord.release();
            return false;
        }
        audioRecord.stop();
        audioRecord.release();
        return true;

    }

    /**
     * 调起微信授权登录
     *
     * @param result
     */
    private static void wechatLogin(final MethodChannel.Result result) {
        // Shows the toast and leaves before any SDK call when WeChat is missing.
        if (!AppCheckUtils.isWeixinAvilible(mContext)) {
            Toast.makeText(mContext, "请安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        // Turns on authorization before user info is fetched; qqLogin and weiboLogin repeat the
        // same three steps for their platforms.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(mContext).setShareConfig(config);
        // The listener answers Dart once: the user info map on success, null on error or cancel.
        mUMShareAPI.getPlatformInfo((Activity) mContext, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                // A null map sends no reply, leaving the Dart call waiting.
                if (map != null) {
                    result.success(map);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                // Error and cancel reply null, as in qqLogin.
                result.success(null);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                result.success(null);
            }
        });
    }


    /**
     * 调起QQ授权登录
     *
     * @param result
     */
    private static void qqLogin(final MethodChannel.Result result) {
        // Shows the toast and leaves before any SDK call when QQ is missing.
        if (!AppCheckUtils.isQQClientAvailable(mContext)) {
            Toast.makeText(mContext, "请安装QQ客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(mContext).setShareConfig(config);
        // Same flow as wechatLogin with SHARE_MEDIA.QQ; Dart gets the info map, or null on error
        // or cancel.
        mUMShareAPI.getPlatformInfo((Activity) mContext, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                if (map != null) {
                    result.success(map);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                result.success(null);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                result.success(null);
            }
        });
    }


    /**
     * 调起微博授权登录
     *
     * @param result
     */
    private static void weiboLogin(final MethodChannel.Result result) {
        // Shows the toast and leaves before any SDK call when Weibo is missing.
        if (!AppCheckUtils.isWeiBoClientAvailable(mContext)) {
            Toast.makeText(mContext, "请安装微博客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(mContext).setShareConfig(config);
        // Same flow as wechatLogin with SHARE_MEDIA.SINA; Dart gets the info map, or null on error
        // or cancel.
        mUMShareAPI.getPlatformInfo((Activity) mContext, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                if (map != null) {
                    result.success(map);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                result.success(null);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                result.success(null);
            }
        });
    }

    /**
     * 调起微信小程序
     *
     * @param result
     */
    private static void toMiniProgram(final MethodChannel.Result result, String originalId, String pagePath, Integer mtype) {
        if (!AppCheckUtils.isWeixinAvilible(mContext)) {
            Toast.makeText(mContext, "请安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }

        // A new IWXAPI is created on each call and used for this single request.
        final IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId; // 填小程序原始id
        // A null or empty path leaves the field unset.
        if (pagePath != null && !pagePath.isEmpty()) {
            req.path = pagePath; // 填小程序页面路径
        }
        if (mtype != null) {
            req.miniprogramType = mtype;// 可选打开 开发版，体验版和正式版
        } else {
            // A null type from Dart falls back to 0.
            req.miniprogramType = 0;
        }

        // The outcome of sendReq is not passed back through result.
        api.sendReq(req); // 执行拉起微信小程序

    }


    /**
     * 获取压缩⽂件目录
     *
     * @return
     */
    private String getPath(int type) {
        // Type 2 gives the video folder and any other value the image folder, both under the
        // external storage root.
        String path = "";
        if (type == 2) {
            path = Environment.getExternalStorageDirectory() + "/com.kaiyue/video/";
        } else {
            path = Environment.getExternalStorageDirectory() + "/com.kaiyue/image/";
        }

        // mkdirs returns false both on failure and when the folder already exists, and the result
        // is not used, so the path is returned either way.
        if(new File(path).mkdirs()){
        }
        return path;
    }


    /**
     * Returns the movie folder inside the app's cache directory, creating it if absent; the video
     * branch creates its output files here.
     */
    private File getTempMovieDir() {
        File cache = new File(mContext.getCacheDir(), "movie");
        cache.mkdirs();
        return cache;
    }

    /**
     * 检查跳转到安装未知应用权限界面
     */
    private void checkInstallPermission(Context context, MethodChannel.Result result) {
        // From Android 8.0 on, installing from unknown sources needs a per-app grant; earlier
        // versions reply true without checking.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            boolean isHasInstallPermission = mContext.getPackageManager().canRequestPackageInstalls();
            if (isHasInstallPermission) {
                result.success(true);
            } else {
                // Shows the grant dialog and replies false right away, without waiting for what
                // the user chooses.
                new PermissionsDialog(context, R.style.BaseDialogTheme, PermissionsDialog.REQUEST_INSTALL_PACKAGES, null).show();
                result.success(false);

            }
        } else {
            result.success(true);

        }
    }



}
