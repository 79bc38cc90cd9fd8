/*
 * Contract for a sink that receives one event with its assigned id and name.
 */
package app.eventreport;

import androidx.annotation.NonNull;

import com.pelrelio.entity.web.LogEventEntity;

public interface EventReporter {

    void report(@NonNull String id, @NonNull String eventName, @NonNull LogEventEntity eventData);

}
