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

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;

/**
 * The test channel's register dialog. A new account is signed in at once (requestLogin "reg"),
 * which closes this dialog; cancel reports 2.
 */
public class TestRegView {

	private final Activity activity;
	private AlertDialog dialog;
	private ProgressDialog loading;

	public TestRegView(Activity activity) {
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

		Button regBtn = new Button(activity);
		regBtn.setText("注册");
		Button cancelBtn = new Button(activity);
		cancelBtn.setText("取消");
		layout.addView(nameEdit);
		layout.addView(passEdit);
		layout.addView(regBtn);
		layout.addView(cancelBtn);

		regBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString();
				String pass = passEdit.getText().toString();
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)) {
					Toast.makeText(activity, "账号 和 密码 不能为 空", Toast.LENGTH_SHORT).show();
					return;
				}
				loading = ProgressDialog.show(activity, null, "注册中，请稍候……", true, false);
				TestActivity.requestRegister(name, pass, callback);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				callback.onFinished(2, MyCommon.jsonMsg("取消注册"));
			}
		});

		dialog = new AlertDialog.Builder(activity).setTitle("测试渠道 注册").setView(layout).setCancelable(false).create();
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
