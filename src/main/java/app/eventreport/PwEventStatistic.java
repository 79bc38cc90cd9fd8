/*
 * Process-wide dispatcher that gives each event a numeric id and hands it to every registered
 * reporter in registration order. Reporters are kept both in a name-keyed map and in a
 * copy-on-write list. Dispatch reads only the list, so a loop sees a stable snapshot even while
 * another thread registers.
 */
package app.eventreport;

import androidx.annotation.NonNull;

import app.calviza.util.log.LogUtil;

import com.pelrelio.entity.web.LogEventEntity;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A single instance.
 */
@SuppressWarnings("UnusedReturnValue")
public class PwEventStatistic {
    public static final PwEventStatistic instance = new PwEventStatistic();

    public static PwEventStatistic getInstance() {
        return instance;
    }

    public final Map<String, EventReporter> reporters = new ConcurrentHashMap<>();
    /**
     * Registering the same name twice replaces the map entry but appends again to this list, so
     * the earlier reporter keeps receiving events.
     */
    public final CopyOnWriteArrayList<EventReporter> reporterList = new CopyOnWriteArrayList<>();

    /**
     * Ids start at 1 and rise by one per reportEvent2 call across all event names; for example,
     * the third call returns "3". The counter lives only in memory, so numbering restarts with the
     * process.
     */
    public final AtomicInteger eventIdCounter = new AtomicInteger(0);

    public void registerReporter2(@NonNull String name, @NonNull EventReporter reporter) {
        Objects.requireNonNull(name, "name == null");
        Objects.requireNonNull(reporter, "reporter == null");
        reporters.put(name, reporter);
        reporterList.add(reporter);

        LogUtil.i("[PwEventStatistic]registerReporter() name=[" + name + "], reporter=[" + reporter + "]");
    }

    /**
     * Hands one event to every registered reporter.
     *
     * @param eventName event name.
     * @param entity    event details.
     * @return event's id.
     */
    @NonNull
    public String reportEvent2(@NonNull String eventName, @NonNull LogEventEntity entity) {
        Objects.requireNonNull(eventName, "eventName == null");
        Objects.requireNonNull(entity, "eventAttrs == null");
        String eventId = String.valueOf(eventIdCounter.incrementAndGet());

        int size = reporterList.size();
        // With no reporters the event is only logged, but it still uses up an id.
        if (size == 0) {
            LogUtil.i("[PwEventStatistic]reportEvent() no reporter registered, id=[" + eventId + "], eventName=[" + eventName + "], eventData=[" + entity + "].");
            return eventId;
        }

        for (EventReporter reporter : reporterList) {
            // Reporters run one after another on the caller's thread. An exception from one stops
            // the loop and propagates to the caller, so later reporters are skipped for that
            // event.
            reporter.report(eventId, eventName, entity);
        }
        LogUtil.i("[PwEventStatistic]reportEvent() id=[" + eventId + "], reporterCount=[" + size + "], eventName=[" + eventName + "], eventData=[" + entity + "].");
        return eventId;
    }
}
