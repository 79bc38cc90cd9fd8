/*
 * Routes incoming play-stream packets to the audio, video, FFmpeg or JPEG decoder and owns the
 * life cycle of those decoders. registerRenderTarget first tears down any earlier setup and then
 * builds the decoders for the requested DecoderType against one render target. After that, each
 * packet passed to onPlayStreamCallback is dispatched by stream type. For video, the code picks
 * hardware or FFmpeg decoding using a static list of failed size and source combinations that
 * onDecodeFailure fills, a per-device model check and the video decoder's own checker. init,
 * startDecode, pauseDecode, stopDecode and uninit fan out to whichever decoders exist.
 */
package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.xm.logger_lib.LogAction;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnJpgDecodedListener;
import com.nordaren.core.sysInterface.OnStreamCountListener;

import app.util.AppTypeUtil;
import decoder.StreamInterceptDecoder;
import logging.Logger2;
import report.KeyValue;
import report.LogReporter;

import java.util.ArrayList;
import java.util.List;

public class XmMediaDecoder implements
        StreamInterceptDecoder, IXmGlCtrl, SurfaceSource {
    /**
     * The same XmVideoDecoder as videoDecoder; it decides per frame whether soft decoding is
     * required.
     */
    public StreamControl decodeSupportChecker;
    public DecoderRenderer renderTarget;
    public DecodeStateListener videoDecoder;
    public IAudioDecoder audioDecoder;
    public IFFmpegDecoder ffmpegDecoder;
    public AppContext jpegDecoder;
    /**
     * Ensures onGetStream fires once per listener or registration; it is reset by
     * registerRenderTarget and setOnGetDetailStreamListener.
     */
    public boolean streamCallbackSent;
    public OnJpgDecodedListener jpgDecodedListener;
    public OnGetDetailStreamListener detailStreamListener;
    /**
     * filename and cameraId select the key used to record and look up decode failures;
     * selectCamera and selectFile keep only one of them set.
     */
    public String filename;
    public int cameraId;

    @Override
    public boolean onPlayStreamCallback(XmSysDataDef.XmPlayStreamInfo data) {
        try {
            byte[] beforeByte = null;
            // The packet buffer is copied to exactly buffersize bytes before any decoder sees it.
            // If buff is shorter than buffersize, the copy throws and the catch returns true.
            if (data.buffersize > 0 && data.byteBuffer == null && data.buff != null) {
                int len = data.buffersize;
                beforeByte = new byte[len];
                System.arraycopy( data.buff, 0, beforeByte, 0, len);
                data.buff = beforeByte;
            }
            boolean chooseHard;
            switch (data.streamType) {
                // Stream types 2 and 3 are audio. With no audio decoder they count as handled, and
                // bytes are counted only when a copy was made above.
                case 2:
                case 3: {
                   //音频
                    boolean audioInputSuccess;
                    if (audioDecoder == null) {
                        audioInputSuccess = true;
                    } else {
                        audioInputSuccess = audioDecoder.inputFrame( data);
                    }
                    if (beforeByte != null) {
                        StreamRateTimer.getInstance().addAudioBytes( beforeByte.length);
                    }
                    return audioInputSuccess;
                }
                // Type 8 is a JPEG. It is decoded here and given to the listener, which may
                // receive a null bitmap from the decoder, and false is returned once a decoder
                // exists.
                case 8: {
                    //jpg
                    if (jpegDecoder == null)
                        return true;
                    Bitmap bitmap =jpegDecoder.decodeJpg(data);
                    if (jpgDecodedListener!=null){
                        jpgDecodedListener.onJpgDecoded( bitmap);
                    }
                    return false;
                }
                case 0:
                case 1: {
                    //视频
                    if (data.streamType == 0) {

                        if (!streamCallbackSent) {
                            if (detailStreamListener != null) {
                                detailStreamListener.onGetStream();
                                streamCallbackSent =true;
                            }
                        }
                        if (detailStreamListener != null) {
                            detailStreamListener.onGetDetailStream( 0, data.encryptType, data.useRtsp);
                        }
                        LogReporter.report( LogAction.Realplay, new KeyValue( "iframecount", ""));
                        LogReporter.report( LogAction.Playback, new KeyValue( "iframecount", ""));
                    } else {
                        LogReporter.report( LogAction.Realplay, new KeyValue( "pframecount", ""));
                        LogReporter.report( LogAction.Playback, new KeyValue( "pframecount", ""));
                    }
                    // Without both video decoders, the frame is not decoded at all and true is
                    // returned.
                    if ((videoDecoder == null) || (ffmpegDecoder == null)) {
                        chooseHard = true;
                    } else {
                        // Frames with encryptType 1 reach neither decoder, and false is returned.
                        if (data.encryptType == 1) {
                            chooseHard = false;
                        } else {
                            // Known failures go to FFmpeg. The hardware decoder is stopped first
                            // so only one decoder runs, and the renderer is told about FFmpeg
                            // output unless the decode mode is 1.
                            if (isKnownDecodeFailure(data)) {
                                videoDecoder.stopDecode();
                                ffmpegDecoder.startDecode();
                                chooseHard = ffmpegDecoder.inputFrame(data);
                                if ((renderTarget != null) && (ffmpegDecoder.getDecodeMode() != 1)) {
                                    renderTarget.setDecodeWithFFmpeg( true);
                                }
                            } else {
                                // When the checker asks for soft decoding, the hardware decoder
                                // is stopped and the frame goes to FFmpeg.
                                boolean needSoft = isJudgedByChecker(data);
                                if (needSoft) {
                                    videoDecoder.stopDecode();
                                    ffmpegDecoder.startDecode();
                                    chooseHard = ffmpegDecoder.inputFrame(data);
                                    if ((renderTarget != null) && (ffmpegDecoder.getDecodeMode() != 1)) {
                                        renderTarget.setDecodeWithFFmpeg( true);
                                    }
                                } else {
                                    ffmpegDecoder.stopDecode();
                                    videoDecoder.startDecode();
                                    chooseHard = videoDecoder.inputFrame(data);
                                    if (renderTarget != null) {
                                        renderTarget.setDecodeWithFFmpeg( false);
                                    }
                                }
                            }
                        }
                        // Encryption state is sent to the renderer only when both decoders exist,
                        // even for encrypted frames that were not decoded.
                        if (renderTarget != null) {
                            renderTarget.setEncryption( data.encryptType == 1);
                        }
                    }
                    // Video bytes are counted from buffersize on every video path, including
                    // frames that were skipped.
                    StreamRateTimer.getInstance().addVideoBytes( data.buffersize);
                    return chooseHard;
                }
                default: {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception counts as handled, so the caller gets true.
            return true;
        }
    }


    @Override
    public boolean isVedioNeedSoftDecoder(XmSysDataDef.XmPlayStreamInfo data) {
        // The order is app-wide soft-decoder mode, then recorded failures, then the checker;
        // isKnownDecodeFailure also checks the app-wide mode itself.
        if (AppTypeUtil.isSoftDecoderModel()) return true;
        if (isKnownDecodeFailure( data))
            return true;
        return isJudgedByChecker(data);
    }

  // 音频
    @Override
    public boolean isAudioDecodeSwtiched() {
        if (audioDecoder == null) {
            return false;
        }
        return audioDecoder.isEnabled();
    }
    @Override
    public boolean setAudioDecodeSwitch(boolean switched) {
        if (audioDecoder == null) {
            return false;
        }
        audioDecoder.setEnabled( switched);
        return true;
    }
    @Override
    public boolean isReadyToCallback(int decodeType) {
        // Only audio types wait for the audio decoder to be active; everything else, or audio with
        // no decoder, is ready right away.
        if ((decodeType == 2 ||
                decodeType == 3) &&
                audioDecoder != null) {
            return audioDecoder.isActive();
        }
        return  true;
    }




    @Override
    public boolean isNeedStreamCallback(XmSysDataDef.XmPlayStreamInfo data) {
        // Streams known to fail in hardware get no stream callback.
        return !isKnownDecodeFailure( data);
    }

    /**
     * Static, so a failure recorded by one instance changes decoder choice for every instance; the
     * code here only adds entries.
     */
    public static List<DecodeErrorInfo> decodeErrors = new ArrayList<DecodeErrorInfo>();

    public static class DecodeErrorInfo {
        public String filename;
        public int width;
        public int height;
        public int cameraId;

        /**
         * File entries leave cameraId at 0, and camera entries leave filename null.
         */
        public DecodeErrorInfo(String filename, int width, int height) {
            this.filename = filename;
            this.width = width;
            this.height = height;
        }

        public DecodeErrorInfo(int cameraId, int width, int height) {
            this.cameraId = cameraId;
            this.width = width;
            this.height = height;
        }

        public boolean matchesCamera(int id, int width, int height) {
            return this.cameraId == id && this.width == width && this.height == height;
        }

        public boolean matchesFile(String filename, int width, int height) {
            // Matches on size alone, because the name argument is not compared, so a file at
            // 1920x1080 matches any recorded 1920x1080 entry.
            return this.width == width && this.height == height;
        }
    }


    @Override
    public void onDecodeFailure(int width, int height) {
        Logger2.d("HardDecodeErr", "====onDecodeFailure==wid:" + width
                + " hei:" + height);
        // An entry already present with the same key is not added again, which keeps the list from
        // growing with every repeated failure.
        for (DecodeErrorInfo decodeErr : decodeErrors) {
            if (cameraId != 0) {
                if (decodeErr.matchesCamera( cameraId, width, height)) {
                    return;
                }
            } else if (!TextUtils.isEmpty( filename)) {
                if (decodeErr.matchesFile( filename, width, height)) {
                    return;
                }
            }
        }

        // A failure is recorded only when a camera or a non-empty file name is selected; with
        // neither, nothing is stored.
        if (cameraId != 0) {
            XmSysManager.getInterfaceInstance().getConfig()
                    .debug("==HardDecodeErrInfo add cameraid:{} wid:{} hei:{}",
                            cameraId, width, height);
            decodeErrors.add( new DecodeErrorInfo( cameraId, width, height));
        } else if (!TextUtils.isEmpty( filename)) {
            XmSysManager.getInterfaceInstance().getConfig()
                    .debug("==HardDecodeErrInfo add mFilename:{} wid:{} hei:{}",
                            filename, width, height);
            decodeErrors.add( new DecodeErrorInfo( filename, width, height));
        }
        Logger2.d("HardDecodeErr", "onDecodeFailure wid:" + width + " hei:"
                + height);
    }

    public boolean registerRenderTarget(DecoderRenderer renderTarget, DecoderType type) {
        // unregisterRenderTarget returns true on every path, so registration always goes ahead
        // after the old decoders are stopped and uninitialised.
        if (unregisterRenderTarget()){
                this.renderTarget = renderTarget;
                renderTarget.setDecoder(this);
                if ((type ==DecoderType.VedioDecoder)||(type ==DecoderType.VedioAndAudioDecoder)||(type ==DecoderType.AllDecoder)){
                    // One XmVideoDecoder serves as both decoder and soft-decode checker, and the
                    // FFmpeg decoder shares its render target. Fields for types not requested keep
                    // any earlier decoder, which was already stopped above.
                    XmVideoDecoder xmVideoDecoder = new XmVideoDecoder( renderTarget,this);
                    videoDecoder = xmVideoDecoder;
                    decodeSupportChecker= xmVideoDecoder;
                    ffmpegDecoder = new XmFFmpegDecoder( renderTarget);
                }

                if ((type ==DecoderType.AudioDecoder)||(type ==DecoderType.VedioAndAudioDecoder)||(type ==DecoderType.AllDecoder)){
                        audioDecoder= new XmAudioDecoder( );
                }
                if ((type ==DecoderType.JpegDecoder)||(type ==DecoderType.AllDecoder)){
                    jpegDecoder= new JpgDecoder( renderTarget);
                }
                streamCallbackSent=false;
                XmSysManager.getInterfaceInstance().getConfig().log("==registerRenderTarget");
                return true;
            }
            return false;
    }

    public void selectCamera(int cameraId) {
        // The empty filename and the zero cameraId each mark the other mode as inactive for
        // failure lookups.
        this.filename = "";
        this.cameraId = cameraId;
    }

    public void selectFile(String filename) {
        this.filename = filename;
        cameraId = 0;
    }

    public void setRenderEnabled(boolean enable) {
        if (renderTarget != null) {
            renderTarget.setRenderEnable( enable);
        }
    }

    //api
    public boolean unregisterRenderTarget() {
        XmSysManager.getInterfaceInstance().getConfig().log("==unregisterRenderTarget begin");
        // Teardown order: video, FFmpeg, audio and JPEG are each stopped and then uninitialised,
        // and last the render target is detached and its texture surface rebuilt with false. The
        // decoder fields are not cleared.
        if (videoDecoder!= null) {
            videoDecoder.stopDecode();
            videoDecoder.uninit();
        }
        XmSysManager.getInterfaceInstance().getConfig().log("==unregisterRenderTarget mVedioDecoder stoped");
        if (ffmpegDecoder != null) {
            ffmpegDecoder.stopDecode();
            XmSysManager.getInterfaceInstance().getConfig().log("==unregisterRenderTarget mFFmpegDecoder stop_decode");
            ffmpegDecoder.uninit();
        }
        XmSysManager.getInterfaceInstance().getConfig().log("==unregisterRenderTarget mFFmpegDecoder stoped");
        if ((audioDecoder != null)) {
            audioDecoder.stopDecode();
            audioDecoder.uninit();
        }
        XmSysManager.getInterfaceInstance().getConfig().log("==unregisterRenderTarget mAudioDecoder stoped");
        if (jpegDecoder != null){
            jpegDecoder.stopDecode();
            jpegDecoder.uninit();
        }
        XmSysManager.getInterfaceInstance().getConfig().log("==unregisterRenderTarget mJpgDecoder stoped "+renderTarget);
        if (renderTarget != null) {
            renderTarget.setDecoder(null);
            renderTarget.rebuildTextureSurface( false);
            renderTarget = null;
        }
        XmSysManager.getInterfaceInstance().getConfig().log("==unregisterRenderTarget");
        return true;
    }


    public void setOnJpgDecodedListener(OnJpgDecodedListener listener) {
        this.jpgDecodedListener = listener;
    }

    public void setOnGetDetailStreamListener(OnGetDetailStreamListener listener) {
        this.detailStreamListener = listener;
        // A new listener gets its own onGetStream on the next type 0 frame.
        streamCallbackSent = false;
    }

    public void setOnStreamCountListener(OnStreamCountListener listener) {
        StreamRateTimer.getInstance().setCountListener( listener);
    }

    //api
    @Override
    public boolean startDecode() {

        if (audioDecoder != null){
            audioDecoder.startDecode();
        }
        if (videoDecoder != null){
            // Both the hardware and FFmpeg decoders are started here. onPlayStreamCallback then
            // stops whichever one a frame does not use.
            videoDecoder.startDecode();
        }
        if (ffmpegDecoder != null){
            ffmpegDecoder.startDecode();
        }
        XmSysManager.getInterfaceInstance().getConfig().log("==start_decode");
        return true;
    }
    //api
    @Override
    public boolean stopDecode() {
        // Because && short-circuits, the video and FFmpeg stops run only while success is still
        // true. With no audio decoder or a failed audio stop, they are skipped and false is
        // returned, though the FFmpeg release still runs.
        boolean success = false;
        if (audioDecoder != null){
            success = audioDecoder.stopDecode();
        }
        if (videoDecoder != null){
           success=success&& videoDecoder.stopDecode();
        }
        if (ffmpegDecoder != null){
            success=success&&ffmpegDecoder.stopDecode();
            ((XmFFmpegDecoder)ffmpegDecoder).release();
        }
        XmSysManager.getInterfaceInstance().getConfig().log("==stop_decode");
        return success;
    }

    //api
    @Override
    public boolean pauseDecode(boolean isPause) {
        // The same short-circuit applies to pause, uninit and init: the result, and whether later
        // decoders are called, depends on the audio decoder succeeding first.
        boolean success = false;
        if (audioDecoder != null){
            success = audioDecoder.pauseDecode(isPause);
        }
        if (videoDecoder != null){
            success=success&& videoDecoder.pauseDecode(isPause);
        }
        if (ffmpegDecoder != null){
            success=success&&ffmpegDecoder.pauseDecode(isPause);
        }
        XmSysManager.getInterfaceInstance().getConfig().b("==pause_decode　{}",isPause);
        return success;
    }
    @Override
    public boolean uninit() {
        boolean success = false;
        if (audioDecoder != null){
            success = audioDecoder.uninit();
        }
        if (videoDecoder != null){
            success=success&& videoDecoder.uninit();
        }
        if (ffmpegDecoder != null){
            success=success&&ffmpegDecoder.uninit();
        }
        XmSysManager.getInterfaceInstance().getConfig().log("==unit_decode");
        return success;
    }

    //api
    @Override
    public boolean init() {
        boolean success = false;
        if (audioDecoder != null){
            success = audioDecoder.init();
        }
        if (videoDecoder != null){
            success=success&& videoDecoder.init();
        }
        if (ffmpegDecoder != null){
            success=success&&ffmpegDecoder.init();
        }
        XmSysManager.getInterfaceInstance().getConfig().log("==init_decode");
        return success;
    }

    //判断错误流
    public boolean isKnownDecodeFailure(XmSysDataDef.XmPlayStreamInfo data){
        if (AppTypeUtil.isSoftDecoderModel()) return true;
        // A failure recorded for the current camera or file at this frame's width and height
        // forces soft decoding.
        for (DecodeErrorInfo decodeErr : decodeErrors) {
            if (cameraId != 0) {
                if (decodeErr.matchesCamera( cameraId, data.width, data.height)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty( filename)) {
                if (decodeErr.matchesFile( filename, data.width, data.height)) {
                    return true;
                }
            }
        }
        // Frames of exactly 1792 by 1536 go to soft decoding on the device models that
        // isDeviceHardDecodable rejects.
        if ((data.width == 1792) && (data.height == 1536)) {
            boolean needSoft = !isDeviceHardDecodable();
            if (needSoft)
                return true;
        }
        return false;
    }

    //判断是否只能用软解的通道
    public final boolean isJudgedByChecker(XmSysDataDef.XmPlayStreamInfo data){
        // With no checker (no video decoder registered) hardware decoding is assumed to be fine.
        if (decodeSupportChecker != null) return decodeSupportChecker.judge( data);
        else return false;
    }

    //设备硬解
    public final boolean isDeviceHardDecodable() {
        // Returns false for a fixed list of four device models compared in lower case, and one of
        // them must also match the manufacturer; all others count as hardware-capable.
        boolean supportHardDecode = true;
        String model = Build.MODEL;
        if ((Build.MANUFACTURER.toLowerCase().equals( "huawei")) && (model.toLowerCase().equals( "huawei caz-al10"))) {
            supportHardDecode = false;
        } else if (model.toLowerCase().equals( "oppo r9s")) {
            supportHardDecode = false;
        } else if (model.toLowerCase().equals( "vivo x9l")) {
            supportHardDecode = false;
        } else if (model.toLowerCase().equals( "oppo r11t")) {
            supportHardDecode = false;
        }
        return supportHardDecode;
    }

    /**
     * Controls what registerRenderTarget builds: the video kinds create the video, checker and
     * FFmpeg decoders, the audio kinds create the audio decoder, JpegDecoder creates the JPEG
     * decoder, and AllDecoder creates all of them.
     */
    public enum DecoderType {
        VedioDecoder,
        AudioDecoder,
        VedioAndAudioDecoder,
        JpegDecoder,
        AllDecoder
    }
}
