/*
 * Holds two int status numbers, curlCode and retCode, both 0 when the no-arg constructor is used.
 * The class gives no meaning to either value and compares neither one.
 */
package com.nordaren.core.model;

public class XmCloudResultCode {

    private int curlCode;
    private int retCode;

    public XmCloudResultCode() {
    }

    public XmCloudResultCode(int curlCode, int retCode) {
        this.curlCode = curlCode;
        this.retCode = retCode;
    }

    public int getCurlCode() {
        return this.curlCode;
    }

    public int getRetCode() {
        return this.retCode;
    }

    public void setCurlCode(int curlCode) {
        this.curlCode = curlCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }
}
