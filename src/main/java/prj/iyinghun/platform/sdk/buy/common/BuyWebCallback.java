/*
 * Declares three notifications from a purchase web page: that it closed, that a page finished
 * loading, and that a URL was intercepted.
 */
package prj.iyinghun.platform.sdk.buy.common;

import android.webkit.WebView;

public interface BuyWebCallback {
    /**
     * 关闭
     */
    public void onClose();

    /**
     * 页面已加载
     */
    public void onPageLoaded(WebView view, String url);

    /**
     * 处理截取的URL
     */
    public void onUrlIntercepted(String url);
}
