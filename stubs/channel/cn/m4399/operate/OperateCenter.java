/*
 * Stand-in for the 4399 channel SDK (cn.m4399.operate.OperateCenter): sign-in, recharge and quit
 * of an outside service that is not served anywhere here. It signs users in with a uid and
 * session state of its own, answers every recharge unpaid unless a test's own call has set it to
 * pay, and asks about quitting in a two-button dialog. A test's own calls can also make a sign-in
 * fail, or play the user's account switch.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class OperateCenter {
    private static final OperateCenter INSTANCE = new OperateCenter();
    private static final AtomicLong NEXT_UID = new AtomicLong(10001);
    /** Recharge result codes. */
    private static final int RECHARGE_PAID = 0;
    private static final int RECHARGE_UNPAID = 1;
    private static final int LOGIN_OK = 0;
    private static final int LOGIN_FAILED = 2;

    private OperateCenterConfig config;
    private User user;
    private String server;
    private boolean rechargePays = false;
    private boolean loginFails = false;
    private OnInitGloabListener accountListener;
    private int lastRechargeYuan;

    public interface OnInitGloabListener {
        void onInitFinished(boolean loginSucc, User userInfo);

        void onUserAccountLogout(boolean isSwitched, int resultCode);

        void onSwitchUserAccountFinished(boolean isSwitched, User userInfo);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean success, int resultCode, User userInfo);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean success, int resultCode, String msg);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean confirm);
    }

    public static OperateCenter getInstance() {
        return INSTANCE;
    }

    public void setConfig(OperateCenterConfig config) {
        this.config = config;
    }

    /** Reports the session that is open, none until a login. */
    public void init(Activity activity, OnInitGloabListener listener) {
        accountListener = listener;
        listener.onInitFinished(user != null, user);
    }

    /** Signs a new user in, with a uid and session state made here. */
    public void login(Activity activity, OnLoginFinishedListener listener) {
        if (loginFails) {
            listener.onLoginFinished(false, LOGIN_FAILED, null);
            return;
        }
        signInNewUser();
        listener.onLoginFinished(true, LOGIN_OK, user);
    }

    /** Only a test's own call makes sign-ins fail. */
    public void setLoginFailsForTest(boolean fails) {
        loginFails = fails;
    }

    /** The user's account switch, done or cancelled; only a test calls this. */
    public void switchUserForTest(boolean switched) {
        if (switched) {
            signInNewUser();
        }
        accountListener.onSwitchUserAccountFinished(switched, switched ? user : null);
    }

    private void signInNewUser() {
        user = new User(String.valueOf(NEXT_UID.getAndIncrement()), UUID.randomUUID().toString());
    }

    public void logout() {
        user = null;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServer() {
        return server;
    }

    /** Only a test's own call makes recharges pay; otherwise each one ends unpaid. */
    public void setRechargePaysForTest(boolean pays) {
        rechargePays = pays;
    }

    public void recharge(Activity activity, int yuan, String orderId, String productName,
                         OnRechargeFinishedListener listener) {
        lastRechargeYuan = yuan;
        if (rechargePays) {
            listener.onRechargeFinished(true, RECHARGE_PAID, getResultMsg(RECHARGE_PAID));
        } else {
            listener.onRechargeFinished(false, RECHARGE_UNPAID, getResultMsg(RECHARGE_UNPAID));
        }
    }

    public int getLastRechargeYuan() {
        return lastRechargeYuan;
    }

    public void shouldQuitGame(Activity activity, final OnQuitGameListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onQuitGame(true);
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onQuitGame(false);
                    }
                })
                .show();
    }

    public static String getResultMsg(int resultCode) {
        switch (resultCode) {
            case RECHARGE_PAID:
                return "充值成功";
            case RECHARGE_UNPAID:
                return "充值未完成";
            default:
                return "操作失败";
        }
    }
}
