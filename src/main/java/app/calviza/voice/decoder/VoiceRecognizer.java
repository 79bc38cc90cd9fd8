package app.calviza.voice.decoder;

import android.media.AudioFormat;
import android.media.AudioRecord;

/**
 * 描述　语音识别器
 * [主要调用步骤]
 * <p>
 * 1、设置指令频率
 *    setFreqs(int[])
 *    
 * <p>
 * 2、设置监听器(可选)
 *    setListener(VoiceRecognizerListener VoiceRecognizerListener)
 *    
 * <p>
 * 3、启动服务
 *    start()
 *    
 * <p>
 * 4、结束服务
 *    stop()
 * 
 */
public class VoiceRecognizer {

	public static final int Status_Success = 0;
	// 信号不足
	public static final int Status_NotEnoughSignal = 100;
	// 既不是头，也不是尾
	public static final int Status_NotHeaderOrTail = 101;
	// 识别次数为0
	public static final int Status_RecogCountZero = 105;
	// 编码错误的信息
	public static final int Status_ECCError = -2;
	
	static {
		// The C++ runtime is loaded first so it is present when the recognizer library loads.
		System.loadLibrary("c++_shared");
        System.loadLibrary("pw_voice_recognize_native");
    }

	/** 采样率 */
	private int sampleRate = 44100;
	/** 语音识别监听器 */
	private VoiceRecognizerListener listener;

	/**
	 * 调用Native方法，以默认采样率初始化语音识别器
	 */
	public VoiceRecognizer() {
        init(this.sampleRate);
    }

	/**
	 * 调用Native方法，初始化语音识别器，并传入参数
	 * @param sampleRate 采样率
	 */
    public VoiceRecognizer(int sampleRate) {
        // The rate is stored before init so start() sizes the buffer for the same rate passed to
        // native init.
        this.sampleRate = sampleRate;
        init(sampleRate);
    }
    
    private native void init(int sampleRate);
    
    public void start() {
    	// Minimum buffer for mono 16-bit PCM at this rate; a negative error code from AudioRecord
    	// is passed on unchanged.
    	start(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
    }
    
    private native void start(int bufferSize);
    
    /**
     * 暂停语音识别
     * @param sec 暂停的时长
     */
    public native void pause(int sec);

    /**
     * With no listener set, the event is dropped.
     */
    public void onRecognizeStart(float snr) {
    	if (listener != null)
    		listener.onRecognizeStart(snr);
    }
    
    /**
     * 当语音识别到一组的N个匹配频率时的回调方法
     * @param raw 原始频率
     * @param count N
     * @param freqs 识别到的频率数组
     * @param lens 频率对应的时长
     * @param strengths 频率对应的信号强度
     */
    @SuppressWarnings("unused")
	public void onRecognizeMatch(int raw, int count, short[] freqs, short[] lens, float[] strengths) {
    	// Only extended listeners get match events; freqs, lens and strengths must each hold at
    	// least count entries.
    	if (listener != null && listener instanceof ExVoiceRecognizerListener) {
    		ExVoiceRecognizerListener l = (ExVoiceRecognizerListener) listener;
	    	VoiceMatch[] voiceMatchs = new VoiceMatch[count];
	    	for (int i = 0; i < voiceMatchs.length; i++) {
	    		voiceMatchs[i] = new VoiceMatch(freqs[i], lens[i], strengths[i]);
	    	}
	    	l.onRecognizeMatch(raw, voiceMatchs);
    	}
    }
    
    /**
     * 当语言识别结束时调用该方法返回识别的提示音报文
     * @param snr 信噪比
     * @param status 返回状态值
     * @param str 识别的有效信息
     */
    public void onRecognizeEnd(float snr, int status, String str) {
    	if (listener != null)
    		listener.onRecognizeEnd(snr, status, str);
    }
    
    public native void setFreqs(int[] freqs);

    public native boolean isStopped();

    public native void stop();

    public void setListener(VoiceRecognizerListener listener) {
        this.listener = listener;
    }

}
