/*
 * Stands in for a real channel SDK. init records the activity and reports success at once. login
 * shows a local login view whose result goes through finishLogin to the caller, and exit offers
 * quit, switch-account and logout choices. The static requestLogin and requestRegister post
 * credentials to an account service and drive the shared login and register views, so login() must
 * have run to create those views and init() to set the activity that saveAccount and the register
 * toasts use. A successful register chains into a login of type "reg", and a successful login
 * stores the credentials in shared preferences.
 */
package prj.iyinghun.platform.sdk.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelAPI;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;

public class TestActivity extends ChannelAPI {

	/**
	 * Static so the static network helpers can reach it without an instance; each login() call
	 * replaces it.
	 */
	static TestLoginView loginView;
	private static TestRegView regView;
	private ICallback callback;
	private ICallback payCallback;
	private ICallback exitCallback;

	public static TestLoginView getLoginView() {
		return loginView;
	}

	static TestRegView getRegView() {
		return regView;
	}

	/**
	 * Set by init(); saveAccount and requestRegister read it, so calling them before init() fails
	 * on a null activity.
	 */
	private static Activity activity;

	@Override
	public void init(Activity activity, int screenOrientation, boolean isDebug, String version, final ICallback callback) {
		Log.d("Test Init");
		TestActivity.activity = activity;
		ChannelManager.getInstance().setPlatform("test");
		YH_Common.getInstance().setInitStatus(true);
		callback.onFinished(Constants.Init.INIT_OK, null);
	}

	/**
	 * Kept from login() and reused by finishLogin and by the switch-account and logout choices in
	 * exit(), which treat null as not logged in.
	 */
	ICallback loginCallback;

	@Override
	public void login(final Activity activity, final ICallback callback) {
		Log.d("Test Login");
		this.loginCallback = callback;
		loginView = new TestLoginView(activity);
		regView = new TestRegView(activity);
		loginView.show(new ICallback() {
			@Override
			public void onFinished(int state, JSONObject data) {
				if (state == Constants.User.LOGIN_SUCCESS) {
					String cUid = data.optString("uid", "");
					String cSid = data.optString("sid", "");
					finishLogin(cSid, cUid, Constants.User.LOGIN_SUCCESS);
				} else if (state == Constants.User.LOGIN_CANCEL) {
					loginCallback.onFinished(Constants.User.LOGIN_CANCEL, data);
				} else {
					loginCallback.onFinished(Constants.User.LOGIN_FAIL, data);
				}
			}
		});
	}

	/**
	 * Needs loginCallback from login(). The sid is stored as the session id before the callback
	 * runs, so the caller already sees UserInfo updated; state is LOGIN_SUCCESS from login and
	 * SWITCH_ACCOUNT from exit.
	 */
	public final void finishLogin(String cSid, String cUid, int state) {

		JSONObject loginJson = new JSONObject();
		try {
			loginJson.put("sid", cSid);
			loginJson.put("uid", cUid);
			loginJson.put("msg", "登录成功");
		} catch (Exception e) {
			e.printStackTrace();
		}

		UserInfo.getInstance().setSessionID(cSid);
		loginCallback.onFinished(state, loginJson);

	}

	@Override
	public void logout(Activity activity, ICallback callback) {
		if (TextUtils.isEmpty(UserInfo.getInstance().getcUid())) {
			callback.onFinished(Constants.User.LOGOUT_FAIL, MyCommon.jsonMsg("渠道账号 未登录"));
		} else {
			UserInfo.getInstance().Logout();
			callback.onFinished(Constants.User.LOGOUT_SUCCESS, null);
		}
	}

