/*
 * Reads this app's package name and, from its own PackageInfo, the version name and code. A failed
 * lookup is printed and gives "" or 0 instead of throwing.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;

public class ApkInfo {

	public static String getApkPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getApkVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
