/*
 * Defines a singleton base type that implements IAppStatus, Update and YH_Update with empty
 * bodies, and holds three static delegate references behind getters. Because the fields are
 * static, every ChannelAPI and subclass instance shares one set of delegates, and the last
 * constructor that assigns them decides what the getters return. Calls made directly on the
 * singleton reach only the no-op bodies, so real work goes through the getters.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;

public class ChannelAPI implements IAppStatus, IAppStatus.Update, IAppStatus.YH_Update {
	/**
	 * Static and shared by all instances; stays null until a SingleSDKInstantializer constructor
	 * assigns it.
	 */
	protected static IAppStatus iAppStatus;
	protected static IAppStatus.Update iUpdate;
	protected static IAppStatus.YH_Update iYH_Update;
	/**
	 * The singleton is a plain ChannelAPI rather than a subclass, so its overrides do nothing.
	 */
	private static final ChannelAPI instance = new ChannelAPI();

	public static ChannelAPI getInstance() {
		return instance;
	}

	/**
	 * Returns null if no SingleSDKInstantializer has been constructed yet.
	 */
	public IAppStatus getIAppStatus() {
		return iAppStatus;
	}

	public IAppStatus.Update getIAppsUpdate() {
		return iUpdate;
	}

	public IAppStatus.YH_Update getIAppsYH_Update() {
		return iYH_Update;
	}

	/**
	 * Every override in this class has an empty body, so calling one on getInstance() has no
	 * effect and invokes no callback.
	 */
	@Override
	public void init(Activity activity, int orientation, boolean debug, String version,
					 ICallback callback) {

	}

	@Override
	public void login(Activity activity, ICallback callback) {

	}

	@Override
	public void onLoginRsp(String result, ICallback callback) {
	}

	@Override
	public void logout(Activity activity, ICallback callback) {

	}

	@Override
	public void buy(Activity activity, HashMap<String, Object> extDatas,
					ICallback callback) {

	}

	@Override
	public void exit(Activity activity, ICallback callback) {

	}

	@Override
	public void onCreate(Activity activity) {

	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onRestart(Activity activity) {

	}


	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void onNewIntent(Activity activity) {

	}

	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode,
								 Intent data) {

	}

	@Override
	public void onUploadGameStart(Activity activity,
								  HashMap<String, Object> extDatas) {

	}

	@Override
	public void onUploadLoginRsp(Activity activity,
								 HashMap<String, Object> extDatas) {

	}

	@Override
	public void onUploadCreateRole(Activity activity,
								   HashMap<String, Object> extDatas) {

	}

	@Override
	public void onLoginRoleInfo(Activity activity,
								HashMap<String, Object> extras) {

	}

	@Override
	public void onUpdateRoleInfo(Activity activity,
								 HashMap<String, Object> extras) {

	}

	@Override
	public void onBuyItem(Activity activity, HashMap<String, Object> extras,
						  HashMap<String, Object> extDatas) {

	}

	@Override
	public void onPayFail(Activity activity, HashMap<String, Object> extras) {

	}
}
