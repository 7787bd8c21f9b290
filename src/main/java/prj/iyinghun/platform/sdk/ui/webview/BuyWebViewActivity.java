/*
 * Hosts one full-screen WebView for a purchase page whose address arrives in the PARAM_URL extra.
 * onCreate builds the view, turns on JavaScript, DOM storage, app cache and cookies, and registers
 * a BuyJSInterface under the name android. That interface's back2Game call and the back key both
 * end in exitToGame, which closes the activity. The inner BuyWebViewClient keeps every navigation
 * inside this view and hands WeChat pay links to another app before closing. The static appContext
 * points at the live instance between onCreate and onDestroy.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;

public class BuyWebViewActivity extends Activity implements BuyJSInterface.QuitListener {

  private WebView webView;
  private static String paramUrlKey = "PARAM_URL";
  private static Context appContext;
  private String url;
  private BuyJSInterface jsInterface;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(SdkInfo.getInstance().getOrientation());
    webView = new WebView(this);
    this.initWebView();
    // getExtras() is null when the starting intent carried no extras, and then this line throws,
    // so every caller must put PARAM_URL.
    url = getIntent().getExtras().getString(paramUrlKey);
    webView.loadUrl(url);

    setContentView(webView);
    appContext = this;
  }

  @SuppressLint("NewApi")
  private void initWebView() {
    WebSettings setting = webView.getSettings();

    setting.setJavaScriptEnabled(true);
    // set,enable local storage
    setting.setDomStorageEnabled(true);
    setting.setAppCacheEnabled(true);
    // save cookie
    CookieManager.getInstance().setAcceptCookie(true);

    // set webviewClient
    webView.setWebViewClient(new BuyWebViewClient());

    // JS 与 android 交互
    jsInterface = new BuyJSInterface();
    webView.addJavascriptInterface(jsInterface, "android");

    // 远程调试
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
        ((0 != (this.getApplicationInfo().flags &
            ApplicationInfo.FLAG_DEBUGGABLE)))) {
      // Remote inspection of the page is switched on only on KitKat or later, and only when the
      // app is built debuggable.
      WebView.setWebContentsDebuggingEnabled(true);
    }

    // back2Game reaches this activity only after this call, because BuyJSInterface uses its
    // listener field directly.
    jsInterface.setQuitInterface(this);
  }

  @SuppressLint("NewApi")
  @Override
  public void onBackPressed() {
    Log.i(getClass().getSimpleName() + ", onBackPressed");
    // The back key never walks the WebView history here; it always leaves the purchase page.
    this.exitToGame();
  }

  @Override
  public void finishActivity() {
    this.finish();
  }

  @Override
  public void exitToGame() {
    Log.i("back2Game");
    this.finish();
  }

  @Override
  public void goBackPage() {
    // Posted to the UI thread because WebView navigation must run there, while JavaScript
    // interface calls arrive on a background thread.
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Log.i("back2LastPage");
        if (webView.canGoBack()) {
          webView.goBack();
        }
      }
    });
  }


  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    Log.d("WebViewActivity onDestroy......");
    webView.destroy();
    // Clears the static reference only while it still points at this instance, so a newer instance
    // that was created meanwhile keeps its entry.
    if (appContext == this) {
      appContext = null;
    }
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  private static Context getAppContext() {
    return appContext;
  }

  final class BuyWebViewClient extends WebViewClient {

    private BuyWebViewActivity activity = BuyWebViewActivity.this;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Loads every link in this same view and returns true, so the system does not open it
      // elsewhere.
      view.loadUrl(url);

      return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // hand WeChat payment links over to the WeChat app
      if (url.startsWith("weixin://wap/pay?")) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Without WeChat the page still closes, and the cashier's order check reports the order.
        try {
          activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }
        // The view is torn down and the activity finished whether or not any app accepted the
        // intent.
        webView.destroy();
        this.activity.finish();
      }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
        String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // Cancelling stops the load on any certificate error, so such a page is never shown.
      handler.cancel();
    }
  }
}
