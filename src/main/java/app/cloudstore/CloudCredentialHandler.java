/*
 * Receives the cloud credential for the selected day and starts the index-file download. It uses
 * the account, camera and day held by the outer CloudSetTimeCallback, and hands the credential and
 * username to an IndexDownloadCallback.
 */
package app.cloudstore;

import android.text.format.Time;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.sys.XmSysManager;

public class CloudCredentialHandler implements CredentialCallback {
    public final CloudSetTimeCallback outer;
    public final Time time;

    public CloudCredentialHandler(CloudSetTimeCallback outer, Time time) {
        this.outer = outer;
        this.time = time;
    }

    @Override
    public void onCredential(XmCloudCredentialInfo xmCloudCredentialInfo) {
        // The username is read from the current account when the credential arrives, not when the
        // chain started.
        String username = XmSysManager.getInstance().xmGetCurAccount().getmUsername();
        CloudStoreUtil.downloadIndexFile(this.outer.context, username, this.outer.cameraid, xmCloudCredentialInfo, this.outer.calcurrent, new IndexDownloadCallback(this, username, xmCloudCredentialInfo));
    }
}
