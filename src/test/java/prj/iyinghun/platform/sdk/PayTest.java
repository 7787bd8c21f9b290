/*
 * Exercises YH_Platform.buy along its two routes. With the server's pay switch at 0, the order
 * goes to the channel's OperateCenter recharge. With it at 1, the SDK opens WebViewActivity as a
 * cashier, whose page reaches Java through a JavascriptInterface named "android". Outcomes are
 * read from the Answers codes, the server's recorded orders and events, and the activities started
 * according to the Robolectric shadows. openCashier and payOnPage chain the cashier path: buy, the
 * cashier intent, the page's invokePay, and the BuyWebViewActivity intent carrying the order id;
 * tests then pause and resume the cashier before awaiting the result.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import cn.m4399.operate.OperateCenter;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import prj.iyinghun.platform.sdk.ui.webview.BuyWebViewActivity;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;

/** Both payment paths, through YH_Platform.buy, and the cashier's own calls. */
public class PayTest extends SdkTestBase {

    @Test
    public void channelPayUnpaidGives33AndReportsPayFail() throws Exception {
        String userId = signIn().getString("userId");
        Answers pay = new Answers();
        YH_Platform.getInstance().buy(activity, order(600), pay);
        // The second buy is made while the first is in flight. codes is still empty right after
        // both calls, and the final size check of 1 shows only one of the two ever answered.
        YH_Platform.getInstance().buy(activity, order(600), pay);
        assertTrue(pay.codes.isEmpty());
        pay.await();
        String orderId = pay.lastData().getString("yh_order_id");
        assertEquals(33, pay.last());
        assertTrue(server.orders().containsKey(orderId));
        // The 600 fen order reaches the channel as 6 yuan.
        assertEquals(6, OperateCenter.getInstance().getLastRechargeYuan());
        // orderInfo carries the order as URL-encoded JSON (see ReportsTest.decoded), so a
        // substring check on the order id is enough here.
        assertTrue(event("PAYFAIL", userId).get("orderInfo").contains(orderId));
        assertEquals(1, pay.codes.size());
    }

    @Test
    public void anOrderWithoutItsLevelsGives33AndTheNextBuyGoesOn() throws Exception {
        signIn();
        HashMap<String, Object> noLevels = order(600);
        // Without vip_level the order is refused at once with 33. The rest of the test checks that
        // this refusal leaves nothing blocking the next buy.
        noLevels.remove("vip_level");
        Answers refused = new Answers();
        YH_Platform.getInstance().buy(activity, noLevels, refused);
        // No await: the refusal is given inside buy.
        assertEquals(33, refused.last());
        Answers pay = new Answers();
        YH_Platform.getInstance().buy(activity, order(600), pay);
        pay.await();
        assertTrue(server.orders().containsKey(pay.lastData().getString("yh_order_id")));
    }

    @Test
    public void channelPayPaidGives32AndNoPayFail() throws Exception {
        String userId = signIn().getString("userId");
        // This hook makes the channel's recharge report a payment. It is switched off in finally
        // because OperateCenter is a shared singleton.
        OperateCenter.getInstance().setRechargePaysForTest(true);
        try {
            Answers pay = new Answers();
            YH_Platform.getInstance().buy(activity, order(600), pay);
            pay.await();
            assertEquals(32, pay.last());
            // An unrelated ROLE report is sent and awaited as a marker. The loop below runs only
            // after it has arrived, so a PAYFAIL sent earlier for this buy would already be in the
            // list.
            YH_Platform.getInstance().onUploadCreateRole(activity, order(1));
            event("ROLE", userId);
            for (Map<String, String> e : server.events()) {
                assertFalse(userId.equals(e.get("userId")) && "PAYFAIL".equals(e.get("type")));
            }
        } finally {
            OperateCenter.getInstance().setRechargePaysForTest(false);
        }
    }

