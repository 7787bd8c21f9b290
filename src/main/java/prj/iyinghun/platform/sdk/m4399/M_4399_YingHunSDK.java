/*
 * Connects the platform's channel API to the 4399 operate-center SDK. init configures the shared
 * OperateCenter and reports success at once. login then initializes that center, which either
 * returns an existing session or opens the 4399 login, and every login, account-logout and switch
 * event flows back through the callback saved by login. buy converts the fen amount to whole yuan
 * for a recharge, onLoginRoleInfo passes the role's server id on, and exit reports only a
 * confirmed quit. init must run before the other calls, since they use the center it creates.
 */
package prj.iyinghun.platform.sdk.m4399;

import android.app.Activity;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelAPI;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;

public class M_4399_YingHunSDK extends ChannelAPI {
	private Activity initActivity;
	/**
	 * login stores this activity and its callback before starting the center, and the listeners in
	 * initSDK read them, including later logout and switch events.
	 */
	private Activity loginActivity;
	private Activity payActivity;

	private ICallback initCallback;
	private ICallback loginCallback;
	private ICallback payCallback;
	private ICallback exitCallback;
	/**
	 * Null until init runs; login, logout, buy, onLoginRoleInfo and exit all dereference it.
	 */
	private OperateCenter mOpeCenter;
	private OperateCenterConfig mOpeConfig;

	@Override
	public void init(Activity activity, int orientation, boolean debug,
                     String version, final ICallback iCallback) {
		super.init(activity, orientation, debug, version, iCallback);
		initActivity = activity;
		initCallback = iCallback;
		ChannelManager.getInstance().setPlatform("4399");
        // 6-横屏，1-竖屏
        int port = (orientation == 6 ? 6 : 1);
        // The game key is read from the channel configuration under YHC_GAME_KEY; any orientation
        // other than 6 is passed to 4399 as 1, so 0 becomes portrait.
        String game_key = ChannelManager.getInstance().getChannelXml(activity, "YHC_GAME_KEY");

        mOpeCenter = OperateCenter.getInstance();
        mOpeConfig = new OperateCenterConfig.Builder(activity)
                // 设置游戏的客户端key
                .setGameKey(game_key)
                // 设置是否开启调试器
                .setDebugEnabled(false)
                // 设置横屏或者竖屏
                .setOrientation(port)
                // 设置方法内部生成的订单是否支持超额支付
                .setSupportExcess(false)
                // 封装参数，生成SDK操作中心的配置
                .setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE)
                .setPopWinPosition(OperateCenterConfig.PopWinPosition.POS_LEFT)
                .build();

        mOpeCenter.setConfig(mOpeConfig);
		YH_Common.getInstance().setInitStatus(true);
		
