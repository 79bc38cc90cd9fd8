/*
 * AutoValue model of one log upload request. It holds request wall-clock and uptime times,
 * optional client info, a QoS tier, a log source given as a number or a name, and the list of
 * LogEvent entries. The Builder fills it in. setLogSourceCode and setLogSourceNameValue pass their
 * values on to the nullable setters.
 */
package transport.cct.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.datatransport.cct.internal.ClientInfo;
import com.google.android.datatransport.cct.internal.QosTier;
import com.google.auto.value.AutoValue;
import com.google.firebase.encoders.annotations.Encodable;

import java.util.List;

@AutoValue
public abstract class LogRequest {

    @NonNull
    public static Builder builder() {
        return new AutoValue_LogRequest.Builder();
    }

    public abstract long getRequestUptimeMs();

    /**
     * Optional. Client specific information.
     */
    @Nullable
    public abstract ClientInfo getClientInfo();

    @Nullable
    public abstract Integer getLogSource();

    public abstract long getRequestTimeMs();

    @Nullable
    public abstract QosTier getQosTier();

    @Nullable
    public abstract String getLogSourceName();


    /**
     * Encoded under the field name logEvent instead of a name derived from the getter.
     */
    @Nullable
    @Encodable.Field(name = "logEvent")
    public abstract List<LogEvent> getLogEvents();

    @AutoValue.Builder
    public abstract static class Builder {
        @NonNull
        public abstract Builder setRequestTimeMs(long value);

        @NonNull
        public abstract Builder setClientInfo(@Nullable ClientInfo clientInfo);

        @NonNull
        public abstract Builder setLogSource(@Nullable Integer logSource);

        @NonNull
        public abstract Builder setQosTier(@Nullable QosTier qosTier);

        @NonNull
        public abstract Builder setLogSourceName(@Nullable String logSourceName);

        @NonNull
        public abstract Builder setLogEvents(@Nullable List<LogEvent> logEvents);

        @NonNull
        public abstract Builder setRequestUptimeMs(long value);

        /**
         * The int is autoboxed, so the log source this stores is never null.
         */
        @NonNull
        public Builder setLogSourceCode(int logSource) {
            return setLogSource(logSource);
        }

        /**
         * Passes the name through unchanged to setLogSourceName.
         */
        @NonNull
        public Builder setLogSourceNameValue(@NonNull String value) {
            return setLogSourceName(value);
        }

        @NonNull
        public abstract LogRequest build();
    }
}
