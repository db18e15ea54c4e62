/*
 * Defines a one-call Binder contract that lets a client ask this process for an int monitor state,
 * together with both ends of that call. Stub.asInterface turns any IBinder into an IMonitorBinder.
 * A caller in the same process gets the Stub object itself and calls it directly. A caller in
 * another process gets a Proxy, which writes the interface token into a Parcel and sends
 * transaction code 1. On the serving side, Stub.onTransact checks the token, runs the subclass's
 * getMonitorState and writes a no-exception header followed by the int, which is the order Proxy
 * reads them back. In this program, DaemonService hands out such a Stub from onBind.
 */
package cn.fenvinor.lcd.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMonitorBinder extends IInterface {


    /**
     * Returns the state as an int; across processes, a failure on the other side reaches the
     * caller as RemoteException.
     */
    int getMonitorState() throws RemoteException;

    /**
     * Default implementation for IMonitorBinder.
     */
    class Default implements IMonitorBinder {

        /**
         * Fallback that answers 0 and has no Binder behind it, so asBinder gives null.
         */
        @Override
        public int getMonitorState() throws RemoteException {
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
    abstract class Stub extends Binder implements IMonitorBinder {
        /**
         * This string is both the key that attachInterface registers and the token every call
         * carries, so Proxy and Stub must agree on it or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "cn.fenvinor.lcd.core.IMonitorBinder";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface hand the
            // same object back to callers in this process, skipping Parcel marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an cn.fenvinor.lcd.core.IMonitorBinder interface,
         * generating a proxy if needed.
         */
        public static IMonitorBinder asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMonitorBinder))) {
                return ((IMonitorBinder) iin);
            }
            // A Binder from another process has no local interface, so it is wrapped in a Proxy
            // that marshals each call.
            return new Proxy(obj);
        }

        /**
         * Proxy sends this code and onTransact dispatches on it, so both sides must use the same
         * value.
         */
        static final int TRANSACTION_getMonitorState = 1;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Lets a client ask which descriptor this Binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getMonitorState: {
                    // Rejects the call if the caller's token differs from this descriptor, before
                    // any user code runs.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getMonitorState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default: {
                    // Codes this interface does not know are left to Binder's own handling, and
                    // its result becomes what the caller's transact returns.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IMonitorBinder {
            /**
             * Shared by every Proxy instance and written only through setDefaultImpl.
             */
            public static IMonitorBinder sDefaultImpl;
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
            public int getMonitorState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking two-way call, so _reply holds the answer once
                    // transact returns.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getMonitorState, _data, _reply, 0);
                    // A false status means the code was not handled; if a default is stored, it
                    // answers instead.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getMonitorState();
                    }
                    // Rethrows an exception that the remote side wrote into the header; otherwise
                    // the int that follows is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Runs on every path, including the early return through the default, so both
                    // obtained Parcels are recycled.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Stores a process-wide fallback for proxies; once a non-null value is stored, any later
         * call throws, while passing null stores nothing and returns false.
         */
        public static boolean setDefaultImpl(IMonitorBinder impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMonitorBinder getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it returns this; a Proxy instead returns the
            // remote reference it wraps.
            return this;
        }
    }
}
