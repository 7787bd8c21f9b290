/*
 * Game-facing entry point for an Android SDK: it checks each call, keeps session state such as the
 * game activity and the login activity, and hands the work to SdkAppStatus and the loaded channel.
 * init starts the flow, and the server result in its SdkAppStatus callback decides whether the
 * channel is initialised. Login, logout, buy, login-response handling and every report except
 * onUploadGameStart are refused until setInitStatus(true) has been called. A purchase runs buy,
 * then an optional pay-init request, then requestOrder, which writes the server's order fields
 * into the caller's params before the channel's buy; while this runs, a progress dialog and the
 * buying flag block a second buy. Reporting calls check the stored user id and go to the channel's
 * Update or YH_Update interface.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.test.TestInstantializer;
import prj.iyinghun.platform.sdk.ui.NoticeDialog;

/**
 * Singleton facade over two layers: every call goes first to SdkAppStatus and then to the channel
 * implementation picked by loadChannel. State is static, so all callers share one login, one order
 * dialog and one buying flag. loadChannel runs once when the class loads, before any forwarding
 * call, since channelApi starts out null.
 */
public class YH_Common implements IAppStatus, IAppStatus.Update, IAppStatus.YH_Update {
    /**
     * Created during class initialisation, before the static block below runs loadChannel.
     */
    private static final YH_Common INSTANCE = new YH_Common();
    /**
     * Channel implementation chosen by loadChannel: either the object returned by the reflectively
     * loaded Instantializer or the test fallback. Every forwarding method dereferences it.
     */
    private static ChannelAPI channelApi = null;
    /**
     * Only setInitStatus writes this flag, so it stays false until a caller sets it; the guarded
     * methods check it first.
     */
    private static boolean initialized = false;
    /**
     * Set by init; exit refuses to run while it is null, and onLoginRsp passes it to the login
     * report.
     */
    private static Activity gameActivity = null;
    private static boolean channelLoaded = false;
    /**
     * True from the moment buy shows the order dialog until dismissOrderDialog clears it; while it
     * is true, further buy calls return at once without calling their callback.
     */
    private static boolean buying = false;
    /**
     * Progress dialog shown by buy; dismissOrderDialog closes it and resets buying.
     */
    private static ProgressDialog orderDialog;
    /**
     * Activity from the last login call that got past its checks; exposed through
     * getLoginActivity.
     */
    private static Activity loginActivity;

    static {
        // Static initialisers run in textual order, so this block must stay below the field
        // declarations: placed above them, the explicit = null and = false initialisers would run
        // afterwards and wipe out the channel and the flag set here.
        loadChannel();
    }

    public static YH_Common getInstance() {
        return INSTANCE;
    }

    /**
     * Null until init has been called with arguments that pass its checks.
     */
    public static Activity getGameActivity() {
        return gameActivity;
    }

    /**
     * Null until a login call passes its checks.
     */
    public static Activity getLoginActivity() {
        return loginActivity;
    }