		// Success is reported right after the config is set, without waiting for any response from
		// 4399.
		iCallback.onFinished(Constants.Init.INIT_OK, null);
	}

	public void initSDK(Activity activity, ICallback iCallback){
        // The activity and callback parameters are not used here; the listener uses the
        // loginActivity and loginCallback fields set by login.
        mOpeCenter.init(loginActivity, new OperateCenter.OnInitGloabListener() {

            @Override
            public void onInitFinished(boolean loginSucc, User userInfo) {
                Log.i("登录状态 : " + loginSucc);
                Log.i("用户信息 : " + userInfo);
                // A session the center already holds is reported at once; otherwise the login
                // screen is opened.
                if (loginSucc) {
                    onLoginSuccess(Constants.User.LOGIN_SUCCESS, userInfo);
                } else {
                    // 未登录时，主动调用登录接口
                    mOpeCenter.login(loginActivity, new OperateCenter.OnLoginFinishedListener() {

                        @Override
                        public void onLoginFinished(boolean success, int resultCode, User userInfo) {
                            if (success) {
                            	onLoginSuccess(Constants.User.LOGIN_SUCCESS, userInfo);
                            } else {
                                // On failure the message is shown and reported as LOGIN_FAIL.
                                String msg = OperateCenter.getResultMsg(resultCode);
                                MyCommon.showText(loginActivity, msg);
                                loginCallback.onFinished(Constants.User.LOGIN_FAIL, MyCommon.jsonMsg(msg));
                            }
                        }
                    });
                }
            }

            /**
             * 账号注销，或者切换账号，原有登录将失效
             */
            @Override
            public void onUserAccountLogout(boolean isSwitched, int resultCode) {
                String msg = "注销账号成功";
                MyCommon.showText(loginActivity, msg);
				// Fires for both a plain logout and an account switch, and in either case clears
				// the stored session and reports LOGOUT.
				UserInfo.getInstance().Logout();
                loginCallback.onFinished(Constants.User.LOGOUT, null);
            }

            /**
             *  主动切换账号的结果监听
             */
            @Override
            public void onSwitchUserAccountFinished(boolean isSwitched, User userInfo) {
                // A cancelled switch keeps the current login and reports nothing.
                if (!isSwitched) {
                    return;
                }
                String msg = "切换账号成功";
                MyCommon.showText(loginActivity, msg);
                // A completed switch goes through the same path as a login, but with the
                // SWITCH_ACCOUNT code.
                onLoginSuccess(Constants.User.SWITCH_ACCOUNT, userInfo);
            }
        });
    }

	@Override
	public void login(Activity activity, ICallback iCallback) {
		super.login(activity, iCallback);
		loginActivity = activity;
		loginCallback = iCallback;
        initSDK(activity, iCallback);
    }

    public void onLoginSuccess(int type, User userInfo) {
        // The 4399 state value is what the game receives as sid and what UserInfo keeps as the
        // session id.
        String sid = userInfo.getState();
        String uid = userInfo.getUid();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid", sid);
            jsonObject.put("uid", uid);
            jsonObject.put("msg", "登录成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
		UserInfo.getInstance().setSessionID(sid);

        MyCommon.showText(loginActivity, "登录成功");
        // type is LOGIN_SUCCESS after a login or SWITCH_ACCOUNT after a switch; the JSON carries
        // sid, uid and msg.
        loginCallback.onFinished(type, jsonObject);
    }

    @Override
    public void logout(Activity activity, ICallback iCallback) {
    	super.logout(activity, iCallback);
		mOpeCenter.logout();
		UserInfo.getInstance().Logout();
		// LOGOUT_SUCCESS is reported straight after the center's logout call returns.
		iCallback.onFinished(Constants.User.LOGOUT_SUCCESS, null);
    }

    /**
     * 游戏内充值
     * @param activity 上层Activity
     * @param order_info 订单信息
     * @param iCallback 上层回调  不可为空
     */
	@Override
	public void buy(final Activity activity, HashMap<String, Object> order_info,
					ICallback iCallback) {
		super.buy(activity, order_info, iCallback);
		payActivity = activity;
		payCallback = iCallback;

        // 金额以分传入，转换为元并四舍五入，最少1元
        int amount;
        // The map must hold "amount", "yh_order_id" and "product_name"; a missing key throws
        // NullPointerException and a non-integer amount throws NumberFormatException.
        int price_fen = Integer.valueOf(order_info.get("amount").toString());
        if (price_fen <= 100) {
            // Anything up to 100 fen, zero and negatives included, becomes 1 yuan.
            amount = 1;
        }else {
            // Rounding is half-up, so 650 fen gives 6.5 and then 7 yuan, while 649 gives
            // 6.49 and then 6.
            amount = new BigDecimal(price_fen / 100.0).setScale(0, RoundingMode.HALF_UP).intValue();
        }
        final String order_id = order_info.get("yh_order_id").toString();
        String product_name = order_info.get("product_name").toString();
        mOpeCenter.recharge(activity, amount, order_id, product_name, new OperateCenter.OnRechargeFinishedListener() {
            @Override
            public void onRechargeFinished(boolean success, int resultCode, String msg) {
                if (success) {
                    payCallback.onFinished(Constants.Buy.BUY_SUCCESS, null);
                } else {
                    // 充值失败
                    MyCommon.showText(activity, msg);
					// The failure data carries the message together with the platform order id,
					// which identifies the failed order.
					payCallback.onFinished(Constants.Buy.BUY_FAIL, MyCommon.jsonData(msg, order_id));
                }
            }
        });
	}

	@Override
	public void onLoginRoleInfo(Activity activity,
			HashMap<String, Object> userInfo) {
		super.onLoginRoleInfo(activity, userInfo);
		// The role map must contain "sid"; its text is passed to the center as the server.
		mOpeCenter.setServer(userInfo.get("sid").toString());
	}

	@Override
	public void exit(final Activity activity, final ICallback iCallback){
		super.exit(activity, iCallback);
		exitCallback = iCallback;
		mOpeCenter.shouldQuitGame(activity, new OperateCenter.OnQuitGameListener() {

            @Override
            public void onQuitGame(boolean confirm) {
                // Declining the quit reports nothing, so the game keeps running with no callback.
                if (confirm) {
                    // 确认退出游戏
					exitCallback.onFinished(Constants.User.QUIT_GAME, null);
                }
            }
        });
    }

}
