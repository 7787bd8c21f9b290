/*
 * Shared JUnit base for the SDK tests, run under Robolectric. It starts one PlatformServer per
 * test class, and before each test it resets the SDK's static state and builds a fresh plain
 * Activity. It also offers helpers to sign in, build orders and wait. All waiting goes through
 * waitUntil, which advances the main looper while polling, because the SDK's HTTP answers and
 * dialogs are delivered there. Answers records every callback code and payload, so tests can
 * assert on the latest one or on how many came.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;
import stub.PlatformServer;

/**
 * Runs each test against the platform stand-in server, with a plain Activity as the game. The
 * SDK keeps its state in statics, so each test starts from a game that has not called init.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Static, so one server serves every test in a class; a test that stops it or changes its
     * switches must restore it.
     */
    protected static PlatformServer server;
    protected Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new PlatformServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newGame() throws Exception {
        // These statics outlive a test in the same JVM, so they are cleared reflectively. Without
        // this, a test would inherit the previous init, a buy still marked in progress, or the
        // cashier's pay flag.
        setStatic(YH_Common.class, "initialized", false);
        setStatic(YH_Common.class, "buying", false);
        setStatic(WebViewActivity.class, "payInProgress", false);
        UserInfo.getInstance().Logout();
        // Clearing the log means awaitLog and logged only see this test's lines.
        ShadowLog.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected void initGame() throws Exception {
        Answers init = new Answers();
        YH_Platform.getInstance().init(activity, YH_Platform.LANDSCAPE, true, "1.0.0", init);
        init.await();
        // Only 64 counts as a finished init here.
        assertTrue(init.last() == 64);
    }

    /** init, the channel's login, and the login response a game server would send back. */
    protected JSONObject signIn() throws Exception {
        initGame();
        Answers login = new Answers();
        YH_Platform.getInstance().login(activity, login);
        assertTrue(login.last() == 0);
        String uid = login.lastData().getString("uid");
        // The nanoTime suffix gives each sign-in a user id no earlier test used, and event()
        // filters by userId, so events left over from earlier tests never match. For example, uid
        // "42" becomes "yh42-" followed by the nanos.
        JSONObject rsp = new JSONObject().put("userId", "yh" + uid + "-" + System.nanoTime())
                .put("accessToken", login.lastData().getString("sid"))
                .put("sdkData", new JSONObject().put("channelUid", uid));
        Answers answer = new Answers();
        YH_Platform.getInstance().onLoginRsp(rsp.toString(), answer);
        // After onLoginRsp answers 7, the helper also waits for the real-name log line, so that
        // step has been reached before the test goes on.
        assertTrue(answer.last() == 7);
        awaitLog("Start RealName Certification...");
        return rsp;
    }

    /**
     * Stops the stand-in and answers every request with that reply instead, for the replies the
     * stand-in never gives. Stop it, then start the stand-in again.
     */
    protected static HttpsServer replyServer(final String reply) throws Exception {
        server.stop();
        HttpsServer https = PlatformServer.bind();
        // The context at "/" answers every path with the same 200 body, whatever the request.
        https.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, not the character count, so replies with
            // Chinese text are not cut short.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        https.start();
        return https;
    }

    /** A game's order of amount fen. */
    protected static HashMap<String, Object> order(int amount) {
        HashMap<String, Object> order = new HashMap<String, Object>();
        order.put("amount", amount);
        order.put("product_name", "60 钻石");
        order.put("product_id", "diamond_60");
        order.put("product_count", 1);
        order.put("role_id", "r1");
        order.put("role_name", "勇者");
        order.put("role_level", 10);
        order.put("vip_level", 1);
        order.put("server_id", "s1");
        // cp_order_id is unique per call, so repeated orders in one test never share an id.
        order.put("cp_order_id", "cp-" + System.nanoTime());
        order.put("notify_url", "https://game.example/notify");
        order.put("callback_info", "");
        return order;
    }

    /** The WebView an activity shows as its content. */
    protected static WebView webViewOf(Activity shown) {
        // The WebView must be the first child of the content frame; any other layout breaks the
        // cast.
        return (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Waits until the SDK has logged that line. */
    protected static void awaitLog(final String line) throws Exception {
        waitUntil(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YINGHUN")) {
                if (item.msg.equals(line)) {
                    return true;
                }
            }
            return false;
        });
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Setting with a null receiver only works for static fields.
        field.set(null, value);
    }

    /** Idles the main looper, where loopj delivers its answers, until done or 10 s pass. */
    protected static void waitUntil(Condition condition) throws Exception {
        // The deadline is 10 s of wall-clock time; the assertion fails the test with "timed out"
        // once it passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass runs main-looper tasks due within 50 ms of Robolectric time, then sleeps
            // 20 ms of real time so the HTTP threads can answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    protected interface Condition {
        boolean met() throws Exception;
    }

    /** Waits for the first statistics event of that type from this user (any user: null). */
    protected static Map<String, String> event(final String type, final String userId) throws Exception {
        final List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        waitUntil(() -> {
            for (Map<String, String> e : server.events()) {
                // A null userId matches events from any user.
                if (type.equals(e.get("type")) && (userId == null || userId.equals(e.get("userId")))) {
                    found.add(e);
                    return true;
                }
            }
            return false;
        });
        // Only the first match in the server's list is returned, even when several exist.
        return found.get(0);
    }

    protected static View findByText(View root, String text) {
        // Checks the view's text first, then its hint, then searches children depth-first in child
        // order. It returns null when nothing matches.
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getHint()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Keeps every answer a call gives. */
    public static class Answers implements ICallback {
        public final List<Integer> codes = new ArrayList<Integer>();
        public final List<JSONObject> data = new ArrayList<JSONObject>();

        /**
         * Both lists grow together, so an index in codes lines up with the same index in data;
         * json is stored even when null.
         */
        @Override
        public void onFinished(int code, JSONObject json) {
            codes.add(code);
            data.add(json);
        }

        /**
         * Returns as soon as any answer exists, not a particular one.
         */
        public void await() throws Exception {
            waitUntil(() -> !codes.isEmpty());
        }

        public int last() {
            // Throws IndexOutOfBoundsException when nothing has answered yet.
            return codes.get(codes.size() - 1);
        }

        public JSONObject lastData() {
            return data.get(data.size() - 1);
        }
    }
}