    /**
     * Looks up Instantializer by name and calls its public static no-argument instantialize
     * method; any of the five caught reflection failures is logged and leaves channelLoaded false.
     * Returns true only when that reflective load succeeded; on false, channelApi holds the test
     * implementation instead, so forwarding calls still have a target.
     */
    public static boolean loadChannel() {
        Log.i("开始加载 SDK 配置");
        String clazz = "prj.iyinghun.platform.sdk.manager.Instantializer";
        try {
            Class<?> c = Class.forName(clazz);
            Method m = c.getMethod("instantialize");
            // instantialize is called as a static method, hence the null receiver; the returned
            // object is cast to ChannelAPI.
            channelApi = (ChannelAPI) m.invoke(null);
            channelLoaded = true;

            Log.i("加载 渠道 SDK 配置 成功");
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e2.getMessage());
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e2.getMessage());
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e2.getMessage());
        } catch (NoSuchMethodException e2) {
            e2.printStackTrace();
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e2.getMessage());
        } catch (ClassNotFoundException e2) {
            e2.printStackTrace();
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e2.getMessage());
        }
        if (!channelLoaded) {

            Log.i("开始加载 test SDK 配置");
            channelApi = TestInstantializer.instantialize();
        }
        return channelLoaded;
    }

    /**
     * The only writer of initialized in this class; until it is called with true, login, logout,
     * buy, onLoginRsp and the role, purchase and login reports refuse to run.
     */
    public void setInitStatus(boolean status) {
        initialized = status;
    }

    /**
     * Stores the activity and orientation, then asks SdkAppStatus to initialise; the result code
     * in its callback picks the next step. INIT_FAIL hands the server response straight to the
     * game's callback.
     */
    @Override
    public void init(final Activity activity, final int screenOrientation, final boolean debug, final String gameVersion, final ICallback callback) {

        // The arguments are checked before anything is stored, so a rejected init leaves
        // gameActivity unchanged.
        if (activity == null || callback == null || TextUtils.isEmpty(gameVersion)) {
            Log.e("init Fail : Parameter Can Not Be Empty");
            callback.onFinished(Constants.Init.INIT_FAIL, MyCommon.jsonMsg("参数不能为null"));
            return;
        }
        Log.i("init Start");
        // Stored before the asynchronous SdkAppStatus call, so exit and the login report can use
        // it later.
        gameActivity = activity;
        SdkInfo.getInstance().setOrientation(screenOrientation);
        SdkAppStatus.getInstance().init(activity, screenOrientation, debug, gameVersion, new ICallback() {
            @Override
            public void onFinished(int resultCode, JSONObject response) {

                // ENTER_GAME is the only result that initialises the channel, and it passes the
                // game's own callback through unchanged.
                if (resultCode == Constants.Server.ENTER_GAME) {
                    Log.i("init Config ENTER_GAME");
                    channelApi.getIAppStatus().init(activity, screenOrientation, debug, gameVersion, callback);
                } else if (resultCode == Constants.Server.NO_OPEN_SERVICE) {
                    Log.i("init Config NO_OPEN_SERVICE");
                    NoticeDialog d = new NoticeDialog(activity);
                    d.setNotice(response.optString("msg"));
                    d.showNotice();
                } else if (resultCode == Constants.Server.UPDATE_GAME) {
                    Log.i("init Config UPDATE_GAME");
                    response.optString("url");
                } else if (resultCode == Constants.Init.INIT_FAIL) {
                    Log.i("init Config INIT_FAIL");
                    callback.onFinished(Constants.Init.INIT_FAIL, response);
                }
                // Runs after every result code, including codes no branch above matches;
                // onUploadGameStart has no initialized check, so the start report is sent even
                // when init failed.
                YH_Common.this.onUploadGameStart(activity, null);
            }
        });
    }

    /**
     * Checks run in order, initialized first and then the arguments; the activity is remembered as
     * loginActivity, and the same callback object goes to SdkAppStatus and then to the channel.
     */
    @Override
    public void login(Activity activity, ICallback callback) {
        if (!initialized) {
            Log.e("Login Fail : The Game is Not Initialized");
            callback.onFinished(Constants.User.LOGIN_FAIL, MyCommon.jsonMsg("未初始化"));
            return;
        }
        if (activity == null || callback == null) {
            Log.e("Login Fail : Parameter Can Not Be Empty");
            callback.onFinished(Constants.User.LOGIN_FAIL, MyCommon.jsonMsg("参数不能为null"));
            return;
        }
        Log.i("login Start");
        loginActivity = activity;
        SdkAppStatus.getInstance().login(activity, callback);
        channelApi.getIAppStatus().login(activity, callback);
    }

    /**
     * Parses the login response JSON and requires non-empty userId, accessToken and
     * sdkData.channelUid. It stores them in UserInfo, reports LOGIN_RSP_SUCCESS, sends the login
     * report, and only then forwards the raw params string to SdkAppStatus and the channel.
     */
    @Override
    public void onLoginRsp(String params, ICallback callback) {
        if (!initialized) {
            Log.e("onLoginRsp Fail : The Game is Not Initialized");
            callback.onFinished(Constants.User.LOGIN_RSP_FAIL, MyCommon.jsonMsg("未初始化"));
            return;
        }
        if (TextUtils.isEmpty(params) || callback == null) {
            Log.e("onLoginRsp Fail : Parameter Can Not Be Empty");
            callback.onFinished(Constants.User.LOGIN_RSP_FAIL, MyCommon.jsonMsg("参数不能为null"));
            return;
        }
        //登录返回数据处理
        try {
            Log.i("onLoginRsp Start : " + params);
            JSONObject rspObj = new JSONObject(params);
            String uid = rspObj.optString("userId", "");
            String access_token = rspObj.optString("accessToken", "");
            // When sdkData is absent, optJSONObject returns null and the next line throws; the
            // catch below turns that, like malformed JSON, into LOGIN_RSP_FAIL.
            JSONObject sdkData = rspObj.optJSONObject("sdkData");
            String channelUid = sdkData.optString("channelUid", "");
            // Example: {"userId":"u1","accessToken":"t","sdkData":{}} has an empty channelUid, so
            // this branch fails and UserInfo is left unchanged.
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(access_token) || TextUtils.isEmpty(channelUid)) {
                Log.e("onLoginRsp Fail : Parameter is Empty");
                callback.onFinished(Constants.User.LOGIN_RSP_FAIL, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
                return;
            } else {
                // Written only after all three values pass the emptiness check, so this method
                // never leaves a partial login in UserInfo.
                UserInfo.getInstance().setUid(uid);
                UserInfo.getInstance().setcUid(channelUid);
                UserInfo.getInstance().setToken(access_token);
                // Success reaches the game before the login report and before the forwarding
                // below, which reuses this same callback.
                callback.onFinished(Constants.User.LOGIN_RSP_SUCCESS, null);
                //---------------Skd 数据上报start------------
                onUploadLoginRsp(gameActivity, null);
                //---------------Skd 数据上报end--------------
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("onLoginRsp Fail : Data Exception");
            callback.onFinished(Constants.User.LOGIN_RSP_FAIL, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
            return;
        }
        //登录成功，假如UserID 不为null 进行渠道的返回数据处理
        if (!TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            // Only a response that passed the checks above gets here, so it is forwarded.
            SdkAppStatus.getInstance().onLoginRsp(params, callback);
            channelApi.getIAppStatus().onLoginRsp(params, callback);
        }
    }

    /**
     * Same guard order as login; nothing is stored, and the call is passed to SdkAppStatus and
     * then to the channel.
     */
    @Override
    public void logout(Activity activity, ICallback callback) {
        if (!initialized) {
            Log.e("Logout Fail : The Game is Not Initialized");
            callback.onFinished(Constants.User.LOGOUT_FAIL, MyCommon.jsonMsg("未初始化"));
            return;
        }
        if (activity == null || callback == null) {
            Log.e("Logout Fail : Parameter Can Not Be Empty");
            callback.onFinished(Constants.User.LOGOUT_FAIL, MyCommon.jsonMsg("参数不能为 null"));
            return;
        }
        Log.i("Logout Start");
        SdkAppStatus.getInstance().logout(activity, callback);
        channelApi.getIAppStatus().logout(activity, callback);
    }

    /**
     * Besides the initialized and argument checks, buy needs a stored user id. On the bingniao
     * platform it goes straight to requestOrder. On other platforms it first sends amount,
     * role_level and vip_level to requestPayInit: OPEN_BUY lets SdkAppStatus handle the whole
     * purchase, and any other result falls back to requestOrder.
     */
    @Override
    public void buy(final Activity activity, final HashMap<String, Object> params, final ICallback callback) {
        if (!initialized) {
            Log.e("Buy Fail : The Game is Not Initialized");
            callback.onFinished(Constants.Buy.BUY_FAIL, MyCommon.jsonMsg("未初始化"));
            return;
        }

        if (activity == null || params == null || callback == null) {
            Log.e("Buy Fail : Parameter Can Not Be Empty");
            callback.onFinished(Constants.Buy.BUY_FAIL, MyCommon.jsonMsg("参数不能为 null"));
            return;
        }
        // A buy already in progress makes this call return silently; the dialog is shown as
        // non-cancelable (last argument false), so the user cannot dismiss it.
        if (buying) {
            return;
        } else {
            orderDialog = ProgressDialog.show(activity, null, "请求订单中，请稍候……", true, false);
            buying = true;
        }

        Log.i("Buy Start");
        // Every path after the dialog appears must end in dismissOrderDialog, because that is
        // where buying is reset. This branch and the missing-key branch below call it directly;
        // the other paths reach it through requestOrder or the OPEN_BUY callback.
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("Buy Fail : 用户 UID 为 null");
            MyCommon.showText(activity, "用户信息异常 请尝试重新登陆");
            callback.onFinished(Constants.Buy.BUY_FAIL, MyCommon.jsonMsg("当前用户 UserID 为 null"));
            dismissOrderDialog();
        } else {

            // equals is called on the value getPlatform returns, so that value must be non-null
            // here.
            if (ChannelManager.getInstance().getPlatform().equals("bingniao")) {
                Log.i("Current Platform : bingniao");
                requestOrder(activity, params, callback);
            } else {
                // These three keys must be present in params; a missing one ends the buy with 33.
                if (params.get("amount") == null || params.get("role_level") == null || params.get("vip_level") == null) {
                    Log.e("Buy Fail : amount, role_level 或 vip_level 为 null");
                    callback.onFinished(Constants.Buy.BUY_FAIL, MyCommon.jsonMsg("amount, role_level 和 vip_level 不能为 null"));
                    dismissOrderDialog();
                    return;
                }
                // The values are read with toString, so an Integer 6 and a String "6" for
                // role_level both become "6".
                String amount = params.get("amount").toString();
                String role_level = params.get("role_level").toString();
                String vip_level = params.get("vip_level").toString();
                SdkAppStatus.getInstance().requestPayInit(amount, role_level, vip_level, new ICallback() {
                    @Override
                    public void onFinished(int resultCode, JSONObject response) {
                        // OPEN_BUY hands the purchase to SdkAppStatus and skips both requestOrder
                        // and the channel's buy.
                        if (resultCode == Constants.Buy.OPEN_BUY) {
                            SdkAppStatus.getInstance().buy(activity, params, callback);
                            dismissOrderDialog();
                        } else {
                            requestOrder(activity, params, callback);
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks SdkAppStatus for an order built from params. On GET_ORDER_SUCCESS, the order id, sign
     * and notify URL are written into the caller's own params map under yh_order_id, sign and
     * yh_notify_url, and that same map goes to the channel's buy. The order dialog is dismissed in
     * every branch.
     */
    public final void requestOrder(final Activity activity, final HashMap<String, Object> params, final ICallback callback) {
        Log.i("GetOrderInfo Start");
        SdkAppStatus.getInstance().requestOrder(params, new ICallback() {

            @Override
            public void onFinished(int resultCode, JSONObject response) {
                if (resultCode == Constants.Buy.GET_ORDER_SUCCESS) {
                    String orderId = response.optString("orderId", "");
                    String orderSign = response.optString("sign", "");
                    String notifyUrl = response.optString("notifyUrl", "");
                    // Fails only when all three fields are empty. For a response with orderId "A1"
                    // and an empty sign and notifyUrl, the buy goes ahead with sign and
                    // yh_notify_url set to empty strings.
                    if (TextUtils.isEmpty(orderId) && TextUtils.isEmpty(orderSign) && TextUtils.isEmpty(notifyUrl)) {
                        MyCommon.showText(activity, "订单数据异常");
                        callback.onFinished(Constants.Buy.BUY_FAIL, MyCommon.jsonMsg("订单数据异常"));
                    } else {
                        params.put("yh_order_id", orderId);
                        params.put("sign", orderSign);
                        params.put("yh_notify_url", notifyUrl);
                        channelApi.getIAppStatus().buy(activity, params, callback);
                    }
                } else {
                    // Any other result code shows the server's msg and passes the server response
                    // object on to the callback unchanged.
                    MyCommon.showText(activity, response.optString("msg"));
                    callback.onFinished(Constants.Buy.BUY_FAIL, response);
                }
                dismissOrderDialog();
            }
        });
    }

    /**
     * Clears buying only when the dialog exists and is still showing, then dismisses it; any
     * exception from these calls is printed and swallowed.
     */
    public static void dismissOrderDialog() {
        try {
            if ((orderDialog != null) && (orderDialog.isShowing())) {
                buying = false;
                orderDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without calling the callback when any argument is null or no game activity has been
     * stored by init; otherwise SdkAppStatus runs before the channel.
     */
    @Override
    public void exit(Activity activity, ICallback callback) {
        if (activity == null || callback == null || gameActivity == null) {
            Log.e("ExitGame Fail : Parameter Can Not Be Empty");
            return;
        }
        Log.i("Exit Start");
        SdkAppStatus.getInstance().exit(activity, callback);
        channelApi.getIAppStatus().exit(activity, callback);
    }

    /**
     * Each lifecycle hook from here through onActivityResult follows one pattern: a null activity
     * is logged and ignored, and then SdkAppStatus and the channel get the call in that order.
     * None of these hooks check initialized.
     */
    @Override
    public void onCreate(Activity activity) {
        if (activity == null) {
            Log.e("onCreate Activity Null");
            return;
        }
        Log.i("onCreate Start");
        SdkAppStatus.getInstance().onCreate(activity);
        channelApi.getIAppStatus().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        if (activity == null) {
            Log.e("onStart Activity Null");
            return;
        }
        Log.i("onStart Start");
        SdkAppStatus.getInstance().onStart(activity);
        channelApi.getIAppStatus().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        if (activity == null) {
            Log.e("onRestart Activity Null");
            return;
        }
        Log.i("onRestart Start");
        SdkAppStatus.getInstance().onRestart(activity);
        channelApi.getIAppStatus().onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        if (activity == null) {
            Log.e("onPause Activity Null");
            return;
        }
        Log.i("onPause Start");
        SdkAppStatus.getInstance().onPause(activity);
        channelApi.getIAppStatus().onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (activity == null) {
            Log.e("onResume Activity Null");
            return;
        }
        Log.i("onResume Start");
        SdkAppStatus.getInstance().onResume(activity);
        channelApi.getIAppStatus().onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        if (activity == null) {
            Log.e("onStop Activity Null");
            return;
        }
        Log.i("onStop Start");
        SdkAppStatus.getInstance().onStop(activity);
        channelApi.getIAppStatus().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (activity == null) {
            Log.e("onDestroy Activity Null");
            return;
        }
        Log.i("onDestroy Start");
        SdkAppStatus.getInstance().onDestroy(activity);
        channelApi.getIAppStatus().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity) {
        if (activity == null) {
            Log.e("onNewIntent Activity Null");
            return;
        }
        Log.i("onNewIntent Start");
        SdkAppStatus.getInstance().onNewIntent(activity);
        channelApi.getIAppStatus().onNewIntent(activity);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (activity == null) {
            Log.e("onWindowFocusChanged Activity Null");
            return;
        }
        Log.i("onWindowFocusChanged Start , hasFocus : " + hasFocus);
        SdkAppStatus.getInstance().onWindowFocusChanged(activity, hasFocus);
        channelApi.getIAppStatus().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            Log.e("onActivityResult Activity Null");
            return;
        }
        // String concatenation prints a null Intent as "null", so logging never fails on a missing
        // data argument.
        Log.i("onActivityResult Start , requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
        SdkAppStatus.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        channelApi.getIAppStatus().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Has no initialized or user id check, which lets init's callback call it before
     * setInitStatus; the report goes to the channel's YH_Update interface.
     */
    @Override
    public void onUploadGameStart(Activity activity, HashMap<String, Object> info) {
        if (activity == null) {
            Log.e("onUploadGameStart Parameter is empty , info = " + info);
            return;
        }
        Log.i("onUploadGameStart Start");
        SdkAppStatus.getInstance().onUploadGameStart(activity, info);
        channelApi.getIAppsYH_Update().onUploadGameStart(activity, info);
    }

    /**
     * Guards, in order: initialized, a non-empty stored user id, then a non-null activity. A
     * failed guard only logs and returns, since these reports take no callback. info may be null,
     * which is what onLoginRsp passes.
     */
    @Override
    public void onUploadLoginRsp(Activity activity, HashMap<String, Object> info) {
        if (!initialized) {
            Log.e("onUploadLoginRsp Fail : The Game is Not Initialized");
            return;
        }
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onUploadLoginRsp Fail : UsetID 为 null ");
            return;
        }
        if (activity == null) {
            Log.e("onUploadLoginRsp Parameter is empty , info = ");
            return;
        }
        Log.i("onUploadLoginRsp Start");
        SdkAppStatus.getInstance().onUploadLoginRsp(activity, info);
        channelApi.getIAppsYH_Update().onUploadLoginRsp(activity, info);
    }

    /**
     * Unlike the login report, this one also needs a non-null map; the role and purchase reports
     * go to the channel's Update interface rather than YH_Update.
     */
    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> userInfo) {
        if (!initialized) {
            Log.e("onUploadCreateRole Fail : The Game is Not Initialized");
            return;
        }
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onUploadCreateRole Fail : UsetID 为 null ");
            return;
        }
        if (activity == null || userInfo == null) {
            Log.e("onUploadCreateRole Parameter is empty , userInfo = " + userInfo);
            return;
        }
        Log.i("onUploadCreateRole Start");
        SdkAppStatus.getInstance().onUploadCreateRole(activity, userInfo);
        channelApi.getIAppsUpdate().onUploadCreateRole(activity, userInfo);
    }

    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> userInfo) {
        if (!initialized) {
            Log.e("onLoginRoleInfo Fail : The Game is Not Initialized");
            return;
        }
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onLoginRoleInfo Fail : UsetID 为 null ");
            return;
        }
        if (activity == null || userInfo == null) {
            Log.e("onLoginRoleInfo Parameter is empty , userInfo = " + userInfo);
            return;
        }
        Log.i("onLoginRoleInfo Start");
        SdkAppStatus.getInstance().onLoginRoleInfo(activity, userInfo);
        channelApi.getIAppsUpdate().onLoginRoleInfo(activity, userInfo);
    }

    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> userInfo) {
        if (!initialized) {
            Log.e("onUpdateRoleInfo Fail : The Game is Not Initialized");
            return;
        }
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onUpdateRoleInfo Fail : UsetID 为 null ");
            return;
        }
        if (activity == null || userInfo == null) {
            Log.e("onUpdateRoleInfo Parameter is empty , userInfo = " + userInfo);
            return;
        }
        Log.i("onUpdateRoleInfo Start");
        SdkAppStatus.getInstance().onUpdateRoleInfo(activity, userInfo);
        channelApi.getIAppsUpdate().onUpdateRoleInfo(activity, userInfo);
    }

    /**
     * Both maps must be non-null; the report goes to SdkAppStatus and then to the channel's Update
     * interface.
     */
    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> userInfo, HashMap<String, Object> orderInfo) {
        if (!initialized) {
            Log.e("onBuyItem Fail : The Game is Not Initialized");
            return;
        }
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onBuyItem Fail : UsetID 为 null ");
            return;
        }
        if (activity == null || userInfo == null || orderInfo == null) {
            Log.e("onBuyItem Parameter is empty , userInfo = " + userInfo + ", orderInfo = " + orderInfo);
            return;
        }
        Log.i("onBuyItem Start");
        SdkAppStatus.getInstance().onBuyItem(activity, userInfo, orderInfo);
        channelApi.getIAppsUpdate().onBuyItem(activity, userInfo, orderInfo);
    }

    /**
     * Same guards as the other reports, but the report goes to the channel's YH_Update interface,
     * like the game-start and login reports.
     */
    @Override
    public void onPayFail(Activity activity, HashMap<String, Object> orderInfo) {
        if (!initialized) {
            Log.e("onPayFail Fail : The Game is Not Initialized");
            return;
        }
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onPayFail Fail : UsetID 为 null ");
            return;
        }
        if (activity == null || orderInfo == null) {
            Log.e("onPayFail Parameter is empty , orderInfo = " + orderInfo);
            return;
        }
        Log.i("onPayFail Start");
        SdkAppStatus.getInstance().onPayFail(activity, orderInfo);
        channelApi.getIAppsYH_Update().onPayFail(activity, orderInfo);
    }
}
