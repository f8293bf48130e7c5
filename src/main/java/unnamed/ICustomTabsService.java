/*
 * Client side of a Binder interface for a custom tabs service. asInterface turns an IBinder into
 * an ICustomTabsService: it returns the in-process object when the binder carries one and
 * otherwise wraps the binder in Proxy. Proxy packs each call into a Parcel that starts with the
 * descriptor token, sends it with a fixed transaction code, and reads a possible remote exception
 * and then an int result. The descriptor and write order must match what the receiving side reads.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the "android.support.customtabs.ICustomTabsService" descriptor.
 */
public interface ICustomTabsService extends IInterface {
    boolean registerCallback(ICustomTabsCallback callback) throws RemoteException;

    boolean prefetchWithExtras(ICustomTabsCallback callback, Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements ICustomTabsService {

        /**
         * Returns the local implementation behind the binder, or a proxy to the remote one.
         */
        public static ICustomTabsService asInterface(IBinder binder) {
            // A null binder gives null rather than a proxy, so callers must check the result.
            if (binder == null) {
                return null;
            }
            // queryLocalInterface finds an object only when the binder was attached under this
            // same descriptor in this process; that call then skips parceling.
            IInterface iInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if (iInterface != null && iInterface instanceof ICustomTabsService) {
                return (ICustomTabsService) iInterface;
            }
            return new Proxy(binder);
        }

        /**
         * A Proxy class that forwards calls to the remote binder.
         */
        private static class Proxy implements ICustomTabsService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public boolean registerCallback(ICustomTabsCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is written as a null binder, so the receiver gets no
                    // callback instead of this side failing.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(3, data, reply, 0);
                    // Rethrows any exception the remote method wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    // The result travels as an int; any non-zero value maps to true.
                    return reply.readInt() != 0;
                } finally {
                    // Both parcels are recycled in finally, so they are released even when
                    // transact throws RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean prefetchWithExtras(ICustomTabsCallback callback, Bundle data) throws RemoteException {
                Parcel sendData = Parcel.obtain();
                Parcel remoteData = Parcel.obtain();
                try {
                    sendData.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    sendData.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The Bundle is preceded by a 1/0 presence marker that tells the receiver
                    // whether a Bundle follows; null sends only the 0.
                    if (data != null) {
                        sendData.writeInt(1);
                        data.writeToParcel(sendData, 0);
                    } else {
                        sendData.writeInt(0);
                    }
                    remote.transact(10, sendData, remoteData, 0);
                    remoteData.readException();
                    return remoteData.readInt() != 0;
                } finally {
                    remoteData.recycle();
                    sendData.recycle();
                }
            }

        }

    }

}
