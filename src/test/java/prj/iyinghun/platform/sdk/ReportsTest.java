/*
 * Checks the game-facing report calls (create role, role login, role update, buy item), the
 * lifecycle hooks and the game-info getters of YH_Platform. Reports are verified at the server by
 * decoding the URL-encoded JSON fields of recorded events. Hooks are verified by the SDK's log
 * lines under the YINGHUN tag. The reports only count after signIn's login response, and role
 * update and buy reports are dropped when given a null map.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import cn.m4399.operate.OperateCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import prj.iyinghun.platform.sdk.manager.ChannelManager;

/** The game's reports, the lifecycle hooks and the game info, through YH_Platform. */
public class ReportsTest extends SdkTestBase {

    private static HashMap<String, Object> role() {
        HashMap<String, Object> role = new HashMap<String, Object>();
        role.put("role_id", "r1");
        role.put("role_name", "勇者");
        role.put("role_level", 10);
        role.put("sid", "s7");
        return role;
    }

    /**
     * Event fields arrive URL-encoded in UTF-8, and decoding them gives back the JSON the SDK
     * built.
     */
    private static JSONObject decoded(Map<String, String> event, String field) throws Exception {
        return new JSONObject(java.net.URLDecoder.decode(event.get(field), "UTF-8"));
    }

    @Test
    public void roleAndOrderReportsReachTheServer() throws Exception {
        String userId = signIn().getString("userId");
        // ChannelManager keeps its Context in a static field named context. The test reads it
        // reflectively so the Wi-Fi info is set on the same WifiManager the SDK queries, which is
        // where the ROLE event's ip comes from.
        Field sdkContext = ChannelManager.class.getDeclaredField("context");
        sdkContext.setAccessible(true);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf((WifiManager) ((Context) sdkContext.get(null)).getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        YH_Platform.getInstance().onUploadCreateRole(activity, role());
        YH_Platform.getInstance().onLoginRoleInfo(activity, role());
        YH_Platform.getInstance().onUpdateRoleInfo(activity, role());
        HashMap<String, Object> order = new HashMap<String, Object>();
        order.put("amount", 600);
        YH_Platform.getInstance().onBuyItem(activity, role(), order);

        assertEquals("r1", decoded(event("ROLE", userId), "userInfo").getString("role_id"));
        assertEquals("192.168.1.5", decoded(event("ROLE", userId), "info").getString("ip"));
        assertEquals("s7", decoded(event("GAME", userId), "userInfo").getString("sid"));
        assertEquals(10, decoded(event("ROLEUPDATE", userId), "userInfo").getInt("role_level"));
        assertEquals(600, decoded(event("CONSUME", userId), "orderInfo").getInt("amount"));
        // The role's sid also ends up as OperateCenter's server.
        assertEquals("s7", OperateCenter.getInstance().getServer());
    }

    @Test
    public void reportsWaitForTheLoginResponseAndAMap() throws Exception {
        initGame();
        // Sent before signIn, so there is no logged-in user yet. The loop below asserts that no
        // ROLE event came for a null user or for this one.
        YH_Platform.getInstance().onUploadCreateRole(activity, role());
        String userId = signIn().getString("userId");
        YH_Platform.getInstance().onUpdateRoleInfo(activity, null);
        YH_Platform.getInstance().onBuyItem(activity, role(), null);
        YH_Platform.getInstance().onLoginRoleInfo(activity, role());
        // The GAME event from the later onLoginRoleInfo is awaited first, so any of the earlier
        // reports that was sent would already be recorded.
        event("GAME", userId);
        for (Map<String, String> e : server.events()) {
            assertFalse(e.get("type").equals("ROLE") && (e.get("userId").equals("null") || e.get("userId").equals(userId)));
            assertFalse(userId.equals(e.get("userId")) && (e.get("type").equals("ROLEUPDATE") || e.get("type").equals("CONSUME")));
        }
    }

    @Test
    public void lifecycleHooksAreForwardedAndANullActivityIsRefused() throws Exception {
        initGame();
        YH_Platform sdk = YH_Platform.getInstance();
        sdk.onCreate(activity);
        sdk.onStart(activity);
        sdk.onRestart(activity);
        sdk.onResume(activity);
        sdk.onPause(activity);
        sdk.onStop(activity);
        sdk.onNewIntent(activity);
        sdk.onWindowFocusChanged(activity, true);
        // After init, each hook must log "Nimbus <hook> Start".
        sdk.onActivityResult(activity, 1, 2, new Intent());
        sdk.onDestroy(activity);
        String[] hooks = {"onCreate", "onStart", "onRestart", "onResume", "onPause", "onStop",
            "onNewIntent", "onWindowFocusChanged", "onActivityResult", "onDestroy"};
        for (String hook : hooks) {
            assertTrue(hook, logged("Nimbus " + hook + " Start"));
        }
        ShadowLog.clear();
        // Once the log is cleared, a null activity must be logged as refused for onCreate, and no
        // Start line may appear for either hook.
        sdk.onCreate(null);
        sdk.onResume(null);
        assertTrue(logged("onCreate Activity Null"));
        assertFalse(logged("Nimbus onCreate Start"));
        assertFalse(logged("Nimbus onResume Start"));
    }

    private static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YINGHUN")) {
            // A prefix match is used, so lines that carry more text after the hook name still
            // count.
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gameInfoComesFromTheManifest() throws Exception {
        initGame();
        assertEquals("1001", YH_Platform.getInstance().getGameID());
        assertEquals("4399", YH_Platform.getInstance().getChannelID());
        assertEquals("200101", YH_Platform.getInstance().getAppID());
    }
}
