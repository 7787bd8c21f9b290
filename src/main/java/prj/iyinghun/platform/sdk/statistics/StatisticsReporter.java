/*
 * Builds one form post per game event. It combines fixed ids from ChannelManager and UserInfo with
 * the user, order, channel and device maps, each sent as percent-encoded JSON text, plus a sign
 * over all of them. getInfoParams and getChannelParams gather fresh values on every report. The
 * post is fire and forget: the reply or failure is only logged, and nothing reaches the game.
 */
package prj.iyinghun.platform.sdk.statistics;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.AsyncHttpClientInstance;

/**
 * Sends the game's events (START, ENTER, ROLE, GAME, ROLEUPDATE, CONSUME, PAYFAIL) to the
 * platform's statistics address. Needs ChannelManager.init first.
 */
public final class StatisticsReporter {

    /**
     * 设备信息
     */
    public static Map<String, Object> getInfoParams() {
        ChannelManager manager = ChannelManager.getInstance();
        // A new map on each call, so the values reflect the device at the moment of the report.
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("deviceId", manager.getDeviceId());
        info.put("adid", manager.getADID());
        info.put("androidId", manager.getAndroidID());
        info.put("imei", manager.getIMEI());
        info.put("deviceName", manager.getDeviceName());
        info.put("ip", manager.getLocalIpAddress());
        info.put("mac", manager.getMACAddress());
        info.put("androidVersion", manager.getAndroidVersion());
        info.put("sdkLevel", manager.getAndroidSDKLevel());
        info.put("packageName", manager.getApkPackageName());
        info.put("apkVersion", manager.getApkVersion());
        return info;
    }

    /**
     * 渠道信息
     */
    public static Map<String, Object> getChannelParams() {
        ChannelManager manager = ChannelManager.getInstance();
        Map<String, Object> channel = new HashMap<String, Object>();
        channel.put("gameId", manager.getGameID());
        channel.put("channelId", manager.getChannelID());
        channel.put("appId", manager.getAppID());
        channel.put("platform", manager.getPlatform());
        channel.put("sdkVersion", manager.getMySDKVersion());
        channel.put("gameVersion", manager.getGameVersion());
        channel.put("jhChannel", manager.getJHChannel());
        return channel;
    }

    /**
     * Posts one signed event. userInfo and orderInfo go as JSON text, "{}" when null.
     */
    public static void report(final String type, Map<String, Object> userInfo, Map<String, Object> orderInfo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        // Null when no user is signed in, for example before login or after Logout.
        params.put("userId", UserInfo.getInstance().getUid());
        // A null map becomes "{}" before encoding, so events without a user or an order still
        // carry valid JSON text.
        params.put("userInfo", HttpParam.map2JsonURLEncodeString(userInfo));
        params.put("orderInfo", HttpParam.map2JsonURLEncodeString(orderInfo));
        params.put("channel", HttpParam.map2JsonURLEncodeString(getChannelParams()));
        params.put("info", HttpParam.map2JsonURLEncodeString(getInfoParams()));
        // Must be added last: the sign is computed over every entry put above, so an entry added
        // after it would not be covered.
        params.put("sign", MyCommon.getSign(params));

        // Posted directly rather than through HttpRequest, so a failed report is never retried.
        AsyncHttpClientInstance.post("https://tj.nimbus.example/fxapp",
                new RequestParams(MyCommon.getMapString(params)),
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        Log.d("Report " + type + " Response : " + response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                        Log.e("Report " + type + " Fail...");
                    }
                });
    }
}
