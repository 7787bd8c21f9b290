/*
 * Handles the reply to the user info request sent after login. When the reply succeeds but lacks
 * either a real name or an ID card number, it opens RealNameView on the given activity. Every
 * other outcome, including a failed request or an unreadable body, is only logged, and no callback
 * is involved.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.ui.RealNameView;

final class RealNameResponseHandler extends TextHttpResponseHandler
{
  private final Activity activity;

  RealNameResponseHandler(SdkAppStatus manager, Activity a)
  {
    super();
    activity = a;
  }

  @Override
  public final void onSuccess(int statusCode, Header[] headers, String response) {
    try {
      Log.i("Request realNameInfo Response : " + response);
      String realName = "";
      String idCard = "";
      JSONObject rspJson = new JSONObject(response);
      // The default of 1 makes a missing ret a failure, and a failure ends with no log line beyond
      // the raw response above.
      int result = rspJson.optInt("ret", 1);
      if (result == 0) {
        if (rspJson.has("content")) {
          rspJson.optJSONObject("content").optString("userId", "");
          realName = rspJson.optJSONObject("content").optString("name", "");
          idCard = rspJson.optJSONObject("content").optString("idCard", "");
        }
        // Either field being empty counts as unverified; for example, a name with an empty idCard
        // still leads to the view, and a missing content leaves both fields empty.
        if ((TextUtils.isEmpty(realName)) || (TextUtils.isEmpty(idCard))) {
          Log.i("Start RealName Certification...");
          if (activity != null)
          {
            String isOpen = ChannelManager.getInstance().getChannelConfig(activity, "REAL_NAME");
            // The view opens when the REAL_NAME channel config is anything other than the exact
            // string "true".
            if (!isOpen.equals("true")) {
              RealNameView view = new RealNameView(activity);
              view.show();
            } else {
              Log.i("不进行 实名认证");
              Log.e("RealName Fail : Config null");
            }
          }
        } else {
          Log.e("Already RealName Certification...");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("Get RealNameInfo Fail...");
    }
  }

  @Override
  public final void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
    Log.e("Request RealNameInfo Fail...");
  }
}
