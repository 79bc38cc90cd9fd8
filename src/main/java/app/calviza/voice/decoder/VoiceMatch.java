package app.calviza.voice.decoder;

/**
 * 语音匹配信息
 * 
 */
public class VoiceMatch {

	/** 频率 */
	private short frequency;
	/** 长度 */
	private short length;
	/** 信号强度 */
	private float strength;

	/**
	 * 构建频率匹配信息对象
	 * @param frequency 频率
	 * @param length 长度
	 * @param strength 信号强度
	 */
	public VoiceMatch(short frequency, short length, float strength) {
		// Values are never changed after construction; VoiceRecognizer builds one per index of its
		// parallel freqs, lens and strengths arrays.
		this.frequency = frequency;
		this.length = length;
		this.strength = strength;
	}

	/**
	 * 获取频率
	 * @return 频率
	 */
	public short getFrequency() {
		return frequency;
	}

	/**
	 * 获取长度
	 * @return 长度
	 */
	public short getLength() {
		return length;
	}

	/**
	 * 获取信号强度
	 * @return 信号强度
	 */
	public float getStrength() {
		return strength;
	}

}
