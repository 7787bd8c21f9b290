/*
 * Checks how a payment ended once the user comes back from the pay page or an external app. It
 * asks the pay server for the status of the order ID that ProductPay last stored, then maps the
 * answer to a buy result on the owner's callback. On every path (a server answer, a parse error,
 * or a network failure) it clears the owner's launchedExternal and webViewOpened flags. That stops
 * further resumes from scheduling another check.
 */
package prj.iyinghun.platform.sdk.buy.product;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;

/**
 * 订单状态查询
 */
final class OrderCheckTask implements Runnable {
    /**
     * The payment whose callback receives the result and whose two launch flags are cleared.
     */
    private ProductPay owner;

    OrderCheckTask(ProductPay owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        final HashMap<String, Object> checkOrderParams = new HashMap<String, Object>();

        // orderId is a static field shared across ProductPay instances. It holds the value from
        // the latest order request, or an empty string if that request returned none.
        checkOrderParams.put("orderId", ProductPay.orderId);
        checkOrderParams.put("gameId", ChannelManager.getInstance().getGameID());
        checkOrderParams.put("channelId", ChannelManager.getInstance().getChannelID());
        checkOrderParams.put("appId", ChannelManager.getInstance().getAppID());
        // Signed after the four fields are in place, so the signature covers all of them.
        checkOrderParams.put("sign", MyCommon.getSign(checkOrderParams));

        AsyncHttpClientInstance.post("https://pay.sdk.example/api/getOrderInfo",
                new RequestParams(MyCommon.getMapString(checkOrderParams)),
                new TextHttpResponseHandler() {
                    @Override
                    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject json = new JSONObject(responseString);
                            // As with order requests, a missing "ret" defaults to 1, and the
                            // server reply is then reported as an unknown result.
                            if (0 == json.optInt("ret", 1)) {
                                int status = json.optJSONObject("content").optInt("status");
                                // Status 2 or higher reports 32. Status 0, 1 or absent reports 34
                                // with 支付取消. If content is absent, the catch below reports 37.
                                if (1 < status) {
                                    owner.callback.onFinished(
                                            Constants.Buy.BUY_SUCCESS,
                                            null);
                                } else {
                                    owner.callback.onFinished(
                                            Constants.Buy.BUY_CANCEL,
                                            ProductPay.errorResult("支付取消"));
                                }
                            } else {
                                // Any non-zero "ret" means the status could not be read, so the
                                // outcome is reported as unknown rather than as failed.
                                owner.callback.onFinished(
                                        Constants.Buy.BUY_UNKNOWN,
                                        ProductPay.errorResult("查询订单状态异常"));
                            }

                            // Clearing both flags keeps the owner's next onResume from posting
                            // another check for this order.
                            owner.launchedExternal = false;
                            owner.webViewOpened = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            owner.callback.onFinished(
                                    Constants.Buy.BUY_UNKNOWN,
                                    ProductPay.errorResult("查询订单状态异常"));
                            owner.launchedExternal = false;
                            owner.webViewOpened = false;
                        }
                    }

                    @Override
                    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A network failure reports BUY_UNKNOWN with no data object, since the
                        // payment may still have gone through.
                        owner.callback.onFinished(
                                Constants.Buy.BUY_UNKNOWN,
                                null);

                        owner.launchedExternal = false;
                        owner.webViewOpened = false;
                    }
                });

    }
}
