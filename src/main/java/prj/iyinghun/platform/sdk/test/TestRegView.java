/*
 * Shows an empty account form whose register button sends the filled-in fields, with the caller's
 * callback, to TestActivity.requestRegister. Its cancel button answers that same callback.
 */
package prj.iyinghun.platform.sdk.test;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * The test channel's register dialog. A new account is signed in at once (requestLogin "reg"),
 * which closes this dialog; cancel reports 2.
 */
public class TestRegView extends AccountDialog {

	public TestRegView(Activity activity) {
		super(activity);
	}

	public void show(final ICallback callback) {
		LinearLayout layout = form("", "");
		addButton(layout, "注册", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent while either field is empty; startRequest shows the toast
				// instead.
				if (startRequest("注册中，请稍候……")) {
					TestActivity.requestRegister(account(), password(), callback);
				}
			}
		});
		addCancelButton(layout, callback, "取消注册");
		open("测试渠道 注册", layout);
	}
}
