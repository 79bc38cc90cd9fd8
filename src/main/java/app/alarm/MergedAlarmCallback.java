package app.alarm;

import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmCloudInfo;

import java.util.List;

/**
 * Cloud records and tf alarm files in one call, else empty or an error.
 */
public interface MergedAlarmCallback {
    void onResult(List<XmCloudInfo> cloudInfoList, List<XmAlarmFile> tfAlarmFileList);

    void onEmpty();

    void onError(long errorCode, String errorMsg);
}
