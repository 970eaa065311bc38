/*
 * Fetches keyboard customization catalogs (themes, backgrounds, fonts, buttons, tap effects,
 * sounds and swipes) from a Parse backend and turns each row into a meta object. The single
 * instance sets up the Parse SDK once in its constructor, so every load method runs against a
 * client that has already been configured. Each load method builds a query on its own class name
 * and keeps only available rows whose version column, named by R.string.key_avaliableVersion, does
 * not exceed the installed version code. It then sorts the query and runs it in the background.
 * Results come back through LoadCallback, where onError(null) means no rows.
 */
package com.prilanor.fancykey.cloud;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.customization.BackgroundMeta;
import com.prilanor.fancykey.customization.ButtonMeta;
import com.prilanor.fancykey.customization.FontMeta;
import com.prilanor.fancykey.customization.SoundMeta;
import com.prilanor.fancykey.customization.SwipeMeta;
import com.prilanor.fancykey.customization.TapEffectMeta;
import com.prilanor.fancykey.util.AppHelper;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.themes.ThemeMeta;

import java.util.ArrayList;
import java.util.List;

public class CloudMetaLoader {

	/**
	 * Volatile so that threads passing the unlocked check in getInstance see a fully constructed
	 * instance.
	 */
	private static volatile CloudMetaLoader instance = null;

	/**
	 * The first call runs the constructor, which configures Parse; later calls return the same
	 * object without taking the lock.
	 */
	public static CloudMetaLoader getInstance() {
		if (instance == null) {
			synchronized (CloudMetaLoader.class) {
				// Checked again inside the lock so that two threads racing past the outer check
				// build only one instance.
				if (instance == null) {
					instance = new CloudMetaLoader();
				}
			}
		}
		return instance;
	}

	/**
	 * Reads the app id, client key and server URL from string resources and initializes Parse with
	 * them.
	 */
	private CloudMetaLoader() {
		Context context = FancyKeyApplication.getAppContext();
		String appId = context.getString(R.string.parse_app_id);
		String serverUrl = context.getString(R.string.parse_server_url);
		long start = System.currentTimeMillis();
		// Any exception from setup is logged and swallowed, so constructing the instance never
		// fails.
		try {
			Parse.Configuration.Builder builder = new Parse.Configuration.Builder(context);
			builder.applicationId(appId)
					.clientKey(context.getString(R.string.parse_client_key))
					.server(serverUrl)
					.build();
			Parse.initialize(builder.build());
			// Both calls come after initialize because they need a configured client. The first
			// registers this device's installation record in the background; the second makes
			// Parse create anonymous users automatically.
			ParseInstallation.getCurrentInstallation().saveInBackground();
			ParseUser.enableAutomaticUser();
		} catch (Exception e) {
			Logger.e("e: " + e.getLocalizedMessage());
		}
		long end = System.currentTimeMillis();
		// Logs how long SDK setup took, in milliseconds.
		Logger.v("time cost:%d", end - start);
	}

