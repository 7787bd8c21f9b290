/*
 * Keeps the notice text until showNotice builds a fresh dialog. An unset notice shows as empty,
 * and the button only dismisses the dialog because its listener is null.
 */
package prj.iyinghun.platform.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The server's notice, shown in a dialog with one button.
 */
public final class NoticeDialog {
	private final Activity activity;
	private String notice = "";

	public NoticeDialog(Activity activity) {
		this.activity = activity;
	}

	public final void setNotice(String notice) {
		this.notice = notice;
	}

	public final void showNotice() {
		new AlertDialog.Builder(activity)
				.setTitle("公告")
				.setMessage(notice)
				.setCancelable(false)
				.setPositiveButton("确定", null)
				.show();
	}
}
