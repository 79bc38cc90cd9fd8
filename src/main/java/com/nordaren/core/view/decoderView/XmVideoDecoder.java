/*
 * Decodes an incoming video stream onto renderer surfaces through a state machine in which init
 * must come before startDecode, and inputFrame only acts in the Start state. A qualifying
 * streamType 0 frame builds the first VideoDecoder, or a new one on the other surface index when
 * the frame size changes. Codecs are cached per index, and each new one is handed to the current
 * DecodeThread. Every frame is fed to the current codec and one output is dequeued; stream
 * rendering stays disabled until output appears more than 5 seconds after the last start or
 * rebuild. decodeStats records init, input and output outcomes, and stopDecode and uninit tear
 * this down in order.
 */
package com.nordaren.core.view.decoderView;

import android.media.MediaCodec;
import android.util.SparseArray;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.view.decoderView.data.XmDecoderState;

import decoder.DecoderControl;

public class XmVideoDecoder implements DecoderControl, DecodeStateListener, StreamControl {
    public VideoDecoder codec;
    /**
     * Codecs cached by surface index (1 or 2), so a size change can build on the other surface;
     * createCodec releases and replaces any entry already at that index.
     */
    public SparseArray<VideoDecoder> codecs = new SparseArray();
    public XmDecoderState state;
    public boolean paused;
    public boolean waitingKeyFrame;
    /**
     * Wall-clock milliseconds of the last start or codec rebuild; rendering stays disabled until
     * more than 5000 ms past it.
     */
    public long lastStartTime;
    public long lastFrameTime;
    public long frameTimeoutUs;
    public boolean flagN;
    public boolean flagO;
    /**
     * Surface index of the current codec: 0 until the first codec is built, then alternating
     * between 1 and 2 on each size change.
     */
    public int texType;
    public DecodeThread decodeTask;
    public Thread decodeThread;
    public DecoderRenderer renderer;
    public DecodeStats decodeStats;
    public SurfaceSource surfaceSource;

    public XmVideoDecoder(DecoderRenderer renderer, SurfaceSource surfaceSource) {
        this.state = XmDecoderState.State_NoInit;
        this.paused = false;
        this.waitingKeyFrame = true;
        this.lastStartTime = 0L;
        this.lastFrameTime = 0L;
        this.frameTimeoutUs = 150000L;
        this.flagN = false;
        this.flagO = false;
        this.texType = 0;
        this.renderer = renderer;
        this.surfaceSource = surfaceSource;
        this.decodeStats = new DecodeStats(surfaceSource);
    }

    @Override
    public synchronized boolean startDecode() {
        // Ordering uses value: NoInit (-1) fails, Init (1) and Stop (2) can start, and Start (3)
        // and pause (4) return true without change.
        if (this.state.value < XmDecoderState.State_Init.value) {
            return false;
        } else if (this.state.value >= XmDecoderState.State_Start.value) {
            return true;
        } else {
            this.paused = false;
            this.decodeStats.reset();
            // Each start builds a new DecodeThread sharing decodeStats; createCodec hands it every
            // new decoder, and stopDecode asks it to stop.
            this.decodeTask = new DecodeThread(this.decodeStats);
            this.decodeThread = new Thread(this.decodeTask);
            this.state = XmDecoderState.State_Start;
            StateLogger.resetStates();
            // Rendering stays off, and input is fed with flag 256, until output appears after the
            // 5 second window.
            this.waitingKeyFrame = true;
            this.renderer.setStreamRenderEnable(false);
            this.lastStartTime = System.currentTimeMillis();
            return true;
        }
    }

