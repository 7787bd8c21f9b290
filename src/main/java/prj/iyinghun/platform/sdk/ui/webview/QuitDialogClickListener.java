/*
 * Click handler for the quit dialog made by QuitDialogTask. It shows a cancel toast, dismisses and
 * clears the task activity's quitDialog, finishes that activity and then reports BUY_CANCEL to the
 * purchase callback.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.view.View;
import android.widget.Toast;

import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.common.Constants;

final class QuitDialogClickListener implements View.OnClickListener {

  private QuitDialogTask task;

  QuitDialogClickListener(QuitDialogTask quitDialogTask) {
    this.task = quitDialogTask;
  }

  @Override
  public void onClick(View v) {
    Toast.makeText(this.task.activity, "支付取消", Toast.LENGTH_SHORT).show();
    this.task.activity.quitDialog.dismiss();
    this.task.activity.quitDialog = null;
    this.task.activity.finish();
    BuyManager.getInstance().getCallback().onFinished(Constants.Buy.BUY_CANCEL, null);
  }
}
