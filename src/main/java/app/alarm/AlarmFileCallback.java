package app.alarm;

import com.nordaren.core.model.XmAlarmFile;

import java.util.List;

/**
 * Ends an alarm file query: the files, none, or an error code and message.
 */
public interface AlarmFileCallback {
    void onResult(List<XmAlarmFile> alarmFileList);

    void onEmpty();

    void onError(long errorCode, String errorMsg);
}
