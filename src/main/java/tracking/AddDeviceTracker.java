package tracking;

import android.content.Context;

import com.nordaren.core.model.XmDevice;
import com.xm.logger_lib.LogAction;

import report.KeyValue;
import report.LogReporter;

/**
 * The add-device log record: reset ends an attempt's record and opens the next one; track closes
 * it with the device that was bound.
 */
public class AddDeviceTracker {

    public static void reset(Context context) {
        LogReporter.begin(LogAction.AddDev);
    }

    public static void track(XmDevice device) {
        LogReporter.reportResult(LogAction.AddDev, false, new KeyValue("uuid", device.getmUuid()));
    }
}
