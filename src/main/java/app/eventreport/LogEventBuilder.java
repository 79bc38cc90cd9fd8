/*
 * Collects key/value attributes in a concurrent map and turns them into event entities that also
 * carry a name, time, fixed event version and app code, app version and OS type. Subclasses fill
 * the map through the chained put methods. buildEvent copies the map into a plain HashMap, so
 * later puts do not change events already built and one builder can produce many events.
 */
package app.eventreport;

import android.content.Context;

import androidx.annotation.NonNull;

import app.storage.ScopedStorageSupport;

import com.blankj.utilcode.util.AppUtils;
import com.pelrelio.entity.web.LogEventEntity;
import com.pelrelio.entity.web.LogEventInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Android: build event data entity.
 */
@SuppressWarnings("UnusedReturnValue")
public abstract class LogEventBuilder {

    /**
     * Android Context instance.
     */
    public final Context context;
    /**
     * Keys are unique: putting an existing key replaces its value. ConcurrentHashMap rejects null
     * values, which is why putString must drop null before storing.
     */
    public ConcurrentHashMap<String, Object> params;

    public LogEventBuilder(@NonNull Context context) {
        Objects.requireNonNull(context);
        this.context = context.getApplicationContext();
        params = new ConcurrentHashMap<>();
    }

    @NonNull
    public LogEventEntity buildEvent(@NonNull String eventName, long eventTime) {
        Objects.requireNonNull(eventName);

        LogEventEntity logEventEntity = new LogEventEntity();
        logEventEntity.setEventType(eventName);
        logEventEntity.setEventDateTime(eventTime);
        logEventEntity.setEventVersion(1);
        logEventEntity.setAppCode(18);
        logEventEntity.setAppVersion(AppUtils.getAppVersionName());
        logEventEntity.setOsType(getOsType());

        Map<String, Object> map = new HashMap<>(params);
        LogEventInfo logEventInfo = new LogEventInfo(map);
        logEventEntity.setEventInfo(logEventInfo);

        return logEventEntity;
    }

    /**
     * OS type reported with each event.
     *
     * @return value.
     */
    public String getOsType() {
        if (ScopedStorageSupport.isHarmonyOs()) {
            return "harmony(Android)";
        }
        return "Android";
    }

    public LogEventBuilder putBoolean(@NonNull String key, boolean value) {
        Objects.requireNonNull(key);
        params.put(key, value);
        return this;
    }

    public LogEventBuilder putInt(@NonNull String key, int value) {
        Objects.requireNonNull(key);
        params.put(key, value);
        return this;
    }

    public LogEventBuilder putString(@NonNull String key, String value) {
        Objects.requireNonNull(key);
        // A null value leaves any earlier value for the key unchanged instead of removing it.
        if (value == null) {
            return this;
        }
        params.put(key, value);
        return this;
    }

}
