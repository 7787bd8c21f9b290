/*
 * Hosts the pay-center page in an AppWebView and carries a purchase through it. onCreate loads the
 * PARAM_URL address, parses the optional BASIC_PARAMS JSON, shows a loading dialog and arms a
 * 10-second timeout. A successful load (onUrlIntercepted) cancels that timeout. onPageLoaded,
 * which the timeout also calls, retries the load, moving the address to its lianyun2 form, and
 * gives up after four attempts. When the page asks to pay, startPay shows a blocking dialog, calls
 * BuyManager.invokePay and maps each result code to a toast and a report to BuyManager's callback.
 * Most state is static so JavaInterface and other classes can reach the current view, context and
 * loading dialog.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.buy.PayRouter;
import prj.iyinghun.platform.sdk.buy.common.BuyWebCallback;
import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;

public class WebViewActivity extends Activity implements BuyWebCallback,
    BuyJSInterface.QuitListener, JavaInterface.PayResultListener {

  /**
   * Static, so JavaInterface and the payment callbacks can reach the current view; every onCreate
   * replaces it with the newest instance's view.
   */
  static AppWebView webView;
  static Context appContext;
  Dialog quitDialog;
  private static String paramUrlKey = "PARAM_URL";
  private static String basicParamsKey = "BASIC_PARAMS";
  private ProgressDialog progressDialog;

  /**
   * Makes startPay ignore a second request while one is running; only dismissLoading clears it,
   * and only when the loading dialog is showing.
   */
  private static boolean payInProgress = false; // 支付进行中

  /**
   * Counts load attempts, with 1 meaning the first load; onPageLoaded raises it before each retry
   * and gives up once it passes 4.
   */
  private static int retryCount = 1;
  private static int urlVariant = 1;
  private static Handler timeoutHandler;
  private static Runnable timeoutRunnable;
  /**
   * True from a retry's loadUrl until the next onUrlIntercepted, which then only clears it and
   * does not treat that call as success.
   */
  private static boolean retrying = false;

  private HashMap<String, Object> basicParams;

  static ProgressDialog loadingDialog;
  private String url;

  public final HashMap<String, Object> getBasicParams() {
    return this.basicParams;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(SdkInfo.getInstance().getOrientation());
    webView = new AppWebView(this);
    webView.setCallback(this);
    Bundle extras = this.getIntent().getExtras();

    url = extras.getString(paramUrlKey);
    webView.loadUrl(url);

    // BASIC_PARAMS is optional: a missing key or bad JSON is swallowed and leaves basicParams
    // null.
    try {
      String params = extras.getString(basicParamsKey);
      JSONObject jsonObject = new JSONObject(params);

      basicParams = HttpParam.jsonToMap(jsonObject);
    } catch (Exception e) {

    }

    setContentView(webView);

    webView.setQuitListener(this);
    webView.setPayResultListener(this);

    progressDialog = new ProgressDialog(this, 0);
    progressDialog.setMessage("努力加载中...");
    progressDialog.show();

    appContext = this;

    timeoutHandler = new Handler();
    timeoutRunnable = new Runnable() {
      @Override
      public void run() {
        Log.d("访问超时");
        WebViewActivity.this.onPageLoaded(webView, webView.getUrl());
      }
    };
    // After 10000 ms without a successful load cancelling it, the runnable calls onPageLoaded with
    // the current address to start a retry.
    timeoutHandler.postDelayed(timeoutRunnable, 10000);
  }

  @SuppressLint("NewApi")
  @Override
  public void onBackPressed() {
    Log.i(getClass().getSimpleName() + ", onBackPressed");
    // Back first steps through the page history. On the pay-center page (the address has the
    // pay-center prefix and is longer than 36 characters) it asks for confirmation through the
    // quit dialog instead of closing.
    if (webView.canGoBack()) {
      webView.goBack();
    } else if (this.url != null && this.url.length() > 36 &&
        this.url.startsWith("https://pay.platform.example/pay/center")) {
      Log.i(getClass().getSimpleName() + ", on buy webview, back press");
      this.showQuitDialog();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void finishActivity() {
    this.finish();
  }

  @Override
  public void exitToGame() {
    Log.i("back2Game");
    this.finish();
  }

  @Override
  public void goBackPage() {
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Log.i("back2LastPage");
        if (webView.canGoBack()) {
          webView.goBack();
        }
      }
    });
  }

  @Override
  public void onClose() {

  }

  @Override
  public void onUrlIntercepted(String url) {
    Log.i("onPageFinished");
    // Success path: resets the attempt count, records which address form loaded, hides the loading
    // dialog and cancels the pending timeout.
    if (!retrying) {
      Log.d("加载成功");
      retryCount = 1;
      // remember which host variant loaded successfully
      if (url.indexOf("lianyun2") != -1) {
        urlVariant = 2;
      } else {
        urlVariant = 1;
      }
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      timeoutHandler.removeCallbacks(timeoutRunnable);
    } else {
      retrying = false;
    }
  }

  @Override
  public void onPageLoaded(WebView webView, String url) {
    timeoutHandler.removeCallbacks(timeoutRunnable);
    // Only addresses containing lianyun are retried; for any other address this call only cancels
    // the timeout.
    if (url.indexOf("lianyun") != -1) {
      retrying = true;
      retryCount++;
      // retry up to four times, switching to the lianyun2 variant after the second attempt
      if (retryCount <= 4) {
        // Trace starting from retryCount 1: the first failure makes it 2 and reloads the same
        // address. The next two make it 3 and 4 and load the lianyun2 form; replace swaps every
        // lianyun occurrence, and an address that already has lianyun2 is reloaded as it is. The
        // fourth failure makes it 5 and goes to the give-up branch.
        if (retryCount == 1 || retryCount == 2) {
          webView.loadUrl(url);
        } else {
          if (url.indexOf("lianyun2") != -1) {
            webView.loadUrl(url);
          } else {
            url = url.replace("lianyun", "lianyun2");
            webView.loadUrl(url);
          }
        }
        // Re-arms the same timeout, so a retry that stalls also counts as a failure.
        timeoutHandler.postDelayed(timeoutRunnable, 10 * 1000);
        Log.d("访问失败 正在重试访问 第 " + retryCount + " 次\n" + url);
      } else {
        // Resetting lets a later page open start again from the first attempt; the game is told
        // BUY_FAIL.
        retryCount = 1;
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
        this.finish();
        Toast.makeText(appContext, "加载失败", Toast.LENGTH_SHORT).show();
        BuyManager.getInstance().getCallback().onFinished(
            Constants.Buy.BUY_FAIL,
            MyCommon.jsonMsg("打开支付界面失败")
        );
      }
    }
  }

  @Override
  public void startPay(final int payTypeCode, final String payParams) {
    // A request that arrives while a payment runs is dropped without notice. JavaScript calls
    // arrive off the UI thread, so the dialog and the payment start are posted to it.
    if (!payInProgress) {
      payInProgress = true;
      this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Log.d("WebViewActivity, invokePay");
          try {
            // Kept static so dismissLoading, which JavaInterface.closeDialog also calls, can close
            // it.
            WebViewActivity.loadingDialog = ProgressDialog.show(
                WebViewActivity.appContext, null, "努力加载中，请稍候……", true, false);
            // resolvePayType returns UNKNOWN for every code, so the buy type passed on never
            // depends on payTypeCode.
            PayRouter.BuyType buyType = resolvePayType(payTypeCode);
            JSONObject jsonParams = new JSONObject(payParams);

            BuyManager.getInstance().invokePay(
                WebViewActivity.this, buyType, jsonParams,
                new ICallback() {
                  @Override
                  public void onFinished(int code, JSONObject ext) {
                    Log.i("WebViewActivity, buy finished. retCode: " + code + ", data: " + ext);
                    // Each outcome shows a toast and reports a code to the game's callback. Only
                    // BUY_SUCCESS and BUY_UNKNOWN finish the activity, and GET_ORDER_SUCCESS loads
                    // the returned order address without reporting.
                    switch (code) {
                      case Constants.Buy.BUY_SUCCESS:
                        Toast.makeText(
                            WebViewActivity.this,
                            "支付成功",
                            Toast.LENGTH_SHORT
                        ).show();
                        BuyManager.getInstance().getCallback().onFinished(
                            Constants.Buy.BUY_SUCCESS,
                            buildMsgJson("支付成功")
                        );
                        WebViewActivity.this.finish();
                        break;
                      case Constants.Buy.BUY_FAIL:
                        // A non-null ext is forwarded unchanged; its msg is shown, and if msg is
                        // missing only the toast is skipped.
                        if (ext != null) {
                          try {
                            String msg = ext.getString("msg");
                            Toast.makeText(
                                WebViewActivity.this,
                                msg,
                                Toast.LENGTH_SHORT
                            ).show();
                          } catch (Exception e) {
                            e.printStackTrace();
                          }
                        } else {
                          Toast.makeText(WebViewActivity.this, "支付失败",
                              Toast.LENGTH_SHORT).show();
                        }
                        BuyManager.getInstance().getCallback().onFinished(
                            Constants.Buy.BUY_FAIL,
                            ext == null ? buildMsgJson("支付失败") : ext
                        );
                        break;
                      case Constants.Buy.BUY_CANCEL:
                        Toast.makeText(
                            WebViewActivity.this,
                            "支付取消",
                            Toast.LENGTH_SHORT
                        ).show();
                        BuyManager.getInstance().getCallback().onFinished(
                            Constants.Buy.BUY_CANCEL,
                            buildMsgJson("支付取消")
                        );
                        break;
                      case Constants.Buy.BUY_INPROGRESS:
                        Toast.makeText(
                            WebViewActivity.this,
                            "支付中..",
                            Toast.LENGTH_SHORT
                        ).show();
                        BuyManager.getInstance().getCallback().onFinished(
                            Constants.Buy.BUY_INPROGRESS,
                            buildMsgJson("支付中")
                        );
                        break;
                      case Constants.Buy.GET_ORDER_SUCCESS:
                        try {
                          // ext must carry an order field; that address is loaded into the same
                          // static view so the page goes on with the payment.
                          String url = ext.getString("order");
                          WebViewActivity.webView.loadUrl(url);
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                        break;
                      case Constants.Buy.BUY_NET_WORK_ERROR:
                        Toast.makeText(
                            WebViewActivity.this,
                            "网络异常~",
                            Toast.LENGTH_LONG
                        ).show();
                        // A network error reaches the game as BUY_FAIL, not as a separate code.
                        BuyManager.getInstance().getCallback().onFinished(
                            Constants.Buy.BUY_FAIL,
                            buildMsgJson("网络异常~")
                        );
                        break;
                      case Constants.Buy.BUY_UNKNOWN:
                        Toast.makeText(
                            WebViewActivity.appContext,
                            "网络请求失败 订单结果未知\n" +
                                "具体结果以游戏币到账为准",
                            Toast.LENGTH_LONG
                        ).show();
                        // No break follows, so control falls into default and the game is also
                        // told BUY_FAIL.
                        WebViewActivity.this.finish();
                      default:
                        BuyManager.getInstance().getCallback().onFinished(
                            Constants.Buy.BUY_FAIL,
                            buildMsgJson("支付失败")
                        );
                        break;
                    }
                    // Runs after every result code; it also clears payInProgress so the page can
                    // start another payment.
                    WebViewActivity.dismissLoading();
                  }
                });
          } catch (Exception e) {
            // Reached when payParams is not valid JSON or the payment fails to start; the dialog
            // is closed so the page stays usable.
            Toast.makeText(WebViewActivity.this, "获取订单参数出错", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("WebViewActivity, invokePay error: " + e.getMessage());
            WebViewActivity.dismissLoading();
          }
        }
      });
    }
  }

  @Override
  public void onPayFinished(final int code) {
    final WebViewActivity activity = this;
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The code 1 means success and any other value means failure; both paths close the loading
        // dialog and the activity.
        if (code == 1) {
          Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
        }
        WebViewActivity.dismissLoading();
        activity.finish();
      }
    });
  }

  private static PayRouter.BuyType resolvePayType(int payTypeCode) {
    return PayRouter.BuyType.UNKNOWN;
  }

  @Override
  public void showQuitDialog() {
    Log.i(getClass().getSimpleName() + ", buy quit dialog call");
    // The quit dialog is built on the UI thread because JavaScript calls to showQuitDialog arrive
    // off it.
    this.runOnUiThread(new QuitDialogTask(this));
  }

  @Override
  protected void onResume() {
    super.onResume();
    BuyManager.getInstance().release(appContext);
  }

  @Override
  protected void onDestroy() {
    Log.d("WebViewActivity onDestroy......");
    // Cancels any pending timeout so it cannot start a retry after the activity is gone.
    timeoutHandler.removeCallbacks(timeoutRunnable);
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  public static void dismissLoading() {
    try {
      // The dialog is null before the first payment; payInProgress stays set if the dialog was
      // already hidden.
      if (loadingDialog != null && loadingDialog.isShowing()) {
        payInProgress = false;
        loadingDialog.dismiss();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static int getUrlVariant() {
    return urlVariant;
  }

  private static void setUrlVariant(int urlVariant) {
    WebViewActivity.urlVariant = urlVariant;
  }

  /**
   * Always returns an object with a msg field: the given text, or an empty string for null or
   * empty input; buildMsgJson(null) gives {"msg":""}.
   */
  public static JSONObject buildMsgJson(String msg) {
    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("msg", "");

      if (!TextUtils.isEmpty(msg)) {
        jsonObject.put("msg", msg);
      }
    } catch (Exception e) {

    }

    return jsonObject;
  }

  /**
   * Null before the first onCreate; JavaInterface uses it to start activities.
   */
  public static Context getAppContext() {
    return appContext;
  }
}
