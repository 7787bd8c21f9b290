/*
 * Public entry point for a game. Nearly every call is handed on unchanged to the shared YH_Common
 * instance, while the three identifiers are read from ChannelManager. Only buy adds logic: it
 * wraps the game's callback so that, once the game has heard the result, cancelled and failed
 * payments are also reported through YH_Common.onPayFail with an error text and the platform order
 * id. The lifecycle methods are meant to be called from the host Activity's matching callbacks.
 */
package prj.iyinghun.platform.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;

@SuppressLint("InlinedApi") public class YH_Platform
   implements IAppStatus, IAppStatus.GameInfo, IAppStatus.Update
{
  /**
   * Eagerly built single instance; it holds no per-instance state, which lives in YH_Common and
   * ChannelManager.
   */
  private static final YH_Platform instance = new YH_Platform();
  /**
   * Values for the screenOrientation argument of init; they are passed on as plain ints without
   * any check.
   */
  public static final int LANDSCAPE = 6;
  public static final int PORTRAIT = 7;
  public static final int SENSOR = 4;

  public static YH_Platform getInstance()
  {
    return instance;
  }

  @Override
  public void init(Activity activity, int screenOrientation, boolean debug, String gameVersion, ICallback callback)
  {
    // Every argument goes through as given; this class keeps nothing from the call.
    YH_Common.getInstance().init(activity, screenOrientation, debug, gameVersion, callback);
  }

  @Override
  public void login(Activity activity, ICallback callback)
  {
    YH_Common.getInstance().login(activity, callback);
  }

  @Override
  public void onLoginRsp(String json, ICallback callback)
  {
    YH_Common.getInstance().onLoginRsp(json, callback);
  }

  @Override
  public void logout(Activity activity, ICallback callback)
  {
    YH_Common.getInstance().logout(activity, callback);
  }

  @Override
  public void buy(final Activity activity, HashMap<String, Object> buyInfo, final ICallback callback)
  {
    // The game's callback is wrapped rather than passed directly so that failure reporting can run
    // after it; activity and callback are final because the anonymous class uses them.
    YH_Common.getInstance().buy(activity, buyInfo, new ICallback() {
      @Override
      public final void onFinished(int code, JSONObject json) {
        // The game is told first for every code, before any failure report; a success or any other
        // code ends here.
        callback.onFinished(code, json);
         // Both branches start with an empty order id, so a response without yh_order_id reports
         // "".
         String orderId = "";
         if (code == Constants.Buy.BUY_CANCEL) {
            // The text starts as a fixed default and is replaced by msg only when the response
            // carries that key, so a null json yields the default text and an empty order id.
            String error = "支付失败";
            if ((json != null) && (json.has("msg")))
            {
               error = json.optString("msg", "支付取消");
               orderId = "";
            }
           // The order id is looked up independently of msg, e.g. {"yh_order_id":"A1"} with no msg
           // reports the default text with yh_order_id "A1".
           if ((json != null) && (json.has("yh_order_id")))
             orderId = json.optString("yh_order_id", "");
           YH_Common.getInstance().onPayFail(activity, getOrderInfo(error, orderId));
         }
         else if (code == Constants.Buy.BUY_FAIL) {
            String error = "支付失败";
            if ((json != null) && (json.has("msg"))) {
              error = json.optString("msg", "支付失败");
               orderId = "";
            }
           if ((json != null) && (json.has("yh_order_id"))) {
             orderId = json.optString("yh_order_id", "");
           }
           YH_Common.getInstance().onPayFail(activity, getOrderInfo(error, orderId));
       }
      }
    });
  }

  /**
   * Builds the two-key map onPayFail receives; both keys are always present, and the id may be "".
   */
  private HashMap<String, Object> getOrderInfo(String error, String yh_order_id) {
     HashMap<String, Object> orderInfo = new HashMap<String, Object>();
     orderInfo.put("error", error);
     orderInfo.put("yh_order_id", yh_order_id);
     return orderInfo;
  }

  @Override
  public void exit(Activity activity, ICallback callback)
  {
    YH_Common.getInstance().exit(activity, callback);
  }

  @Override
  public String getGameID() {
    // Read from ChannelManager on each call, not cached here.
    return ChannelManager.getInstance().getGameID();
  }

  @Override
  public String getChannelID() {
    return ChannelManager.getInstance().getChannelID();
  }

  @Override
  public String getAppID() {
    return ChannelManager.getInstance().getAppID();
  }

  @Override
  public void onCreate(Activity activity)
  {
    // The host must call each lifecycle hook from its own matching Activity method for YH_Common
    // to see it.
    YH_Common.getInstance().onCreate(activity);
  }

  @Override
  public void onStart(Activity activity)
  {
    YH_Common.getInstance().onStart(activity);
  }

  @Override
  public void onRestart(Activity activity)
  {
    YH_Common.getInstance().onRestart(activity);
  }

  @Override
  public void onPause(Activity activity)
  {
    YH_Common.getInstance().onPause(activity);
  }

  @Override
  public void onResume(Activity activity)
  {
    YH_Common.getInstance().onResume(activity);
  }

  @Override
  public void onStop(Activity activity)
  {
    YH_Common.getInstance().onStop(activity);
  }

  @Override
  public void onDestroy(Activity activity)
  {
    YH_Common.getInstance().onDestroy(activity);
  }

  @Override
  public void onNewIntent(Activity activity)
  {
    YH_Common.getInstance().onNewIntent(activity);
  }

  @Override
  public void onWindowFocusChanged(Activity activity, boolean hasFocus)
  {
    YH_Common.getInstance().onWindowFocusChanged(activity, hasFocus);
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    YH_Common.getInstance().onActivityResult(activity, requestCode, resultCode, data);
  }

  @Override
  public void onUploadCreateRole(Activity act, HashMap<String, Object> data) {
    YH_Common.getInstance().onUploadCreateRole(act, data);
  }

  @Override
  public void onLoginRoleInfo(Activity act, HashMap<String, Object> data)
  {
    YH_Common.getInstance().onLoginRoleInfo(act, data);
  }

  @Override
  public void onUpdateRoleInfo(Activity act, HashMap<String, Object> data)
  {
    YH_Common.getInstance().onUpdateRoleInfo(act, data);
  }

  @Override
  public void onBuyItem(Activity act, HashMap<String, Object> payResult, HashMap<String, Object> iapResult)
  {
    // Both the platform pay result and the store result arrive in one call.
    YH_Common.getInstance().onBuyItem(act, payResult, iapResult);
  }
}
