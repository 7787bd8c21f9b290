/*
 * Defines the contract a channel adapter implements: activity lifecycle hooks, the init, login,
 * buy, logout and exit entry points that answer through an ICallback, and nested interfaces for
 * game identifiers and for reporting role and payment data to the platform.
 */
package prj.iyinghun.platform.sdk.iapi;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

public interface IAppStatus {
     void onCreate(Activity activity);
     void onDestroy(Activity activity);
     void onNewIntent(Activity activity);
     void onPause(Activity activity);
     void onRestart(Activity activity);
     void onResume(Activity activity);
     void onStart(Activity activity);
     void onStop(Activity activity);
     void onWindowFocusChanged(Activity activity, boolean hasFocus);
     /**
      * 游戏信息 这几个参数在很多地方都需要用到，所以提供这里提供getXXX()接口
      */
     interface GameInfo
     {
          public String getGameID(); //u8 game_id 错误提示：管理后台的游戏ID
          public String getChannelID(); //u8 channel_id 渠道号，6位数字
          public String getAppID(); //channel_app_id 合作方游戏appID
     }
     /**
      * 更新接口
      */
     interface Update
     {
          public void onBuyItem(Activity activity, HashMap<String, Object> order_info, HashMap<String, Object> update_info) ; //上传订单

          /**
           * Role data travels as a map of named values; the 4399 adapter's onLoginRoleInfo reads
           * its "sid" entry.
           */
          void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo);

          void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo);

          void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo);
     }
     interface YH_Update
     {
          void onUploadGameStart(Activity activity, HashMap<String, Object> roleInfo);
          void onUploadLoginRsp(Activity activity, HashMap<String, Object> loginRsp);

          void onPayFail(Activity activity, HashMap<String, Object> payInfo);
     }
     /**
      * 初始化接口
      *
      * @param activity
      * @param orientation
      *             //横竖屏设置 6-横屏，1-竖屏
      * @param debug
      *             //开启日志
      * @param version
      *             //游戏版本
      * @param iCallback
      *             //回调函数
      */
     void init(Activity activity, int orientation, boolean debug, String version, ICallback iCallback);
     void login(Activity activity, ICallback iCallback); //登录接口
     /**
      * Takes the server's login response as a raw string, separate from login, which answers with
      * the channel's own result.
      */
     void onLoginRsp(String loginRsp, ICallback iCallback); //服务器登录返回rsp

     void logout(Activity activity, ICallback iCallback); //游戏注销
     /**
      * order_info is a map of named fields; the 4399 adapter needs "amount" in fen, "yh_order_id"
      * and "product_name".
      */
     void buy(Activity activity, HashMap<String, Object> order_info, ICallback iCallback); //游戏调用支付

     void exit(Activity activity, ICallback iCallback); //游戏内退
     /**
      * Receives the request code, result code and Intent that Android delivers to the host
      * activity.
      */
     void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data);

}
