/*
 * Contract for accepting an event for a delivery context and reporting the outcome through a
 * callback.
 */
package app.transport.scheduling;

import callbacks.ScheduleCallback;
import transport.DeliveryContext;
import transport.Event;

public interface Scheduler {
    void schedule(DeliveryContext transportContext, Event eventInternal, ScheduleCallback callback);
}
