/*
 * Dagger-style factory for JobScheduler. get reads a context, an event repository, a scheduler
 * config and a clock from its providers and hands them to SchedulingModule.provideJobScheduler.
 * The result is null-checked, so a null from the module fails with the given message instead of
 * being returned. Each get builds a new scheduler, and nothing is cached.
 */
package app.transport.scheduling;

import android.content.Context;

import clock.TimeSource;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import inject.InstanceProvider;

import jobs.JobScheduler;

import persistence.EventRepository;

public final class JobSchedulerFactory implements Factory<JobScheduler> {
    public final InstanceProvider<Context> contextProvider;
    public final InstanceProvider<EventRepository> eventStoreProvider;
    public final InstanceProvider<SchedulerConfig> configProvider;
    public final InstanceProvider<TimeSource> clockProvider;

    public JobSchedulerFactory(InstanceProvider<Context> contextProvider, InstanceProvider<EventRepository> eventStoreProvider, InstanceProvider<SchedulerConfig> configProvider, InstanceProvider<TimeSource> clockProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
    }

    @Override
    public JobScheduler get() {
        // Each call reads every provider again, so the four values are fresh for each get.
        return newJobScheduler(this.contextProvider.get(), this.eventStoreProvider.get(), this.configProvider.get(), this.clockProvider.get());
    }

    public static JobSchedulerFactory create(InstanceProvider<Context> contextProvider, InstanceProvider<EventRepository> eventStoreProvider, InstanceProvider<SchedulerConfig> configProvider, InstanceProvider<TimeSource> clockProvider) {
        return new JobSchedulerFactory(contextProvider, eventStoreProvider, configProvider, clockProvider);
    }

    public static JobScheduler newJobScheduler(Context context, EventRepository eventStore, SchedulerConfig config, TimeSource clock) {
        // If provideJobScheduler returns null, checkNotNull fails with this message; otherwise the
        // scheduler is returned as is.
        return (JobScheduler) Preconditions.checkNotNull(SchedulingModule.provideJobScheduler(context, eventStore, config, clock), "Cannot return null from a non-@Nullable @Provides method");
    }
}