    @Override
    public synchronized boolean inputFrame(XmSysDataDef.XmPlayStreamInfo inputStreamBuffer) {
        System.currentTimeMillis();
        int inputResult = 0;
        boolean newCodec = false;
        // Frames are ignored while paused, stopped or not started, but the call still reports
        // success.
        if (this.state != XmDecoderState.State_Start) {
            return true;
        } else {
            try {
                // A current codec whose render target reports isReady() or whose surface is no
                // longer valid is detached from the decode task, released and dropped, so the next
                // qualifying frame builds a new one.
                if (this.codec != null && (this.codec.getRenderTarget().isReady() || !this.codec.getRenderTarget().getSurface().isValid())) {
                    XmSysManager.getInterfaceInstance().getConfig().logFormat(" ### vedio decode\u3000isDiscard\uff1a{} isValid:{}", this.codec.getRenderTarget().isReady(), this.codec.getRenderTarget().getSurface().isValid());
                    this.decodeTask.setDecoder((VideoDecoder)null);
                    this.codec.releaseCodec();
                    this.codec = null;
                }

                // Only a streamType 0 frame with nonzero width and height and both sps and pps can
                // create or rebuild a codec; other frames go straight to the existing codec, or
                // are dropped if there is none.
                if (inputStreamBuffer.streamType == 0 && inputStreamBuffer.width != 0 && inputStreamBuffer.height != 0 && inputStreamBuffer.sps != null && inputStreamBuffer.pps != null) {
                    StateLogger.markInputFrame();
                    this.sendEvent("---GetVedioIframe--", 34);
                    VideoDecoder decoder;
                    if (this.codec == null) {
                        // The first codec always uses surface index 1.
                        this.texType = 1;
                        this.decodeStats.reset();
                        if ((decoder = this.createCodec(inputStreamBuffer.sps, inputStreamBuffer.pps, inputStreamBuffer.width, inputStreamBuffer.height, this.texType)) == null) {
                            this.decodeStats.onInitError(inputStreamBuffer.width, inputStreamBuffer.height);
                        } else {
                            this.codec = decoder;
                            this.sendEvent("---mCurMediaCodecCreate--", 35);
                            this.renderer.switchTexType(0, this.texType);
                            this.decodeStats.onInitSuccess(inputStreamBuffer.width, inputStreamBuffer.height);
                            newCodec = true;
                        }
                    } else if (!this.codec.matchesSize(inputStreamBuffer.width, inputStreamBuffer.height)) {
                        // A size change switches to the other surface index (1 or 2).
                        this.texType = this.texType == 1 ? 2 : 1;
                        this.decodeStats.reset();
                        // The result is assigned straight to codec, so a failed rebuild leaves
                        // codec null and frames are dropped until a later qualifying frame
                        // succeeds.
                        if ((this.codec = this.createCodec(inputStreamBuffer.sps, inputStreamBuffer.pps, inputStreamBuffer.width, inputStreamBuffer.height, this.texType)) == null) {
                            this.decodeStats.onInitError(inputStreamBuffer.width, inputStreamBuffer.height);
                        } else {
                            this.sendEvent("---mCurMediaCodecCreate--", 36);
                            this.renderer.switchTexType(6, this.texType);
                            this.decodeStats.onInitSuccess(inputStreamBuffer.width, inputStreamBuffer.height);
                            newCodec = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while checking or building a codec drops this frame but still
                // reports success.
                return true;
            }

            if (this.codec == null) {
                return true;
            } else {
                this.decodeTask.setFrameRate(inputStreamBuffer.fps);
                if (inputStreamBuffer.streamType == 0) {
                    // streamType 0 frames are fed with type 2 and all others with type 3; the last
                    // argument is 256 while waitingKeyFrame is set and 0 otherwise.
                    inputResult = this.codec.feedInput(inputStreamBuffer.buff, 0, inputStreamBuffer.buff.length, inputStreamBuffer.width, inputStreamBuffer.height, 2, this.waitingKeyFrame ? 256 : 0);
                    // A freshly built codec restarts the wait: rendering is disabled and the 5000
                    // ms window begins again from now.
                    if (newCodec) {
                        this.waitingKeyFrame = true;
                        this.renderer.setStreamRenderEnable(false);
                        this.lastStartTime = System.currentTimeMillis();
                    }
                } else {
                    inputResult = this.codec.feedInput(inputStreamBuffer.buff, 0, inputStreamBuffer.buff.length, inputStreamBuffer.width, inputStreamBuffer.height, 3, this.waitingKeyFrame ? 256 : 0);
                }

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // The first argument is true only once waitingKeyFrame has been cleared.
                int outputResult = this.codec.dequeueOutput(!this.waitingKeyFrame, info);
                if (outputResult >= 0) {
                    this.decodeStats.reset();
                    // Rendering is only enabled once more than 5 seconds have passed since the start.
                    if (System.currentTimeMillis() - this.lastStartTime > 5000L) {
                        // For example, after a start at 0 ms, output at 3000 ms only resets stats,
                        // while output at 6000 ms clears waitingKeyFrame.
                        if (this.waitingKeyFrame) {
                            this.waitingKeyFrame = false;
                        }

                        // A nonzero timestamp starts a drain that keeps dequeuing until no buffer
                        // comes back or one has presentationTimeUs 0; rendering is enabled only if
                        // the last dequeued info has timestamp 0.
                        if (info.presentationTimeUs != 0L) {
                            while(this.codec.dequeueOutput(!this.waitingKeyFrame, info) >= 0 && info.presentationTimeUs != 0L) {
                            }
                        }

                        if (info.presentationTimeUs == 0L) {
                            this.renderer.setStreamRenderEnable(true);
                        }
                    }
                }

                // A result of -4 from either side is recorded in decodeStats; other negative
                // results are not recorded here.
                if (outputResult == -4) {
                    this.decodeStats.onOutputError();
                }

                if (inputResult == -4) {
                    this.decodeStats.onInputError(inputStreamBuffer.width, inputStreamBuffer.height);
                }

                // Only successfully queued streamType 0 frames count as decoded.
                if (inputResult >= 0) {
                    if (inputStreamBuffer.streamType == 0) {
                        this.decodeStats.onFrameDecoded(inputStreamBuffer.width, inputStreamBuffer.height);
                    }
                }
                return true;
            }
        }
    }

    @Override
    public synchronized boolean stopDecode() {
        // Stopping twice is a no-op, while NoInit and Init return false because nothing was
        // started.
        if (this.state == XmDecoderState.State_Stop) {
            return true;
        } else if (this.state.value < XmDecoderState.State_Start.value) {
            return false;
        } else {
            // Teardown runs in order: switch the renderer's tex type to 0, detach the decoder from
            // the decode task, ask the task to stop, flush and drop the codec, then join the
            // thread and reset stats. The codec is flushed, not released, and stays in codecs.
            XmSysManager.getInterfaceInstance().getConfig().log("stop_decode----stop_decodestop_decode- over------ 1 ");
            this.renderer.switchTexType(0, 0);
            XmSysManager.getInterfaceInstance().getConfig().log("stop_decode----stop_decodestop_decode- over------ 2 ");
            this.decodeTask.setDecoder((VideoDecoder)null);
            XmSysManager.getInterfaceInstance().getConfig().log("stop_decode----stop_decodestop_decode- over------ 3 ");
            this.decodeTask.requestStop();
            XmSysManager.getInterfaceInstance().getConfig().log("stop_decode----stop_decodestop_decode- over------ 4 ");
            if (this.codec != null) {
                this.codec.flushCodec();
                this.codec = null;
            }

            XmSysManager.getInterfaceInstance().getConfig().log("stop_decode---stop_decodestop_decode- over------ 5 ");

            try {
                // An exception from join is only printed, and the state still becomes Stop.
                this.decodeThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (this.decodeStats != null) {
                this.decodeStats.reset();
            }

            this.state = XmDecoderState.State_Stop;
            XmSysManager.getInterfaceInstance().getConfig().log("stop_decode----stop_decodestop_decode- over------  ");
            return true;
        }
    }

    @Override
    public boolean judge(XmSysDataDef.XmPlayStreamInfo streamInfo) {
        // Not synchronized. A streamType 0 frame with a size, arriving when there is no codec or
        // the size differs, sets waitingKeyFrame again, disables rendering and returns true;
        // otherwise the current waitingKeyFrame is returned.
        if (streamInfo.streamType == 0 && streamInfo.width != 0 && streamInfo.height != 0 && (this.codec == null || !this.codec.matchesSize(streamInfo.width, streamInfo.height))) {
            this.waitingKeyFrame = true;
            this.renderer.setStreamRenderEnable(false);
            return true;
        } else {
            return this.waitingKeyFrame;
        }
    }

    @Override
    public boolean pauseDecode(boolean enable) {
        // Only Start and pause can toggle. Pausing only changes state, which makes inputFrame
        // ignore frames until unpaused; unlike the other state changes, this is not synchronized.
        if (this.state.value < XmDecoderState.State_Start.value) {
            return false;
        } else {
            if (enable) {
                this.paused = true;
                this.state = XmDecoderState.State_pause;
            } else {
                this.paused = false;
                this.state = XmDecoderState.State_Start;
            }

            return true;
        }
    }

    @Override
    public synchronized boolean uninit() {
        if (this.state == XmDecoderState.State_NoInit) {
            return true;
        } else {
            // The result of stopDecode is ignored, so uninit from Init, where stopDecode returns
            // false, still releases cached codecs and returns to NoInit.
            this.stopDecode();
            this.renderer = null;

            // Every cached codec is released, including the current one that stopDecode only
            // flushed.
            for(int i = 0; i < this.codecs.size(); ++i) {
                int key = this.codecs.keyAt(i);
                VideoDecoder codec = (VideoDecoder)this.codecs.get(key);
                if (codec != null) {
                    codec.releaseCodec();
                }
            }

            this.state = XmDecoderState.State_NoInit;
            return true;
        }
    }

    @Override
    public synchronized boolean init() {
        // Only NoInit moves to Init; any later state is left unchanged.
        if (this.state.value >= XmDecoderState.State_Init.value) {
            return true;
        } else {
            this.state = XmDecoderState.State_Init;
            return true;
        }
    }

    /**
     * Builds and starts a VideoDecoder on the renderer's surface at index. It returns null when
     * the surface is missing, invalid or reports isReady(), or when startCodec fails or throws. On
     * success the decoder is cached at index and handed to decodeTask, which must already exist
     * from startDecode.
     */
    public final VideoDecoder createCodec(byte[] sps, byte[] pps, int width, int height, int index) {
        if (this.codecs.get(index) == null) {
            boolean res = false;
            SurfaceWrapper surface = this.renderer.getSurface(index);
            if (surface == null) {
                return null;
            } else if (!surface.getSurface().isValid()) {
                return null;
            } else if (surface.isReady()) {
                return null;
            } else {
                VideoDecoder decoder = new VideoDecoder(surface, width, height, sps, pps);

                try {
                    res = decoder.startCodec();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (res) {
                    XmSysManager.getInterfaceInstance().getConfig().log(" getNewCodec " + width + " " + height + " success " + index);
                    this.codecs.put(index, decoder);
                    this.decodeTask.setDecoder(decoder);
                    StateLogger.markCoderBuilt();
                    return decoder;
                } else {
                    return null;
                }
            }
        } else {
            ((VideoDecoder)this.codecs.get(index)).releaseCodec();
            boolean res = false;
            SurfaceWrapper surface = this.renderer.getSurface(index);
            if (surface == null) {
                return null;
            } else if (!surface.getSurface().isValid()) {
                return null;
            } else if (surface.isReady()) {
                return null;
            } else {
                VideoDecoder decoder = new VideoDecoder(surface, width, height, sps, pps);

                try {
                    res = decoder.startCodec();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (res) {
                    StateLogger.markCoderBuilt();
                    XmSysManager.getInterfaceInstance().getConfig().log(" getNewCodec  replace index 0 ##" + width + " " + height + " success");
                    this.decodeTask.setDecoder(decoder);
                    this.codecs.put(index, decoder);
                    return decoder;
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Posts a debug message with a code to the system event distributor; inputFrame uses 34 for an
     * I-frame and 35 or 36 for codec creation.
     */
    public final void sendEvent(String msg, int code) {
        ((XmSysEventDistributor)XmSysManager.getInstance().xmGetSysEventDistributor()).postDebugEvent(msg, code);
    }
}
