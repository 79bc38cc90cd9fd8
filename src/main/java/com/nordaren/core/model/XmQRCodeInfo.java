package com.nordaren.core.model;

/**
 * Holds four QR code strings. The setters and the constructor store arguments named version,
 * serialNumber, pairCode and password into V, S, P and PW.
 */
public class XmQRCodeInfo {
    private String V;
    private String S;
    private String P;
    private String PW;

    public XmQRCodeInfo(){

    }
    public String getP() {
        return P;
    }

    public String getPW() {
        return PW;
    }

    public String getS() {
        return S;
    }

    public String getV() {
        return V;
    }

    public void setP(String pairCode) {
        P = pairCode;
    }

    public void setPW(String password) {
        PW = password;
    }

    public void setS(String serialNumber) {
        S = serialNumber;
    }

    public void setV(String version) {
        V = version;
    }


    public XmQRCodeInfo(String version, String serialNumber, String pairCode, String password) {
        V = version;
        S = serialNumber;
        P = pairCode;
        PW = password;
    }
}
