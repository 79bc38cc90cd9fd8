/*
 * Dagger-style factory that builds a SchedulerConfig from the clock its provider supplies, by
 * calling SchedulerModule.provideSchedulerConfig. A null from the module makes checkNotNull fail
 * with the given message. create wraps a clock provider, and get reads that provider on every call
 * and builds a new config.
 */
package app.transport.scheduling;

import clock.TimeSource;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import inject.InstanceProvider;

public final class SchedulerConfigFactory implements Factory<SchedulerConfig> {
    public final InstanceProvider<TimeSource> clockProvider;

    public SchedulerConfigFactory(InstanceProvider<TimeSource> clockProvider) {
        this.clockProvider = clockProvider;
    }

    @Override
    public SchedulerConfig get() {
        return provideConfig(this.clockProvider.get());
    }

    public static SchedulerConfig provideConfig(TimeSource clock) {
        return (SchedulerConfig) Preconditions.checkNotNull(SchedulerModule.provideSchedulerConfig(clock), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static SchedulerConfigFactory create(InstanceProvider<TimeSource> clockProvider) {
        return new SchedulerConfigFactory(clockProvider);
    }
}
