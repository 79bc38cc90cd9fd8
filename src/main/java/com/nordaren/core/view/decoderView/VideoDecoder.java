/*
 * Wraps an H.264 ("video/avc") MediaCodec that decodes onto a SurfaceWrapper's surface, configured
 * from the given width, height and SPS/PPS bytes. The codec is started lazily by the first
 * feedInput that finds it not yet created. A producer thread feeds frames through feedInput under
 * inputLock, while a consumer such as DecodeThread drains them through dequeueOutput under
 * outputLock. Every MediaCodec call is also serialized on codecSyncLock, so both sides can run at
 * once. Results come back as integer codes rather than exceptions. flushCodec and releaseCodec
 * take both locks with timeouts, and after releaseCodec the stopped flag makes both sides return
 * -1.
 */
package com.nordaren.core.view.decoderView;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.xm.logger_lib.LogAction;
import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.view.decoderView.data.BufferUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import report.KeyValue;
import report.LogReporter;

public class VideoDecoder implements SurfaceWrapper.ReleaseListener {
    //SurfaceWrapper
    public SurfaceWrapper renderTarget;
    //Media Codec
    public MediaCodec codec;
    /**
     * Filled on start and on INFO_OUTPUT_BUFFERS_CHANGED; only passed to onOutputBuffer, while
     * releasing a frame re-reads codec.getOutputBuffers().
     */
    public ByteBuffer[] outputBuffers;
    public ByteBuffer ppsBuffer;
    public ByteBuffer spsBuffer;

    /**
     * Mirrors whether the last startCodec left a non-null codec; feedInput and dequeueOutput call
     * startCodec while it is false.
     */
    public boolean codecCreated = false;
    /**
     * Set by releaseCodec and never cleared here, so a released decoder cannot be restarted.
     */
    public boolean stopped = false;

    //sync
    public final Object codecSyncLock = new Object();
    /**
     * inputLock guards the feeding side and outputLock the draining side; operations that touch
     * both take input first, then output.
     */
    public ReentrantLock inputLock = new ReentrantLock();
    public ReentrantLock outputLock = new ReentrantLock();

    //variable for input operation
    public int width;
    public int height;
    public long lastInputTime = 0;

    //variable for output operation
    public boolean firstFrame = true;
    public boolean outputFormatChanged = false;
    /**
     * Static, so the supported color formats are logged only by the first codec in the process
     * whose listing succeeds.
     */
    public static boolean colorFormatLogged = true;
    public long lastOutputTime = 0;

    public boolean finished = false;

    public VideoDecoder(SurfaceWrapper renderTarget, int width, int height, byte[] sps, byte[] pps) {
        this.renderTarget = renderTarget;
        this.width = width;
        this.height = height;
        spsBuffer = BufferUtil.wrapBytes(sps);
        ppsBuffer = BufferUtil.wrapBytes(pps);
    }

