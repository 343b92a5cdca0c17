/*
 * Starts a multipart upload of one local file through the OSS client and reports progress and the
 * outcome to an OssServiceCallBack. The task is put in the shared taskMap under uploadId and taken
 * out when it succeeds or fails. The OSS callbacks come later, on the SDK's threads.
 */
package com.hb.kaiyue.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Multipart upload of one local file to bucket/objectKey.
 */
public class OssService {
    private final OSS oss;
    private final String bucket;
    private final OssServiceCallBack callBack;

    public OssService(OSS oss, String bucket, OssServiceCallBack callBack) {
        this.oss = oss;
        this.bucket = bucket;
        this.callBack = callBack;
    }

    /**
     * The task stands in taskMap under uploadId while it runs, so it can be cancelled by that id.
     */
    public void asyncMultipartUpload(int type, String localFile, final String uploadId, final String objectKey, final ConcurrentHashMap<String, OSSAsyncTask> taskMap) {
        // The request names the bucket given at construction, the object key and the path of the
        // local file.
        MultipartUploadRequest<MultipartUploadRequest> request = new MultipartUploadRequest<>(bucket, objectKey, localFile);
        request.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                // Progress goes to the callback on each report from the SDK, as bytes sent so far
                // out of the total.
                callBack.updateProgress(currentSize, totalSize);
            }
        });
        OSSAsyncTask task = oss.asyncMultipartUpload(request, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
            @Override
            public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                // The entry is taken out before the callback, so an upload that has been reported
                // done can no longer be found in the map to cancel.
                taskMap.remove(uploadId);
                callBack.uploadComplete(objectKey);
            }

            @Override
            public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException serviceException) {
                taskMap.remove(uploadId);
                String message;
                // A client error's message comes first, then the service error as "code: raw
                // message", for example "AccessDenied: " followed by the raw text; if there is
                // neither, "upload failed".
                if (clientException != null) {
                    message = clientException.getMessage();
                } else if (serviceException != null) {
                    message = serviceException.getErrorCode() + ": " + serviceException.getRawMessage();
                } else {
                    message = "upload failed";
                }
                callBack.uploadFail(message);
            }
        });
        // The task can finish before it is put in the map, and then its callback has nothing to
        // remove; the isCompleted check takes out that stale entry.
        taskMap.put(uploadId, task);
        if (task.isCompleted()) {
            // The two-argument remove takes the entry out only if it still holds this task, so a
            // newer task under the same uploadId stays.
            taskMap.remove(uploadId, task);
        }
    }
}
