/*
 * Runs a payment from start to finish. pay asks the order requester for an order, receives a pay
 * URL, and either hands that URL to another app through a view intent or opens it in the buy web
 * view activity. Each route sets a launch flag. When the host later calls onResume, a flag being
 * set posts an order status check one second later. That check reports the final result to the
 * stored callback and clears the flags. The order ID and pay URL are static, so they are shared by
 * every instance and hold only the latest order.
 */
package prj.iyinghun.platform.sdk.buy.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.ui.webview.BuyWebViewActivity;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;

public class ProductPay extends BasePay {
    /**
     * Cleared at the start of each pay and set from the server's "bnOrderId"; OrderCheckTask and
     * errorResult both read it.
     */
    static String orderId = "";

    /**
     * 活动上下文
     */
    private Activity activity;

    /**
     * 第三方支付地址
     */
    private static String payUrl;

    /**
     * 支付界面加载
     */
    private WebView webView;

    /**
     * 是否已调起支付界面
     */
    boolean launchedExternal = false,
            webViewOpened = false;

    @Override
    public final void pay(Activity activity, HashMap<String, Object> map, ICallback iCallback) {
        super.pay(activity, map, iCallback);

        // Stored before the request is sent, because the asynchronous response, the status check
        // and the web client all report through this field.
        this.callback = iCallback;
        this.activity = activity;
        orderId = "";

        PayRequester.getInstance().requestOrder(activity, JavaInterface.getType(), map, new ICallback() {
            @Override
            public final void onFinished(int ret, JSONObject obj) {
                Log.i(ProductPay.class.getSimpleName() + ", requestOrder, retCode: " + ret + ", data: " + obj);

                switch (ret) {
                    case Constants.Buy.GET_ORDER_SUCCESS:
                        // optString returns an empty string for a missing key, so a response
                        // without "url" falls into the empty check below.
                        payUrl = obj.optString("url");
                        orderId = obj.optString("bnOrderId");

                        if (TextUtils.isEmpty(payUrl)) {
                            callback.onFinished(Constants.Buy.BUY_FAIL, errorResult("Url为空"));
                            return;
                        }

                        // The WeChat pay scheme and URLs beginning with the interface's start URL
                        // are opened by another app; every other URL loads inside the buy web view
                        // activity.
                        if (payUrl.startsWith("weixin://wap/pay?")) {
                            launchUrl(payUrl);
                        } else if (payUrl.startsWith(JavaInterface.getStartUrl())) {
                            launchUrl(payUrl);
                        } else {
                            // Set before the activity starts, so the host's onResume on return
                            // schedules the status check.
                            webViewOpened = true;

                            Intent intent = new Intent(activity, BuyWebViewActivity.class);
                            intent.putExtra("PARAM_URL", payUrl);
                            activity.startActivity(intent);
                        }
                        break;
                    case Constants.Buy.GET_ORDER_FAIL:
                        // Passes the server's error object, carrying its "msg", straight through
                        // as a buy failure.
                        callback.onFinished(Constants.Buy.BUY_FAIL, obj);
                        break;
                    default:
                        // Covers BUY_NET_WORK_ERROR and any other code the requester might return.
                        callback.onFinished(Constants.Buy.BUY_NET_WORK_ERROR, null);
                        break;
                }
            }
        });
    }

    @Override
    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public final void onResume() {
        Log.d("123");

        // Either flag triggers a check. Because the flags are cleared only when a check completes,
        // a second resume before then posts a second check.
        if (webViewOpened || launchedExternal) {
            new Handler().postDelayed(new OrderCheckTask(this), 1000);
        }
    }

    /**
     * Builds {"msg": msg, "yh_order_id": orderId}. A failing put is swallowed, so the object may
     * come back with fewer fields.
     */
    static JSONObject errorResult(String msg) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("msg", msg);
            obj.put("yh_order_id", orderId);
        } catch (Exception e) {
        }

        return obj;
    }

    /**
     * 延迟查询订单状态
     */
    private void scheduleOrderCheck() {
        // Posts the same one-second-delayed status check that onResume does.
        new Handler().postDelayed(new OrderCheckTask(this), 1000);
    }

    private void launchUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
        // Set only after startActivity returns, so an exception from startActivity leaves the flag
        // unset.
        launchedExternal = true;
    }

    static WebView getWebView(ProductPay productPay) {
        return null;
    }

    /**
     * Web view client bound to the enclosing payment; its private constructor means only
     * ProductPay can create it.
     */
    final class PayWebViewClient extends WebViewClient {
        private ProductPay owner = ProductPay.this;

        private PayWebViewClient() {
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The pay scheme is caught when the page starts loading and handed to an external app,
            // setting the same flag that launchUrl sets.
            if (url.startsWith("weixin://wap/pay?")) {//微信支付
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                owner.activity.startActivity(intent);
                owner.launchedExternal = true;
                getWebView(owner).destroy();
            } else if (url.startsWith(JavaInterface.getStartUrl())) {
                owner.launchUrl(url);
                getWebView(owner).destroy();
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // A page load error ends the payment as BUY_FAIL with the message "加载失败" and the
            // current order ID.
            owner.callback.onFinished(
                    Constants.Buy.BUY_FAIL,
                    errorResult("加载失败"));
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler stops loading any page that has a certificate error.
            handler.cancel();
        }
    }
}
