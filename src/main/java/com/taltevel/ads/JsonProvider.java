package com.taltevel.ads;

import org.json.JSONObject;

/**
 * Provides a {@link JSONObject} configuring the SDK.
 */
@Deprecated
public interface JsonProvider {
	/**
	 * @return a JSONObject configuring the SDK.
	 */
	JSONObject getJson();
}
