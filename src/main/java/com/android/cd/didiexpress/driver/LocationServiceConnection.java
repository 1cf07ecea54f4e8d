/*
 * A Binder interface through which a client registers or unregisters a LocationCallBack with
 * another process. The Proxy sends the callback as a strong binder in a one-way transaction. The
 * Stub reads that binder back and turns it into a LocationCallBack with
 * LocationCallBack.Stub.asInterface. The callback is used as-is if it is in the same process, or
 * wrapped in a Proxy that can later be called with location updates. The real register and
 * unregister behavior belongs to whatever subclass of Stub implements them.
 */
package com.android.cd.didiexpress.driver;

public interface LocationServiceConnection extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements
			LocationServiceConnection {
		private static final java.lang.String DESCRIPTOR = "com.android.cd.didiexpress.driver.LocationServiceConnection";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an
		 * com.android.cd.didiexpress.driver.LocationServiceConnection
		 * interface, generating a proxy if needed.
		 */
		public static LocationServiceConnection asInterface(
				android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = (android.os.IInterface) obj
					.queryLocalInterface(DESCRIPTOR);
			// A local instance is returned as-is, so in-process callers call it directly without
			// parceling.
			if (((iin != null) && (iin instanceof LocationServiceConnection))) {
				return ((LocationServiceConnection) iin);
			}
			return new LocationServiceConnection.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			// This answers the standard Binder query for the interface descriptor.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_register: {
				data.enforceInterface(DESCRIPTOR);
				LocationCallBack _arg0;
				// If a null binder was written, asInterface returns null, so register can receive
				// a null callback.
				_arg0 = LocationCallBack.Stub.asInterface(data.readStrongBinder());
				this.register(_arg0);
				return true;
			}
			case TRANSACTION_unregister: {
				data.enforceInterface(DESCRIPTOR);
				LocationCallBack _arg0;
				// The callback binder is unwrapped here exactly as it is in register.
				_arg0 = LocationCallBack.Stub.asInterface(data
						.readStrongBinder());
				this.unregister(_arg0);
				return true;
			}
			default: {
				// Any code other than the two defined below falls through to the default Binder
				// handling.
				return super.onTransact(code, data, reply, flags);
			}
			}
		}

		private static class Proxy implements LocationServiceConnection {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			@Override
			public void register(LocationCallBack cb) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder rather than causing an exception on
					// the sending side.
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder())
							: (null)));
					// This is one-way with no reply parcel, so the caller cannot learn whether
					// registration succeeded.
					mRemote.transact(Stub.TRANSACTION_register, _data,
							null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
			
			@Override
			public void unregister(LocationCallBack cb) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder())
							: (null)));
					// Like register, this returns without waiting for the service to act.
					mRemote.transact(Stub.TRANSACTION_unregister, _data,
							null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			
		}

		/**
		 * Codes are numbered up from FIRST_CALL_TRANSACTION, with register at +0 and unregister at
		 * +1. Both sides must use the same numbering.
		 */
		static final int TRANSACTION_register = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregister = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	}

	public void register(LocationCallBack cb) throws android.os.RemoteException;
	
	public void unregister(LocationCallBack cb) throws android.os.RemoteException;
}
