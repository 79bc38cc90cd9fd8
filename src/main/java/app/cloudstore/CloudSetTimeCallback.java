/*
 * Second step of the cloud set-time chain. Once the validity check succeeds, it converts the
 * current-day Calendar into an android Time and requests a cloud credential for that moment. Its
 * fields carry the original callback, dates, camera, context and system object to the later
 * handlers, which reach them through their outer references. A failure at either stage is logged
 * and passed to the original callback.
 */
package app.cloudstore;

import android.content.Context;
import android.text.format.Time;

import com.pelrelio.biz.cloud.ResultCloudErr;
import com.nordaren.core.sysInterface.IXmSystem;

import java.util.Calendar;

import logging.Logger2;

public class CloudSetTimeCallback implements CloudResultCallback {
    public final CloudResultCallback callback;
    public final Calendar calcurrent;
    public final int cameraid;
    public final Context context;
    public final Calendar selCal;
    public final IXmSystem system;

    public CloudSetTimeCallback(CloudResultCallback cloudResultCallback, Calendar calcurrent, int mCameraId, Context context, Calendar selCal, IXmSystem system) {
        this.callback = cloudResultCallback;
        this.calcurrent = calcurrent;
        this.cameraid = mCameraId;
        this.context = context;
        this.selCal = selCal;
        this.system = system;
    }

    @Override
    public void onError(ResultCloudErr resultCloudErr) {
        Logger2.debug("DeleteCloudFile", "checkCloudSetTime err" + resultCloudErr);
        this.callback.onError(resultCloudErr);
    }

    @Override
    public void onSuccess() {
        // 下载该天的云服务索引文件
        Time time = new Time();
        time.set(this.calcurrent.getTimeInMillis());
        // Only the error path of this callback is used. A credential goes to the
        // CloudCredentialHandler instead, so this onSuccess does nothing.
        CloudResultCallback callback3 = new CloudResultCallback() {

            @Override
            public void onError(ResultCloudErr resultCloudErr) {
                Logger2.debug("DeleteCloudFile", "getCloudCredentialInfo err");
                CloudSetTimeCallback.this.callback.onError(resultCloudErr);
            }

            @Override
            public void onSuccess() {
            }
        };
        CloudStoreUtil.requestCredential(time, this.cameraid, callback3, 
                new CloudCredentialHandler(this, time));
    }
}
