/*
 * Every getter reads one meta-data key from the application's manifest on each call, with no
 * caching. It yields "" when the key is absent or the lookup fails. The orientation is separate
 * state: a static field set by setOrientation, shared by all callers, and unspecified until set.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's settings, read from the application's meta-data (YHC_* names), and the screen
 * orientation the game gave init.
 */
public class SdkInfo {
	private static final SdkInfo INSTANCE = new SdkInfo();
	/**
	 * Static although reached through the instance, so every SdkInfo reference sees the same
	 * value.
	 */
	private static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	public static SdkInfo getInstance() {
		return INSTANCE;
	}

	public String getGameID(Context context) {
		return getChannelXml(context, "YHC_GAME_ID");
	}

	public String getChannelId(Context context) {
		return getChannelXml(context, "YHC_CHANNEL_ID");
	}

	public String getAppID(Context context) {
		return getChannelXml(context, "YHC_APP_ID");
	}

	public String getPaySign(Context context) {
		return getChannelXml(context, "YHC_PAY_SIGN");
	}

	public String getBnAppKey(Context context) {
		return getChannelXml(context, "YHC_BN_APP_KEY");
	}

	public String getJHChannel(Context context) {
		return getChannelXml(context, "YHC_JH_CHANNEL");
	}

	public static boolean isDebugEnable(Context context) {
		// Matches only the exact text "true". A boolean meta-data value becomes "true" through
		// String.valueOf; anything else, including a missing key, gives false.
		return "true".equals(INSTANCE.getChannelXml(context, "YHC_DEBUG"));
	}

	/**
	 * The channel config, a JSON object in text.
	 */
	public String getConfig(Context context) {
		return getChannelXml(context, "YHC_CONFIG");
	}

	/**
	 * A meta-data value as text, "" when it is missing. Numbers and booleans come back from the
	 * Bundle as such, so they are turned into text here.
	 */
	public String getChannelXml(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// A key present with a null value falls through to "" just like a missing key. An
			// integer 600 comes back as "600".
			if (metaData != null && metaData.get(key) != null) {
				return String.valueOf(metaData.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int screenOrientation) {
		orientation = screenOrientation;
	}
}
