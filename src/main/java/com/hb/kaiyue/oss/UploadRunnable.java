/*
 * Carries all that one upload needs and, when run, hands it to OssHelper.initOSS through the
 * instance for the stored context. The runnable returns nothing: the outcome goes to callBack, and
 * a running task can be looked up in the shared task map under uploadId.
 */
package com.hb.kaiyue.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts one upload through OssHelper.initOSS on the upload pool.
 */
public class UploadRunnable implements Runnable {
    private final int type;
    private final String localFile;
    private final String uploadId;
    private final String objectKey;
    /**
     * The three credentials are passed on to initOSS unchanged.
     */
    private final String aliAccessKeyId;
    private final String aliAccessKeySecret;
    private final String aliSecurityToken;
    private final String bucketName;
    /**
     * The context is held strongly for as long as the runnable is.
     */
    private final Context mContext;
    private final String aliEndPoint;
    /**
     * The map is shared with other uploads; OssService keeps each running task in it under its
     * uploadId.
     */
    private final ConcurrentHashMap<String, OSSAsyncTask> mTaskMap;
    private final OssServiceCallBack callBack;

    public UploadRunnable(int type, String localFile, String uploadId, String objectKey, String aliAccessKeyId, String aliAccessKeySecret, String aliSecurityToken, String bucketName, Context mContext, String aliEndPoint, ConcurrentHashMap<String, OSSAsyncTask> mTaskMap, OssServiceCallBack callBack) {
        this.type = type;
        this.localFile = localFile;
        this.uploadId = uploadId;
        this.objectKey = objectKey;
        this.aliAccessKeyId = aliAccessKeyId;
        this.aliAccessKeySecret = aliAccessKeySecret;
        this.aliSecurityToken = aliSecurityToken;
        this.bucketName = bucketName;
        this.mContext = mContext;
        this.aliEndPoint = aliEndPoint;
        this.mTaskMap = mTaskMap;
        this.callBack = callBack;
    }

    /**
     * Runs on whichever thread executes the runnable.
     */
    @Override
    public void run() {
        // initOSS takes uploadId before localFile, the reverse of this constructor.
        OssHelper.getInstance(mContext).initOSS(type, uploadId, objectKey, localFile, aliAccessKeyId, aliAccessKeySecret, aliSecurityToken, bucketName, mContext, aliEndPoint, mTaskMap, callBack);
    }
}
