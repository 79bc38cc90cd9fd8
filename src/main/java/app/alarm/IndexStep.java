/*
 * Last link of the storage-location path: forwards the merged index items, or the empty outcome,
 * from mergeCloudAndAlarms to the manager's listener.
 */
package app.alarm;

import com.pelrelio.model.XmIndexAlarmFile;

import java.util.List;

public class IndexStep implements IndexListCallback {
    public final AlarmQueryStep alarmStep;

    public IndexStep(AlarmQueryStep alarmStep) {
        this.alarmStep = alarmStep;
    }

    @Override
    public void onResult(List<XmIndexAlarmFile> indexFileList) {
        alarmStep.orderStep.flow.manager.listener.onResult(indexFileList);
    }

    @Override
    public void onEmpty() {
        alarmStep.orderStep.flow.manager.listener.onEmpty();
    }
}
