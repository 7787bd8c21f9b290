/*
 * Provides a base payment type whose pay, onActivityResult and onResume hooks do nothing until a
 * subclass overrides them. It also holds a singleton order requester. The requester turns the
 * role, product and order fields from a web parameter map into a signed request and posts it to
 * the pay server. It answers through the given callback with one of three codes: order obtained
 * (passing the server's content object), order refused (passing the server's message), or network
 * error. The shared callback field is left null here and is filled in by subclasses when they
 * start a payment.
 */
package prj.iyinghun.platform.sdk.buy.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;
import prj.iyinghun.platform.sdk.statistics.StatisticsReporter;

public class BasePay {
    /**
     * 平台名称
     */
    private static String sdkName = "GAMEPLAT";
    /**
     * Stays null until a subclass's pay stores the caller's callback, so later asynchronous work
     * can report to it.
     */
    protected ICallback callback = null;

    /**
     * 执行支付
     */
    public void pay(Activity activity, HashMap<String, Object> map, ICallback iCallback){
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
    }

    public void onResume(){

    }


    /**
     * Eager singleton: the one instance is built when the class loads and is returned by every
     * getInstance call.
     */
    public static final class PayRequester {

        private static PayRequester INSTANCE = new PayRequester();

        private PayRequester() {
        }

        public static PayRequester getInstance() {
            return INSTANCE;
        }


        /**
         * Incoming keys are snake_case and are renamed to the server's camelCase fields, so
         * "role_id" becomes "roleUid". A key missing from paramMap puts a null value under its
         * field.
         */
        public final void requestOrder(
                final Activity activity,
                int type,
                HashMap<String, Object> paramMap,
                final ICallback callback) {

            Log.i("IPay, requestOrder, params from web: " + paramMap);

            // 设备信息
            final String infoString = HttpParam.map2JsonURLEncodeString(StatisticsReporter.getInfoParams());
            final Map<String, Object> finalMap = new HashMap<String, Object>();

            // Game, channel and app IDs come from the channel manager, and the user ID from the
            // current user info, not from the web parameters.
            finalMap.put("gameId", ChannelManager.getInstance().getGameID());
            finalMap.put("channelId", ChannelManager.getInstance().getChannelID());
            finalMap.put("appId", ChannelManager.getInstance().getAppID());
            finalMap.put("roleUid", paramMap.get("role_id"));
            finalMap.put("roleName", paramMap.get("role_name"));
            finalMap.put("serverId", paramMap.get("server_id"));
            finalMap.put("payType", type);
            finalMap.put("productId", paramMap.get("product_id"));
            finalMap.put("productName", paramMap.get("product_name"));
            finalMap.put("productCount", paramMap.get("product_count"));
            finalMap.put("amount", paramMap.get("amount"));
            finalMap.put("notifyUrl", paramMap.get("notify_url"));
            finalMap.put("cpOrderId", paramMap.get("cp_order_id"));
            finalMap.put("userId", UserInfo.getInstance().getUid());
            finalMap.put("callbackInfo", paramMap.get("callback_info"));
            finalMap.put("channel", HttpParam.map2JsonURLEncodeString(StatisticsReporter.getChannelParams()));
            finalMap.put("info", infoString);

            // The signature is taken from the map as it stands at this point, so any field put
            // after this line is not covered by the returned sign.
            finalMap.put("sign", MyCommon.getSign(finalMap));

            AsyncHttpClientInstance.post("https://pay.sdk.example/pay/request",
                    new RequestParams(MyCommon.getMapString(finalMap)),
                    new TextHttpResponseHandler() {
                        @Override
                        public final void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Log.i("requestOrder, server response: " + responseString);
                            try {
                                JSONObject ret = new JSONObject(responseString);
                                // optInt defaults to 1, so a missing or non-numeric "ret" counts
                                // as failure and only an exact 0 succeeds. For example,
                                // {"ret":0,"content":{...}} yields GET_ORDER_SUCCESS with that
                                // content, and the content is null if the key is absent.
                                if (0 == ret.optInt("ret", 1)) {
                                    JSONObject obj = ret.optJSONObject("content");
                                    callback.onFinished(Constants.Buy.GET_ORDER_SUCCESS, obj);
                                } else {
                                    JSONObject errorResult = new JSONObject();
                                    // getString throws when "msg" is absent, which sends control
                                    // to the catch below; the catch also handles responses that
                                    // are not JSON.
                                    errorResult.put("msg", ret.getString("msg"));
                                    callback.onFinished(Constants.Buy.GET_ORDER_FAIL, errorResult);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A parse failure or missing message is reported as GET_ORDER_FAIL
                                // with no data object.
                                callback.onFinished(Constants.Buy.GET_ORDER_FAIL, null);
                            }
                        }

                        @Override
                        public final void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable error) {
                            error.printStackTrace();
                            Log.e("connect to server fail, header: " + headers + "\n, errorBody: " +
                                    responseString + ", exception: " + error.getMessage());
                            // Transport failures report BUY_NET_WORK_ERROR with no data, and a
                            // long toast also shows the HTTP status code and the exception
                            // message.
                            callback.onFinished(Constants.Buy.BUY_NET_WORK_ERROR, null);
                            Toast.makeText(activity,
                                    "状态码:" + statusCode + "\n信息:" + error.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
        }

        private static Bundle wrapBundle(Bundle bundle) {
            return bundle;
        }


        /**
         * Scans every installed package for an exact package-name match and returns false when the
         * package list is null.
         */
        private static boolean isWeixinInstalled(Context context) {
            List<PackageInfo> pinfo = context.getPackageManager()
                    .getInstalledPackages(0);
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    String pn = pinfo.get(i).packageName;
                    if (pn.equals("com.tencent.mm")) {
                        return true;
                    }
                }
            }
            return false;
        }

    }

}
