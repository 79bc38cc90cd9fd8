package com.nordaren.core.view.decoderView;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.nordaren.core.model.XmSysDataDef;

/**
 * Plays a stream's sound: PCM frames (type 3) as they are, G.711 A-law frames (type 2) decoded
 * to 16-bit PCM, 8 kHz mono. Frames are dropped while the sound is switched off.
 */
public class XmAudioDecoder implements IAudioDecoder {
    /**
     * The output format is fixed at 8000 samples/s, mono, 16-bit, which is 16000 bytes per second.
     */
    public static final int SAMPLE_RATE = 8000;
    public AudioTrack track;
    public boolean enabled = false;
    public boolean started = false;
    public boolean paused = false;

    @Override
    public synchronized boolean init() {
        // A second init keeps the existing track.
        if (track != null) {
            return true;
        }
        // At least 3200 bytes, which is 200 ms of sound at 16000 bytes/s, even when the platform
        // minimum is smaller.
        int size = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 3200);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        return true;
    }

    @Override
    public synchronized boolean uninit() {
        // Stops first, then frees the track; a later startDecode builds a new one.
        stopDecode();
        if (track != null) {
            track.release();
            track = null;
        }
        return true;
    }

    @Override
    public synchronized boolean startDecode() {
        // After uninit, startDecode rebuilds the track.
        if (track == null) {
            init();
        }
        started = true;
        paused = false;
        track.play();
        return true;
    }

    @Override
    public synchronized boolean stopDecode() {
        started = false;
        // Skips stop when the track is already stopped, e.g. uninit after stopDecode.
        if (track != null && track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            track.stop();
        }
        return true;
    }

    @Override
    public synchronized boolean pauseDecode(boolean isPause) {
        // Pausing only makes inputFrame drop frames; the track keeps playing what it already
        // holds.
        paused = isPause;
        return true;
    }

    @Override
    public synchronized boolean inputFrame(XmSysDataDef.XmPlayStreamInfo data) {
        // Frames are dropped, still returning true, unless started, not paused and enabled. Being
        // synchronized, this can't run while uninit releases the track.
        if (!isActive() || !enabled || data.buff == null) {
            return true;
        }
        // buffersize 0 or less means the whole buffer; larger values are capped at buff.length.
        int len = data.buffersize > 0 ? Math.min(data.buffersize, data.buff.length) : data.buff.length;
        if (data.streamType == XmSysDataDef.XmPlayStreamInfo.AudioStreamPCMFrame) {
            track.write(data.buff, 0, len);
        } else {
            // Every type other than PCM is decoded as A-law: one byte becomes one 16-bit sample,
            // so len bytes play as 2*len.
            short[] pcm = new short[len];
            for (int i = 0; i < len; i++) {
                pcm[i] = alaw2linear(data.buff[i]);
            }
            track.write(pcm, 0, len);
        }
        return true;
    }

    /**
     * ITU-T G.711 A-law to 16-bit linear.
     */
    public static short alaw2linear(byte value) {
        // Worked values: 0x55 gives -8, 0xD5 gives 8, 0xAA gives 32256 (segment 7: (240+264)<<6).
        int a = (value ^ 0x55) & 0xff;
        // XOR with 0x55 undoes the inversion of the even bits in the A-law byte.
        int t = (a & 0x0f) << 4;
        int seg = (a & 0x70) >> 4;
        if (seg == 0) {
            t += 8;
        } else if (seg == 1) {
            t += 0x108;
        } else {
            // Each segment doubles the step: segment 2 shifts by 1, segment 7 by 6.
            t = (t + 0x108) << (seg - 1);
        }
        // A set sign bit gives a positive sample, a clear one a negative sample.
        return (short) ((a & 0x80) != 0 ? t : -t);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Kept apart from started and paused; frames play only when both allow it.
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isActive() {
        return track != null && started && !paused;
    }
}
