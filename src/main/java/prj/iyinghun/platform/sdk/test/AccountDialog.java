/*
 * Base for the test channel's login and register dialogs. A subclass builds the form with form,
 * adds buttons, and calls open, which creates and shows a non-cancelable dialog. The fields hold
 * the last form, dialog and loading indicator, so form must run before account, password or
 * startRequest, and one instance shows one form at a time. A request begins with startRequest, and
 * callers remove its loading indicator with hideLoading.
 */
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

import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;

/**
 * What the test channel's account dialogs share: the account and password form, a loading
 * dialog while the account server answers, a cancel that reports 2, and close.
 */
abstract class AccountDialog {

	protected final Activity activity;
	private AlertDialog dialog;
	private ProgressDialog loading;
	private EditText nameEdit;
	private EditText passEdit;

	AccountDialog(Activity activity) {
		this.activity = activity;
	}

	/** A new form holding the account and password fields. */
	protected LinearLayout form(String name, String pass) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		nameEdit = new EditText(activity);
		nameEdit.setHint("账号");
		nameEdit.setText(name);
		passEdit = new EditText(activity);
		passEdit.setHint("密码");
		passEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passEdit.setText(pass);
		layout.addView(nameEdit);
		layout.addView(passEdit);
		return layout;
	}

	protected void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(listener);
		layout.addView(button);
	}

	/**
	 * Closes the dialog before answering, so the callback never sees the form still on screen. The
	 * code is Constants.User.LOGIN_CANCEL, with msg wrapped as the data.
	 */
	protected void addCancelButton(LinearLayout layout, final ICallback callback, final String msg) {
		addButton(layout, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				callback.onFinished(Constants.User.LOGIN_CANCEL, MyCommon.jsonMsg(msg));
			}
		});
	}

	protected String account() {
		return nameEdit.getText().toString();
	}

	protected String password() {
		return passEdit.getText().toString();
	}

	/** Shows the loading dialog when both fields are filled in; otherwise only a toast. */
	protected boolean startRequest(String loadingMsg) {
		// With either field empty, no request may start and the caller gets false.
		if (TextUtils.isEmpty(account()) || TextUtils.isEmpty(password())) {
			Toast.makeText(activity, "账号 和 密码 不能为 空", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Indeterminate and not cancelable, so the user cannot dismiss it; only hideLoading
		// removes it.
		loading = ProgressDialog.show(activity, null, loadingMsg, true, false);
		return true;
	}

	protected void open(String title, LinearLayout layout) {
		// Not cancelable, so back does not close it; only a button that calls close does.
		dialog = new AlertDialog.Builder(activity).setTitle(title).setView(layout).setCancelable(false).create();
		dialog.show();
	}

	/**
	 * Does nothing when no loading dialog was started or it is already gone.
	 */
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
