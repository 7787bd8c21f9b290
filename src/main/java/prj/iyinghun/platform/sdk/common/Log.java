/*
 * Thin static wrappers, so callers pass only the message and the tag stays fixed in one place.
 */
package prj.iyinghun.platform.sdk.common;

/**
 * The SDK's log, written to android.util.Log under Constants.TAG.
 */
public class Log {

	public static void i(String msg) {
		android.util.Log.i(Constants.TAG, msg);
	}

	public static void d(String msg) {
		android.util.Log.d(Constants.TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(Constants.TAG, msg);
	}
}
