/*
 * Resolves layout and view ids by resource name at run time. getIdentifier returns 0 when no
 * resource of that name and type exists, and callers must check for that.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;

/**
 * Looks resources up by name in the context's package, so the SDK's layouts work in any app.
 */
public class UIManager {

	public static int getLayout(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getID(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
