/*
 * Passes an IoT timer request through a Bundle: camera, device type, whether the schedule is new,
 * the schedule object and an int array.
 */
package app.camera.params;

import android.os.Bundle;

import com.pelrelio.activity.interaction.BundleProvider;
import com.nordaren.core.model.XmIotTimerSchedule;

public class IotTimerParams implements BundleProvider {
    public int cameraId;
    public int iotType;
    public boolean isNew;
    public XmIotTimerSchedule schedule;
    public int[]  useNum;

    public IotTimerParams(int cameraId, int iotType, boolean isNew, XmIotTimerSchedule schedule, int[] useNum) {
        this.cameraId = cameraId;
        this.iotType = iotType;
        this.isNew = isNew;
        this.schedule = schedule;
        this.useNum = useNum;
    }

    public IotTimerParams(Bundle bundle) {
        fromBundle(bundle);
    }

    public void fromBundle(Bundle bundle) {
        cameraId = bundle.getInt("cameraId");
        iotType = bundle.getInt("iotType");
        isNew = bundle.getBoolean("isNew");
        // If the stored value is not an XmIotTimerSchedule, the cast throws. The exception is
        // swallowed, and schedule keeps its prior value, which is null when built from a Bundle.
        try {
            schedule = (XmIotTimerSchedule) bundle.getSerializable("schedule");
        } catch (Exception e) {}
        try {
            useNum = bundle.getIntArray("useNum");
        } catch (Exception e) {}
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("cameraId", cameraId);
        bundle.putInt("iotType", iotType);
        bundle.putBoolean("isNew", isNew);
        // A null schedule or array is left out, so a later fromBundle reads null for that key.
        if (schedule != null)
            bundle.putSerializable("schedule", schedule);
        if (useNum != null)
            bundle.putIntArray("useNum", useNum);
        return bundle;
    }
}
