/*
 * Binder transport for a single onResult callback carrying AuthResultContent; it shares the result
 * type of IIdAuthAidlListener but has its own descriptor, so the two listeners cannot be mixed up.
 * Stub is the receiving end: onTransact checks the token, reads a presence flag and the result,
 * and calls onResult. Proxy is the sending end that asInterface hands out for a remote binder; it
 * writes the same fields in the same order and waits for the reply.
 */
package cn.obdavio.sdk.wiiauth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.obdavio.sdk.wiiauth.entities.AuthResultContent;

/**
 * AIDL callback interface (INiaAuthAidlListener.aidl), in the form the AIDL compiler gives.
 */
public interface INiaAuthAidlListener extends IInterface {

    void onResult(AuthResultContent result) throws RemoteException;

    abstract class Stub extends Binder implements INiaAuthAidlListener {
        private static final String DESCRIPTOR = "cn.obdavio.sdk.wiiauth.INiaAuthAidlListener";
        /**
         * Codes only need to be unique within one descriptor, so this equals the code the other
         * listeners use.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static INiaAuthAidlListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Same-process callers get this object back and skip marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof INiaAuthAidlListener) {
                return (INiaAuthAidlListener) iin;
            }
            return new INiaAuthAidlListener.Stub.Proxy(obj);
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
                    // Throws SecurityException when the parcel's interface token is not
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    AuthResultContent _arg0;
                    // 0 stands for a null result, 1 for a parcelled one that follows.
                    if (0 != data.readInt()) {
                        _arg0 = AuthResultContent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements INiaAuthAidlListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(AuthResultContent result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writing 1 and then the result lets a null result pass as the single int 0.
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels go back to the pool on every path.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
