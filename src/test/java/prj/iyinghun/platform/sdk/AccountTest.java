/*
 * Each test drives YH_Platform in the activity SdkTestBase provides, using Answers to record every
 * callback's code and data. It then checks codes, UserInfo and logs. initGame and signIn first
 * bring the SDK to an initialised or signed-in state, and waitUntil and awaitLog wait for work
 * that finishes asynchronously. OperateCenter test hooks force a failed login or a user switch.
 * Those hooks are reset in finally, so later tests see a normal login.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.m4399.operate.OperateCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import prj.iyinghun.platform.sdk.common.UIManager;

/** Login, the login response, the real-name check, logout and exit, through YH_Platform. */
public class AccountTest extends SdkTestBase {

    @Test
    public void loginGivesTheChannelsSidAndUid() throws Exception {
        initGame();
        OperateCenter.getInstance().logout();
        OperateCenter.getInstance().setLoginFailsForTest(true);
        try {
            Answers failed = new Answers();
            YH_Platform.getInstance().login(activity, failed);
            // The forced failure must answer 1. The finally resets the hook even if this assertion
            // fails, so other tests do not inherit failing logins.
            assertEquals(1, failed.last());
        } finally {
            OperateCenter.getInstance().setLoginFailsForTest(false);
        }
        Answers login = new Answers();
        YH_Platform.getInstance().login(activity, login);
        assertEquals(0, login.last());
        assertFalse(login.lastData().getString("sid").isEmpty());
        assertFalse(login.lastData().getString("uid").isEmpty());
    }

    @Test
    public void loginResponseKeepsTheUserAndReportsEnter() throws Exception {
        JSONObject rsp = signIn();
        assertEquals(rsp.getString("userId"), UserInfo.getInstance().getUid());
        assertEquals(rsp.getString("accessToken"), UserInfo.getInstance().getToken());
        assertEquals(rsp.getJSONObject("sdkData").getString("channelUid"), UserInfo.getInstance().getcUid());
        // The ENTER event sent for this user must carry the reply's userId.
        assertEquals(rsp.getString("userId"), event("ENTER", rsp.getString("userId")).get("userId"));
    }

    @Test
    public void aSwitchGives5AndACancelledOneNothing() throws Exception {
        initGame();
        Answers login = new Answers();
        YH_Platform.getInstance().login(activity, login);
        // A switch the user cancels must add no answer, so the list still holds only the login's.
        OperateCenter.getInstance().switchUserForTest(false);
        assertEquals(1, login.codes.size());
        OperateCenter.getInstance().switchUserForTest(true);
        // A completed switch answers 5 with a uid that differs from the first login's.
        assertEquals(5, login.last());
        assertFalse(login.lastData().getString("uid").equals(login.data.get(0).getString("uid")));
    }

    @Test
    public void realNameIsAskedOnceAndBound() throws Exception {
        signIn();
        // The real-name dialog appears asynchronously after signIn, so the test waits until it is
        // showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(UIManager.getID(activity, "iyh_real_etx_name"));
        EditText idCard = dialog.findViewById(UIManager.getID(activity, "iyh_real_etx_idc"));
        // Pressing OK with both fields empty must only show a toast and leave the dialog open.
        assertTrue(dialog.findViewById(UIManager.getID(activity, "iyh_real_btn_ok")).performClick());
        assertEquals("姓名 和 身份证 不能为 空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("张三");
        idCard.setText("110101199001011234");
        dialog.findViewById(UIManager.getID(activity, "iyh_real_btn_ok")).performClick();
        // The dialog closing marks a successful certification.
        waitUntil(() -> !dialog.isShowing());
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());

        Answers again = new Answers();
        JSONObject rsp = new JSONObject().put("userId", UserInfo.getInstance().getUid())
                .put("accessToken", "t").put("sdkData", new JSONObject().put("channelUid", "c"));
        YH_Platform.getInstance().onLoginRsp(rsp.toString(), again);
        // A second login reply for the same user only logs that certification is done. The loop
        // then checks that no open dialog still holds the name field.
        awaitLog("Already RealName Certification...");
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing() && shown.findViewById(UIManager.getID(activity, "iyh_real_etx_name")) != null);
        }
    }

    @Test
    public void logoutClearsTheUser() throws Exception {
        signIn();
        Answers logout = new Answers();
        YH_Platform.getInstance().logout(activity, logout);
        // Logout answers 21 and leaves UserInfo cleared.
        assertEquals(21, logout.last());
        assertNull(UserInfo.getInstance().getUid());
    }

    @Test
    public void exitAnswers27OnConfirmAndNothingOnCancel() throws Exception {
        signIn();
        Answers exit = new Answers();
        YH_Platform.getInstance().exit(activity, exit);
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel must close the dialog without any answer.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !quit.isShowing());
        assertTrue(exit.codes.isEmpty());

        YH_Platform.getInstance().exit(activity, exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirm answers 27; await waits for it because the answer may arrive later.
        exit.await();
        assertEquals(27, exit.last());
    }

    @Test
    public void callsBeforeInitAreRefused() throws Exception {
        // Without initGame, login answers 1, onLoginRsp answers 8 and logout answers 22.
        Answers answers = new Answers();
        YH_Platform.getInstance().login(activity, answers);
        assertEquals(1, answers.last());
        YH_Platform.getInstance().onLoginRsp("{}", answers);
        assertEquals(8, answers.last());
        YH_Platform.getInstance().logout(activity, answers);
        assertEquals(22, answers.last());
    }

    @Test
    public void badLoginResponsesGive8AndGoNoFurther() throws Exception {
        signIn();
        ShadowLog.clear();
        // Each reply is broken in one way: not JSON, missing userId, missing accessToken, missing
        // sdkData, sdkData without channelUid, or empty.
        String[] bad = {
            "not json",
            "{\"accessToken\":\"t\",\"sdkData\":{\"channelUid\":\"c\"}}",
            "{\"userId\":\"u\",\"sdkData\":{\"channelUid\":\"c\"}}",
            "{\"userId\":\"u\",\"accessToken\":\"t\"}",
            "{\"userId\":\"u\",\"accessToken\":\"t\",\"sdkData\":{}}",
            "",
        };
        for (String json : bad) {
            Answers answers = new Answers();
            YH_Platform.getInstance().onLoginRsp(json, answers);
            assertEquals(json, 8, answers.last());
            // Exactly one answer per reply, so a bad reply is never answered twice.
            assertEquals(json, 1, answers.codes.size());
        }
        // No log under the SDK tag may show login-response handling starting, which means the
        // checks stop a bad reply before any processing.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YINGHUN")) {
            assertFalse(item.msg, item.msg.startsWith("Nimbus onLoginRsp Start"));
        }
    }
}
