/*
 * Top-level AutoValue wrapper holding the list of LogRequest entries sent together. builder
 * returns a strict-mode JsonEncoder configured with the library's a_2.a configuration, not a
 * builder of this class.
 */
package transport.cct.model;

import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.google.firebase.encoders.annotations.Encodable;

import java.util.List;

import encoders.JsonEncoder;
import encoders.json.JsonEncoderBuilder;

@Encodable
@AutoValue
public abstract class LogRequestBatch {


    @NonNull
    public static LogRequestBatch create(@NonNull List<LogRequest> logRequest) {
        return new AutoValue_LogRequestBatch(logRequest);
    }

    @NonNull
    public static JsonEncoder builder() {
        return new JsonEncoderBuilder()
                .configure(com.google.android.datatransport.cct.internal.a_2.a)
                .strictMode(true)
                .build();
    }

    /**
     * Serialized under the JSON key logRequest.
     */
    @Encodable.Field(name = "logRequest")
    @NonNull
    public abstract List<LogRequest> getLogRequest();
}
