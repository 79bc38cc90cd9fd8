package app.alarm;

import com.pelrelio.model.XmIndexAlarmFile;

import java.util.List;

/** What CloudAlarmManager reports for one device's alarm query. */
public interface IndexResultCallback {
    void onError(long code, String msg);

    void onEmpty();

    void onResult(List<XmIndexAlarmFile> indexFileList);

    /**
     * onCloudQuery reports cloud support; onIndexSource reports the index mode picked.
     */
    void onCloudQuery(boolean supportCloud);

    void onIndexSource(int mode);
}
