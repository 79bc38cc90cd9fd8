package app.calviza.voice;

/**
 * 描述　字符转码接口
 * 
 */
public interface StringEncoder {
	
	/**
	 * 字节数组转成字符串
	 * @param bytes 字节数组
	 * @param offset 字节数组偏移量
	 * @param len 字节长度
	 * @return 一个字符串对象
	 */
    String bytes2String(byte[] bytes, int offset, int len);

	/**
	 * 字符串转成字节数组
	 * @param string 字符串
	 * @return 一个字节数组表示形式的字符串
	 */
    byte[] string2Bytes(String string);
    
}
