package download;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file to a local path on a background thread and reports the outcome.
 */
public class FileDownloader {
    /**
     * A single client shared by every download, so all calls use its one connection pool.
     */
    public static final OkHttpClient client = new OkHttpClient();

    public static void download(final String url, final String fileName, final OnXmListener<Boolean> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(fileName);
                // The body is written to fileName + ".tmp" and renamed at the end, so fileName
                // never holds a partial download.
                File tmp = new File(fileName + ".tmp");
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    // A non-2xx or bodyless response is reported through onErr like any other
                    // failure.
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new java.io.IOException("HTTP " + response.code());
                    }
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                    // A failed rename counts as a failed download.
                    if (!tmp.renameTo(file)) {
                        throw new java.io.IOException("cannot write " + fileName);
                    }
                    // Both callbacks run on this download thread, not on the main thread.
                    listener.onSuc(true);
                } catch (Exception e) {
                    // Drops the partial temp file. The error passed on carries nothing about the
                    // cause.
                    tmp.delete();
                    XmErrInfo err = new XmErrInfo();
                    listener.onErr(err);
                }
            }
        }).start();
    }
}
