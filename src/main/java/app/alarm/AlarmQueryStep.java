/*
 * Receives the combined cloud and TF alarm lists for the storage-location path begun by
 * CloudOrderStep.onBoth. It passes them to the manager's merge, whose outcome IndexStep forwards
 * to the manager's listener, while empty and error outcomes go straight to that listener.
 */
package app.alarm;

import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmCloudInfo;

import java.util.List;

public class AlarmQueryStep implements MergedAlarmCallback {
    public final CloudOrderStep orderStep;

    public AlarmQueryStep(CloudOrderStep orderStep) {
        this.orderStep = orderStep;
    }

    @Override
    public void onEmpty() {
        orderStep.flow.manager.listener.onEmpty();
    }

    @Override
    public void onError(long errorCode, String errorMsg) {
        orderStep.flow.manager.listener.onError(errorCode, errorMsg);
    }

    @Override
    public void onResult(List<XmCloudInfo> cloudInfoList, List<XmAlarmFile> tfAlarmFileList) {
        if (cloudInfoList != null) {
            cloudInfoList.size();
        }
        if (tfAlarmFileList != null) {
            tfAlarmFileList.size();
        }
        orderStep.flow.manager.mergeCloudAndAlarms(cloudInfoList, tfAlarmFileList, new IndexStep(this));
    }
}