    /**
     * Waits up to 1 s for each lock and flushes only when both are held and a codec exists;
     * otherwise it skips silently. Locks are released in reverse order of taking.
     */
    public void flushCodec() {
        boolean lockInputSuc = false;
        try {
            lockInputSuc = inputLock.tryLock(1, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }

        boolean lockOutputSuc = false;
        try {
            lockOutputSuc = outputLock.tryLock(1, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }

        if (codec != null && lockInputSuc && lockOutputSuc) {
            try {
                synchronized (codecSyncLock) {
                    codec.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (lockOutputSuc) {
            outputLock.unlock();
        }
        if (lockInputSuc) {
            inputLock.unlock();
        }
    }

    /**
     * 是否为指定大小（尺寸）
     */
    public boolean matchesSize(int width, int height) {
        return this.width == width && this.height == height;
    }

    /**
     * 获取渲染目标
     */
    public SurfaceWrapper getRenderTarget() {
        return renderTarget;
    }

    @Override
    public void onRelease() {

    }

    public int feedInput(byte[] data, int offset, int length, int pictureWidth, int pictureHeight, int nalType, int time) {
        // Checked before locking. For example, a decoder built for 1280x720 (921600 pixels)
        // rejects a 1920x1080 frame with -10, while any frame of equal or smaller area passes.
        // Further codes: -9 lock not taken in 2 s, -1 stopped, -2 codec failed to start, -3 codec
        // or surface not usable, -4 codec error, -5 no free input buffer, 0 queued.
        if (pictureWidth * pictureHeight > this.width * this.height) {
            return -10;
        }
        boolean lockInputSuc = false;
        try {
            lockInputSuc = inputLock.tryLock(2, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        if (!lockInputSuc) {
            return -9;
        }
        try {
            if (stopped) {
                return -1;
            }
            if (!codecCreated && !startCodec()) {
                return -2;
            }
            if (codec == null || renderTarget.isReady() || !renderTarget.getSurface().isValid()) {
                return -3;
            }

            int index = -1;
            ByteBuffer[] dstBufs = null;
            try {
                synchronized (codecSyncLock) {
                    dstBufs = codec.getInputBuffers();
                    // The timeout is in microseconds: 20 * 1000 waits at most 20 ms.
                    index = codec.dequeueInputBuffer(20 * 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -4;
            }
            ByteBuffer dst;
            if (index >= 0) {
                dst = dstBufs[index];
            } else {
                return -5;
            }

            lastInputTime = System.currentTimeMillis();

            try {
                // The input buffer index is already dequeued, so if copying fails (for example,
                // data longer than the buffer) it is handed back with zero length before returning
                // -4, keeping the slot in use by the codec.
                dst.put(data, offset, length);
            } catch (Exception e) {
                e.printStackTrace();
                synchronized (codecSyncLock) {
                    codec.queueInputBuffer(index, 0, 0, time, 0);
                }
                return -4;
            }
            try {
                synchronized (codecSyncLock) {
                    // types 0 and 1 are queued as codec config, type 2 as a key frame
                    if (nalType == 0 || nalType == 1) {
                        codec.queueInputBuffer(index, 0, length, time, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                    } else if (nalType == 2) {
                        codec.queueInputBuffer(index, 0, length, time, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                    } else {
                        codec.queueInputBuffer(index, 0, length, time, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -4;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -4;
        } finally {
            if (lockInputSuc) {
                inputLock.unlock();
            }
        }
    }

    public final void onOutputBuffer(int index, ByteBuffer[] buffers, MediaCodec.BufferInfo info) {
    }

    /**
     * Codes: -9 lock not taken in 50 ms, -1 stopped, -2 no codec or unusable surface, -3 start
     * failed, -4 codec error, 0 one frame released, -7 buffers changed, -8 format changed, -5
     * nothing ready within 20 ms, -6 any other index. On success it returns 0, not the buffer
     * index.
     */
    public int dequeueOutput(boolean render, MediaCodec.BufferInfo outInfo) {
        boolean lockOutputSuc = false;
        try {
            lockOutputSuc = outputLock.tryLock(50, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        if (!lockOutputSuc) {
            return -9;
        }
        try {
            if (stopped) {
                return -1;
            }

            int index;
            if (codec == null || renderTarget.isReady() || !renderTarget.getSurface().isValid()) {
                return -2;
            }

            if (!codecCreated && !startCodec()) {
                return -3;
            }

            // A fresh BufferInfo per call; only the timestamp and flags are copied into the
            // caller's outInfo, and a null outInfo is allowed.
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            try {
                synchronized (codecSyncLock) {
                    index = codec.dequeueOutputBuffer(info, 20 * 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -4;
            }
            if (index >= 0) {
                if (outInfo != null) {
                    outInfo.presentationTimeUs = info.presentationTimeUs;
                    outInfo.flags = info.flags;
                }
                lastOutputTime = System.currentTimeMillis();
                // Every decoded frame is reported to both the realplay and playback logs. The
                // debug event is posted only for the first frame of this decoder instance.
                LogReporter.report(LogAction.Realplay, new KeyValue("decodesuc", ""));
                LogReporter.report(LogAction.Playback, new KeyValue("decodesuc", ""));
                StateLogger.markDecodeSuccess();
                if (firstFrame) {
                    firstFrame = false;
                    ((XmSysEventDistributor) XmSysManager.getInstance().xmGetSysEventDistributor()).postDebugEvent("DecodeSuccess ", 33);
                }
                onOutputBuffer(index, outputBuffers, info);
                try {
                    synchronized (codecSyncLock) {
                        ByteBuffer[] buffers = codec.getOutputBuffers();
                        ByteBuffer buffer = buffers[index];
                        if (buffer == null) {
                            throw new Exception("MediaCodec have no output buffers");
                        }
                        // With render true the frame is drawn to the surface; with false it is
                        // dropped while still returning the buffer to the codec.
                        codec.releaseOutputBuffer(index, render);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return -4;
                }
                return 0;
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                synchronized (codecSyncLock) {
                    outputBuffers = codec.getOutputBuffers();
                }
                return -7;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                outputFormatChanged = true;
                return -8;
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return -5;
            }
            return -6;
        } catch (Exception e) {
            e.printStackTrace();
            return -4;
        } finally {
            if (lockOutputSuc) {
                outputLock.unlock();
            }
        }
    }

    /**
     * Builds an AVC format from the stored size and SPS/PPS, then creates, configures and starts a
     * decoder bound to the render target's surface. A configure or start failure releases the
     * codec and leaves it null. The return value and codecCreated both reflect whether a codec
     * remains.
     */
    public boolean startCodec() {
        MediaFormat format = new MediaFormat();
        // 设置content type描述内容
        format.setString(MediaFormat.KEY_MIME, "video/avc");

        //码率等暂不设置
        format.setInteger(MediaFormat.KEY_WIDTH, this.width);//解码分辨率
        format.setInteger(MediaFormat.KEY_HEIGHT, this.height);
        format.setInteger(MediaFormat.KEY_MAX_WIDTH, this.width);
        format.setInteger(MediaFormat.KEY_MAX_HEIGHT, this.height);
        //input 内部最大缓存大小
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 300 * 1024);

        // The stored SPS and PPS are handed to the codec as its configuration data, so the stream
        // can decode before any in-band config arrives.
        format.setByteBuffer("csd-0", spsBuffer);
        format.setByteBuffer("csd-1", ppsBuffer);

        String mime = format.getString(MediaFormat.KEY_MIME);
        try {
            codec = MediaCodec.createDecoderByType(mime);
        } catch (Exception e) {
            e.printStackTrace();
            codec = null;
        }
        if (codec == null) {
            return false;
        }
        if (colorFormatLogged) {
            try {
                MediaCodecInfo info = codec.getCodecInfo();
                MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(mime);
                for (int f : caps.colorFormats) {
                    // Each supported color format is written as hexadecimal.
                    String colorStr = String.format("%x", f);
                    XmSysManager.getInterfaceInstance().getLogger().log("SUPPORT COLOR FORMAT:" + colorStr);
                }
                colorFormatLogged = false;
            } catch (Exception e) {
            }
        }
        try {
            codec.configure(format, renderTarget.getSurface(), null, 0);
        } catch (Throwable e) {
            e.printStackTrace();
            XmSysManager.getInterfaceInstance().getLogger().log("----mediaCodec.configure exception-----");
            codec.release();
            codec = null;
            return false;
        }

        try {
            codec.start();
            // Registers this object for surface release callbacks, which onRelease currently
            // ignores.
            renderTarget.setReleaseListener(this);
            outputBuffers = codec.getOutputBuffers();
        } catch (Exception e) {
            e.printStackTrace();
            XmSysManager.getInterfaceInstance().getLogger().log("----mediaCodec.start exception-----");
            codec.release();
            codec = null;
        }
        codecCreated = codec != null;

        return codec != null;
    }

    /**
     * Waits up to 2 s for each lock. If already stopped, it returns at once, so the codec is
     * stopped and released at most once. If either lock times out, the codec is left running but
     * stopped is still set, so later feedInput and dequeueOutput calls return -1.
     */
    public void releaseCodec() {
        boolean lockInputSuc = false;
        try {
            lockInputSuc = inputLock.tryLock(2, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        boolean lockOutputSuc = false;
        try {
            lockOutputSuc = outputLock.tryLock(2, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        try {
            if (stopped) {
                return;
            }

            if (codec != null && lockInputSuc && lockOutputSuc) {
                try {
                    synchronized (codecSyncLock) {
                        codec.stop();
                        codec.release();
                    }
                } catch (Exception e) {
                    XmSysManager.getInterfaceInstance().getLogger().log("----mediaCodec.stop exception-----");
                    e.printStackTrace();
                }
                // Cleared even when stop or release threw, so no later call reaches a codec in an
                // unknown state.
                codec = null;
            }
            stopped = true;
        } finally {
            if (lockOutputSuc) {
                outputLock.unlock();
            }
            if (lockInputSuc) {
                inputLock.unlock();
            }
        }
    }

    @Override
    public String toString() {
        return "[codec wid:" + width + " hei:" + height + "]";
    }
}
