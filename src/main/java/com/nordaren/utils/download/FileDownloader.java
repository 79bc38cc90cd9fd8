package com.nordaren.utils.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files over HTTP(S) one after another on a worker thread.
 */
public class FileDownloader {
    /** Error codes given to DownloadListener.onDownloadError. */
    public static final int ERR_HTTP = 1;
    public static final int ERR_IO = 2;

    /**
     * One thread, so tasks run one at a time in the order download was called. Every listener call
     * comes from this thread, not the main thread.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private FileDownloader() {
    }

    public static class Builder {
        public FileDownloader build() {
            return new FileDownloader();
        }
    }

    public void download(final DownloadTask task) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                FileDownloader.this.run(task);
            }
        });
    }

    private void run(DownloadTask task) {
        File out = new File(task.savePath, task.fileName);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            // Any status outside 200 to 299 ends as ERR_HTTP, and the file is not touched.
            if (conn.getResponseCode() / 100 != 2) {
                task.listener.onDownloadError(task.url, ERR_HTTP);
                return;
            }
            // -1 when the server sends no length; progress then stays 0.
            long length = conn.getContentLengthLong();
            task.listener.onDownloadBegin(task.url, length);
            // Creates savePath before the output stream opens the file in it.
            out.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int lastPos = -1;
                for (int n; (n = in.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                    done += n;
                    // done is long, so done * 100 cannot overflow; 4,096 of 8,192 bytes gives 50.
                    int pos = length > 0 ? (int) (done * 100 / length) : 0;
                    // Only a change of whole percent is reported.
                    if (pos != lastPos) {
                        lastPos = pos;
                        task.listener.onDownloadPos(task.url, pos);
                    }
                }
            }
            // Runs after the try block has closed both streams, so the file is complete.
            task.listener.onDownloadSuccess(task.url, out.getPath());
        } catch (Exception e) {
            // Any failure, including an exception from the listener, reports ERR_IO.
            task.listener.onDownloadError(task.url, ERR_IO);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
