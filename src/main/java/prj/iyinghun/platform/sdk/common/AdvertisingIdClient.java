/*
 * Binds to the advertising-id service, waits up to ten seconds for its binder, and reads the id
 * and the limit-tracking flag through two raw Binder transactions. The caller must be on a worker
 * thread: the connection callback is delivered on the main thread while this thread blocks on the
 * queue. Once binding succeeds, the connection is always released in finally.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' advertising-id service. Must run off the
 * main thread; throws when Play services are missing or do not answer.
 */
public final class AdvertisingIdClient {

	public static final class AdInfo {
		private final String advertisingId;
		private final boolean limitAdTrackingEnabled;

		AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
			this.advertisingId = advertisingId;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return advertisingId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Cannot be called from the main thread");
		}
		// Throws when the package checked here is not installed, which ends the call before any
		// binding is attempted.
		context.getPackageManager().getPackageInfo("com.android.vending", 0);

		// Capacity one, so only the first binder is kept, and offer never blocks the main thread
		// that delivers it.
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binders.offer(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IllegalStateException("Google Play services not available");
		}
		try {
			// Blocks this thread until onServiceConnected offers the binder; null after ten
			// seconds means the service did not answer.
			IBinder binder = binders.poll(10, TimeUnit.SECONDS);
			if (binder == null) {
				throw new IllegalStateException("Google Play services did not answer");
			}
			return new AdInfo(readId(binder), readLimitAdTracking(binder));
		} finally {
			// Runs on success, on timeout and on a failed read alike, so a bound connection is
			// always released.
			context.unbindService(connection);
		}
	}

	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	/**
	 * Sends transaction 1 with only the interface token and returns the reply's string.
	 * readException first rethrows any error the service wrote into the reply.
	 */
	private static String readId(IBinder binder) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			binder.transact(1, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Same exchange as readId, but under transaction 2 with an int written after the token. Any
	 * non-zero int in the reply means tracking is limited.
	 */
	private static boolean readLimitAdTracking(IBinder binder) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(1);
			binder.transact(2, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
