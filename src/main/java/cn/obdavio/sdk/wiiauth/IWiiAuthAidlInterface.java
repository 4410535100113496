/*
 * Carries the SDK's seven calls across processes through Binder: three register result listeners,
 * one passes configuration and three start an authentication or decode run. A client gets a Proxy
 * from asInterface, and each Proxy method writes the interface token and its single argument, then
 * blocks in transact until the service's Stub.onTransact has decoded the argument and run the
 * method. Listener arguments travel as binders, so the service can later call the client back
 * through the listener's own Proxy, while config and request objects travel as parcelled data
 * behind a presence flag. Both sides must agree on the descriptor, the code numbering and the
 * field order of each argument.
 */
package cn.obdavio.sdk.wiiauth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.obdavio.sdk.wiiauth.entities.AuthRequestContent;
import cn.obdavio.sdk.wiiauth.entities.WiiAuthConfigBean;

/**
 * The SDK's public binder API (IWiiAuthAidlInterface.aidl), in the form the AIDL compiler gives.
 */
public interface IWiiAuthAidlInterface extends IInterface {

    void setIdAuthResultCallback(IIdAuthAidlListener listener) throws RemoteException;

    void setNiaAuthResultCallback(INiaAuthAidlListener listener) throws RemoteException;

    void setDecodeResultCallback(IDecodeAidlListener listener) throws RemoteException;

    void setWiiAuthConfig(WiiAuthConfigBean config) throws RemoteException;

    void launchAuth(AuthRequestContent content) throws RemoteException;

    void launchGaAuth(String json) throws RemoteException;

    void launchDecode(AuthRequestContent content) throws RemoteException;

    abstract class Stub extends Binder implements IWiiAuthAidlInterface {
        private static final String DESCRIPTOR = "cn.obdavio.sdk.wiiauth.IWiiAuthAidlInterface";
        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position 0 to 6; e.g. launchAuth
         * is +4, and if only one side renumbered, a launchAuth call would run a different method.
         */
        static final int TRANSACTION_setIdAuthResultCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setNiaAuthResultCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setDecodeResultCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setWiiAuthConfig = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_launchAuth = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_launchGaAuth = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_launchDecode = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registering under DESCRIPTOR lets a client in the service's own process get this
            // object from asInterface and call it without parcels.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IWiiAuthAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IWiiAuthAidlInterface) {
                return (IWiiAuthAidlInterface) iin;
            }
            // Any binder from another process is wrapped, so the service's methods are reached by
            // transact through Proxy.
            return new IWiiAuthAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Lets the framework ask which interface this binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setIdAuthResultCallback: {
                    // Rejects with SecurityException a parcel whose token is not this descriptor,
                    // which stops calls meant for another interface.
                    data.enforceInterface(DESCRIPTOR);
                    // asInterface turns the received binder into the listener: the object itself
                    // if the client shares the process, a Proxy otherwise, and null when the
                    // client sent no listener.
                    IIdAuthAidlListener _arg0 = IIdAuthAidlListener.Stub.asInterface(data.readStrongBinder());
                    this.setIdAuthResultCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setNiaAuthResultCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    INiaAuthAidlListener _arg0 = INiaAuthAidlListener.Stub.asInterface(data.readStrongBinder());
                    this.setNiaAuthResultCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDecodeResultCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IDecodeAidlListener _arg0 = IDecodeAidlListener.Stub.asInterface(data.readStrongBinder());
                    this.setDecodeResultCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setWiiAuthConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    WiiAuthConfigBean _arg0;
                    // Reads the presence flag written by Proxy.setWiiAuthConfig; 0 gives a null
                    // config.
                    if (0 != data.readInt()) {
                        // The flag was 1, so a config follows; WiiAuthConfigBean.CREATOR must read
                        // its fields in the order writeToParcel wrote them.
                        _arg0 = WiiAuthConfigBean.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.setWiiAuthConfig(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_launchAuth: {
                    data.enforceInterface(DESCRIPTOR);
                    AuthRequestContent _arg0;
                    if (0 != data.readInt()) {
                        // launchAuth and launchDecode read the same request layout; only the
                        // transaction code picks which method runs.
                        _arg0 = AuthRequestContent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.launchAuth(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_launchGaAuth: {
                    data.enforceInterface(DESCRIPTOR);
                    // A string needs no presence flag: writeString and readString carry null
                    // themselves.
                    String _arg0 = data.readString();
                    this.launchGaAuth(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_launchDecode: {
                    data.enforceInterface(DESCRIPTOR);
                    AuthRequestContent _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = AuthRequestContent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.launchDecode(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unlisted codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IWiiAuthAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this proxy into another call sends the
                // service's own binder rather than wrapping it again.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setIdAuthResultCallback(IIdAuthAidlListener listener) throws RemoteException {
                // Parcels come from a shared pool; the finally block returns both even if transact
                // throws RemoteException.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the listener's binder crosses; a null listener is sent as a null binder
                    // and reaches the service as null.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setIdAuthResultCallback, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply in place of
                    // writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void setNiaAuthResultCallback(INiaAuthAidlListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The Nia listener travels the same way as the IdAuth one, as a binder the
                    // service can call back later.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setNiaAuthResultCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void setDecodeResultCallback(IDecodeAidlListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null decode listener arrives at setDecodeResultCallback as null.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setDecodeResultCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void setWiiAuthConfig(WiiAuthConfigBean config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A present config is flagged 1 and parcelled whole; null is sent as the
                    // single int 0, which the stub turns back into null.
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Blocks until the service's setWiiAuthConfig has returned, since flags 0 asks
                    // for a reply.
                    mRemote.transact(Stub.TRANSACTION_setWiiAuthConfig, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void launchAuth(AuthRequestContent content) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same flag scheme as the config; the service works on an object rebuilt from
                    // the parcel, not on content itself.
                    if (content != null) {
                        _data.writeInt(1);
                        content.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_launchAuth, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void launchGaAuth(String json) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The JSON text goes as a plain string; a null json reaches launchGaAuth as
                    // null.
                    _data.writeString(json);
                    mRemote.transact(Stub.TRANSACTION_launchGaAuth, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void launchDecode(AuthRequestContent content) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Decode requests reuse AuthRequestContent and the same 1/0 flag as
                    // launchAuth, so the service tells the two apart only by transaction code.
                    if (content != null) {
                        _data.writeInt(1);
                        content.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_launchDecode, _data, _reply, 0);
                    // Surfaces any exception the service reported for this call.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
