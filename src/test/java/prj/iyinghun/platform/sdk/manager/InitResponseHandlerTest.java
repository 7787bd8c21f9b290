/*
 * Checks the code InitResponseHandler passes to its ICallback for each reply body. Each reply is
 * fed straight to onSuccess with status 200, and the code is read back the moment onSuccess
 * returns, so the handler must call back before returning.
 */
package prj.iyinghun.platform.sdk.manager;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prj.iyinghun.platform.sdk.iapi.ICallback;

@RunWith(RobolectricTestRunner.class)
public class InitResponseHandlerTest {
    private int code;

    private int answer(String reply) {
        // The code is reset to -1 on each call, and no assertion expects -1, so a handler that
        // never calls back fails the test instead of leaving the previous reply's code in place.
        code = -1;
        new InitResponseHandler(null, new ICallback() {
            @Override
            public void onFinished(int c, JSONObject data) {
                code = c;
            }
        }).onSuccess(200, null, reply);
        return code;
    }

    @Test
    public void mapsTheInitReplyToCodes() {
        // The expected mapping is: ret 0 or no ret gives 0, whatever msg says; ret 1 with a url
        // gives 2; ret 1 with a message gives 1; ret 1 with an empty message, or a body that is
        // not JSON, gives 65.
        assertEquals(0, answer("{\"ret\":0,\"msg\":\"ignored\"}"));
        assertEquals(0, answer("{}"));
        assertEquals(2, answer("{\"ret\":1,\"url\":\"https://update\",\"msg\":\"m\"}"));
        assertEquals(1, answer("{\"ret\":1,\"msg\":\"未开通\"}"));
        assertEquals(65, answer("{\"ret\":1,\"msg\":\"\"}"));
        assertEquals(65, answer("not json"));
    }
}
