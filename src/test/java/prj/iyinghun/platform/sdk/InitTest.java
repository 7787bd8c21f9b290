/*
 * Drives YH_Platform.init against the local PlatformServer and checks the callback codes and side
 * effects for four starts: a served game, a game the server marks as not served, an unreachable
 * server, and an empty fourth argument. Each test gets a fresh Activity and reset SDK statics from
 * SdkTestBase. Every test that changes the server restores it in a finally block, so later tests
 * see a serving, running server.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

public class InitTest extends SdkTestBase {

    @Test
    public void initReachesTheGameAndReportsStart() throws Exception {
        Answers answers = new Answers();
        YH_Platform.getInstance().init(activity, YH_Platform.LANDSCAPE, true, "1.0.0", answers);
        // await returns as soon as any answer exists, and last() then reads the newest one.
        answers.await();
        assertEquals(64, answers.last());
        // event blocks until the server has recorded a START event from any user, and its gameId
        // is the same "1001" that ReportsTest reads back through getGameID.
        assertEquals("1001", event("START", null).get("gameId"));
    }

    @Test
    public void aRefusedGameSeesTheServersNotice() throws Exception {
        server.setServing("1001", false);
        try {
            YH_Platform.getInstance().init(activity, YH_Platform.LANDSCAPE, true, "1.0.0", new Answers());
            // The notice arrives through the main looper after the HTTP reply and with no callback
            // answer to wait on, so the test idles until a dialog exists.
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(notice.isShowing());
            assertEquals("该游戏未开通服务", shadowOf(notice).getMessage().toString());
        } finally {
            // Restored in finally because the server is a static shared by the whole class, and a
            // failed assertion would otherwise leave game 1001 unserved for the next test.
            server.setServing("1001", true);
        }
    }

    @Test
    public void initFailsWith65WhenTheServerCannotBeReached() throws Exception {
        server.stop();
        try {
            Answers answers = new Answers();
            YH_Platform.getInstance().init(activity, YH_Platform.LANDSCAPE, true, "1.0.0", answers);
            answers.await();
            assertEquals(65, answers.last());
        } finally {
            // Restarted even on failure, since every later test in the class uses the same static
            // server.
            server.start();
        }
    }

    @Test
    public void anEmptyGameIdIsRefusedBeforeAnyRequest() throws Exception {
        Answers answers = new Answers();
        YH_Platform.getInstance().init(activity, YH_Platform.LANDSCAPE, true, "", answers);
        // There is no await, so the refusal must be given inside init itself, before any request;
        // otherwise last() would throw on an empty list.
        assertEquals(65, answers.last());
        assertEquals("参数不能为null", answers.lastData().getString("msg"));
    }
}