    /** Buys with the pay switch on 1 and opens the cashier it asks for. */
    private ActivityController<WebViewActivity> openCashier(Answers pay) throws Exception {
        // The switch stays at 1 until the cashier intent has been started, then goes back to 0 in
        // finally for later tests.
        server.setPaySwitch(1);
        try {
            YH_Platform.getInstance().buy(activity, order(600), pay);
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        } finally {
            server.setPaySwitch(0);
        }
        Intent cashier = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), cashier.getComponent().getClassName());
        // The cashier URL carries the order amount in fen as total_fee.
        assertTrue(cashier.getStringExtra("PARAM_URL").startsWith("https://pay.platform.example/pay/center?total_fee=600"));
        // setup runs the activity through create, start and resume, so its WebView and JS
        // interface exist before the page calls are made.
        return Robolectric.buildActivity(WebViewActivity.class, cashier).setup();
    }

    private static JavaInterface page(WebViewActivity cashier) {
        // The cashier registers its JavaInterface on the WebView under the name the page script
        // uses, "android".
        return (JavaInterface) shadowOf(webViewOf(cashier)).getJavascriptInterface("android");
    }

    /** The page's pay call; returns the bnOrderId of the pay page the cashier opened. */
    private static String payOnPage(WebViewActivity cashier) throws Exception {
        // Calls invokePay with type 1 and the params the cashier itself hands out, as the page
        // script would.
        page(cashier).invokePay(1, page(cashier).getPayParams());
        waitUntil(() -> shadowOf(cashier).peekNextStartedActivity() != null);
        Intent payPage = shadowOf(cashier).getNextStartedActivity();
        assertEquals(BuyWebViewActivity.class.getName(), payPage.getComponent().getClassName());
        // The greedy .* strips everything up to the last "order=", leaving the order id, for
        // example "BN123" from "...?order=BN123".
        return payPage.getStringExtra("PARAM_URL").replaceAll(".*order=", "");
    }

    @Test
    public void cashierUnpaidGives34AndReportsPayFail() throws Exception {
        String userId = signIn().getString("userId");
        Answers pay = new Answers();
        ActivityController<WebViewActivity> cashier = openCashier(pay);
        payOnPage(cashier.get());
        // The pause and resume come back from the pay page while the order is still unpaid on the
        // server, so the answer is 34 and a PAYFAIL event for this user follows.
        cashier.pause().resume();
        pay.await();
        assertEquals(34, pay.last());
        event("PAYFAIL", userId);
    }

    @Test
    public void cashierPaidGives32() throws Exception {
        signIn();
        Answers pay = new Answers();
        ActivityController<WebViewActivity> cashier = openCashier(pay);
        // Marking the order paid before the resume makes the same check answer 32 and close the
        // cashier.
        server.markPaid(payOnPage(cashier.get()));
        cashier.pause().resume();
        pay.await();
        assertEquals(32, pay.last());
        assertTrue(cashier.get().isFinishing());
    }

    @Test
    public void backOnThePayCenterAsksBeforeLeaving() throws Exception {
        signIn();
        Answers pay = new Answers();
        WebViewActivity cashier = openCashier(pay).get();
        // The first back press only raises a quit dialog. Its 继续支付 button dismisses the dialog and
        // keeps the cashier open; a second back press followed by 确定退出 answers 34 and finishes it.
        cashier.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        findByText(quit.getWindow().getDecorView(), "继续支付").performClick();
        assertFalse(quit.isShowing());
        assertFalse(cashier.isFinishing());

        cashier.onBackPressed();
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定退出").performClick();
        assertEquals(34, pay.last());
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void thePagesCallsReachTheCashier() throws Exception {
        signIn();
        WebViewActivity cashier = openCashier(new Answers()).get();
        JavaInterface page = page(cashier);
        // Each row pairs a JavaInterface method with what it must start: a component class name
        // for the two in-app web pages, or ACTION_VIEW for an external view intent.
        String[][] opened = {
            {"openWebUrl", WebViewActivity.class.getName()},
            {"openWebUrl2", BuyWebViewActivity.class.getName()},
            {"openUrl", Intent.ACTION_VIEW},
            {"startOpenUrl", Intent.ACTION_VIEW},
        };
        for (String[] call : opened) {
            String url = "https://pay.sdk.example/" + call[0];
            JavaInterface.class.getMethod(call[0], String.class).invoke(page,
                    call[0].equals("startOpenUrl") ? "{\"shareUrl\":\"" + url + "\"}" : url);
            Intent intent = shadowOf(cashier).getNextStartedActivity();
            // Intents with a component are compared by class name and the rest by action. The URL
            // is read from the data URI for view intents and from PARAM_URL otherwise.
            assertEquals(call[0], call[1], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
            assertEquals(call[0], url, intent.getData() != null ? intent.getData().toString() : intent.getStringExtra("PARAM_URL"));
        }

        WebView webView = webViewOf(cashier);
        // Two history entries give the WebView somewhere to go back to, so back2LastPage must call
        // goBack exactly once.
        shadowOf(webView).pushEntryToHistory("https://pay.sdk.example/first");
        shadowOf(webView).pushEntryToHistory("https://pay.sdk.example/second");
        page.back2LastPage();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        page.showPayQuitDialog();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page.back2Game();
        assertTrue(cashier.isFinishing());

        // A second cashier is opened because back2Game has already finished the first.
        WebViewActivity resultPage = openCashier(new Answers()).get();
        page(resultPage).onPayResult(1);
        assertTrue(resultPage.isFinishing());
    }

    @Test
    public void aFailingLoadIsRetriedThenGivesUpWith33() throws Exception {
        signIn();
        Answers pay = new Answers();
        WebViewActivity cashier = openCashier(pay).get();
        WebView webView = webViewOf(cashier);
        String url = "https://lianyun.pay.sdk.example/pay/center";
        // Three load errors on the lianyun host end with the cashier loading the lianyun2 host,
        // still open. One more error gives up with 33 and finishes it.
        for (int i = 0; i < 3; i++) {
            shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "unreachable", url);
        }
        assertEquals("https://lianyun2.pay.sdk.example/pay/center", shadowOf(webView).getLastLoadedUrl());
        assertFalse(cashier.isFinishing());
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "unreachable", url);
        assertEquals(33, pay.last());
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void thePayPageGoesBackToTheGameOrHandsWeixinOver() throws Exception {
        // The pay page is built straight from an intent, with no order or server, because only its
        // navigation is checked.
        Intent intent = new Intent(activity, BuyWebViewActivity.class).putExtra("PARAM_URL", "https://pay.sdk.example/pay/page");
        BuyWebViewActivity payPage = Robolectric.buildActivity(BuyWebViewActivity.class, intent).setup().get();
        Object js = shadowOf(webViewOf(payPage)).getJavascriptInterface("android");
        js.getClass().getMethod("back2Game").invoke(js);
        assertTrue(payPage.isFinishing());

        BuyWebViewActivity weixin = Robolectric.buildActivity(BuyWebViewActivity.class, intent).setup().get();
        WebView webView = webViewOf(weixin);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "weixin://wap/pay?prepayid=1", null);
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(weixin).getNextStartedActivity().getData().toString());
        assertTrue(weixin.isFinishing());

        shadowOf(activity.getApplication()).checkActivities(true);
        BuyWebViewActivity noWeixin = Robolectric.buildActivity(BuyWebViewActivity.class, intent).setup().get();
        webView = webViewOf(noWeixin);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "weixin://wap/pay?prepayid=2", null);
        assertTrue(noWeixin.isFinishing());
    }
}
