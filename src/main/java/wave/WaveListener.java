package wave;

/**
 * A view that draws the talk volume as a wave.
 */
public interface WaveListener {
    /**
     * Gets each new volume reading for the wave.
     */
    void onVolume(float volume);
    void setWaveColor(int color);
}
