package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

public class VoiceRecorder {
    public static char[] sampleTable = {};
    public AudioRecord recorder;
    public int bufferSize = 0;
    /**
     * Full scale of a 16-bit sample; a value of 0 makes readBuffer skip the level calculation.
     */
    public int maxAmplitude = 32767;
    /**
     * Peak level of the last buffer read, as a percentage from 0 to 100.
     */
    public int level = 0;
    public boolean ready = false;

    /* Maps each 16-bit little-endian sample to one byte through sampleTable,
     * indexed by the magnitude shifted right by 4; negative samples are masked with 0x7F. */
    public static int compressPcm(byte[] pcm_buffer, byte[] compressed_buffer) {
        char    mask;
        int     i;
        short   pcm_val;
        int     buffer_length = pcm_buffer.length / 2;
        for (i = 0; i < buffer_length; i++) {
            // Builds a signed sample from the low byte (masked to avoid sign extension) and the
            // high byte (left signed), so bytes 0x34, 0x12 give 0x1234.
            pcm_val = (short) ((pcm_buffer[2 * i] & 0xff) | (pcm_buffer[2 * i + 1] << 8));
            mask = 0xFF;
            if (pcm_val < 0) {
                mask = 0x7F;
                pcm_val = (short) -pcm_val;
            }
            // Negating -32768 as a short yields -32768 again, so it is clamped to 32767 to keep
            // the shifted index non-negative.
            if (pcm_val == -32768) {
                pcm_val = 32767;
            }
            // pcm_val is now 0..32767, so the shift gives an index of 0..2047; sampleTable must
            // hold at least 2048 entries.
            compressed_buffer[i] = (byte) (sampleTable[(short) (pcm_val >> 4)] & mask);
        }
        return (buffer_length);
    }

    public static boolean isEchoCancelerAvailable() {
        return AcousticEchoCanceler.isAvailable();
    }

    public static boolean isNoiseSuppressorAvailable() {
        return NoiseSuppressor.isAvailable();
    }

    public int getLevel() {
        return level;
    }

    public void initRecorder() {
        if (!ready) {
            try {
                bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // Records 8000 Hz mono 16-bit PCM into an internal buffer of the minimum size the
                // platform reports.
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                // Set before the effects are attached, so a failure while creating an effect still
                // leaves the recorder usable.
                ready = true;
                if (isEchoCancelerAvailable()) {
                    AcousticEchoCanceler canceler = AcousticEchoCanceler.create(recorder.getAudioSessionId());
                    canceler.setEnabled(true);
                }

                if (isNoiseSuppressorAvailable()) {
                    NoiseSuppressor suppressor = NoiseSuppressor.create(recorder.getAudioSessionId());
                    suppressor.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public byte[] readBuffer() {
        if (!ready) {
            return null;
        }
        int bytesRead = 0;
        byte[] buffer = new byte[bufferSize];
        // Half the size because compressPcm turns each two-byte sample into one byte.
        byte[] compressedBuffer = new byte[bufferSize / 2];
        try {
            // If read throws or returns a negative error code, bytesRead stays at or below 0, the
            // peak loop never runs and level becomes 0.
            bytesRead = recorder.read(buffer, 0, bufferSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        compressPcm(buffer, compressedBuffer);
        if (maxAmplitude != 0) {
            int division = recorder.getChannelCount();
            int max = 0;
            int pcmCount = bytesRead / (division * 2);
            for (int i = 0; i < pcmCount; i++) {
                for (int j = 0; j < division; j++) {
                    short val = (short) ((buffer[(i + j) * 2] & 0xff) | ((buffer[(i + j) * 2 + 1] & 0xff) << 8));
                    if (val < 0) {
                        val = (short) -val;
                    }
                    max = Math.max(val, max);
                }
            }
            if (max > maxAmplitude) {
                max = maxAmplitude;
            }
            // Scales the clamped peak to a percentage; for example, a peak of 16384 gives 16384 *
            // 100 / 32767 = 50.
            level = max * 100 / maxAmplitude;
        }
        return compressedBuffer;
    }

    /**
     * Returns 1 on start, -1 if initRecorder has not succeeded, and -2 if the platform call threw.
     */
    public int startRecording() {
        if (!ready) {
            return -1;
        }
        try {
            recorder.startRecording();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -2;
    }

    public void stopRecording() {
        if (!ready) {
            return;
        }
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseRecorder() {
        if (ready) {
            // Cleared before release, so later calls return early even if release throws.
            ready = false;
            try {
                recorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
