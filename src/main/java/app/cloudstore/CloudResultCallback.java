package app.cloudstore;

import com.pelrelio.biz.cloud.ResultCloudErr;

/**
 * Either onSuccess, or onError with the cloud error for the failure.
 */
public interface CloudResultCallback {
    void onSuccess();

    void onError(ResultCloudErr err);
}
