/*
 * Carries one DecodeResultContent callback across processes through Binder. The receiver
 * subclasses Stub and implements onDecodeResult; the sender gets a Proxy from asInterface and
 * calls the same method, which writes the interface token, a presence flag and the parcelled
 * result, then makes a blocking transact. Stub.onTransact reads these back in the same order, so
 * both sides must write and read identically.
 */
package cn.obdavio.sdk.wiiauth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.obdavio.sdk.wiiauth.entities.DecodeResultContent;

/**
 * AIDL callback interface (IDecodeAidlListener.aidl), in the form the AIDL compiler gives.
 */
public interface IDecodeAidlListener extends IInterface {

    void onDecodeResult(DecodeResultContent result) throws RemoteException;

    abstract class Stub extends Binder implements IDecodeAidlListener {
        /**
         * Must match on both sides: enforceInterface rejects a parcel whose token differs.
         */
        private static final String DESCRIPTOR = "cn.obdavio.sdk.wiiauth.IDecodeAidlListener";
        static final int TRANSACTION_onDecodeResult = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface in the same process return this object
            // itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDecodeAidlListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDecodeAidlListener) {
                return (IDecodeAidlListener) iin;
            }
            // No local object means obj is remote, so every call is parcelled through Proxy.
            return new IDecodeAidlListener.Stub.Proxy(obj);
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
                case TRANSACTION_onDecodeResult: {
                    data.enforceInterface(DESCRIPTOR);
                    DecodeResultContent _arg0;
                    // Flag 0 means null was sent; e.g. Proxy.onDecodeResult(null) writes only 0
                    // and arrives here as null.
                    if (0 != data.readInt()) {
                        _arg0 = DecodeResultContent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onDecodeResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed fall to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDecodeAidlListener {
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
            public void onDecodeResult(DecodeResultContent result) throws RemoteException {
                // Both pooled parcels are recycled in finally, even if transact or readException
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onDecodeResult, _data, _reply, 0);
                    // Rethrows an exception the receiving side reported in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
