/*
 * Exposes back2Game to page JavaScript and passes it to the QuitListener, which must be set
 * through setQuitInterface before the page calls it.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.webkit.JavascriptInterface;

public class BuyJSInterface {
  private QuitListener quitInterface;

  public interface QuitListener {
    void exitToGame();

    void goBackPage();

    void finishActivity();
  }

  @JavascriptInterface
  public void back2Game() {
    this.quitInterface.exitToGame();
  }

  public void setQuitInterface(QuitListener quitListener) {
    this.quitInterface = quitListener;
  }
}
