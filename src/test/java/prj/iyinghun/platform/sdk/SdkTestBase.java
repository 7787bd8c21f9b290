package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import stub.PlatformServer;

/**
 * Runs each test against the platform stand-in server, with a plain Activity as the game. The
 * SDK keeps its state in statics, so each test starts from a game that has not called init.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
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
        setStatic(YH_Common.class, "initialized", false);
        setStatic(YH_Common.class, "buying", false);
        UserInfo.getInstance().Logout();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Idles the main looper, where loopj delivers its answers, until done or 10 s pass. */
    protected static void waitUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected interface Condition {
        boolean met() throws Exception;
    }

    /** Waits for the first statistics event of that type. */
    protected static Map<String, String> event(final String type) throws Exception {
        final List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        waitUntil(() -> {
            for (Map<String, String> e : server.events()) {
                if (type.equals(e.get("type"))) {
                    found.add(e);
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    protected static View findByText(View root, String text) {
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
    protected static class Answers implements ICallback {
        public final List<Integer> codes = new ArrayList<Integer>();
        public final List<JSONObject> data = new ArrayList<JSONObject>();

        @Override
        public void onFinished(int code, JSONObject json) {
            codes.add(code);
            data.add(json);
        }

        public void await() throws Exception {
            waitUntil(() -> !codes.isEmpty());
        }

        public int last() {
            return codes.get(codes.size() - 1);
        }

        public JSONObject lastData() {
            return data.get(data.size() - 1);
        }
    }
}
