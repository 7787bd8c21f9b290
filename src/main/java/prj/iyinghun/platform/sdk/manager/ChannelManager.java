/*
 * Provides a singleton facade that keeps the first Activity passed to init and a DeviceInfo built
 * from it, then answers lookups by forwarding to SdkInfo, DeviceInfo, ApkInfo and AndroidOSInfo.
 * init must run first: the device getters dereference deviceInfo, and the config and APK getters
 * pass the cached Activity along. Platform, game version and the raw channel config string are
 * static state, shared by every caller. Callers set platform and game version directly, while the
 * config string is loaded on first use.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.AndroidOSInfo;
import prj.iyinghun.platform.sdk.common.ApkInfo;
import prj.iyinghun.platform.sdk.common.DeviceInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;

public class ChannelManager {

    /**
     * Holds the first Activity given to init and doubles as the already-initialised flag.
     */
    private static Activity context;
    private static ChannelManager ourInstance = new ChannelManager();
    private static String platform;
    /**
     * Fixed value that is logged by init and returned by getMySDKVersion.
     */
    private static final String MY_SDK_VERSION = "1.0.2.1" ;
    private static String gameVersion ;
    /**
     * Raw JSON text of the channel configuration, cached after the first successful fetch in
     * getChannelConfig.
     */
    private static String config;

    private static DeviceInfo deviceInfo;

    public static ChannelManager getInstance() {
        return ourInstance;
    }

    /**
     * Only the first call takes effect; later calls just log and keep the original Activity, even
     * when a different one is passed.
     */
    public void init(Activity activity) {
        if (context == null) {
            Log.i("YINGHUN SDK INIT");
            Log.i("YINGHUN SDK Version: " + MY_SDK_VERSION);
            context = activity;
            deviceInfo = DeviceInfo.getInstance(activity);
            // The return value is discarded here; the call runs only once, during the first init.
            deviceInfo.getADID();
        }else {
            Log.d("ChannelManager init 不重复初始化");
        }
    }



    public String getGameID() {
        return SdkInfo.getInstance().getGameID(context);
    }

    public String getChannelID() {
        return SdkInfo.getInstance().getChannelId(context);
    }

    public String getPaySign() {
        return SdkInfo.getInstance().getPaySign(context);
    }

    public String getAppID() {
        return SdkInfo.getInstance().getAppID(context);
    }

    public String getBnAppKey() {
        return SdkInfo.getInstance().getBnAppKey(context);
    }

    public String getJHChannel() {
        return SdkInfo.getInstance().getJHChannel(context);
    }


    /**
     * deviceInfo is set only by init, so this and the other device getters throw
     * NullPointerException if called before it.
     */
    public String getDeviceId() {
        return deviceInfo.getDeviceUUID();
    }
    public String getADID() {
        return deviceInfo.getAD_ID() ;
    }

    public String getAndroidID() {
        return deviceInfo.getAndroidID();
    }

    public  String getIMEI() {
        return deviceInfo.getIMEI();
    }

    public  String getApkPackageName()
    {
        return ApkInfo.getApkPackageName(context);
    }

    public  String getApkVersion()
    {
        return ApkInfo.getApkVersion(context);
    }
    public  int getApkVersionCode()
    {
        return ApkInfo.getVersionCode(context);
    }

    public String getDeviceName() {
        return deviceInfo.getDeviceName();
    }

    public String getLocalIpAddress(){
        return deviceInfo.getLocalIpAddress();
    }
    public String getMACAddress() {
        return deviceInfo.getMACAddress() ;
    }
    public String getAndroidVersion() {
        return AndroidOSInfo.getAndroidVersion();
    }
    public String getAndroidSDKLevel() {
        // Appending "" turns the int level into its decimal text, e.g. 30 becomes "30".
        return AndroidOSInfo.getAndroidSDKInt() + "";
    }

    /**
     * Static and takes its own Context, so it does not depend on init having run.
     */
    public static boolean isDebugEnble(Context context) {
        return SdkInfo.isDebugEnable(context);
    }


    public String getMySDKVersion(){
        return MY_SDK_VERSION ;
    }

    public String getPlatform() {
        return platform;
    }

    public  void setPlatform(String platform) {
        ChannelManager.platform = platform;
    }

    public  void setGameVersion(String version) {
        gameVersion = version ;
    }

    public  String getGameVersion() {
        return gameVersion ;
    }

    /**
     * 获取渠道配置信息
     */
    public  String getChannelConfig(Context context, String key) {
        // The fetch repeats on every call while the cached text is null or empty, so an empty
        // config is re-requested each time.
        if(TextUtils.isEmpty(config)){
            config = SdkInfo.getInstance().getConfig(context);
        }
        String result = "";
        // Any exception while parsing is swallowed, leaving result as "".
        try {
            JSONObject object = new JSONObject(config);
            // A key that is absent from the config yields "".
            if(object.has(key)){
                 result = object.optString(key,"");
            }
        } catch (Exception e) {
        }
        Log.i("Get Channel Config Info : " + key + " ===> " + result );
        return result;
    }

    /**
     * Unlike getChannelConfig, nothing is cached here, so each call goes to SdkInfo.
     */
    public  String getChannelXml(Context context, String key) {
        String result = SdkInfo.getInstance().getChannelXml(context, key);
        Log.i("Get Channel XML , Config Info : " + key + " ===> " + result );

        return result ;
    }
}
