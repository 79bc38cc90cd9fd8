/*
 * Last link of the full query path: hands the index items built by mergeCloudAndAlarms, or its
 * empty outcome, to the manager's listener unchanged.
 */
package app.alarm;

import com.pelrelio.model.XmIndexAlarmFile;

import java.util.List;

public class MergeResultStep implements IndexListCallback {
    public final MergeStep mergeStep;

    public MergeResultStep(MergeStep mergeStep) {
        this.mergeStep = mergeStep;
    }

    @Override
    public void onEmpty() {
        mergeStep.flow.manager.listener.onEmpty();
    }

    @Override
    public void onResult(List<XmIndexAlarmFile> indexFileList) {
        mergeStep.flow.manager.listener.onResult(indexFileList);
    }
}
