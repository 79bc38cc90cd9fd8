package com.nordaren.utils.download;

/**
 * One file to download: from url into savePath/fileName, reporting to listener.
 */
public class DownloadTask {
    public final String url;
    public final String savePath;
    public final String fileName;
    public final DownloadListener listener;

    /**
     * Copies the builder's fields once; reusing the builder later does not change tasks already
     * built.
     */
    private DownloadTask(Builder b) {
        this.url = b.url;
        this.savePath = b.savePath;
        this.fileName = b.fileName;
        this.listener = b.listener;
    }

    public static class Builder {
        private String url;
        private String savePath;
        private String fileName;
        private DownloadListener listener;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder savePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder listener(DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No field is checked; any field left unset stays null in the task.
         */
        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }
}
