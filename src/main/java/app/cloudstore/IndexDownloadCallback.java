/*
 * Third step of the set-time chain. Once the day's index file is downloaded, it cuts out the
 * records between calcurrent and selCal and uploads the edited file. It reaches the original
 * callback, dates, camera and context through the CloudCredentialHandler and its outer
 * CloudSetTimeCallback. It keeps the credential and username for the upload step.
 */
package app.cloudstore;

import com.pelrelio.biz.cloud.ResultCloudErr;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.utils.FileUtils2;

import java.io.File;
import java.util.List;

import timeutil.TimeIntervalConverter;
import app.storage.StoragePaths;
import logging.Logger2;

public class IndexDownloadCallback implements CloudResultCallback {
    public final XmCloudCredentialInfo credentialInfo;
    public final CloudCredentialHandler outer;
    public final String username;

    public IndexDownloadCallback(CloudCredentialHandler cloudCredentialHandler, String username, XmCloudCredentialInfo credentialInfo) {
        this.outer = cloudCredentialHandler;
        this.username = username;
        this.credentialInfo = credentialInfo;
    }

    @Override
    public void onError(ResultCloudErr resultCloudErr) {
        Logger2.debug("DeleteCloudFile", "downloadIndexFileForDelete err");
        this.outer.outer.callback.onError(resultCloudErr);
    }

    @Override
    public void onSuccess() {
        String fileSavePath = StoragePaths.getCloudTempDayDir(this.outer.outer.calcurrent);
        long[] startEnd = new long[2];
        TimeIntervalConverter.fillRange(this.outer.outer.calcurrent, startEnd);

        // The range runs from calcurrent to selCal in epoch seconds, and both the index parse and
        // the edit use it.
        long calendar_secStart = this.outer.outer.calcurrent.getTimeInMillis() / 1000;
        long calendar_secEnd = this.outer.outer.selCal.getTimeInMillis() / 1000;

        List<XmCloudInfo> tArrayList = XmSysManager.getInstance().parseCloudFileByIndex(StoragePaths.getCloudTempDir() + File.separator, calendar_secStart, calendar_secEnd);

        // No records in the range means there is nothing to edit, so the temp day directory is
        // deleted and a no-record error ends the chain.
        if (tArrayList == null || tArrayList.isEmpty()) {
            FileUtils2.deleteRecursively(fileSavePath);
            this.outer.outer.callback.onError(ResultCloudErr.RESULT_ERR_NO_RECORD_FOUND);
            return;
        }

        //修改索引文件
        XmSysManager.getInstance().xmModifyCloudIndexFile(calendar_secStart,
                calendar_secEnd, fileSavePath, startEnd[0]);

        // IndexUploadCallback receives the temp path so it can copy it after the upload and delete
        // it on either outcome.
        CloudSetTimeCallback cloudSetTimeCallback = this.outer.outer;
        CloudStoreUtil.uploadIndexFileForDelete(cloudSetTimeCallback.context, cloudSetTimeCallback.cameraid, this.username, this.outer.outer.calcurrent, this.credentialInfo, new IndexUploadCallback(this, fileSavePath));
    }
}
