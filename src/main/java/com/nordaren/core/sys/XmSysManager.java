package com.nordaren.core.sys;

import android.app.Application;

/**
 * The app's handle on the SDK: one XmSystemImpl for the whole process.
 */
public class XmSysManager extends XmSystemImpl {

    /**
     * Package-private. Only XmSystemImpl.getInstance builds it, so the cast in getInstance always
     * holds.
     */
    XmSysManager() {
    }

    public static XmSysManager getInstance() {
        return (XmSysManager) XmSystemImpl.getInstance();
    }

    /** Starts the SDK for the application (country and server as the app has them stored). */
    public static void init(Application application) {
        if (!getInstance().isInited()) {
            // No listener: the outcome shows through isInited and the inited event.
            getInstance().xmInitWithCountryCode(application, null);
        }
    }

    /** The SDK object that routes stream data to the active decoder (setActiveDecoder). */
    public static XmSysManager getDecoderViewInstance() {
        return getInstance();
    }
}
