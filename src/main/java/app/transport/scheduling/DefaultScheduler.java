/*
 * Schedules an event for delivery asynchronously. On the executor it looks up the backend named by
 * the context and lets that backend decorate the event. It then stores the event and schedules a
 * delivery job inside one guard critical section. The callback receives null on success or the
 * exception on failure, and it runs on the executor's thread rather than the caller's.
 */
package app.transport.scheduling;

import backends.Backend;
import backends.BackendLookup;

import callbacks.ScheduleCallback;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import javax.inject.Inject;

import jobs.JobScheduler;

import persistence.EventRepository;

import sync.SyncGuard;

import transport.DeliveryContext;
import transport.Event;
import transport.EventRuntime;

public class DefaultScheduler implements Scheduler {
    public static final Logger LOG = Logger.getLogger(EventRuntime.class.getName());
    public final Executor executor;
    public final BackendLookup eventStore;
    public final JobScheduler jobScheduler;
    public final EventRepository persistence;
    public final SyncGuard guard;

    @Inject
    public DefaultScheduler(Executor executor, BackendLookup eventStore, JobScheduler jobScheduler, EventRepository persistence, SyncGuard guard) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.jobScheduler = jobScheduler;
        this.persistence = persistence;
        this.guard = guard;
    }

    @Override
    public void schedule(DeliveryContext transportContext, Event eventInternal, final ScheduleCallback callback) {
        this.executor.execute(() -> {
            try {
                Backend transportBackend = this.eventStore.get(transportContext.getBackendName());
                // An unregistered backend name is reported through the callback as an
                // IllegalArgumentException, and nothing is stored.
                if (transportBackend == null) {
                    String errorMessage = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                    LOG.warning(errorMessage);
                    callback.onScheduled(new IllegalArgumentException(errorMessage));
                } else {
                    Event finalEventInternal = transportBackend.decorate(eventInternal);
                    // Storing and job scheduling run together under the guard. The job is
                    // scheduled only after the store call returns.
                    this.guard.runCritical(() -> {
                        this.persistence.store(transportContext, finalEventInternal);
                        this.jobScheduler.schedule(transportContext, 1);
                        return null;
                    });
                    callback.onScheduled((Exception)null);
                }
            } catch (Exception e) {
                LOG.warning("Error scheduling event " + e.getMessage());
                callback.onScheduled(e);
            }

        });
    }
}
