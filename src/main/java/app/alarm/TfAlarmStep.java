/*
 * Receives the filtered TF alarm entries of the day and turns them into index items through
 * buildIndexFromAlarms, whose outcome TfIndexResultStep passes to the listener; empty and error
 * outcomes go straight to the listener.
 */
package app.alarm;

import com.nordaren.core.model.XmAlarmFile;

import java.util.List;

public class TfAlarmStep implements AlarmFileCallback {
    public final TfIndexStep tfStep;

    public TfAlarmStep(TfIndexStep tfStep) {
        this.tfStep = tfStep;
    }

    @Override
    public void onResult(List<XmAlarmFile> alarmFileList) {
        tfStep.flow.manager.buildIndexFromAlarms(alarmFileList, new TfIndexResultStep(this));
    }

    @Override
    public void onEmpty() {
        tfStep.flow.manager.listener.onEmpty();
    }

    @Override
    public void onError(long errorCode, String errorMsg) {
        tfStep.flow.manager.listener.onError(errorCode, errorMsg);
    }
}
