/*
 * AutoValue model of one logged event: wall-clock and uptime timestamps, a timezone offset, an
 * optional event code, network info, and a source extension in either byte or JSON-string form.
 * Instances come from the generated Builder. The two factories starting with "with" return a
 * builder with one extension form already set, and the caller sets the remaining fields and calls
 * build.
 */
package transport.cct.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.datatransport.cct.internal.NetworkConnectionInfo;
import com.google.auto.value.AutoValue;

@AutoValue
public abstract class LogEvent {
    public static Builder builder() {
        return new AutoValue_LogEvent.Builder();
    }

    /**
     * Starts a builder with the JSON-string extension set; the byte form stays null unless it is
     * set later.
     */
    @NonNull
    public static Builder withSourceExtensionJsonProto3(@NonNull String sourceExtensionJsonProto3) {
        return builder().setSourceExtensionJsonProto3(sourceExtensionJsonProto3);
    }

    /**
     * Byte-array counterpart of withSourceExtensionJsonProto3.
     */
    @NonNull
    public static Builder withSourceExtension(@NonNull byte[] sourceExtension) {
        return builder().setSourceExtension(sourceExtension);
    }

    @Nullable
    public abstract Integer getEventCode();

    public abstract long getEventTimeMs();

    public abstract long getTimezoneOffsetSeconds();

    @Nullable
    public abstract byte[] getSourceExtension();


    @Nullable
    public abstract NetworkConnectionInfo getNetworkConnectionInfo();

    @Nullable
    public abstract String getSourceExtensionJsonProto3();


    public abstract long getEventUptimeMs();

    @AutoValue.Builder
    public abstract static class Builder {

        @NonNull
        public abstract Builder setTimezoneOffsetSeconds(long value);

        @NonNull
        public abstract Builder setSourceExtension(@Nullable byte[] value);

        @NonNull
        public abstract Builder setEventCode(@Nullable Integer value);

        @NonNull
        public abstract Builder setEventTimeMs(long value);

        @NonNull
        public abstract Builder setNetworkConnectionInfo(@Nullable NetworkConnectionInfo value);

        @NonNull
        public abstract Builder setSourceExtensionJsonProto3(@Nullable String value);


        @NonNull
        public abstract Builder setEventUptimeMs(long value);

        @NonNull
        public abstract LogEvent build();
    }
}
