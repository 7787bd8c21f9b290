/*
 * Reads the reply to the app init request and reports one result code to the caller's ICallback:
 * enter game, update, service not open, or init failure. The reply JSON is passed along only for
 * the update and not-open results.
 */
package prj.iyinghun.platform.sdk.manager;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.iapi.ICallback;

final class InitResponseHandler extends TextHttpResponseHandler
{
  private final ICallback callback;

  InitResponseHandler(SdkAppStatus manager, ICallback callback)
  {
    super();
    this.callback = callback;
  }

  @Override
  public final void onSuccess(int statusCode, Header[] headers, String response) {
    try {
      JSONObject jsonObject = new JSONObject(response);
      // Order matters: ret 0 wins even when url or msg is set, and optInt gives 0 when ret is
      // missing, so {} means enter game; {"ret":1,"url":""} skips update and, lacking msg, fails.
      if (jsonObject.optInt("ret") == 0) {
        callback.onFinished(Constants.Server.ENTER_GAME, null);
      } else if ((jsonObject.has("url")) && (!TextUtils.isEmpty(jsonObject.optString("url")))) {
        callback.onFinished(Constants.Server.UPDATE_GAME, jsonObject);
      } else if ((jsonObject.has("msg")) && (!TextUtils.isEmpty(jsonObject.optString("msg")))) {
        callback.onFinished(Constants.Server.NO_OPEN_SERVICE, jsonObject);
      } else {
        callback.onFinished(Constants.Init.INIT_FAIL, MyCommon.jsonMsg("初始化配置参数错误"));
      }
    } catch (Exception e) {
      callback.onFinished(Constants.Init.INIT_FAIL, MyCommon.jsonMsg("初始化配置错误"));
    }
  }

  @Override
  public final void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
    callback.onFinished(Constants.Init.INIT_FAIL, MyCommon.jsonMsg("请求初始化配置失败"));
  }
}
