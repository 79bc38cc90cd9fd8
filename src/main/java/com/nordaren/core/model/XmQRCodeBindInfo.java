/*
 * Packs binding details into one byte array. The details are a server name, a language string, a
 * colon-separated BSSID, a user ID and a gateway IP. transSlef2Bytes writes the server name into a
 * fixed 4-byte field, then the language bytes, the six BSSID bytes, and the user ID and gateway as
 * converted by ConvertUtil.intToBytes. serverName, language and bssid must be set before that
 * call.
 */
package com.nordaren.core.model;

import app.util.ConvertUtil;

public class XmQRCodeBindInfo {
    private String serverName;
    private String language;
    private String bssid;
    private int userID;
    private int gatewayIP;

    public XmQRCodeBindInfo(){

    }

    /**
     * Each colon-separated part is parsed as hex into one byte, so "aa:bb:cc:dd:ee:ff" gives six
     * bytes. Fewer parts fill the leading bytes and leave the rest zero. More than six parts give
     * all zeros. A part that is not hex throws NumberFormatException.
     */
    private byte[] getBssidByte() {
        String[] strMacAddr = this.bssid.split(":");
        byte[] macAddr = new byte[6];
        if (strMacAddr.length <= 6) {
            for (int i = 0; i < strMacAddr.length; i++) {
                macAddr[i] = (byte) Integer.parseInt(strMacAddr[i], 16);
            }
        }
        return macAddr;
    }
    public String getBssid() {
        return bssid;
    }

    public int getGatewayIP() {
        return gatewayIP;
    }

    public String getLanguage() {
        return language;
    }

    public String getServerName() {
        return serverName;
    }

    public int getUserID() {
        return userID;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setGatewayIP(int gatewayIP) {
        this.gatewayIP = gatewayIP;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public byte[] transSlef2Bytes(){
        //serverName
        byte[] serverName = new byte[4];
        byte[] name = this.serverName.getBytes();
        for(int i = 0;i < name.length; i ++){
            serverName[i] = name[i];
        }

        // The language has no length prefix or terminator, so the receiver must already know its
        // length to find where the BSSID starts.
        byte[] language = this.language.getBytes();
        byte[] bssid = this.getBssidByte();
        byte[] intID = ConvertUtil.intToBytes(userID);
        byte[] gateway = ConvertUtil.intToBytes(this.gatewayIP);

        // Offsets follow from the lengths. For example, language "en" puts the BSSID at offset 6
        // and the user ID at offset 12.
        byte[] res = new byte[serverName.length + language.length + bssid.length + intID.length + gateway.length];

        for(int i = 0;i < serverName.length;i++){
            res[i] = serverName[i];
        }
        for(int i = 0 ;i < language.length;i++){
            res[i + serverName.length] = language[i];
        }
        for(int i = 0 ;i < bssid.length;i++){
            res[i + serverName.length + language.length] = bssid[i];
        }
        for(int i = 0 ;i < intID.length;i++){
            res[i + serverName.length + language.length + bssid.length] = intID[i];
        }

        for(int i = 0 ;i < gateway.length;i++){
            res[i + serverName.length + language.length + bssid.length + intID.length] = gateway[i];
        }
        return res;
    }

    public XmQRCodeBindInfo(String serverName, String language, String bssid, int userID, int gatewayIP) {
        this.serverName = serverName;
        this.language = language;
        this.bssid = bssid;
        this.userID = userID;
        this.gatewayIP = gatewayIP;
    }
}
