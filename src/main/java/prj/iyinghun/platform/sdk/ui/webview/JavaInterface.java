/*
 * Bridge object that a page's JavaScript calls to read pay parameters and app identifiers, to
 * navigate and to start payments. Payment requests store their type, payType and startUrl in
 * static fields, then hand off to the static PayResultListener's startPay. Quit and navigation
 * calls go to the per-instance QuitListener. The static getters let other code read what the last
 * page request stored. The open methods start activities through WebViewActivity's static context,
 * so a WebViewActivity must have been created first.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

public class JavaInterface {

  private static int action;
  private static int payTypeCode;
  private static String payType = "";
  private static String startUrl = "";
  private static String payParams;
  /**
   * Static, so one listener serves every instance and the last setWebPayInterface call wins; it
   * must be set before the page calls any payment or dialog method.
   */
  private static PayResultListener payResultListener;
  private static String interfaceName = "android";
  private BuyJSInterface.QuitListener quitListener;
  private String params;
  private String payInfo;

  @JavascriptInterface
  public String getPayParams() {
    return payParams;
  }

  public static void setPayParams(String payParams) {
    JavaInterface.payParams = payParams;
  }

  public void setPayInfo(String payInfo) {
    this.payInfo = payInfo;
  }

  @JavascriptInterface
  public String getPayInfo() {
    return this.payInfo;
  }

  @JavascriptInterface
  public void backPress() {
    // backPress and onQuit both finish the activity through the listener, while back2LastPage only
    // steps back in the page history.
    this.quitListener.finishActivity();
  }

  public void setQuitInterface(BuyJSInterface.QuitListener quitListener) {
    this.quitListener = quitListener;
  }

  @JavascriptInterface
  public void onQuit() {
    this.quitListener.finishActivity();
  }

  @JavascriptInterface
  public void back2LastPage() {
    this.quitListener.goBackPage();
  }

  @JavascriptInterface
  public String getAppID() {
    Log.i("JavaInterface, getAppID");
    return ChannelManager.getInstance().getAppID();
  }

  @JavascriptInterface
  public String getGameID() {
    Log.i("JavaInterface, getGameID");
    return ChannelManager.getInstance().getGameID();
  }

  @JavascriptInterface
  public String getChannelID() {
    Log.i("JavaInterface, getChannelID");
    return ChannelManager.getInstance().getChannelID();
  }

  @JavascriptInterface
  public String getPaySign() {
    Log.i("JavaInterface, getPaySign");
    return ChannelManager.getInstance().getPaySign();
  }

  @JavascriptInterface
  public void showPayQuitDialog() {
    Log.i("webview call showPayQuitDialog");
    payResultListener.showQuitDialog();
  }

  public void setWebPayInterface(PayResultListener payResultListener) {
    JavaInterface.payResultListener = payResultListener;
  }

  @JavascriptInterface
  public void back2Game() {
    this.quitListener.exitToGame();
  }

  @JavascriptInterface
  public void invokePay(int type, String params) {
    Log.i(
        getClass().getSimpleName() + ", webview call invokePay( type: " + type + ", params: " + params + ")"
    );
    // Only the type code is stored here; payType and startUrl keep whatever an earlier
    // requestPayOrder call left.
    payTypeCode = type;
    payResultListener.startPay(type, params);
  }

  @JavascriptInterface
  public void requestPayOrder(int type, String params, String payType) {
    Log.i(getClass().getSimpleName() + ", webview call requestPayOrder(" +
        "type: " + type +
        ",params: " + params +
        ",payType: " + payType +
        ",action: " + action + ")"
    );

    payTypeCode = type;
    JavaInterface.payType = payType;
    payResultListener.startPay(type, params);
  }

  @JavascriptInterface
  public void requestPayOrder2(int type, String params, String payType, String startUrl) {
    Log.i(
        getClass().getSimpleName() + ", webview call requestPayOrder(" +
            "type: " + type +
            ",params: " + params +
            ",payType: " + payType +
            ",action: " + action + ")"
    );

    payTypeCode = type;
    JavaInterface.payType = payType;
    // Same path as requestPayOrder, plus the startUrl that getStartUrl later returns.
    JavaInterface.startUrl = startUrl;
    payResultListener.startPay(type, params);
  }

  public void closeDialog() {
    try {
      // Closes the shared loading dialog; dismissLoading also clears WebViewActivity's
      // pay-in-progress flag when the dialog was showing.
      WebViewActivity.dismissLoading();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @JavascriptInterface
  public void openWebUrl(String url) {
    Intent intent = new Intent(WebViewActivity.getAppContext(), WebViewActivity.class);
    intent.putExtra("PARAM_URL", url);
    // openWebUrl opens another WebViewActivity and openWebUrl2 a BuyWebViewActivity, both passing
    // the address under PARAM_URL, the key those activities read in onCreate.
    WebViewActivity.getAppContext().startActivity(intent);
  }

  @JavascriptInterface
  public void openWebUrl2(String url) {
    Intent intent = new Intent(WebViewActivity.getAppContext(), BuyWebViewActivity.class);
    intent.putExtra("PARAM_URL", url);
    WebViewActivity.getAppContext().startActivity(intent);
  }

  @JavascriptInterface
  public void openUrl(String url) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    // Hands the address to whichever app handles ACTION_VIEW, with no catch, so an address nothing
    // can open throws from this call.
    intent.setData(Uri.parse(url));
    WebViewActivity.getAppContext().startActivity(intent);
  }

  @JavascriptInterface
  public void startOpenUrl(String startUrl) {
    try {
      // Expects a JSON object text with a shareUrl field; bad JSON, a missing field or no app for
      // the intent are all caught and only printed.
      String url = new JSONObject(startUrl).get("shareUrl").toString();
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      WebViewActivity.getAppContext().startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static int getType() {
    return payTypeCode;
  }

  public static String getPayType() {
    // An empty or null payType is replaced by the literal text "null" and stored, so later calls
    // return it too; getStartUrl does the same.
    if (TextUtils.isEmpty(payType)) {
      payType = "null";
    }
    return payType;
  }

  public static int getAction() {
    return action;
  }

  public static String getStartUrl() {
    if (TextUtils.isEmpty(startUrl)) {
      startUrl = "null";
    }
    return startUrl;
  }

  @JavascriptInterface
  public void onPayResult(int code) {
    // Passes the code through unchanged; WebViewActivity.onPayFinished treats 1 as success and any
    // other value as failure.
    payResultListener.onPayFinished(code);
  }

  public interface PayResultListener {
    /**
     * startPay begins a payment from a type code and a JSON parameter text, onPayFinished ends one
     * with a result code, and showQuitDialog asks the user to confirm leaving.
     */
    void startPay(int payType, String payInfo);

    void onPayFinished(int code);

    void showQuitDialog();
  }
}
