/*
 * Dagger module that supplies the default SchedulerConfig, built by SchedulerConfig.getDefault
 * from the clock bound under the WallTime qualifier.
 */
package app.transport.scheduling;

import clock.TimeSource;

import com.google.android.datatransport.runtime.dagger.Module;
import com.google.android.datatransport.runtime.dagger.Provides;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.WallTime;

@Module
public abstract class SchedulerModule {
    @Provides
    public static SchedulerConfig provideSchedulerConfig(@WallTime TimeSource clock) {
        return SchedulerConfig.getDefault(clock);
    }
}
