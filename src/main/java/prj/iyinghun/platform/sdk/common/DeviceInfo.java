/*
 * Reads device details for the SDK from one shared instance: device name, a UUID built from
 * telephony and Android ids, IMEI, Wi-Fi IP and MAC address, and an advertising id. getInstance
 * stores the passed Context in a static field that every other lookup reads, so it must be called
 * first, and the latest caller's context wins. getADID fills the advertising id on a background
 * thread, and getAD_ID returns it once it is available.
 */
package prj.iyinghun.platform.sdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceInfo {

	private static Context context;
	private static String advertisingId= "";
	private static DeviceInfo ourInstance = new DeviceInfo();

	/**
	 * Each call replaces the shared context, even though the instance itself is created only once.
	 */
	public static DeviceInfo getInstance(Context context) {
		DeviceInfo.context = context;
		return ourInstance;
	}

	private DeviceInfo() {
	}

	@SuppressLint("NewApi")
	public String getDeviceName() {
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		// Avoids repeating the brand: manufacturer "Google" with model "Pixel 3" gives "Google
		// Pixel 3", while a model that already starts with the manufacturer is returned alone.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	public String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return (Character.toUpperCase(first)) + s.substring(1);
		}
	}

	@SuppressLint("NewApi")
	public String getDeviceUUID() {
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Prefixing "" turns a null id into the text "null", so hashCode is never called on null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// The Android id hash forms the high 64 bits; the device id hash shifted left by 32,
		// combined with the SIM serial hash, forms the low 64 bits.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();

	}

	@SuppressLint("NewApi")
	public String getAndroidID() {
		return android.provider.Settings.Secure.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}
	public String getAD_ID() {
		return advertisingId;
	}
	
	/**
	 * Returns before the id is known; until the thread finishes, or if it throws, getAD_ID keeps
	 * returning the empty string.
	 */
	public void getADID() {	

		new Thread(new Runnable() {
			public final void run() {
				try {
					AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					advertisingId = adInfo.getId();
					boolean optOutEnabled = adInfo.isLimitAdTrackingEnabled();
					Log.i("advertisingId" + advertisingId);
					Log.i("optOutEnabled" + optOutEnabled);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	
	}



	@SuppressLint("NewApi")
	public String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imeiString = telephonyManager.getDeviceId();
		if (imeiString == null || imeiString.isEmpty()) {
			imeiString = "unknown";
		}
		return imeiString;
	}

	public String getLocalIpAddress() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

		return intToIp(ipAddress);
	}

	public String getMACAddress() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wifiManager.getConnectionInfo();
		String macAddr = wi.getMacAddress();
		return macAddr;
	}

	// WifiInfo keeps the first octet in the lowest byte.
	public  String intToIp(int i) {
		return (i & 0xff) + "."
				+ ((i >> 8) & 0xff) + "."
				+ ((i >> 16) & 0xff) + "."
				+ (i >>> 24);
	}
}
