/*
 * Carries a camera id and its wakeup schedule through a Bundle, with the schedule stored as a
 * Serializable.
 */
package app.camera.params;

import android.os.Bundle;

import com.pelrelio.activity.interaction.BundleProvider;
import com.nordaren.core.model.XmIotWakeupSchedule;

public class IotWakeupParams implements BundleProvider {
    public int  cameraId;
    public XmIotWakeupSchedule schedule;

    public void fromBundle(Bundle bundle) {
        cameraId = bundle.getInt("cameraId");
        try {
            // A value of another type makes the cast throw; the exception is ignored and schedule
            // stays unchanged.
            schedule = (XmIotWakeupSchedule) bundle.getSerializable("schedule");
        } catch (Exception e) {}
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("cameraId", cameraId);
        // Written even when schedule is null.
        bundle.putSerializable("schedule", schedule);
        return bundle;
    }
}
