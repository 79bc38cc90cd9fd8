package app.calviza.voice.decoder;

/**
 * 描述　扩展的语音识别监听器，增加语音匹配事件
 * 
 */
public interface ExVoiceRecognizerListener extends VoiceRecognizerListener {

	/**
	 * 语音匹配
	 * @param raw 原始频率
	 * @param voiceMatchs 频率匹配信息
	 */
	void onRecognizeMatch(int raw, VoiceMatch[] voiceMatchs);

}
