/*
 * Plain holder for an SSID and password, filled by decodeSSIDWiFi.
 */
package app.calviza.voice;

/**
 * SSIDWiFi信息模型
 *
 */
public class SSIDWiFiInfo {

	public String ssid;
	public String pwd;
	
}
