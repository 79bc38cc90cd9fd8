/*
 * Immutable value, generated by AutoValue, holding how many milliseconds to wait before the next
 * request. parse reads one JSON object and returns as soon as it finds nextRequestWaitMillis.
 * Fields before it are skipped, and the reader is closed whether parsing succeeds or throws.
 */
package transport.cct.model;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;

import java.io.IOException;
import java.io.Reader;

@AutoValue
public abstract class BackendResponse {

    public static BackendResponse create(long nextRequestWaitMillis) {
        return new AutoValue_BackendResponse(nextRequestWaitMillis);
    }
    /**
     * 解析 返回的String nextRequestWaitMillis 为long
     */
    @NonNull
    public static BackendResponse parse(@NonNull Reader input) throws IOException {
        JsonReader reader = new JsonReader(input);

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("nextRequestWaitMillis")) {
                    // Accepts the value as a JSON string or a number, e.g. "3000" and 3000 both
                    // give 3000. A non-numeric string throws NumberFormatException.
                    if (reader.peek() == JsonToken.STRING) {
                        return BackendResponse.create(Long.parseLong(reader.nextString()));
                    }
                    return BackendResponse.create(reader.nextLong());
                } else {
                    // skipValue passes over a whole nested object or array, so unrelated fields of
                    // any shape are ignored.
                    reader.skipValue();
                    continue;
                }
            }

            // Reached when the object ends without the field.
            throw new IOException("Response is missing nextRequestWaitMillis field.");
        } finally {
            reader.close();
        }

    }


    /**
     * 返回需要等待的毫秒数
     */
    public abstract long getNextRequestWaitMillis();

}
