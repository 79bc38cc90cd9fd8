/*
 * Dagger-style factory for DefaultScheduler. It keeps one provider per constructor dependency, and
 * on get it pulls a value from each and passes them to the constructor. No instance is cached, so
 * every get builds a new DefaultScheduler from whatever the providers return at that moment.
 * create and newInstance are static shortcuts: the first wraps the providers, the second builds a
 * scheduler from ready values.
 */
package app.transport.scheduling;

import backends.BackendLookup;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import inject.InstanceProvider;

import java.util.concurrent.Executor;

import jobs.JobScheduler;

import persistence.EventRepository;

import sync.SyncGuard;

public final class DefaultSchedulerFactory implements Factory<DefaultScheduler> {
    public final InstanceProvider<Executor> executorProvider;
    public final InstanceProvider<BackendLookup> eventStoreProvider;
    public final InstanceProvider<JobScheduler> jobSchedulerProvider;
    public final InstanceProvider<EventRepository> persistenceProvider;
    public final InstanceProvider<SyncGuard> guardProvider;

    public DefaultSchedulerFactory(InstanceProvider<Executor> executorProvider, InstanceProvider<BackendLookup> eventStoreProvider, InstanceProvider<JobScheduler> jobSchedulerProvider, InstanceProvider<EventRepository> persistenceProvider, InstanceProvider<SyncGuard> guardProvider) {
        this.executorProvider = executorProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.jobSchedulerProvider = jobSchedulerProvider;
        this.persistenceProvider = persistenceProvider;
        this.guardProvider = guardProvider;
    }

    @Override
    public DefaultScheduler get() {
        // Providers are read in constructor order: executor, backend lookup, job scheduler,
        // repository and guard.
        return newInstance(this.executorProvider.get(), this.eventStoreProvider.get(), this.jobSchedulerProvider.get(), this.persistenceProvider.get(), this.guardProvider.get());
    }

    public static DefaultSchedulerFactory create(InstanceProvider<Executor> executorProvider, InstanceProvider<BackendLookup> eventStoreProvider, InstanceProvider<JobScheduler> jobSchedulerProvider, InstanceProvider<EventRepository> persistenceProvider, InstanceProvider<SyncGuard> guardProvider) {
        return new DefaultSchedulerFactory(executorProvider, eventStoreProvider, jobSchedulerProvider, persistenceProvider, guardProvider);
    }

    /**
     * Shared by get, and usable directly when the dependencies are already at hand.
     */
    public static DefaultScheduler newInstance(Executor executor, BackendLookup eventStore, JobScheduler jobScheduler, EventRepository persistence, SyncGuard guard) {
        return new DefaultScheduler(executor, eventStore, jobScheduler, persistence, guard);
    }
}
