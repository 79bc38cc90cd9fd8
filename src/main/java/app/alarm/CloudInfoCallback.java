package app.alarm;

import com.nordaren.core.model.XmCloudInfo;

import java.util.List;

/**
 * Cloud records found, none found, or a failure with code and message.
 */
public interface CloudInfoCallback {
    void onResult(List<XmCloudInfo> cloudInfos);

    void onEmpty();

    void onError(long code, String msg);
}
