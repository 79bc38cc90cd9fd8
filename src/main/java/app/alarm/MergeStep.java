/*
 * Receives the cloud and TF lists from a full query, reports which sources produced data, and
 * either merges them or falls back to the local database.
 */
package app.alarm;

import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmCloudInfo;

import java.util.List;

public class MergeStep implements MergedAlarmCallback {
    public final QueryFlow flow;

    public MergeStep(QueryFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onResult(List<XmCloudInfo> cloudInfoList, List<XmAlarmFile> tfAlarmFileList) {
        boolean cloudListNotEmpty = !cloudInfoList.isEmpty();
        boolean alarmListNotEmpty = !tfAlarmFileList.isEmpty();
        // Reports 3 when both lists have entries and 2 when only cloud does; with only TF entries,
        // a device lacking alarm index support switches to the database query and skips the merge.
        if (cloudListNotEmpty && alarmListNotEmpty) {
            flow.manager.listener.onIndexSource(3);
        } else if (cloudListNotEmpty) {
            flow.manager.listener.onIndexSource(2);
        } else if (flow.manager.lacksAlarmIndexFeature(flow.version)) {
            flow.queryDb();
            return;
        } else {
            flow.manager.listener.onIndexSource(1);
        }
        flow.manager.mergeCloudAndAlarms(cloudInfoList, tfAlarmFileList, new MergeResultStep(this));
    }

    @Override
    public void onError(long errorCode, String errorMsg) {
        // fetchAllAlarms calls onError only when its TF stage timed out.
        flow.manager.listener.onIndexSource(2);
        flow.manager.listener.onError(errorCode, errorMsg);
    }

    @Override
    public void onEmpty() {
        if (flow.manager.lacksAlarmIndexFeature(flow.version)) {
            flow.queryDb();
            return;
        }
        // State 1 means a cloud index file was reached and parsed, so source 2 is reported even
        // though no entries remained.
        if (flow.manager.state == 1) {
            flow.manager.listener.onIndexSource(2);
        } else {
            flow.manager.listener.onIndexSource(1);
        }
        flow.manager.listener.onEmpty();
    }
}
