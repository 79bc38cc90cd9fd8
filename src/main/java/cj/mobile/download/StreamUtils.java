/*
 * Reads an InputStream to its end into a byte array, using a pooled output stream and a 1024-byte
 * buffer borrowed from a ByteArrayPool, and closes the stream afterwards. Result pairs a message
 * with a VolleyError.
 */
package cj.mobile.download;

import com.insightvision.openadsdk.net.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    public static final class Result {
        public final VolleyError error;
        public final String message;

        public Result(String message, VolleyError error) {
            this.message = message;
            this.error = error;
        }

        /**
         * The byte argument is ignored; this only forwards to the two-argument constructor.
         */
        public Result(String s, VolleyError volleyError, byte b) {
            this(s, volleyError);
        }
    }
    public static byte[] toByteArray(InputStream inputStream, int available, ByteArrayPool byteArrayPool) throws IOException {
        // available only sets the output stream's starting capacity; the loop still reads until
        // end of stream.
        PooledByteArrayStream bytes = new PooledByteArrayStream(byteArrayPool, available);
        byte[] buffer = null;
        byte[] byteArray;
        try {
            buffer = byteArrayPool.getBuf(1024);

            while (true) {
                int read = inputStream.read(buffer);
                if (read != -1) {
                    bytes.write(buffer, 0, read);
                } else {
                    byteArray = bytes.toByteArray();
                    break;
                }
            }
        } finally {
            // Runs on success and on failure alike: the stream is closed, a close failure is only
            // logged, and the buffer goes back to the pool.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger3.log("Error occurred when closing InputStream");
                }
            }
            byteArrayPool.returnBuf(buffer);
            bytes.close();
        }
        return byteArray;
    }
}
