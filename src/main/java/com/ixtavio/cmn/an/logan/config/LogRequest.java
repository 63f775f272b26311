/*
 * Upload outcome callbacks; failure and "no upload needed" each carry a message.
 */
package com.ixtavio.cmn.an.logan.config;

/**
 * 日志上传结果回调.
 */
public interface LogRequest {
    void onUploaderFailed(String msg);

    void onDontNeedUpload(String msg);

    void onUploaderSuccess();
}
