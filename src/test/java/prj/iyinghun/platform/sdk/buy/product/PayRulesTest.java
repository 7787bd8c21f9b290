/*
 * Tests the pieces under both pay paths directly, without YH_Platform.buy: BasePay.PayRequester
 * creating cashier orders, OrderCheckTask mapping an order's status, ProductPay choosing where the
 * pay URL goes, YH_Common.requestOrder checking its reply, and M_4399_YingHunSDK converting fen to
 * yuan. Where a case needs a reply the PlatformServer does not give, replyServer swaps in a fixed
 * reply, and the test restarts the PlatformServer in finally.
 */
package prj.iyinghun.platform.sdk.buy.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.m4399.operate.OperateCenter;
import com.sun.net.httpserver.HttpsServer;

import java.util.HashMap;

import org.junit.Test;

import prj.iyinghun.platform.sdk.SdkTestBase;
import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.m4399.M_4399_YingHunSDK;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.ui.webview.BuyWebViewActivity;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;

/** The rules both payment paths rest on. */
public class PayRulesTest extends SdkTestBase {

    private String cashierOrder() throws Exception {
        Answers order = new Answers();
        // Requests type 1 for 600 fen; the helper insists on code 38 and a bnOrderId in the
        // answer.
        BasePay.PayRequester.getInstance().requestOrder(activity, 1, order(600), order);
        order.await();
        assertEquals(38, order.last());
        return order.lastData().getString("bnOrderId");
    }

    private int check(String orderId) throws Exception {
        ProductPay pay = new ProductPay();
        Answers answers = new Answers();
        // The fields are set by hand to the state ProductPay has after opening the pay page. The
        // check must answer through callback and clear webViewOpened.
        pay.callback = answers;
        pay.webViewOpened = true;
        // orderId is static on ProductPay, so every instance and task sees this value.
        ProductPay.orderId = orderId;
        // run() is called on the test thread, and await then idles the looper for the answer.
        new OrderCheckTask(pay).run();
        answers.await();
        assertFalse(pay.webViewOpened);
        return answers.last();
    }

    @Test
    public void orderCheckMapsTheOrderStatus() throws Exception {
        initGame();
        String orderId = cashierOrder();
        assertEquals(34, check(orderId));
        server.markPaid(orderId);
        assertEquals(32, check(orderId));
        // An order id the server does not know gives 37, as does a reply with ret 0 but no
        // content, below.
        assertEquals(37, check("no-such-order"));

        HttpsServer noContent = replyServer("{\"ret\":0}");
        try {
            assertEquals(37, check(orderId));
        } finally {
            noContent.stop(0);
            server.start();
        }
    }

    @Test
    public void payRequesterAnswers38Or39Or36() throws Exception {
        initGame();
        assertTrue(cashierOrder().startsWith("BN"));
        Answers refused = new Answers();
        // An amount of 0 fen is refused with 39 and a message.
        BasePay.PayRequester.getInstance().requestOrder(activity, 1, order(0), refused);
        refused.await();
        assertEquals(39, refused.last());
        assertEquals("金额错误", refused.lastData().getString("msg"));

        server.stop();
        try {
            Answers failed = new Answers();
            BasePay.PayRequester.getInstance().requestOrder(activity, 1, order(600), failed);
            failed.await();
            assertEquals(36, failed.last());
        } finally {
            server.start();
        }
    }

    private Intent payWith(int type, String startUrl) throws Exception {
        // ProductPay reads these JavaInterface statics. They are put back to 0 and "" in finally
        // so later tests start from those values.
        setStatic(JavaInterface.class, "payTypeCode", type);
        setStatic(JavaInterface.class, "startUrl", startUrl);
        try {
            new ProductPay().pay(activity, order(600), new Answers());
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            return shadowOf(activity).getNextStartedActivity();
        } finally {
            setStatic(JavaInterface.class, "payTypeCode", 0);
            setStatic(JavaInterface.class, "startUrl", "");
        }
    }

    @Test
    public void productPayRoutesThePayUrl() throws Exception {
        initGame();
        Intent weixin = payWith(2, "");
        assertEquals(Intent.ACTION_VIEW, weixin.getAction());
        assertTrue(weixin.getData().toString().startsWith("weixin://wap/pay?"));

        Intent started = payWith(1, "https://pay.sdk.example/pay/page");
        assertEquals(Intent.ACTION_VIEW, started.getAction());

        Intent page = payWith(1, "");
        assertEquals(BuyWebViewActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void anOrderWithoutIdSignOrNotifyUrlIsRefused() throws Exception {
        initGame();
        // A uid is set directly, with no login, so the order request has a user.
        UserInfo.getInstance().setUid("u1");
        // The reply has ret 0 but empty orderId, sign and notifyUrl, which requestOrder refuses
        // with 33 and a message.
        HttpsServer empty = replyServer("{\"ret\":0,\"content\":{\"orderId\":\"\",\"sign\":\"\",\"notifyUrl\":\"\"}}");
        try {
            Answers answers = new Answers();
            YH_Common.getInstance().requestOrder(activity, order(600), answers);
            answers.await();
            assertEquals(33, answers.last());
            assertEquals("下单返回参数有误", answers.lastData().getString("msg"));
        } finally {
            empty.stop(0);
            server.start();
        }
    }

    @Test
    public void channelPayRoundsFenToYuan() throws Exception {
        M_4399_YingHunSDK channel = new M_4399_YingHunSDK();
        channel.init(activity, 6, false, "1.0.0", new Answers());
        // The pairs expect half-up rounding to whole yuan with at least 1: 649 fen gives 6, 650
        // gives 7, and 0, 100 and 101 all give 1.
        int[][] fenToYuan = {{0, 1}, {100, 1}, {101, 1}, {649, 6}, {650, 7}};
        for (int[] pair : fenToYuan) {
            HashMap<String, Object> order = order(pair[0]);
            // yh_order_id is set by hand because the channel's buy is called here without the
            // order step that supplies it.
            order.put("yh_order_id", "YH1");
            channel.buy(activity, order, new Answers());
            assertEquals(pair[0] + " fen", pair[1], OperateCenter.getInstance().getLastRechargeYuan());
        }
    }
}
