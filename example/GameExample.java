/*
 * Drives a whole game session through the YH_Platform singleton inside a Robolectric activity:
 * lifecycle, init, login, the game server's login reply, a purchase, exit and teardown. Each
 * answer is printed as it arrives. Every SDK call gets its callback from print, which clears the
 * answered flag, and is followed by await, which pumps the main looper until that callback fires.
 * lastData then carries the answer forward, so the login's uid and sid can feed the reply.
 * PlatformServer is started first and stopped in finally, so it is released even when a step
 * throws.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import stub.PlatformServer;

/**
 * A game's part, run under Robolectric against the stand-in platform server:
 * mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Data of the most recent answer. await never clears it, so after a timeout it still holds the
     * previous call's data.
     */
    private JSONObject lastData;
    private boolean answered;

    /**
     * Arguments are evaluated before the SDK method runs, so answered is reset before the call can
     * answer. A callback that answers synchronously is therefore already seen by await.
     */
    private ICallback print(final String call) {
        answered = false;
        return new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                System.out.println(call + " -> " + code + " " + data);
                lastData = data;
                answered = true;
            }
        };
    }

    /** loopj answers on the main looper: idle it until the call has answered, 10 s at most. */
    private void await() throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s cap. On timeout the loop simply ends without failing,
        // so the next read of lastData is what shows that an answer is missing.
        for (int i = 0; i < 500 && !answered; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void play() throws Exception {
        PlatformServer server = new PlatformServer();
        server.start();
        try {
            ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
            Activity activity = game.get();
            YH_Platform sdk = YH_Platform.getInstance();
            sdk.onCreate(activity);
            sdk.onStart(activity);
            sdk.onResume(activity);

            sdk.init(activity, YH_Platform.LANDSCAPE, true, "1.0.0", print("init"));
            await();

            sdk.login(activity, print("login"));
            await();
            // With uid "42", the reply below carries userId "yh42" and channelUid "42".
            String uid = lastData.getString("uid");

            // What the game's server sends back after checking the login.
            JSONObject loginRsp = new JSONObject()
                    .put("userId", "yh" + uid)
                    .put("accessToken", lastData.getString("sid"))
                    .put("sdkData", new JSONObject().put("channelUid", uid));
            sdk.onLoginRsp(loginRsp.toString(), print("onLoginRsp"));
            await();

            HashMap<String, Object> order = new HashMap<String, Object>();
            order.put("amount", 600);
            order.put("product_name", "60 钻石");
            order.put("product_id", "diamond_60");
            order.put("product_count", 1);
            order.put("role_id", "r1");
            order.put("role_name", "勇者");
            order.put("role_level", 10);
            order.put("vip_level", 1);
            order.put("server_id", "s1");
            order.put("cp_order_id", "cp-0001");
            order.put("notify_url", "https://game.example/notify");
            order.put("callback_info", "");
            sdk.buy(activity, order, print("buy"));
            await();

            sdk.exit(activity, print("exit"));
            // exit answers only after the dialog's positive button is clicked, so the click has to
            // come before await.
            AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
            quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await();

            sdk.onPause(activity);
            sdk.onStop(activity);
            sdk.onDestroy(activity);
            // The SDK's own teardown runs first; then the activity is driven through pause, stop
            // and destroy.
            game.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
