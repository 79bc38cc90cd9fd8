/*
 * Dagger module that supplies JobScheduler as a PlatformJobScheduler built from the context, event
 * repository and scheduler config; its clock parameter is requested under the Monotonic qualifier.
 */
package app.transport.scheduling;

import android.content.Context;

import clock.TimeSource;

import com.google.android.datatransport.runtime.dagger.Module;
import com.google.android.datatransport.runtime.dagger.Provides;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Monotonic;

import jobs.JobScheduler;
import jobs.PlatformJobScheduler;

import persistence.EventRepository;

@Module
public abstract class SchedulingModule {

    @Provides
    public static JobScheduler provideJobScheduler(Context context, EventRepository eventStore, SchedulerConfig config, @Monotonic TimeSource clock) {
        PlatformJobScheduler build = new PlatformJobScheduler(context, eventStore, config);
        return build;
    }

}
