/*
 * Saves a wakeup schedule into a Bundle as a Serializable under the key "schedule" and reads it
 * back from the same key, leaving the field as it was when restore gets a null Bundle.
 */
package app.state;

import android.os.Bundle;

import com.pelrelio.activity.interaction.BundleProvider;
import com.nordaren.core.model.XmIotWakeupSchedule;

public class WakeupScheduleState implements BundleProvider {

    public XmIotWakeupSchedule schedule;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("schedule", schedule);
        return bundle;
    }

    public void restoreFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        try {
            // A missing key yields null; any exception from the lookup or the cast is swallowed,
            // which keeps the previous schedule.
            schedule = (XmIotWakeupSchedule) savedInstanceState.getSerializable("schedule");
        } catch (Exception e) {
        }
    }
}
