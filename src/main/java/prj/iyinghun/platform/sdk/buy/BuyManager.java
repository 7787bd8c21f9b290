/*
 * Starts a purchase by opening a web cashier and later runs the chosen payment method. pay stores
 * the game's callback, hands the order fields to JavaInterface and opens WebViewActivity on a
 * cashier URL. invokePay, called with that WebViewActivity as context, picks a BasePay handler
 * through PayRouter and keeps it so that release can forward onResume to it. pay comes before
 * invokePay, and release has no effect until invokePay has stored a handler.
 */
package prj.iyinghun.platform.sdk.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.buy.product.BasePay;
import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;

public final class BuyManager
{
  /**
   * Eager singleton; callback and productHandler are shared by every purchase, so a new pay or
   * invokePay replaces the previous value.
   */
  private static BuyManager instance = new BuyManager();

  private ICallback callback;
  private BasePay productHandler;
   private boolean paying = false;

  private BuyManager()
  {
  }

  public static BuyManager getInstance()
  {
    return instance;
  }

  public final void pay(Activity act, HashMap<String, Object> buyInfo, ICallback callback)
  {
    // Kept for getCallback; a second pay before the first ends overwrites it.
    this.callback = callback;
    Log.i("buy params: " + buyInfo);
    JavaInterface.setPayParams(HttpParam.map2JsonString(buyInfo).toString());
    // Amount is appended raw while the product name is URI-encoded, e.g. amount 6 and "Gold Pack"
    // give total_fee=6&product=Gold%20Pack; a missing key appears as the text null.
    String url = "https://pay.platform.example/pay/center?total_fee=" + buyInfo.get("amount") + "&product=" + Uri.encode(String.valueOf(buyInfo.get("product_name")));
    Intent intent = new Intent(act, WebViewActivity.class);
    Log.i("buy url: " + url);
    Log.i("启动 WebViewActivity..................................................");
    intent.putExtra("PARAM_URL", url);
    // The same buyInfo reaches the activity as BASIC_PARAMS, besides the JSON string given to
    // JavaInterface.
    intent.putExtra("BASIC_PARAMS", HttpParam.map2JsonString(buyInfo));
    act.startActivity(intent);
  }

  private static void setParams(HashMap<String, Object> buyInfo) {
    Log.i("buy params: " + buyInfo);
    JavaInterface.setPayParams(HttpParam.map2JsonString(buyInfo).toString());
  }

  /**
   * Returns the callback from the latest pay, or null if pay has not run.
   */
  public final ICallback getCallback() {
    return this.callback;
  }

  public final void invokePay(Activity context, PayRouter.BuyType buyType, JSONObject basicParams, ICallback callback)
  {
    Log.i(getClass().getSimpleName() + ", invokePay(context, buyType, prams), buyType: " + buyType + ", params: " + basicParams);

    // A null from PayRouter means the buy type is unsupported; the handler is stored so release
    // can reach it.
    this.productHandler = PayRouter.getPay(buyType);
    if (this.productHandler != null)
      this.productHandler.pay(context, ((WebViewActivity)context).getBasicParams(), callback);
    else {
      // For an unsupported type the user only sees a toast, and the callback is not called.
      Toast.makeText(context, "不支持的支付类型", Toast.LENGTH_SHORT).show();
      Log.e("invalid buy type");
    }
  }

  private void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
  {
    if (this.productHandler != null) {
      BasePay handler = this.productHandler;
    }
  }

  /**
   * Hands the cashier's resume to the handler chosen by the latest invokePay, whose onResume
   * checks the order once the user is back from a pay page. context is not used.
   */
  public final void release(Context context)
  {
    if (this.productHandler != null)
      this.productHandler.onResume();
  }

  private static void showError(Activity act, String errStr, ICallback cb) {
    Toast.makeText(act, errStr, Toast.LENGTH_SHORT).show();

    JSONObject json = new JSONObject();
    try {
      json.put("msg", errStr);
      cb.onFinished(Constants.Buy.BUY_FAIL, json);
    } catch (Exception e) {
      e.printStackTrace();
      cb.onFinished(Constants.Buy.BUY_FAIL, null);
      Toast.makeText(act, "支付失败", Toast.LENGTH_SHORT).show();
    }
  }
}
