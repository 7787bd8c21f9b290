/*
 * Shares one loopj client across the SDK and switches off its retries in the static initializer.
 */
package prj.iyinghun.platform.sdk.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The one AsyncHttpClient the SDK posts through. It does not retry on its own: HttpRequest
 * decides how often a request is tried.
 */
public final class AsyncHttpClientInstance {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Zero retries with the library's default socket timeout. Retries set here would stack on
        // top of the ones HttpRequest already does.
        client.setMaxRetriesAndTimeout(0, AsyncHttpClient.DEFAULT_SOCKET_TIMEOUT);
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(url, params, handler);
    }
}
