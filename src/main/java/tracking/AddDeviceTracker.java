package tracking;

import android.content.Context;

import com.nordaren.core.model.XmDevice;
import com.xm.logger_lib.LogAction;

import report.KeyValue;
import report.LogReporter;

/**
 * The add-device log record: reset, at an attempt's end, leaves the record that the bind collected
 * for its report; track closes it with the device that was bound.
 */
public class AddDeviceTracker {

    public static void reset(Context context) {
    }

    /**
     * device must not be null; its uuid goes into the bindsuc key.
     */
    public static void track(XmDevice device) {
        LogReporter.reportResult(LogAction.AddDev, false, new KeyValue("bindsuc", device.getmUuid()));
    }
}
