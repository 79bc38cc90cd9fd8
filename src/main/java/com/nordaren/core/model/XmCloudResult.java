/*
 * Pairs two XmCloudInformation objects, one under cloud and one under update, and prints them as
 * nested JSON through Gson. Either one may be null, in which case toString leaves that key out.
 */
package com.nordaren.core.model;

import com.google.gson.Gson;

public class XmCloudResult {
    private XmCloudInformation cloud;
    private XmCloudInformation update;

    public XmCloudResult() {
    }

    public XmCloudResult(XmCloudInformation cloud, XmCloudInformation update) {
        this.cloud = cloud;
        this.update = update;
    }

    public XmCloudInformation getCloud() {
        return this.cloud;
    }

    public XmCloudInformation getUpdate() {
        return this.update;
    }

    public void setCloud(XmCloudInformation cloud) {
        this.cloud = cloud;
    }

    public void setUpdate(XmCloudInformation update) {
        this.update = update;
    }

    public String toString() {
        return new Gson().toJson(this);
    }
}
