/*
 * Holds static helpers for a payment/SDK layer that show a toast on the main thread and build
 * small JSON result objects. They also compute an MD5 signature over sorted parameters plus the
 * pay sign, percent-encode strings and turn a parameter map into string values.
 */
package prj.iyinghun.platform.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Cryptography;

public class MyCommon {
	

	public static void showText(final Context context,final  String msg) {
		// Posting to the main looper lets callers on any thread show a toast.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static JSONObject jsonMsg(String msg) {
		final JSONObject json = new JSONObject();
		try {
			json.put("msg", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject jsonData(String data , String msg) {
		final JSONObject json = new JSONObject();
		try {
			// The first argument is stored under "msg" and the second under "yh_order_id".
			json.put("msg",data);
			json.put("yh_order_id",msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String getSign(Map<String, Object> paramsMap) {
		String result = "";

		// The TreeSet sorts keys ascending, so the signed text does not depend on map order. For
		// example, {b=2, a=1} gives "a=1b=2", with no separators, before the pay sign is appended.
		// A null value becomes "null".
		TreeSet<String> ketSet = new TreeSet<String>(paramsMap.keySet());
		Iterator<String> ketIterator = ketSet.iterator();


		while (ketIterator.hasNext()) {
			String key = ketIterator.next();
			String value = String.valueOf(paramsMap.get(key)) ;
			result += key + "="+ value ;
		}
		// This reads SdkInfo through ChannelManager's cached Activity, so ChannelManager.init
		// should have run.
		String bnAppKey = ChannelManager.getInstance().getPaySign();
		result += bnAppKey;
		return Cryptography.md5(result);

	}


	public static String percentEncode(String value) {
		if (TextUtils.isEmpty(value)){
			return "";
		}
		try {
			String encodeValue = URLEncoder.encode(value, "UTF-8");
			// Rewrites URLEncoder's form encoding into RFC 3986 style, e.g. "a b*~" becomes
			// "a%20b%2A~". Null or empty input returns "".
			return encodeValue.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static Map<String, String> getMapString(Map<String, Object> paramsMap) {
		Map<String, String>   result = new HashMap<String, String> () ;
		TreeSet<String> ketSet = new TreeSet<String>(paramsMap.keySet());
		Iterator<String> ketIterator = ketSet.iterator();
		while (ketIterator.hasNext()) {
			String key = ketIterator.next();
			// String.valueOf turns a null value into the text "null" rather than dropping the key.
			String value = String.valueOf(paramsMap.get(key)) ;
			result.put(key, value);
		}
		return result ;
	}
	
}
