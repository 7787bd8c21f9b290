/*
 * Shows the login form prefilled from the "userInfo" preferences and hands a filled-in account to
 * TestActivity.requestLogin. It can swap to the register dialog on demand, and cancel answers
 * through the shared callback.
 */
package prj.iyinghun.platform.sdk.test;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * The test channel's account dialog: login with the saved account filled in, a way to the
 * register dialog, and cancel, which reports 2.
 */
public class TestLoginView extends AccountDialog {

	public TestLoginView(Activity activity) {
		super(activity);
	}

	public void show(final ICallback callback) {
		// Missing name or pass keys give empty fields rather than null.
		SharedPreferences saved = activity.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		LinearLayout layout = form(saved.getString("name", ""), saved.getString("pass", ""));
		addButton(layout, "登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (startRequest("登录中，请稍候……")) {
					TestActivity.requestLogin("login", account(), password(), callback);
				}
			}
		});
		addButton(layout, "注册", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This dialog closes first. The same callback travels on to the register dialog,
				// so the game hears the outcome of whichever dialog finishes.
				close();
				TestActivity.getRegView().show(callback);
			}
		});
		addCancelButton(layout, callback, "取消登录");
		open("测试渠道 登录", layout);
	}
}
