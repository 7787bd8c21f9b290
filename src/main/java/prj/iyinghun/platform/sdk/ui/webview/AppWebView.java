/*
 * Configures a WebView with JavaScript and DOM storage on and exposes one JavaInterface to the
 * page; that interface's quit and pay-result listeners are set through this view. Page events go
 * to a single BuyWebCallback, and while it is unset they are dropped.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import prj.iyinghun.platform.sdk.buy.common.BuyWebCallback;

/**
 * The cashier's WebView. The page reaches the SDK through a JavaInterface named "android". A
 * finished page is reported as onUrlIntercepted and a failed load as onPageLoaded, which is how
 * WebViewActivity's retry logic reads them.
 */
public class AppWebView extends WebView {
  /**
   * Created together with the view, so the listeners set below reach the same object the page
   * calls.
   */
  private final JavaInterface javaInterface = new JavaInterface();
  private BuyWebCallback callback;

  @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
  public AppWebView(Context context) {
    super(context);
    WebSettings setting = getSettings();
    setting.setJavaScriptEnabled(true);
    setting.setDomStorageEnabled(true);
    addJavascriptInterface(javaInterface, "android");
    // Both overrides call super first and forward only when a callback is set, so a callback set
    // later misses earlier events.
    setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback != null) {
          callback.onUrlIntercepted(url);
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (callback != null) {
          // The callback gets the failing url, not the view's current url.
          callback.onPageLoaded(view, failingUrl);
        }
      }
    });
  }

  public void setCallback(BuyWebCallback callback) {
    this.callback = callback;
  }

  public void setQuitListener(BuyJSInterface.QuitListener quitListener) {
    javaInterface.setQuitInterface(quitListener);
  }

  public void setPayResultListener(JavaInterface.PayResultListener payResultListener) {
    javaInterface.setWebPayInterface(payResultListener);
  }
}
