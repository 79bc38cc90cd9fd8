/*
 * Gives subclasses the system, API and logger objects, fetched from the XmSysManager and XmSysApi
 * accessors each time a subclass is constructed.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.IXmSystem;

import config.SdkLogger;

public class SysBase {
    protected IXmSystem mSys;
    protected XmSysApi mApi;
    public SdkLogger mLogger;

    public SysBase() {
        mSys = XmSysManager.getInstance();
        mApi = XmSysApi.getInstance();
        mLogger = XmSysManager.getInterfaceInstance().getConfig();
    }
}
