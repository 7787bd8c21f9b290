/*
 * Checks when RealNameResponseHandler opens its real-name dialog. Each reply body goes straight to
 * onSuccess, and the test then looks for a showing dialog that contains the name field. The second
 * test sets ChannelManager's private static config by reflection. The @After method puts it back
 * to null so that one test's config never reaches the next.
 */
package prj.iyinghun.platform.sdk.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import prj.iyinghun.platform.sdk.common.UIManager;

@RunWith(RobolectricTestRunner.class)
public class RealNameResponseHandlerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The latest dialog is not cleared between calls. A dialog still showing from an earlier reply
     * would count again, so each test makes its expected-true call last.
     */
    private boolean viewShownFor(String reply) {
        new RealNameResponseHandler(null, activity).onSuccess(200, null, reply);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog only counts if it holds the view with the id UIManager finds for
        // iyh_real_etx_name, so any other dialog the handler opens does not count.
        return dialog != null && dialog.isShowing()
                && dialog.findViewById(UIManager.getID(activity, "iyh_real_etx_name")) != null;
    }

    private static void setConfig(String config) throws Exception {
        Field field = ChannelManager.class.getDeclaredField("config");
        field.setAccessible(true);
        // The target is null because config is a static field.
        field.set(null, config);
    }

    @After
    public void manifestConfig() throws Exception {
        setConfig(null);
    }

    @Test
    public void showsTheViewOnlyForAUserWithoutNameOrIdCard() {
        // A user with both name and idCard, a refusal (ret 1), and a body with no ret all open
        // nothing. Only ret 0 with an empty idCard opens the view.
        assertFalse(viewShownFor("{\"ret\":0,\"content\":{\"name\":\"张三\",\"idCard\":\"110101199001011234\"}}"));
        assertFalse(viewShownFor("{\"ret\":1,\"msg\":\"签名错误\"}"));
        assertFalse(viewShownFor("{\"content\":{}}"));
        assertTrue(viewShownFor("{\"ret\":0,\"content\":{\"name\":\"张三\",\"idCard\":\"\"}}"));
    }

    @Test
    public void showsNothingWhenTheChannelConfigTurnsRealNameOff() throws Exception {
        // With REAL_NAME "true", even ret 0 with empty content opens nothing. With "false", ret 0
        // opens the view even though the reply has no content at all.
        setConfig("{\"REAL_NAME\":\"true\"}");
        assertFalse(viewShownFor("{\"ret\":0,\"content\":{}}"));
        setConfig("{\"REAL_NAME\":\"false\"}");
        assertTrue(viewShownFor("{\"ret\":0}"));
    }
}
