/*
 * Defines a Binder contract with one call, setListener, which hands an LvdtAidlListener to the
 * object that implements it, possibly in another process. The nested stub is the receiving side: a
 * subclass implements setListener, and onTransact unpacks incoming parcels and calls it.
 * asInterface is the caller's entry point. It returns the stub itself when the binder lives in the
 * same process, and otherwise wraps the binder in a proxy that writes the listener's binder into a
 * parcel and sends transaction 1. Both sides must use the same descriptor and transaction number,
 * or the call is rejected or falls through to default handling.
 */
package cn.obdavio.sdk.wiiauth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LvdtAidlInterface extends IInterface {

    void setListener(LvdtAidlListener listener) throws RemoteException;

    abstract class LvdtAidlInterfaceStub extends Binder implements LvdtAidlInterface {

        /**
         * The proxy writes this token and enforceInterface on the stub checks it, so both sides
         * must agree on it exactly.
         */
        private static final String DESCRIPTOR = "cn.obdavio.sdk.wiiauth.ILvdtAidlInterface";

        /**
         * The proxy sends this code and onTransact matches on it, so changing one without the
         * other breaks setListener.
         */
        static final int TRANSACTION_setListener = 1;

        public LvdtAidlInterfaceStub() {
            // Registers this stub under DESCRIPTOR, so queryLocalInterface in asInterface can
            // return it directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static LvdtAidlInterface asInterface(IBinder obj) {
            // A null binder gives a null interface rather than a proxy.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local hit means caller and stub share a process, so calls reach the object
            // directly with no parceling.
            if (iin != null && iin instanceof LvdtAidlInterface) {
                return (LvdtAidlInterface) iin;
            }
            return new LvdtAidlInterface.LvdtAidlInterfaceStub.LvdtAidlInterfaceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setListener: {
                    // Throws SecurityException if the parcel was not written with the same
                    // descriptor, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    IBinder binder = data.readStrongBinder();
                    LvdtAidlListener listener;
                    // A null binder from the caller is passed on as a null listener, so
                    // setListener implementations must accept null.
                    if (binder == null) {
                        listener = null;
                    } else {
                        // Use the local listener when in the same process, else wrap the remote binder
                        IInterface iin = binder.queryLocalInterface("cn.obdavio.sdk.wiiauth.ILvdtAidlListener");
                        listener = iin != null && iin instanceof LvdtAidlListener ? (LvdtAidlListener) iin
                                : new LvdtAidlListener.LvdtAidlListenerStub.LvdtAidlListenerProxy(binder);
                    }
                    this.setListener(listener);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the two above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static final class LvdtAidlInterfaceProxy implements LvdtAidlInterface {
            private IBinder remote;

            LvdtAidlInterfaceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void setListener(LvdtAidlListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the listener's binder crosses the process boundary; the stub rebuilds a
                    // proxy or finds the local object from it.
                    data.writeStrongBinder((listener != null ? listener.asBinder() : null));
                    remote.transact(TRANSACTION_setListener, data, reply, 0);
                    // Rethrows here any exception the stub wrote into the reply in place of
                    // writeNoException.
                    reply.readException();
                } finally {
                    // Both parcels return to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
