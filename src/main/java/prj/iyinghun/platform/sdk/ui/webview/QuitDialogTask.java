/*
 * Runnable that builds and shows the pay-quit dialog and records it in the activity's quitDialog
 * field; continue clears that field again.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the pay-quit dialog into activity.quitDialog: confirm cancels the payment and leaves the
 * cashier, continue only closes the dialog.
 */
final class QuitDialogTask implements Runnable {

  final WebViewActivity activity;

  QuitDialogTask(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    final Dialog dialog = new Dialog(activity);
    dialog.setTitle("退出支付");
    // Not cancelable, so back cannot close it while quitDialog is still set; only the two buttons
    // end it.
    dialog.setCancelable(false);

    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(LinearLayout.VERTICAL);
    TextView message = new TextView(activity);
    message.setText("确定要放弃本次支付吗？");
    Button confirm = new Button(activity);
    confirm.setText("确定退出");
    // QuitDialogClickListener receives this task, whose activity field it can reach.
    confirm.setOnClickListener(new QuitDialogClickListener(this));
    Button resume = new Button(activity);
    resume.setText("继续支付");
    resume.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        activity.quitDialog = null;
      }
    });
    layout.addView(message);
    layout.addView(confirm);
    layout.addView(resume);
    dialog.setContentView(layout);

    // Stored before show, so the activity holds the dialog for as long as it is on screen;
    // continue clears the field after dismissing it.
    activity.quitDialog = dialog;
    dialog.show();
  }
}
