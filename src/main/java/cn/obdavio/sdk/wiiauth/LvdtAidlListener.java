/*
 * Defines a two-method Binder callback, onResult with a string and onError with an int code, which
 * LvdtAidlInterface.setListener receives. When a sender calls a method on a proxy, the proxy
 * writes the descriptor and the argument into a parcel and sends transaction 1 or 2. The receiving
 * stub's onTransact checks the descriptor, reads the same argument type back and calls the
 * subclass's implementation. This stub has no asInterface; LvdtAidlInterface's stub builds
 * LvdtAidlListenerProxy directly when the binder is not local.
 */
package cn.obdavio.sdk.wiiauth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LvdtAidlListener extends IInterface {

    void onResult(String result) throws RemoteException;

    void onError(int code) throws RemoteException;

    abstract class LvdtAidlListenerStub extends Binder implements LvdtAidlListener {

        /**
         * Must equal the literal that LvdtAidlInterface's stub passes to queryLocalInterface, or
         * same-process listeners get wrapped in a proxy instead of being used directly.
         */
        private static final String DESCRIPTOR = "cn.obdavio.sdk.wiiauth.ILvdtAidlListener";

        /**
         * Code 1 selects onResult and code 2 selects onError; proxy and stub must agree on both.
         */
        static final int TRANSACTION_onResult = 1;

        static final int TRANSACTION_onError = 2;

        public LvdtAidlListenerStub() {
            // Lets queryLocalInterface find this object, so a listener in the same process is
            // called directly.
            this.attachInterface(this, DESCRIPTOR);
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
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // readString returns null when the sender passed null, because writeString
                    // accepts null.
                    this.onResult(data.readString());
                    reply.writeNoException();
                    return true;
                }case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int is read in the same position the proxy wrote it, right after the
                    // interface token.
                    this.onError(data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static final class LvdtAidlListenerProxy implements LvdtAidlListener {
            private IBinder remote;

            LvdtAidlListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onResult(String result) throws RemoteException {

                // Write order must match the reads in onTransact: the token first, then the single
                // string.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(result);
                    remote.transact(TRANSACTION_onResult, data, reply, 0);
                    // Surfaces on the sender's side any exception the receiving stub reported in
                    // the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onError(int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    remote.transact(TRANSACTION_onError, data, reply, 0);
                    // Rethrows a remote failure reported by the stub; the finally block still
                    // recycles both parcels.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
