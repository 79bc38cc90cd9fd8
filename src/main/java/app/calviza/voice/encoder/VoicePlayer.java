package app.calviza.voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays a sound-wave packet: each hex digit as one tone of the frequency table, framed by the two
 * highest tones as start and end marks.
 */
public class VoicePlayer {
    private static final int SAMPLE_RATE = 44100;
    private static final int TONE_MILLIS = 50;

    private int[] freqs = new int[0];
    private VoicePlayerListener listener;
    /**
     * Volatile so stop() on another thread is seen by the playing loop.
     */
    private volatile boolean stopped;

    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    public void setListener(VoicePlayerListener listener) {
        this.listener = listener;
    }

    public void play(final String data) {
        stopped = false;
        // The listener is called on this new thread, not the caller's.
        new Thread(() -> {
            if (listener != null) {
                listener.onPlayStart(this);
            }
            short[] pcm = toPcm(data);
            // Buffer size is in bytes: two per 16-bit sample, so it holds the whole packet.
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, pcm.length * 2, AudioTrack.MODE_STREAM);
            try {
                track.play();
                // 44100 * 50 / 1000 = 2205 samples per tone.
                int toneLen = SAMPLE_RATE * TONE_MILLIS / 1000;
                // Writing one tone at a time lets stop() take effect between tones.
                for (int i = 0; i < pcm.length && !stopped; i += toneLen) {
                    track.write(pcm, i, Math.min(toneLen, pcm.length - i));
                }
                track.stop();
            } finally {
                // In finally so the track is released even if play or write throws.
                track.release();
            }
            // Also called when play was stopped early.
            if (listener != null) {
                listener.onPlayEnd(this);
            }
        }, "VoicePlayer").start();
    }

    public void stop() {
        stopped = true;
    }

    /** The tones of a packet as 16-bit samples; digits without a tone in the table are skipped. */
    public short[] toPcm(String data) {
        int toneLen = SAMPLE_RATE * TONE_MILLIS / 1000;
        int n = freqs.length;
        int[] seq = new int[data.length() + 2];
        int count = 0;
        // freqs must hold at least the two mark tones; with 18 entries digits 0-15 play and 16, 17
        // mark start and end.
        seq[count++] = n - 2;
        for (int i = 0; i < data.length(); i++) {
            int d = Character.digit(data.charAt(i), 16);
            // Digits at n-2 or above would sound like a mark, so they are dropped.
            if (d >= 0 && d < n - 2) {
                seq[count++] = d;
            }
        }
        seq[count++] = n - 1;
        // Sized by tones kept, not by data length, since dropped digits add no tone.
        short[] pcm = new short[count * toneLen];
        for (int t = 0; t < count; t++) {
            double step = 2 * Math.PI * freqs[seq[t]] / SAMPLE_RATE;
            for (int s = 0; s < toneLen; s++) {
                // The 0.8 factor keeps peaks below the 16-bit limit.
                pcm[t * toneLen + s] = (short) (Math.sin(step * s) * Short.MAX_VALUE * 0.8);
            }
        }
        return pcm;
    }
}
