/*
 * Implements the four query strategies chosen by CloudAlarmManager and starts the matching step
 * chain. Each cloud or TF strategy first tells the listener whether a cloud query is running; the
 * database strategy needs an online device and otherwise reports error 12005.
 */
package app.alarm;

import logging.Logger2;

public class QueryFlow implements QueryStrategy {
    public final CloudAlarmManager manager;
    public final String version;

    public QueryFlow(CloudAlarmManager manager, String version) {
        this.manager = manager;
        this.version = version;
    }

    @Override
    public void queryByStorageLocation() {
        manager.listener.onCloudQuery(true);
        manager.queryRecordStorage(new CloudOrderStep(this));
    }

    @Override
    public void queryDb() {
        if (manager.device.isOnline()) {
            Logger2.info("TAG_BizAlarmManager", "onDb,online");
            manager.listener.onIndexSource(0);
            manager.queryLocalAlarms();
        } else {
            Logger2.info("TAG_BizAlarmManager", "onDb,OFFline");
            manager.listener.onError(12005, "camera is offline");
        }
    }

    @Override
    public void queryAll() {
        manager.listener.onCloudQuery(true);
        manager.fetchAllAlarms(new MergeStep(this));
    }

    @Override
    public void queryTfIndex() {
        manager.listener.onCloudQuery(false);
        manager.listener.onIndexSource(1);
        // TF-only path: index search first, then TfIndexStep parses the file and TfAlarmStep
        // builds the items.
        manager.queryIndexFiles(new TfIndexStep(this));
    }
}
