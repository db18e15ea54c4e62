/*
 * Has the same shape as IMonitorBinder but asks for an int running state under its own descriptor,
 * so the two contracts stay distinct even though both use transaction code 1. DaemonService
 * receives the player's IBinder in onServiceConnected and wraps it with Stub.asInterface. Its
 * monitor thread then calls getRunningState on every loop pass. When the Binder lives in another
 * process, that call goes through Proxy and blocks until the reply Parcel carries a no-exception
 * header and the int. The serving side is a Stub subclass whose onTransact verifies the token,
 * runs getRunningState and writes the reply in that order.
 */
package cn.fenvinor.lcd.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPlayerBinder extends IInterface {

    /**
     * DaemonService.processRunningState reads the result as bits: bit 0 set, or the whole value
     * 100, means running.
     */
    int getRunningState() throws RemoteException;

    /**
     * Default implementation for IPlayerBinder.
     */
    class Default implements IPlayerBinder {

        /**
         * Answers 0 with no remote behind it; a value of 0 has bit 0 clear, so the daemon's check
         * would read it as not running.
         */
        @Override
        public int getRunningState() throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IPlayerBinder {
        /**
         * Serves as the registration key in the constructor and as the token checked on each call.
         */
        private static final String DESCRIPTOR = "cn.fenvinor.lcd.core.IPlayerBinder";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an cn.fenvinor.lcd.core.IPlayerBinder interface,
         * generating a proxy if needed.
         */
        public static IPlayerBinder asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns the Stub registered under this descriptor when the Binder belongs to this
            // process, so the call then involves no Parcel at all.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPlayerBinder))) {
                return ((IPlayerBinder) iin);
            }
            // Remote Binders get a Proxy that turns each call into a transaction.
            return new Proxy(obj);
        }

        static final int TRANSACTION_getRunningState = 1;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getRunningState: {
                    // Checks the caller's token first; a call marked for another interface fails
                    // here.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getRunningState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IPlayerBinder {
            /**
             * Process-wide fallback, set at most once to a non-null value through setDefaultImpl.
             */
            public static IPlayerBinder sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getRunningState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Two-way call with flags 0: the calling thread waits here for the player side
                    // to reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getRunningState, _data, _reply, 0);
                    // An unhandled transaction is answered by the stored default when one exists.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getRunningState();
                    }
                    // Surfaces any exception recorded by the remote side before reading the int
                    // that follows it.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Both Parcels are recycled on every exit path, including the early default
                    // return.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * A second call after a non-null value is stored throws IllegalStateException; a null
         * argument leaves the slot empty and returns false.
         */
        public static boolean setDefaultImpl(IPlayerBinder impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IPlayerBinder getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            // The Stub returns itself as the Binder that is handed across processes.
            return this;
        }
    }
}