	/**
	 * Queries themes for this screen density. The callback is raw, so onSuccess receives a
	 * List<ThemeMeta> without a compile-time type check.
	 */
	public void loadThemes(final LoadCallback callback) {

		ParseQuery<ParseObject> query = ParseQuery.getQuery("android_theme_313");
		// Only rows tagged with this device's density name are returned.
		query.whereEqualTo("dpi", SystemUtils.getDensityName(FancyKeyApplication.getAppContext()));
		query.setLimit(Integer.MAX_VALUE);
		query.whereEqualTo("available", true);
		// Keeps rows whose version column is at most the installed version code; for example, with
		// version code 40 a row marked 41 is left out.
		query.whereLessThanOrEqualTo(FancyKeyApplication.getAppContext().getString(R.string.key_avaliableVersion), AppHelper.getVersionCode(FancyKeyApplication.getAppContext()));
		// Sorts by sortCode from high to low, and breaks ties by putting the most recently updated
		// row first.
		query.orderByDescending("sortCode");
		query.addDescendingOrder("updatedAt");
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> list, ParseException e) {
				if (e == null) {
					// A null or empty result goes to onError(null), so callers must read a null
					// exception as "no data" rather than as a failure.
					if (list != null && !list.isEmpty()) {
						List<ThemeMeta> themes = new ArrayList<>();
						for (ParseObject object : list) {
							themes.add(ThemeMeta.fromParseObject(object));
						}
						callback.onSuccess(themes);
					} else {
						callback.onError(null);
					}
				} else {
					callback.onError(e);
				}
			}
		});
	}

	/**
	 * Follows the same flow as loadThemes but has no density filter; it is limited instead to rows
	 * whose deviceType equals the literal iphone.
	 */
	public void loadBackgrounds(final LoadCallback<BackgroundMeta> callback) {
		//启动查询
		ParseQuery<ParseObject> query = ParseQuery.getQuery("android_background_313");
		// Unlike the other loaders, backgrounds sort by sortCode from low to high; updatedAt,
		// newest first, only breaks ties.
		query.orderByAscending("sortCode");
		query.setLimit(Integer.MAX_VALUE);
		query.addDescendingOrder("updatedAt");
		query.whereEqualTo("deviceType", "iphone");
		query.whereEqualTo("available", true);
		query.whereLessThanOrEqualTo(FancyKeyApplication.getAppContext().getString(R.string.key_avaliableVersion), AppHelper.getVersionCode(FancyKeyApplication.getAppContext()));
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> parseObjects, ParseException e) {
				if (e == null) {
					if (parseObjects != null && !parseObjects.isEmpty()) {
						List<BackgroundMeta> backgrounds = new ArrayList<>();
						for (ParseObject object : parseObjects) {
							backgrounds.add(BackgroundMeta.fromParseObject(object));
						}
						callback.onSuccess(backgrounds);
					} else {
						callback.onError(null);
					}
				} else {
					callback.onError(e);
				}
			}
		});
	}

	/**
	 * Fonts are filtered by deviceType and version but not by density, and are sorted by sortCode
	 * and then updatedAt, both descending.
	 */
	public void loadFonts(final LoadCallback<FontMeta> callback) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("android_font_313");
		query.setLimit(Integer.MAX_VALUE);
		query.orderByDescending("sortCode");
		query.addDescendingOrder("updatedAt");
		query.whereEqualTo("deviceType", "iphone");
		query.whereEqualTo("available", true);
		query.whereLessThanOrEqualTo(FancyKeyApplication.getAppContext().getString(R.string.key_avaliableVersion), AppHelper.getVersionCode(FancyKeyApplication.getAppContext()));
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> list, ParseException e) {
				if (e == null) {
					if (list != null && !list.isEmpty()) {
						List<FontMeta> fonts = new ArrayList<>();
						for (ParseObject object : list) {
							fonts.add(FontMeta.fromParseObject(object));
						}
						Logger.d((Object) ("fonts size : " + fonts.size()));
						callback.onSuccess(fonts);
					} else {
						callback.onError(null);
					}
				} else {
					callback.onError(e);
				}
			}
		});
	}

	/**
	 * Buttons are filtered by density rather than by device type, and use a class name without the
	 * version suffix the other queries carry.
	 */
	public void loadButtons(final LoadCallback<ButtonMeta> callback) {
		//启动查询
		ParseQuery<ParseObject> query = ParseQuery.getQuery("android_official_button");
		query.setLimit(Integer.MAX_VALUE);
		query.whereEqualTo("dpi", SystemUtils.getDensityName(FancyKeyApplication.getAppContext()));
		query.whereEqualTo("available", true);
		query.whereLessThanOrEqualTo(FancyKeyApplication.getAppContext().getString(R.string.key_avaliableVersion), AppHelper.getVersionCode(FancyKeyApplication.getAppContext()));
		query.orderByDescending("sortCode");
		query.addDescendingOrder("updatedAt");
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> list, ParseException e) {
				if (e == null) {
					// Here only a null list counts as an error; an empty list reaches onSuccess as
					// an empty list, unlike in every other loader.
					if (list != null) {
						List<ButtonMeta> buttons = new ArrayList<>();
						for (ParseObject object : list) {
							buttons.add(ButtonMeta.fromParseObject(object));
						}
						Logger.d((Object) ("buttons size : " + buttons.size()));
						callback.onSuccess(buttons);
					} else {
						callback.onError(null);
					}
				} else {
					callback.onError(e);
				}

			}
		});

	}

	/**
	 * Tap effects apply both the deviceType filter and the density filter, so a row must match
	 * both to be returned.
	 */
	public void loadTapEffects(final LoadCallback<TapEffectMeta> callback) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("android_tap_fx_313");
		query.setLimit(Integer.MAX_VALUE);
		query.orderByDescending("sortCode");
		query.addDescendingOrder("updatedAt");
		query.whereEqualTo("deviceType", "iphone");
		query.whereEqualTo("dpi", SystemUtils.getDensityName(FancyKeyApplication.getAppContext()));
		query.whereEqualTo("available", true);
		query.whereLessThanOrEqualTo(FancyKeyApplication.getAppContext().getString(R.string.key_avaliableVersion), AppHelper.getVersionCode(FancyKeyApplication.getAppContext()));
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> list, ParseException e) {
				if (e == null) {
					if (list != null && !list.isEmpty()) {
						List<TapEffectMeta> tapEffects = new ArrayList<>();
						for (ParseObject object : list) {
							tapEffects.add(TapEffectMeta.fromParseObject(object));
						}
						Logger.d((Object) ("effects size : " + tapEffects.size()));
						callback.onSuccess(tapEffects);
					} else {
						callback.onError(null);
					}
				} else {
					callback.onError(e);
				}

			}
		});
	}

	/**
	 * Sounds apply only the availability and version filters, with no device type or density
	 * restriction.
	 */
	public void loadSounds(final LoadCallback<SoundMeta> callback) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("android_sound_313");
		query.setLimit(Integer.MAX_VALUE);
		query.orderByDescending("sortCode");
		query.addDescendingOrder("updatedAt");
		query.whereEqualTo("available", true);
		query.whereLessThanOrEqualTo(FancyKeyApplication.getAppContext().getString(R.string.key_avaliableVersion), AppHelper.getVersionCode(FancyKeyApplication.getAppContext()));
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> list, ParseException e) {
				if (e == null) {
					if (list != null && !list.isEmpty()) {
						List<SoundMeta> sounds = new ArrayList<>();
						for (ParseObject object : list) {
							sounds.add(SoundMeta.fromParseObject(object));
						}
						callback.onSuccess(sounds);
					} else {
						callback.onError(null);
					}
				} else {
					callback.onError(e);
				}
			}
		});
	}

	/**
	 * Swipes use the same filters and ordering as sounds, on their own class, and log the result
	 * count before delivering it.
	 */
	public void loadSwipes(final LoadCallback<SwipeMeta> callback) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("android_swipe");
		query.setLimit(Integer.MAX_VALUE);
		query.orderByDescending("sortCode");
		query.addDescendingOrder("updatedAt");
		query.whereEqualTo("available", true);
		query.whereLessThanOrEqualTo(FancyKeyApplication.getAppContext().getString(R.string.key_avaliableVersion), AppHelper.getVersionCode(FancyKeyApplication.getAppContext()));
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> list, ParseException e) {
				if (e == null) {
					if (list != null && !list.isEmpty()) {
						List<SwipeMeta> swipes = new ArrayList<>();
						for (ParseObject object : list) {
							swipes.add(SwipeMeta.fromParseObject(object));
						}
						Logger.d((Object) ("swipes size : " + swipes.size()));
						callback.onSuccess(swipes);
					} else {
						callback.onError(null);
					}
				} else {
					callback.onError(e);
				}
			}
		});
	}

	/**
	 * Receives the results of every load method. onSuccess gets the converted rows in query order.
	 * onError gets the Parse exception, or null when no rows came back; for buttons, null is sent
	 * only when the list itself is null.
	 */
	public interface LoadCallback<T> {
		void onSuccess(List<T> list);

		void onError(ParseException e);
	}
}
