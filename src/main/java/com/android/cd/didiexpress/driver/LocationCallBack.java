/*
 * A Binder interface that carries one latitude/longitude pair across processes as a one-way call.
 * The Proxy, on the caller's side, writes the interface token and then the two doubles. The Stub,
 * on the receiving side, checks the token in onTransact, reads the doubles in the same order and
 * calls onLocationChanged. asInterface returns the local object when the binder lives in the same
 * process and wraps it in a Proxy otherwise. Because the call is one-way, the caller does not wait
 * and no reply is written.
 */
package com.android.cd.didiexpress.driver;

public interface LocationCallBack extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements
			com.android.cd.didiexpress.driver.LocationCallBack {
		/**
		 * Both sides use this string as the interface token, and it is what enforceInterface
		 * checks, so it must match on both.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.cd.didiexpress.driver.LocationCallBack";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an
		 * com.android.cd.didiexpress.driver.LocationCallBack interface,
		 * generating a proxy if needed.
		 */
		public static com.android.cd.didiexpress.driver.LocationCallBack asInterface(
				android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = (android.os.IInterface) obj
					.queryLocalInterface(DESCRIPTOR);
			// When the binder is local, its object is returned directly, so calls skip parceling.
			if (((iin != null) && (iin instanceof com.android.cd.didiexpress.driver.LocationCallBack))) {
				return ((com.android.cd.didiexpress.driver.LocationCallBack) iin);
			}
			return new com.android.cd.didiexpress.driver.LocationCallBack.Stub.Proxy(
					obj);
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
			case TRANSACTION_onLocationChanged: {
				// A parcel whose token does not match DESCRIPTOR is rejected before any arguments
				// are read.
				data.enforceInterface(DESCRIPTOR);
				final double _arg0;
				// Latitude is read before longitude, mirroring the write order in
				// Proxy.onLocationChanged.
				_arg0 = data.readDouble();
				final double _arg1;
				_arg1 = data.readDouble();
				this.onLocationChanged(_arg0, _arg1);
				return true;
			}
			default: {
				return super.onTransact(code, data, reply, flags);
			}
			}
		}

		private static class Proxy implements
				com.android.cd.didiexpress.driver.LocationCallBack {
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
			public void onLocationChanged(double lat, double lng)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeDouble(lat);
					_data.writeDouble(lng);
					// The reply is null because FLAG_ONEWAY returns without waiting for the
					// receiver.
					mRemote.transact(Stub.TRANSACTION_onLocationChanged, _data,
							null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					// Recycling in finally returns the parcel to the pool even if transact throws.
					_data.recycle();
				}
			}
		}

		/**
		 * The caller and receiver must use the same code value for this method.
		 */
		static final int TRANSACTION_onLocationChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public void onLocationChanged(double lat, double lng)
			throws android.os.RemoteException;
}
