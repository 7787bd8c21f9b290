/*
 * Turns parameter maps into JSON text, optionally percent-encoded through MyCommon, and turns JSON
 * objects back into flat maps.
 */
package prj.iyinghun.platform.sdk.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.manager.MyCommon;

public class HttpParam {

	/**
	 * The map as JSON text; a null map gives "{}".
	 */
	public static String map2JsonString(Map<String, Object> map) {
		if (map == null) {
			return "{}";
		}
		return new JSONObject(map).toString();
	}

	/**
	 * The JSON text of the map, URL-encoded.
	 */
	public static String map2JsonURLEncodeString(Map<String, Object> map) {
		return MyCommon.percentEncode(map2JsonString(map));
	}

	public static HashMap<String, Object> jsonToMap(JSONObject json) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// opt keeps nested values as JSONObject, JSONArray or JSONObject.NULL; they are not
			// converted into maps as well.
			map.put(key, json.opt(key));
		}
		return map;
	}
}
