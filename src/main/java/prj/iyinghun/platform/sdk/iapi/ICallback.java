/*
 * Single-method callback through which every SDK call reports its result code and optional JSON.
 */
package prj.iyinghun.platform.sdk.iapi;

import org.json.JSONObject;

/**
 * Result of an SDK call: a code from Constants and its data, which may be null.
 */
public interface ICallback {
     void onFinished(int code, JSONObject data);
}
