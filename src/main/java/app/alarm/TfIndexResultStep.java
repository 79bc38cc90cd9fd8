/*
 * Final link of the TF-only path: gives the index items built from TF alarm entries, or the empty
 * outcome when none had a valid alarm type, to the manager's listener.
 */
package app.alarm;

import com.pelrelio.model.XmIndexAlarmFile;

import java.util.List;

public class TfIndexResultStep implements IndexListCallback {
    public final TfAlarmStep tfAlarmStep;

    public TfIndexResultStep(TfAlarmStep tfAlarmStep) {
        this.tfAlarmStep = tfAlarmStep;
    }

    @Override
    public void onEmpty() {
        tfAlarmStep.tfStep.flow.manager.listener.onEmpty();
    }

    @Override
    public void onResult(List<XmIndexAlarmFile> indexFileList) {
        tfAlarmStep.tfStep.flow.manager.listener.onResult(indexFileList);
    }
}
