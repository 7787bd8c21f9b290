/*
 * Implements the IAppStatus interfaces by sending HTTP requests and turning their JSON replies
 * into ICallback result codes. Request ids are read from ChannelManager and the user id from
 * UserInfo, and init hands ChannelManager the activity and game version before anything reads ids
 * from it. Init and the real-name lookup go through HttpRequest with separate handler classes,
 * while binding, pay init and order requests are posted directly with inline handlers. The report
 * hooks forward events to StatisticsReporter, and all lifecycle hooks, login, logout and exit only
 * write a log line.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;
import prj.iyinghun.platform.sdk.network.HttpRequest;
import prj.iyinghun.platform.sdk.statistics.StatisticsReporter;

public final class SdkAppStatus
  implements IAppStatus, IAppStatus.Update, IAppStatus.YH_Update
{
  /**
   * Created eagerly when the class loads, so getInstance needs no locking and every caller shares
   * this one object; it is the class's only field, so there is no per-call state.
   */
  private static final SdkAppStatus INSTANCE = new SdkAppStatus();

  // 单例
  public static SdkAppStatus getInstance()
  {
    return INSTANCE;
  }

  /**
   * ChannelManager must get the activity and game version before the request is built, because the
   * ids sent below are read back from it. The result reaches callback through InitResponseHandler.
   * screenOrientation and debug are not read here.
   */
  @Override
  public final void init(Activity activity, int screenOrientation, boolean debug, String gameVersion, ICallback callback)
  {
    Log.i("Nimbus init Start");
    ChannelManager.getInstance().init(activity);
    ChannelManager.getInstance().setGameVersion(gameVersion);

    // Unlike the user and order requests below, these params carry no sign; gameVersion is read
    // back from ChannelManager right after being set.
    RequestParams params = new RequestParams();
    params.put("gameId", ChannelManager.getInstance().getGameID());
    params.put("channelId", ChannelManager.getInstance().getChannelID());
    params.put("appId", ChannelManager.getInstance().getAppID());
    params.put("gameVersion", ChannelManager.getInstance().getGameVersion());
    HttpRequest.request("https://oauth.nimbus.example/app/init", params, 1, new InitResponseHandler(this, callback));
  }

  /**
   * Login, logout and exit only log and never call back, so a caller waiting on callback here gets
   * no result from this class.
   */
  @Override
  public final void login(Activity activity, ICallback callback) {
    Log.i("Nimbus Login Start");
  }

  /**
   * loginRsp is only logged; the uid sent comes from UserInfo. callback is never invoked. The
   * real-name check runs only while YH_Common holds a login activity, and that activity is passed
   * on so the handler can show a view on it.
   */
  @Override
  public final void onLoginRsp(String loginRsp, ICallback callback)
  {
    Log.i("Nimbus onLoginRsp Start : " + loginRsp);

    if (YH_Common.getInstance().getLoginActivity() != null)
    {
      Log.i("Nimbus getRealNameInfo Start");
      Activity activity = YH_Common.getInstance().getLoginActivity();
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("gameId", ChannelManager.getInstance().getGameID());
      params.put("channelId", ChannelManager.getInstance().getChannelID());
      params.put("appId", ChannelManager.getInstance().getAppID());
      params.put("userId", UserInfo.getInstance().getUid());
      params.put("channel", HttpParam.map2JsonURLEncodeString(StatisticsReporter.getChannelParams()));
      params.put("info", HttpParam.map2JsonURLEncodeString(StatisticsReporter.getInfoParams()));
      // getSign reads the map before sign is put, so the signature covers every field above but
      // not itself; any field added after this line would go out unsigned.
      params.put("sign", MyCommon.getSign(params));

      HttpRequest.request("https://oauth.nimbus.example/user/info", new RequestParams(MyCommon.getMapString(params)), 1, new RealNameResponseHandler(this, activity));
    } else {
      Log.i("getRealNameInfo Activity Null");
    }
  }

  @Override
  public final void logout(Activity activity, ICallback callback) {
    Log.i("Nimbus Logout Start");
  }

  @Override
  public final void buy(Activity activity, HashMap<String, Object> orderInfo, ICallback callback) {
    // Payment itself is handled by BuyManager, which receives the same activity, order map and
    // callback.
    Log.i("Nimbus Start");
    BuyManager.getInstance().pay(activity, orderInfo, callback);
  }

  @Override
  public final void exit(Activity activity, ICallback callback) {
    Log.i("Nimbus Exit Start");
  }

  /**
   * Every lifecycle hook from here through onActivityResult only writes a log line and keeps no
   * state.
   */
  @Override
  public final void onCreate(Activity activity) {
    Log.i("Nimbus onCreate Start");
  }

  @Override
  public final void onStart(Activity activity) {
    Log.i("Nimbus onStart Start");
  }

  @Override
  public final void onRestart(Activity activity) {
    Log.i("Nimbus onRestart Start");
  }

  @Override
  public final void onPause(Activity activity) {
    Log.i("Nimbus onPause Start");
  }

  @Override
  public final void onResume(Activity activity) {
    Log.i("Nimbus onResume Start");
  }

  @Override
  public final void onStop(Activity activity) {
    Log.i("Nimbus onStop Start");
  }

  @Override
  public final void onDestroy(Activity activity) {
    Log.i("Nimbus onDestroy Start");
  }

  @Override
  public final void onNewIntent(Activity activity) {
    Log.i("Nimbus onNewIntent Start");
  }

  @Override
  public final void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    Log.i("Nimbus onWindowFocusChanged Start , hasFocus : " + hasFocus);
  }

  @Override
  public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    Log.i("Nimbus onActivityResult Start , requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
  }

  @Override
  public final void onUploadGameStart(Activity activity, HashMap<String, Object> info) {
    // activity only gates the report and is never passed on; info is not reported, only logged
    // when activity is null.
    if (activity != null) {
      Log.i("Nimbus onUploadGameStart Start");
      StatisticsReporter.report("START", null, null);
    } else {
      Log.i("Nimbus onUploadGameStart Parameter is empty , info = " + info);
    }
  }

  @Override
  public final void onUploadLoginRsp(Activity activity, HashMap<String, Object> info) {
    if (activity != null) {
      Log.i("Nimbus onUploadLoginRsp Start");
      StatisticsReporter.report("ENTER", null, null);
    } else {
      Log.i("Nimbus onUploadLoginRsp Parameter is empty , info = " + info);
    }
  }

  @Override
  public final void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
    // Both activity and roleInfo must be non-null; roleInfo goes in the first report slot and the
    // third stays null, the same pattern used for GAME and ROLEUPDATE below.
    if ((activity != null) && (roleInfo != null)) {
      Log.i("Nimbus onUploadCreateRole Start");
      StatisticsReporter.report("ROLE", roleInfo, null);
    } else {
      Log.i("Nimbus onUploadCreateRole Parameter is empty , userInfo = " + roleInfo);
    }
  }

  @Override
  public final void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
    if ((activity != null) && (roleInfo != null)) {
      Log.i("Nimbus onLoginRoleInfo Start");
      StatisticsReporter.report("GAME", roleInfo, null);
    } else {
      Log.i("Nimbus onLoginRoleInfo Parameter is empty , userInfo = " + roleInfo);
    }
  }

  @Override
  public final void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
    if ((activity != null) && (roleInfo != null)) {
      Log.i("Nimbus onUpdateRoleInfo Start");
      StatisticsReporter.report("ROLEUPDATE", roleInfo, null);
    } else {
      Log.i("Nimbus onUpdateRoleInfo Parameter is empty , userInfo = " + roleInfo);
    }
  }

  @Override
  public final void onBuyItem(Activity activity, HashMap<String, Object> userInfo, HashMap<String, Object> orderInfo) {
    // This is the only event that fills both report slots, so all three arguments must be
    // non-null.
    if ((activity != null) && (userInfo != null) && (orderInfo != null)) {
      Log.i("Nimbus onBuyItem Start");
      StatisticsReporter.report("CONSUME", userInfo, orderInfo);
    } else {
      Log.i("Nimbus onBuyItem Parameter is empty , userInfo = " + userInfo + ", orderInfo = " + orderInfo);
    }
  }

  @Override
  public final void onPayFail(Activity activity, HashMap<String, Object> orderInfo) {
    if ((activity != null) && (orderInfo != null)) {
      Log.i("Nimbus onPayFail Start");
      // Order info goes in the third slot with the first left null, mirroring CONSUME without user
      // info.
      StatisticsReporter.report("PAYFAIL", null, orderInfo);
    } else {
      Log.i("Nimbus onPayFail Parameter is empty , orderInfo = " + orderInfo);
    }
  }

  /**
   * 初始化配置
   */
  private void initSdk(ICallback callback) {
    // Sends the same request as init without refreshing ChannelManager first, so it reads the game
    // version ChannelManager already holds.
    RequestParams params = new RequestParams();
    params.put("gameId", ChannelManager.getInstance().getGameID());
    params.put("channelId", ChannelManager.getInstance().getChannelID());
    params.put("appId", ChannelManager.getInstance().getAppID());
    params.put("gameVersion", ChannelManager.getInstance().getGameVersion());
    HttpRequest.request("https://oauth.nimbus.example/app/init", params, 1, new InitResponseHandler(this, callback));
  }

  /**
   * 验证是否实名
   */
  private void fetchRealNameInfo(Activity activity) {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("gameId", ChannelManager.getInstance().getGameID());
    params.put("channelId", ChannelManager.getInstance().getChannelID());
    params.put("appId", ChannelManager.getInstance().getAppID());
    params.put("userId", UserInfo.getInstance().getUid());
    params.put("channel", HttpParam.map2JsonURLEncodeString(StatisticsReporter.getChannelParams()));
    params.put("info", HttpParam.map2JsonURLEncodeString(StatisticsReporter.getInfoParams()));
    // As in onLoginRsp, the sign is computed before it is put and so covers the six fields above;
    // the reply goes to RealNameResponseHandler, which may show a view on activity.
    params.put("sign", MyCommon.getSign(params));

    HttpRequest.request("https://oauth.nimbus.example/user/info", new RequestParams(MyCommon.getMapString(params)), 1, new RealNameResponseHandler(this, activity));
  }

  /**
   * 实名注册
   */
  public final void realNameRegister(String name, String card, final ICallback callback) {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("gameId", ChannelManager.getInstance().getGameID());
    params.put("channelId", ChannelManager.getInstance().getChannelID());
    params.put("appId", ChannelManager.getInstance().getAppID());
    params.put("userId", UserInfo.getInstance().getUid());
    params.put("name", name);
    params.put("idCard", card);
    // name and idCard are put before the sign, so the signature covers them.
    params.put("sign", MyCommon.getSign(params));

    AsyncHttpClientInstance.post("https://oauth.nimbus.example/user/bind",
            new RequestParams(MyCommon.getMapString(params)),
            new TextHttpResponseHandler() {
              @Override
              public final void onSuccess(int rspCode, Header[] headers, String response)
              {
                try
                {
                  Log.d("Request realNameRegister Response : " + response);
                  JSONObject rspJson = new JSONObject(response);
                  // ret defaults to 1, so a reply without ret is a failure; the server's msg is
                  // passed on, and a missing msg becomes an empty string through optString.
                  int result = rspJson.optInt("ret", 1);
                  String msg = rspJson.optString("msg");
                  if (result == 0) {
                    callback.onFinished(Constants.User.REAL_NAME_SUCCESS, null);
                  } else {
                    callback.onFinished(Constants.User.REAL_NAME_FAIL, MyCommon.jsonMsg(msg));
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  Log.d("RealNameRegister Fail...");
                  callback.onFinished(Constants.User.REAL_NAME_FAIL, MyCommon.jsonMsg("实名认证失败"));
                }
              }

              @Override
              public final void onFailure(int rspCode, Header[] headers, String response, Throwable throwable)
              {
                Log.d("Request realNameRegister Fail...");
                callback.onFinished(Constants.User.REAL_NAME_FAIL, MyCommon.jsonMsg("请求失败"));
              }
            });
  }

  /**
   * 支付初始化
   */
  public final void requestPayInit(String amount, String level, String vip, final ICallback callback) {
    // These params are not signed and are posted as built; gameVersion here is the APK version
    // code rather than the game version given to init, and amount, level and vip are sent as the
    // strings passed in.
    RequestParams params = new RequestParams();
    params.put("gameId", ChannelManager.getInstance().getGameID());
    params.put("channelId", ChannelManager.getInstance().getChannelID());
    params.put("appId", ChannelManager.getInstance().getAppID());
    params.put("userId", UserInfo.getInstance().getUid());
    params.put("amount", amount);
    params.put("roleLevel", level);
    params.put("vipLevel", vip);
    params.put("gameVersion", ChannelManager.getInstance().getApkVersionCode());

    AsyncHttpClientInstance.post("https://pay.nimbus.example/api/init", params, new TextHttpResponseHandler() {
      @Override
      public final void onSuccess(int rspCode, Header[] headers, String response) {
        try {
          Log.d("Request isOpen Response : " + response);
          JSONObject rspJson = new JSONObject(response);
          int result = rspJson.optInt("ret", 1);
          if (result == 0) {
            JSONObject content = rspJson.optJSONObject("content");
            // Only a switch equal to OPEN_BUY opens buying. A missing switch reads as 0, and a
            // missing content object throws into the catch, which, like every other path, reports
            // CLOSE_BUY.
            int state = content.optInt("switch", 0);
            if (state == Constants.Server.OPEN_BUY) {
              callback.onFinished(Constants.Buy.OPEN_BUY, null);
            } else {
              callback.onFinished(Constants.Buy.CLOSE_BUY, null);
            }
          } else {
            callback.onFinished(Constants.Buy.CLOSE_BUY, null);
          }
        } catch (Exception e) {
          e.printStackTrace();
          Log.d("Request isOpen Fail...");
          callback.onFinished(Constants.Buy.CLOSE_BUY, null);
        }
      }

      @Override
      public final void onFailure(int rspCode, Header[] headers, String response, Throwable throwable)
      {
        Log.d("Request isOpen Fail...");
        callback.onFinished(Constants.Buy.CLOSE_BUY, null);
      }
    });
  }

  /**
   * 请求支付订单
   */
  public final void requestOrder(Map<String, Object> payParams, final ICallback callback) {
    String url = "https://pay.nimbus.example/api/request";
    // payParams keys are renamed from snake_case to camelCase below, and a missing key puts a null
    // value under its new name.
    String strInfo = HttpParam.map2JsonURLEncodeString(StatisticsReporter.getInfoParams());
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("gameId", ChannelManager.getInstance().getGameID());
    params.put("channelId", ChannelManager.getInstance().getChannelID());
    params.put("appId", ChannelManager.getInstance().getAppID());
    params.put("roleUid", payParams.get("role_id"));
    params.put("roleName", payParams.get("role_name"));
    params.put("serverId", payParams.get("server_id"));
    params.put("productId", payParams.get("product_id"));
    params.put("productName", payParams.get("product_name"));
    params.put("productCount", payParams.get("product_count"));
    params.put("amount", payParams.get("amount"));
    params.put("notifyUrl", payParams.get("notify_url"));
    params.put("cpOrderId", payParams.get("cp_order_id"));
    params.put("userId", UserInfo.getInstance().getUid());
    params.put("callbackInfo", payParams.get("callback_info"));
    params.put("channel", HttpParam.map2JsonURLEncodeString(StatisticsReporter.getChannelParams()));
    params.put("info", strInfo);
    // The sign covers every field above, including the role, product, amount, channel and info
    // values.
    params.put("sign", MyCommon.getSign(params));

    AsyncHttpClientInstance.post(url, new RequestParams(MyCommon.getMapString(params)), new TextHttpResponseHandler () {
      @Override
      public final void onSuccess(int statusCode, Header[] headers, String response)
      {
        try {
          Log.d("Request OrderInfo Response : " + response);
          JSONObject rspJson = new JSONObject(response);
          int result = rspJson.optInt("ret", 1);
          if (result == 0) {
            String orderId = rspJson.optJSONObject("content").optString("orderId", "");
            String sign = rspJson.optJSONObject("content").optString("sign", "");
            String notifyUrl = rspJson.optJSONObject("content").optString("notifyUrl", "");
            // Failure needs all three values empty; for example, orderId set with empty sign and
            // notifyUrl still counts as success and passes the empty strings on.
            if ((TextUtils.isEmpty(orderId)) && (TextUtils.isEmpty(sign)) && (TextUtils.isEmpty(notifyUrl))) {
              callback.onFinished(Constants.Buy.GET_ORDER_FAIL, MyCommon.jsonMsg("下单返回参数有误"));
            }
            else {
              // A fresh object holding just these three fields is returned, so other content
              // fields do not reach the callback.
              JSONObject retJson = new JSONObject();
              retJson.put("orderId", orderId);
              retJson.put("sign", sign);
              retJson.put("notifyUrl", notifyUrl);
              callback.onFinished(Constants.Buy.GET_ORDER_SUCCESS, retJson);
            }
          } else {
            // A non-zero ret forwards the server's msg, or an empty string when msg is missing.
            callback.onFinished(Constants.Buy.GET_ORDER_FAIL, MyCommon.jsonMsg(rspJson.optString("msg")));
          }
        } catch (Exception e) {
          e.printStackTrace();
          Log.d("GET OrderInfo Fail...");
          callback.onFinished(Constants.Buy.GET_ORDER_FAIL, MyCommon.jsonMsg("下单失败"));
        }
      }

      @Override
      public final void onFailure(int statusCode, Header[] headers, String response, Throwable throwable)
      {
        Log.d("Request OrderInfo Fail...");
        callback.onFinished(Constants.Buy.GET_ORDER_FAIL, MyCommon.jsonMsg("请求下单失败"));
      }
    });
  }
}
