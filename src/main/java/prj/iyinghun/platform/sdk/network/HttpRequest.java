/*
 * Wraps a post in a handler that re-posts the same url and params on failure, counting retries
 * down. It forwards either the first success or the last failure to the caller's handler.
 */
package prj.iyinghun.platform.sdk.network;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import prj.iyinghun.platform.sdk.common.Log;

public final class HttpRequest {

    /**
     * Posts params to url. A failed try is tried again, up to retries more times, before the
     * handler hears the failure. A reply is passed on as it came.
     */
    public static void request(final String url, final RequestParams params, final int retries,
                               final TextHttpResponseHandler handler) {
        AsyncHttpClientInstance.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                handler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // Each failure issues a fresh post with one retry fewer. With retries 2, a request
                // is tried up to three times, and the handler gets at most one call.
                if (retries > 0) {
                    Log.d("Request Fail , retry : " + url);
                    request(url, params, retries - 1, handler);
                } else {
                    handler.onFailure(statusCode, headers, response, throwable);
                }
            }
        });
    }
}
