/*
 * Binder callback interface whose Stub turns incoming transactions into calls on its six abstract
 * methods. onTransact checks the caller's interface token, reads the arguments from the parcel in
 * the exact order the sender wrote them, calls the method and writes an exception-free reply. Only
 * the result-returning call writes a value back. Each optional Bundle or Uri travels as an int
 * marker, followed by the parcelled object when the marker is nonzero. Codes the switch does not
 * handle go to Binder's default handling.
 */
package unnamed;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICustomTabsCallback extends IInterface {
    void extraCallback(String callbackName, Bundle args) throws RemoteException;

    Bundle extraCallbackWithResult(String callbackName, Bundle args) throws RemoteException;

    void onMessageChannelReady(Bundle extras) throws RemoteException;

    void onNavigationEvent(int navigationEvent, Bundle extras) throws RemoteException;

    void onPostMessage(String message, Bundle extras) throws RemoteException;

    void onRelationshipValidationResult(int relation, Uri requestedOrigin, boolean result, Bundle extras) throws RemoteException;

    public abstract static class Stub extends Binder implements ICustomTabsCallback {

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The one code outside the switch skips the token check and simply replies with the
            // descriptor string, which reports the interface this binder implements.
            if (code != 1598968902) {
                // Defaults shared by the cases: the boolean stays false unless its marker says
                // otherwise, and bundle stays null, so every absent Bundle below becomes null.
                boolean flag = false;
                Bundle bundle = null;
                switch (code) {
                    case 2:
                        // Throws a SecurityException if the parcel's interface token does not
                        // match this descriptor, before any argument is read.
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        // Java evaluates arguments left to right, so the event int is read before
                        // the Bundle presence marker; swapping the two reads would misread the
                        // parcel.
                        onNavigationEvent(data.readInt(), data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        break;
                    case 3:
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        String s = data.readString();
                        if (data.readInt() != 0)
                            bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);

                        extraCallback(s, bundle);
                        reply.writeNoException();
                        break;
                    case 4:
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        Bundle bundle1;
                        if (data.readInt() != 0)
                            bundle1 = (Bundle) Bundle.CREATOR.createFromParcel(data);
                        else {
                            bundle1 = bundle;
                        }
                        onMessageChannelReady(bundle1);
                        reply.writeNoException();
                        break;
                    case 5:
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        String s1 = data.readString();
                        Bundle bundle2;
                        if (data.readInt() != 0)
                            bundle2 = (Bundle) Bundle.CREATOR.createFromParcel(data);
                        else
                            bundle2 = bundle;
                        onPostMessage(s1, bundle2);
                        reply.writeNoException();
                        break;
                    case 6:
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        // The read order is the relation int, the Uri marker and Uri, the result
                        // marker, then the Bundle marker and Bundle, which matches the method's
                        // parameter order.
                        int code1 = data.readInt();
                        Uri uri;
                        if (data.readInt() != 0)
                            uri = (Uri) Uri.CREATOR.createFromParcel(data);
                        else
                            uri = null;

                        // Any nonzero int counts as true.
                        if (data.readInt() != 0)
                            flag = true;

                        Bundle extras;
                        if (data.readInt() != 0)
                            extras = (Bundle) Bundle.CREATOR.createFromParcel(data);
                        else
                            extras = bundle;
                        onRelationshipValidationResult(code1, uri, flag, extras);
                        reply.writeNoException();
                        break;
                    case 7:
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        String s2 = data.readString();
                        Bundle bundle3;
                        if (data.readInt() != 0)
                            bundle3 = (Bundle) Bundle.CREATOR.createFromParcel(data);
                        else
                            bundle3 = bundle;
                        // The reply holds the no-exception header first, then 1 followed by the
                        // Bundle, or just 0 when the implementation returned null, so the caller
                        // can check for an exception before reading the value.
                        Bundle bundle4 = extraCallbackWithResult(s2, bundle3);
                        reply.writeNoException();
                        if (bundle4 != null) {
                            reply.writeInt(1);
                            bundle4.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        break;
                    default:
                        // Unknown codes are left to Binder, which returns false for codes it does
                        // not handle.
                        return super.onTransact(code, data, reply, flags);
                }
                return true;
            }
            reply.writeString("android.support.customtabs.ICustomTabsCallback");
            return true;
        }

        /**
         * The stub is its own binder object, so it can be passed across processes directly.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Registering the descriptor lets queryLocalInterface return this object to same-process
         * callers instead of a proxy.
         */
        public Stub() {
            attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }
    }
}
