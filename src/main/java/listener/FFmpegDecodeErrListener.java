package listener;

public interface FFmpegDecodeErrListener {
    void onDecodeError(int width, int height);

    /**
     * Another name for onDecodeError, the only method an implementation writes.
     */
    default void onDecodeErr(int width, int height) { onDecodeError(width, height); }
}