	@Override
	public void buy(final Activity act, final HashMap<String, Object> params, final ICallback callback) {
		//模拟支付
		Log.d("Test Pay");
		// With a non-null activity the call only logs and returns, so the callback is never
		// invoked.
		if (act != null) {
			Log.d("当前母包测试渠道 不包含支付功能 , 可联系技术 打开支付功能");
			return;
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			String[] mItem = new String[] { "模拟渠道 支付成功", "模拟渠道 支付失败", "模拟渠道 支付取消" };
			builder.setItems(mItem, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String yh_order_id = params.get("yh_order_id").toString();
					if (which == 0) {
						callback.onFinished(Constants.Buy.BUY_SUCCESS, null);
					} else if (which == 1) {
						callback.onFinished(Constants.Buy.BUY_FAIL, MyCommon.jsonData("支付失败", yh_order_id));
					} else if (which == 2) {
						callback.onFinished(Constants.Buy.BUY_CANCEL, MyCommon.jsonData("支付取消", yh_order_id));
					}
					dialog.dismiss();
				}
			});
			builder.show();
		}

	}

	@Override
	public void exit(final Activity activity, final ICallback callback) {

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
		String[] items = new String[] { "退出游戏", "继续游戏", "切换账号", "注销账号" };
		mBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				if (which == 0) {
					callback.onFinished(Constants.User.QUIT_GAME, null);
				} else if (which == 2) {
					if (loginCallback != null) {
						// Reuses the view from the last login(); only a successful login is
						// forwarded, as SWITCH_ACCOUNT, and cancel or failure is dropped silently.
						loginView.show(new ICallback() {
							@Override
							public void onFinished(int state, JSONObject data) {
								if (state == Constants.User.LOGIN_SUCCESS) {
									String cUid = data.optString("uid", "");
									String cSid = data.optString("sid", "");
									finishLogin(cSid, cUid, Constants.User.SWITCH_ACCOUNT);
								}
							}
						});
					} else {
						Toast.makeText(activity, "当前未进行登录 , 切换账号失败", Toast.LENGTH_SHORT).show();
					}

				} else if (which == 3) {
					if (loginCallback != null) {
						UserInfo.getInstance().Logout();
						// The logout is reported through the login callback, not through the exit
						// callback passed to this method.
						loginCallback.onFinished(Constants.User.LOGOUT, null);
					} else {
						Toast.makeText(activity, "当前未进行登录 , 注销账号失败", Toast.LENGTH_SHORT).show();
					}
				}
				dialog.dismiss();
			}
		});
		mBuilder.show();
	}

	// type "reg" means the login follows a registration, so the register view is updated instead of the login view
	public static void requestLogin(final String type, final String username , final String pass , final ICallback callback) {

		// The same callback receives every outcome. type selects which static view's spinner is
		// cleared and, on success, which view is closed.
		RequestParams
				params = new RequestParams();
		params.put("username", username);
		params.put("password", pass);
		AsyncHttpClientInstance.post("https://oauth.sdk.example/account/login", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {

				try {
					JSONObject jsonObject = new JSONObject(result);
					// A missing "ret" defaults to 1, so only an explicit 0 counts as success; a
					// body that is not JSON, or a missing "content", throws and ends in the
					// generic LOGIN_FAIL from the catch.
					int ret = jsonObject.optInt("ret", 1);
					if (ret == 0) {
						JSONObject content = jsonObject.optJSONObject("content");
						String sid = content.optString("sid", "");

						if (!TextUtils.isEmpty(sid)) {
							JSONObject data = new JSONObject();
							data.put("sid", sid);
							// uid is always sent empty; only the server's session id is passed on.
							data.put("uid", "");
							if (type.equals("reg")) {
								TestActivity.getRegView().hideLoading();
								TestActivity.getRegView().close();
							} else {
								TestActivity.getLoginView().hideLoading();
								TestActivity.getLoginView().close();
							}
							// Credentials are saved only once a non-empty sid arrived, and before
							// the caller is notified.
							saveAccount(username, pass);
							callback.onFinished(Constants.User.LOGIN_SUCCESS, data);
						} else {
							if (type.equals("reg")) {
								TestActivity.getRegView().hideLoading();
							} else {
								TestActivity.getLoginView().hideLoading();
							}
							callback.onFinished(Constants.User.LOGIN_FAIL, MyCommon.jsonMsg("登录失败,用户信息异常"));
							return;
						}

					} else {
						String msg = jsonObject.optString("msg");
						callback.onFinished(Constants.User.LOGIN_FAIL, MyCommon.jsonMsg(msg));
					}

				} catch (Exception e) {
					callback.onFinished(Constants.User.LOGIN_FAIL, MyCommon.jsonMsg("登录失败"));
				}

				// Reached on every path except the empty-sid return, so a ret error or parse
				// failure also clears the spinner; on success the view was already hidden and
				// closed.
				if (type.equals("reg")) {
					TestActivity.getRegView().hideLoading();
				} else {
					TestActivity.getLoginView().hideLoading();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				if (type.equals("reg")) {
					TestActivity.getRegView().hideLoading();
				} else {
					TestActivity.getLoginView().hideLoading();
				}
				callback.onFinished(Constants.User.LOGIN_FAIL, MyCommon.jsonMsg("登录失败,网络异常~"));
			}
		});
	}

	public static void requestRegister(final String username, final String pass, final ICallback callback) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", pass);
		AsyncHttpClientInstance.post("https://oauth.sdk.example/account/register", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int ret = jsonObject.optInt("ret", 1);
					// On ret 0 the same callback goes to a "reg" login, so the caller only ever
					// hears the login outcome; register failures below are shown as toasts and
					// never reach the callback.
					if (ret == 0) {
						MyCommon.showText(activity, "注册成功 开始登录");
						requestLogin("reg", username, pass, callback);
					} else {
						String msg = jsonObject.optString("msg", "");
						MyCommon.showText(activity, "注册失败 , " + msg);
						TestActivity.getRegView().hideLoading();
					}
				} catch (Exception e) {
					MyCommon.showText(activity, "注册失败");
					TestActivity.getRegView().hideLoading();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				MyCommon.showText(activity, "注册失败 , 网络异常~");
				TestActivity.getRegView().hideLoading();
			}
		});
	}
	
	public static void saveAccount(String name , String pass){
		// Overwrites any earlier account under keys "name" and "pass" in the private "userInfo"
		// preferences; commit() writes synchronously.
		SharedPreferences spf = activity.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		edit.putString("name", name);
		edit.putString("pass", pass);
		edit.commit();
	}

}
