/*
 * Callbacks for one upload; of these, OssService calls only updateProgress, uploadComplete with
 * the object key and uploadFail with a message.
 */
package com.hb.kaiyue.oss;

/**
 * What OssService reports about one upload.
 */
public interface OssServiceCallBack {

    void getCredentialFail(Throwable clientException, boolean serviceException, String errCode);

    void uploadFailFromFileIO(String bucketName, String objectKey);

    void updateProgress(long currentSize, long totalSize);

    void uploadComplete(String filename);

    void onCreateUploadTask(int i, String path, String contentType, String inputsha1, String cover);

    void uploadFail(String s);
}
