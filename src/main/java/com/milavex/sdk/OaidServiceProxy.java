/*
 * Client-side Binder proxy for a remote OAID service. Each call writes the service's interface
 * token and the callback's binder into a request parcel, sends it with a fixed transaction code
 * and blocks for the reply. It then rethrows any exception the service wrote into the reply.
 */
package com.milavex.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class OaidServiceProxy implements OaidService {
    public IBinder binder;

    public OaidServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public void registerCallback(OaidApi.OaidCallback callback) throws RemoteException {
        Parcel _data = null;
        Parcel _reply = Parcel.obtain();
        try {
            _data = Parcel.obtain();
            _data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
            // A null callback is written as a null binder, so the remote side receives no callback
            // object.
            _data.writeStrongBinder((callback != null) ? callback : null);
            // Code 3 is used for register and 2 for unregister. Flag 0 is a two-way call, so this
            // waits until the service replies.
            binder.transact(3, _data, _reply, 0);
            // Turns an exception written by the remote side into a local exception, such as a
            // RemoteException subtype.
            _reply.readException();
        } finally {
            // Both parcels come from Parcel.obtain and go back to the pool here, on success and on
            // failure.
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public android.os.IBinder asBinder() {
        return binder;
    }

    @Override
    public void unregisterCallback(OaidApi.OaidCallback callback) throws RemoteException {
        Parcel _data = null;
        Parcel _reply = Parcel.obtain();
        try {
            _data = Parcel.obtain();
            _data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
            _data.writeStrongBinder((callback != null) ? callback : null);
            binder.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
