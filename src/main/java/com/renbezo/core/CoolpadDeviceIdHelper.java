/*
 * Reads a device id from a Coolpad system service and reports it through an OaidCallback.
 * isSupported checks that the service's package is installed. getOaid binds to the service, asks
 * it for the id with this app's package name and returns the string. It returns an empty string
 * instead when there is no context or the service disconnects. Errors along the way are printed
 * and swallowed.
 */
package com.renbezo.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IBinder;

public final class CoolpadDeviceIdHelper implements OaidProvider {
    final Context context;

    /**
     * Holds the application context so binding and unbinding use one long-lived context; a null
     * context throws here.
     */
    public CoolpadDeviceIdHelper(Context context) {
        if (context instanceof Application) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }
    }

    @Override
    public final void getOaid(final OaidCallback callback) {
        try {
            Context ctx = this.context;
            // With no context the callback gets an empty result at once, without a bind attempt.
            if (ctx == null) {
                if (callback != null) {
                    callback.onResult("");
                }
                return;
            }

            Intent intent = new Intent();
            ComponentName cm = new ComponentName("com.coolpad.deviceidsupport",
                    "com.coolpad.deviceidsupport.DeviceIdService");
            intent.setComponent(cm);
            // The id is read once from the bound service, which is then released
            ctx.bindService(intent, new ServiceConnection() {
                @Override
                public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    try {
                        DeviceIdInterface service = DeviceIdInterface.Stub.asInterface(iBinder);
                        if (callback != null) {
                            // A null proxy yields an empty id; an exception from getDeviceId skips
                            // both the callback and the unbind.
                            String oaid = service != null ? service.getDeviceId(context.getPackageName()) : "";
                            callback.onResult(oaid);
                        }
                        context.unbindService(this);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                @Override
                public final void onServiceDisconnected(ComponentName componentName) {
                    try {
                        if (callback != null) {
                            callback.onResult("");
                        }
                        context.unbindService(this);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }, Context.BIND_AUTO_CREATE);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public final boolean isSupported() {
        Context ctx = this.context;
        if (ctx == null) {
            return false;
        }
        try {
            // getPackageInfo throws when the package is absent, which lands in the catch and
            // returns false.
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo("com.coolpad.deviceidsupport", 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (Exception ignored) {

        }
        return false;
    }
}
