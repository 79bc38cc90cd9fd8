/*
 * Last step of the set-time chain. After the edited index file is uploaded, it copies the temp
 * path into the device's local cloud directory for that day, deletes the temp path and reports
 * success. On failure it deletes the temp path and reports the error. Results go to the original
 * callback three outer levels up.
 */
package app.cloudstore;

import com.pelrelio.biz.cloud.ResultCloudErr;
import com.pelrelio.myutil.DateTimeUtils;
import com.pelrelio.myutil.StringUtils;
import com.nordaren.utils.FileUtils2;

import java.io.File;

import app.storage.StoragePaths;
import logging.Logger2;

public class IndexUploadCallback implements CloudResultCallback {
    public final String filePath;
    public final IndexDownloadCallback outer;

    public IndexUploadCallback(IndexDownloadCallback indexDownloadCallback, String str) {
        this.outer = indexDownloadCallback;
        this.filePath = str;
    }

    @Override
    public void onError(ResultCloudErr resultCloudErr) {
        Logger2.debug("DeleteCloudFile", "uploadIndexFileForDelete err");
        FileUtils2.deleteRecursively(this.filePath);
        this.outer.outer.outer.callback.onError(resultCloudErr);
    }

    @Override
    public void onSuccess() {
        Logger2.debug("DeleteCloudFile", "uploadIndexFileForDelete succ");
        // The day comes from the Time built from calcurrent in CloudSetTimeCallback, so it names
        // the same day that was edited and uploaded.
        String strday = DateTimeUtils.formatDateCompact(this.outer.outer.time.toMillis(false));
        String buildIndexFileName = StringUtils.buildIndexFileName(strday);
        String tmpFileAbsolutePath = StoragePaths.getCloudDeviceDir(this.outer.outer.outer.system.xmGetCurAccount().getmUsername(), this.outer.outer.outer.cameraid, strday) + File.separator + buildIndexFileName;
        FileUtils2.copyFile(this.filePath, tmpFileAbsolutePath);
        FileUtils2.deleteRecursively(this.filePath);
        this.outer.outer.outer.callback.onSuccess();
    }
}
