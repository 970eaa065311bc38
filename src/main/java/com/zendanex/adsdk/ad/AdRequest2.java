/*
 * Holds the parameters of one ad-list request and turns them into a request URL. toJsonString
 * serialises the device and placement fields into one JSON object. toString puts that JSON into a
 * "req" query parameter on baseUrl, next to start, limit and vs. Fields are filled only through
 * setters, and baseUrl must be set before toString because it is passed straight to Uri.parse.
 */
package com.zendanex.adsdk.ad;

import android.net.Uri;
import android.text.TextUtils;

import com.zendanex.adsdk.stats.ExceptionUtils;
import com.zendanex.adsdk.utils.DebugLog;

import java.util.Map;

import org.json.JSONObject;

public final class AdRequest2 {
	private String gaid;
	private String network;
	private String androidId;
	private String category;
	private String appVersion;
	private String appKey;
	private String duid;
	private String rom;
	private String objId;
	private String lang;
	private String netOp;
	private String model;
	private String vs;
	private String country;
	private String resolution;
	private String baseUrl;
	private String size;
	private String iconSize;
	private String pkgName;
	private int start;
	private int limit;
	/**
	 * Kept by reference, as the setter assigns it directly, so changes the caller makes to the map
	 * later show up in the next toJsonString.
	 */
	private Map<String, String> extraParams;

	@Override
	public String toString() {
		Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
		builder.appendQueryParameter("req", this.toJsonString());
		builder.appendQueryParameter("start", String.valueOf(start));
		builder.appendQueryParameter("limit", String.valueOf(limit));
		// String.valueOf on an unset vs yields the text "null", so vs must be set before this
		// runs.
		builder.appendQueryParameter("vs", String.valueOf(vs));

		if (DebugLog.isEnabled()) {
			DebugLog.log("toUri()" + builder.toString());
		}
		return builder.build().toString();
	}

	/**
	 * org.json drops a key when it is put with a null value, so unset fields do not appear in the
	 * object. size, icon_size and pkg_name are also skipped when they are empty strings.
	 */
	public String toJsonString() {
		JSONObject req = new JSONObject();
		String result = null;
		try {

			req.put("category", category);
			req.put("app_version", appVersion);
			// Sent as a fixed value, whatever the caller sets.
			req.put("sdk_version", "4.1");
			req.put("app_key", appKey);
			req.put("duid", duid);
			req.put("rom", rom);
			req.put("obj_id", objId);
			req.put("lang", lang);
			req.put("androidid", androidId);

			req.put("gaid", gaid);
			req.put("country", country);
			req.put("network", network);
			req.put("net_op", netOp);
			req.put("model", model);
			req.put("resolution", resolution);
			if (!TextUtils.isEmpty(size)) {
				req.put("size", size);
			}
			if (!TextUtils.isEmpty(iconSize)) {
				req.put("icon_size", iconSize);
			}
			if (!TextUtils.isEmpty(pkgName)) {
				req.put("pkg_name", pkgName);
			}
			// Extra entries are written after the standard keys, so an extra key such as "lang"
			// replaces the value set above.
			if (extraParams != null) {
				for (Map.Entry<String,String> entry: extraParams.entrySet()) {
					req.put(entry.getKey(), entry.getValue());
				}
			}

			if (DebugLog.isEnabled()) {
				DebugLog.log("getReq()" + req.toString());
			}

			result = req.toString();
		} catch(Exception e) {
			if (DebugLog.isEnabled()) {
				DebugLog.error(ExceptionUtils.stackTrace(e));
			}
			// Any failure yields an empty string rather than partial JSON. Callers such as
			// toString and the vs computation then receive "".
			result =  "";
		}
		return result;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setNetOp(String netOp) {
		this.netOp = netOp;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setGaid(String gaid) {
		this.gaid = gaid;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setDuid(String duid) {
		this.duid = duid;
	}

	public void setRom(String rom) {
		this.rom = rom;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setVs(String vs) {
		this.vs = vs;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setIconSize(String iconSize) {
		this.iconSize = iconSize;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setExtraParams(Map<String, String> extraParams) {
		this.extraParams = extraParams;
	}
}
