/*
 * Holds raw MAC bytes, sized by decodeWiFi, plus a password.
 */
package app.calviza.voice;

/**
 * WiFi信息模型
 *
 */
public class WiFiInfo {

	public byte[] mac;
	public String pwd;
	
}
