/*
 * Enumerates failure results of cloud recording operations, from credential, store-mode and
 * firmware checks to upload, download, alarm cache timeout and missing recordings.
 */
package com.pelrelio.biz.cloud;

public enum ResultCloudErr {
    RESULT_ERR_TODAY,
    RESULT_ERR_GET_CAMERA_VERSION,
    RESULT_ERR_NOT_CLOUD_MODE,//非定制云状态
    RESULT_ERR_GET_STORE_MODE_FAIL,//获取存储模式失败
    RESULT_ERR_UPDATE_CLOUD_FAIL,
    RESULT_ERR_CLOUD_ALARM_TIMEOUT,//定制云缓存超时时间
    RESULT_ERR_GET_CREDENTIAL_FAIL,
    RESULT_ERR_DOWNLOAD_FAIL,//下载失败
    RESULT_ERR_UPLOAD_FAIL,//上传失败
    RESULT_ERR_FIRMWARE_NOT_SUPPORT_CLOUD,//当前固件版本不支持云录像
    RESULT_ERR_NO_RECORD_FOUND,//当前定制云没有录像
}
