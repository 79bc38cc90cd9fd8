package decoder;

/**
 * The life of one decoder: init, start, pause, stop and uninit.
 */
public interface DecoderControl {
    boolean init();
    boolean uninit();
    boolean startDecode();
    boolean stopDecode();
    /**
     * One call both pauses and resumes; isPause chooses which.
     */
    boolean pauseDecode(boolean isPause);
}
