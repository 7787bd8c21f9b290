package prj.iyinghun.platform.sdk.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;

/**
 * The test channel's account dialog: login with the saved account filled in, a way to the
 * register dialog, and cancel, which reports 2.
 */
public class TestLoginView {

	private final Activity activity;
	private AlertDialog dialog;
	private ProgressDialog loading;

	public TestLoginView(Activity activity) {
		this.activity = activity;
	}

	public void show(final ICallback callback) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText nameEdit = new EditText(activity);
		nameEdit.setHint("账号");
		final EditText passEdit = new EditText(activity);
		passEdit.setHint("密码");
		passEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		nameEdit.setText(activity.getSharedPreferences("userInfo", Activity.MODE_PRIVATE).getString("name", ""));
		passEdit.setText(activity.getSharedPreferences("userInfo", Activity.MODE_PRIVATE).getString("pass", ""));

		Button loginBtn = new Button(activity);
		loginBtn.setText("登录");
		Button regBtn = new Button(activity);
		regBtn.setText("注册");
		Button cancelBtn = new Button(activity);
		cancelBtn.setText("取消");
		layout.addView(nameEdit);
		layout.addView(passEdit);
		layout.addView(loginBtn);
		layout.addView(regBtn);
		layout.addView(cancelBtn);

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString();
				String pass = passEdit.getText().toString();
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)) {
					Toast.makeText(activity, "账号 和 密码 不能为 空", Toast.LENGTH_SHORT).show();
					return;
				}
				loading = ProgressDialog.show(activity, null, "登录中，请稍候……", true, false);
				TestActivity.requestLogin("login", name, pass, callback);
			}
		});
		regBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				TestActivity.getRegView().show(callback);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				callback.onFinished(2, MyCommon.jsonMsg("取消登录"));
			}
		});

		dialog = new AlertDialog.Builder(activity).setTitle("测试渠道 登录").setView(layout).setCancelable(false).create();
		dialog.show();
	}

	public void hideLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	public void close() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
