/*
 * Drives the test channel end to end through YH_Platform. Its dialogs are found by their visible
 * texts, then filled and pressed, and each result code arrives on an Answers callback. Before each
 * test, TestInstantializer installs the channel, initGame runs, and the platform must report
 * "test". After each test, Instantializer.instantialize runs again so later tests get the build's
 * channel. Most tests start with register, since login, logout and exit all need an account the
 * server has stored.
 */
package prj.iyinghun.platform.sdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prj.iyinghun.platform.sdk.SdkTestBase;
import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.Instantializer;

/** The test channel, built by TestInstantializer as YH_Common.loadChannel builds it without a factory. */
public class TestChannelTest extends SdkTestBase {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh account name. Its first
     * registration therefore succeeds even if the server kept accounts from earlier tests.
     */
    private final String name = "player" + System.nanoTime();

    @Before
    public void testChannel() throws Exception {
        TestInstantializer.instantialize();
        initGame();
        assertEquals("test", ChannelManager.getInstance().getPlatform());
    }

    @After
    public void channelOfTheBuild() {
        Instantializer.instantialize();
    }

    private static Dialog accountDialog() {
        // This returns the newest dialog, so it must be called right after the action that opens
        // the wanted one.
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog dialog, String account, String password) {
        ((TextView) findByText(dialog.getWindow().getDecorView(), "账号")).setText(account);
        ((TextView) findByText(dialog.getWindow().getDecorView(), "密码")).setText(password);
    }

    private static void press(Dialog dialog, String button) {
        findByText(dialog.getWindow().getDecorView(), button).performClick();
    }

    /** Registers through the login dialog's register button. */
    private Answers register() throws Exception {
        // The registration result arrives on the login callback, not on a callback of its own.
        // That is why the login Answers is what gets returned.
        Answers login = new Answers();
        YH_Platform.getInstance().login(activity, login);
        Dialog loginDialog = accountDialog();
        press(loginDialog, "注册");
        // Pressing 注册 in the login dialog must close it before the registration dialog becomes the
        // newest one.
        assertTrue(!loginDialog.isShowing());
        Dialog regDialog = accountDialog();
        fill(regDialog, name, "secret");
        press(regDialog, "注册");
        return login;
    }

    @Test
    public void registerSignsTheNewAccountIn() throws Exception {
        Answers login = register();
        login.await();
        assertEquals(0, login.last());
        // Code 0 with a non-empty sid shows that registering also signed the new account in.
        assertTrue(login.lastData().getString("sid").length() > 0);
        // No dialog that is still showing may hold the account field.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(!dialog.isShowing() || findByText(dialog.getWindow().getDecorView(), "账号") == null);
        }

        register();
        // The same name a second time is refused. Only the toast carries the server's 账号已存在
        // message, so the test waits for it.
        waitUntil(() -> "注册失败 , 账号已存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginFillsTheSavedAccountAndAnswersEachChoice() throws Exception {
        register().await();
        Answers login = new Answers();
        YH_Platform.getInstance().login(activity, login);
        Dialog dialog = accountDialog();
        // The login dialog comes prefilled with the account saved by the registration.
        assertEquals(name, ((TextView) findByText(dialog.getWindow().getDecorView(), "账号")).getText().toString());
        fill(dialog, name, "wrong");
        press(dialog, "登录");
        login.await();
        assertEquals(1, login.last());
        assertEquals("账号或密码错误", login.lastData().getString("msg"));
        // A wrong password answers 1 but leaves the dialog open for another try.
        assertTrue(dialog.isShowing());

        fill(dialog, name, "secret");
        press(dialog, "登录");
        // The same Answers already holds the failed attempt, so the second answer is awaited by
        // count.
        waitUntil(() -> login.codes.size() == 2);
        assertEquals(0, login.last());
        assertTrue(!dialog.isShowing());

        Answers cancelled = new Answers();
        YH_Platform.getInstance().login(activity, cancelled);
        press(accountDialog(), "取消");
        // Cancel answers 2 at once, with no wait.
        assertEquals(2, cancelled.last());
    }

    @Test
    public void logoutNeedsAChannelUser() throws Exception {
        Answers login = register();
        login.await();
        // The login reply for onLoginRsp is built from the registered name and the sid the
        // registration answered.
        JSONObject rsp = new JSONObject().put("userId", "yh-" + name).put("accessToken", login.lastData().getString("sid"))
                .put("sdkData", new JSONObject().put("channelUid", name));
        YH_Platform.getInstance().onLoginRsp(rsp.toString(), new Answers());
        Answers logout = new Answers();
        YH_Platform.getInstance().logout(activity, logout);
        // The first logout answers 21. The second finds no channel user and answers 22 with 渠道账号
        // 未登录.
        assertEquals(21, logout.last());
        YH_Platform.getInstance().logout(activity, logout);
        assertEquals(22, logout.last());
        assertEquals("渠道账号 未登录", logout.lastData().getString("msg"));
    }

    @Test
    public void exitMenuAnswersEachItem() throws Exception {
        Answers login = register();
        login.await();
        Answers exit = new Answers();
        YH_Platform.getInstance().exit(activity, exit);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Menu item 1 answers nothing on the exit callback.
        assertTrue(exit.codes.isEmpty());

        YH_Platform.getInstance().exit(activity, exit);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Dialog switchDialog = accountDialog();
        fill(switchDialog, name, "secret");
        press(switchDialog, "登录");
        // Switching accounts (item 2) answers 5 on the login callback, after the registration's
        // answer, hence the wait for two codes.
        waitUntil(() -> login.codes.size() == 2);
        assertEquals(5, login.last());

        YH_Platform.getInstance().exit(activity, exit);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        // Item 3 answers 6 on the login callback at once and clears the stored uid.
        assertEquals(6, login.last());
        assertNull(prj.iyinghun.platform.sdk.UserInfo.getInstance().getUid());

        YH_Platform.getInstance().exit(activity, exit);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        // Only item 0 answers on the exit callback, with 27.
        assertEquals(27, exit.last());
    }

    @Test
    public void requestLoginFailsOnEmptySidRefusalAndNetwork() throws Exception {
        YH_Platform.getInstance().login(activity, new Answers());
        Answers refused = new Answers();
        // The name was never registered in this test, so the platform refuses with 1 and 账号或密码错误.
        TestActivity.requestLogin("login", name, "secret", refused);
        refused.await();
        assertEquals(1, refused.last());
        assertEquals("账号或密码错误", refused.lastData().getString("msg"));

        // The finally below restarts the server whatever fails, so later tests still reach it.
        server.stop();
        try {
            Answers offline = new Answers();
            TestActivity.requestLogin("login", name, "secret", offline);
            offline.await();
            // With the server stopped, the request fails with the network message.
            assertEquals("登录失败,网络异常~", offline.lastData().getString("msg"));

            // This server answers ret 0 but with an empty sid, which must fail as bad user info.
            // It is stopped in the inner finally before the outer finally restarts the main
            // server.
            HttpsServer noSid = replyServer("{\"ret\":0,\"content\":{\"sid\":\"\"}}");
            try {
                Answers empty = new Answers();
                TestActivity.requestLogin("login", name, "secret", empty);
                empty.await();
                assertEquals(1, empty.last());
                assertEquals("登录失败,用户信息异常", empty.lastData().getString("msg"));
            } finally {
                noSid.stop(0);
            }
        } finally {
            server.start();
        }
    }
}
