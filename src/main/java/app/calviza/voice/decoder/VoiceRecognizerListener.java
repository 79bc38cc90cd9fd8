package app.calviza.voice.decoder;

/**
 * 描述　语音识别监听器，监听语音识别触发事件
 * 
 */
public interface VoiceRecognizerListener {

	/**
	 * 当前环境信噪比
	 * @param snr 环境信噪比
	 */
	void onRecognizeStart(float snr);

	/**
	 * 语音识别结束
	 * @param snr 信噪比
	 * @param statusCode 状态
	 * @param str 语音识别的提示音的数据
	 */
	void onRecognizeEnd(float snr, int statusCode, String str);

}
