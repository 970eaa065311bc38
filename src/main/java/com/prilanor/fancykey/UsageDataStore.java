/*
 * Keeps the app's persistent usage state in the private SharedPreferences file "usage_data":
 * one-time flags, timestamps, counters, cached strings, a JSON clipboard list and purchase plan
 * strings. The single instance is built lazily by getInstance from
 * FancyKeyApplication.getAppContext(), and every accessor reads or writes that one preferences
 * object. Setters write through apply(), which updates the in-memory values at once and saves to
 * disk in the background, so a getter called straight after a setter already sees the new value.
 * Each getter supplies its own default for keys that were never written.
 */
package com.prilanor.fancykey;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilanor.fancykey.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class UsageDataStore {

    /**
     * These key strings are what is saved on the device; renaming one leaves values already stored
     * under the old key unread.
     */
    private static final String TAG_KEYBOARD_ACTIVATION_SUCCESS = "TAG_KEYBOARD_ACTIVATION_SUCCESS";
    private static final String TAG_EMOJI_FILTER = "TAG_EMOJI_FILTER";
    private static final String TAG_KAOMOJI_CACHED = "TAG_KAOMOJI_CACHED";
    private static final String TAG_EMOJI_ENTER_FIRST = "TAG_EMOJI_ENTER_FIRST";
    private static final String TAG_CLIPBOARD_DATA = "TAG_CLIPBOARD_DATA";
    private static final String TAG_GIF_CACHE = "TAG_GIF_CACHE";
    private static final String TAG_STICKER_CACHE = "TAG_STICKER_CACHE";
    private static final String TAG_TIMEZONE = "TAG_TIMEZONE";
    private static final String TAG_STICKER = "TAG_STICKER";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built store.
     */
    private static volatile UsageDataStore instance;
    private SharedPreferences preferences;

    /**
     * Private, so getInstance is the only way to get a store; MODE_PRIVATE restricts the file to
     * this app.
     */
    private UsageDataStore(Context context) {
        this.preferences = context.getSharedPreferences("usage_data", Context.MODE_PRIVATE);
    }

    /**
     * The unlocked null check keeps later calls cheap, and the second check under the lock stops
     * two threads from each building a store.
     */
    public static UsageDataStore getInstance() {
        if (instance == null) {
            synchronized (UsageDataStore.class) {
                if (instance == null) {
                    Context context = FancyKeyApplication.getAppContext();
                    instance = new UsageDataStore(context);
                }
            }
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Tells apart a key that was never written from one holding a value equal to a getter's
     * default.
     */
    public boolean hasKey(String name) {
        return preferences.contains(name);
    }

    public void setAppVersion(int versionCode) {
        preferences.edit().putInt("appVersion", versionCode).apply();
    }

    public int getAppVersion() {
        // Returns 0 until setAppVersion has run, so a fresh install reads as version 0.
        return preferences.getInt("appVersion", 0);
    }

    public long getLastOpenThemeTime(long defaultValue) {
        return preferences.getLong("last_open_theme_time", defaultValue);
    }

    public void setLastOpenThemeTime(long lastOpenPackTime) {
        preferences.edit().putLong("last_open_theme_time", lastOpenPackTime).apply();
    }

    public boolean isUnrestricted() {
        return !SystemUtils.isImeDefault();
    }

    /**
     * Only ever writes true, and no method in this class writes false to this key, so nothing here
     * undoes the recorded activation.
     */
    public void setKeyboardActivationSuccess() {
        preferences.edit().putBoolean(TAG_KEYBOARD_ACTIVATION_SUCCESS, true).apply();
    }

    /**
     * True until the setup guide has activated the keyboard.
     */
    public boolean isFirstLaunch() {
        return !preferences.getBoolean(TAG_KEYBOARD_ACTIVATION_SUCCESS, false);
    }

    /**
     * Generic per-tag flags: an unknown tag reads false, and setFlag can only write true, so these
     * flags only ever go one way through this class.
     */
    public boolean getFlag(String tag) {
        return preferences.getBoolean(tag, false);
    }

    public void setFlag(String tag) {
        preferences.edit().putBoolean(tag, true).apply();
    }

    /**
     * Stores the current wall-clock time in milliseconds; getTimestamp returns 0 for a tag that
     * was never stamped.
     */
    public void setTimestamp(String tag) {
        preferences.edit().putLong(tag, System.currentTimeMillis()).apply();
    }

    public long getTimestamp(String tag) {
        return preferences.getLong(tag, 0);
    }

    public boolean isEmojiFilterEnabled() {
        return preferences.getBoolean(TAG_EMOJI_FILTER, false);
    }

    public void setEmojiFilter(boolean filter) {
        preferences.edit().putBoolean(TAG_EMOJI_FILTER, filter).apply();
    }

    public boolean isKaomojiCached() {
        return preferences.getBoolean(TAG_KAOMOJI_CACHED, false);
    }

    public void setKaomojiCached(boolean cached) {
        preferences.edit().putBoolean(TAG_KAOMOJI_CACHED, cached).apply();
    }

    public boolean isEmojiEnterFirst() {
        // Unlike the other boolean getters, this one defaults to true, so it reads true until
        // setEmojiEnterFirst(false) is saved.
        return preferences.getBoolean(TAG_EMOJI_ENTER_FIRST, true);
    }

    public void setEmojiEnterFirst(boolean enterFirst) {
        preferences.edit().putBoolean(TAG_EMOJI_ENTER_FIRST, enterFirst).apply();
    }

    private static final String TAG_IS_FK_LOG = "TAG_IS_FK_LOG";

    public boolean isFkLogEnabled() {
        return preferences.getBoolean(TAG_IS_FK_LOG, false);
    }

    public void setFkLogEnabled(boolean enabled) {
        preferences.edit().putBoolean(TAG_IS_FK_LOG, enabled).apply();
    }

    public void saveClipboardData(List<String> clipboardData) {
        // Saved as a single JSON array string, so the whole list is replaced on every save.
        String clipboardString = new Gson().toJson(clipboardData);
        preferences.edit().putString(TAG_CLIPBOARD_DATA, clipboardString).apply();
    }

    /**
     * Checks only that the key exists, so it stays true after an empty list has been saved.
     */
    public boolean hasClipboardData() {
        return preferences.contains(TAG_CLIPBOARD_DATA);
    }

    public List<String> getClipboardData() {
        try {
            // The "[]" default makes a store with no saved list parse to an empty list. Any parse
            // failure also yields a new empty ArrayList instead of throwing.
            String clipboardString = preferences.getString(TAG_CLIPBOARD_DATA, "[]");
            List<String> clipboardData = new Gson().fromJson(clipboardString, new TypeToken<List<String>>() {
            }.getType());
            return clipboardData;
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    public String getGifCache() {
        // Returns null, not an empty string, when no cache has been saved.
        return preferences.getString(TAG_GIF_CACHE, null);
    }

    public void setGifCache(@NonNull String gallery) {
        preferences.edit().putString(TAG_GIF_CACHE, gallery).apply();
    }

    public String getStickerCache() {
        return preferences.getString(TAG_STICKER_CACHE, null);
    }

    public void setStickerCache(@NonNull String emojoArtData) {
        preferences.edit().putString(TAG_STICKER_CACHE, emojoArtData).apply();
    }

    public String getTimezone() {
        return preferences.getString(TAG_TIMEZONE, "");
    }

    public void setTimezone(String zone) {
        preferences.edit().putString(TAG_TIMEZONE, zone).apply();
    }

    public String getSticker() {
        return preferences.getString(TAG_STICKER, "");
    }

    public void setSticker(String sticker) {
        preferences.edit().putString(TAG_STICKER, sticker).apply();
    }

    public void incrementOpenCount() {
        // Reads the current count and writes it back plus one, starting from 0, so the first call
        // stores 1.
        int openCount = getOpenCount();
        preferences.edit().putInt("OPEN_COUNT", openCount + 1).apply();
    }

    public int getOpenCount() {
        return preferences.getInt("OPEN_COUNT", 0);
    }

    public void setRatedApp() {
        preferences.edit().putBoolean("didRateAPP", true).apply();
    }

    public boolean isRatedApp() {
        return preferences.getBoolean("didRateAPP", false);
    }

    public void setFirstRateApp() {
        preferences.edit().putBoolean("firstRateAPP", true).apply();
    }

    public boolean isFirstRateApp() {
        return preferences.getBoolean("firstRateAPP", false);
    }

    public void setTodayDate(String dateString) {
        preferences.edit().putString("TAG_TODAY_DATE", dateString).apply();
    }

    public String getTodayDate() {
        return preferences.getString("TAG_TODAY_DATE", "");
    }

    public void setFancyPlusExpiredQuery(String s) {
        preferences.edit().putString("queryFancyPlusExpired", s).apply();
    }

    public String getFancyPlusExpired() {
        return preferences.getString("queryFancyPlusExpired", "");
    }

    public void setDailyUsingKeyboardTime(long milliSeconds) {
        preferences.edit().putLong("TAG_DAILY_USING_KEYBOARD_TIME", milliSeconds).apply();
    }

    public Long getDailyUsingKeyboardTime() {
        // Returns 0 until set; the primitive result is boxed into the Long return type.
        return preferences.getLong("TAG_DAILY_USING_KEYBOARD_TIME", 0L);
    }

    public void setFirstEnterAppDateTime(String firstEnterDateTime) {
        preferences.edit().putString("TAG_FIRST_ENTER_APP_DATE_TIME", firstEnterDateTime).apply();
    }

    public String getFirstEnterAppDateTime() {
        // When never set, this returns the literal "defaultDateString" rather than an empty
        // string, unlike the other date getters here.
        return preferences.getString("TAG_FIRST_ENTER_APP_DATE_TIME", "defaultDateString");
    }

    public boolean isPrivacyKnown() {
        return preferences.getBoolean("TAG_KNOW_PRIVACY", false);
    }

    public void setPrivacyKnown(boolean b) {
        preferences.edit().putBoolean("TAG_KNOW_PRIVACY", b).apply();
    }

    public int getOpenTimesForContact() {
        return preferences.getInt("openTimesForContact", 0);
    }

    public void setOpenTimesForContact(int count) {
        preferences.edit().putInt("openTimesForContact", count).apply();
    }

    public String getPushedNewTheme() {
        return preferences.getString("pushedNewTheme", "");
    }

    public void setPushedNewTheme(String pushedNewTheme) {
        preferences.edit().putString("pushedNewTheme", pushedNewTheme).apply();
    }

    public String getPushedLastTheme() {
        // Defaults to "..", not "", when nothing has been saved.
        return preferences.getString("pushedLastTheme", "..");
    }

    public void setPushedLastTheme(String pushedLastTheme) {
        preferences.edit().putString("pushedLastTheme", pushedLastTheme).apply();
    }

    public long getFirstEnterMainActivityTime() {
        return preferences.getLong("TAG_FIRST_ENTER_MAIN_ACTIVITY", 0L);
    }

    public void setFirstEnterMainActivityTime(long time) {
        preferences.edit().putLong("TAG_FIRST_ENTER_MAIN_ACTIVITY", time).apply();
    }

    public String getTodayDateEnterMainActivity() {
        return preferences.getString("TAG_TODAY__DATE_ENTER_MAIN_ACTIVITY", "");
    }

    public void setTodayDateEnterMainActivity(String today) {
        preferences.edit().putString("TAG_TODAY__DATE_ENTER_MAIN_ACTIVITY", today).apply();

    }

    public boolean isEmojiPredictionLoaded() {
        return preferences.getBoolean("emojiPredictionLoaded", false);
    }


    public void setEmojiPredictionLoaded() {
        preferences.edit().putBoolean("emojiPredictionLoaded", true).apply();
    }

    public void setKeyboardTop(boolean b) {
        preferences.edit().putBoolean("keyboard_top", b).apply();
    }

    public boolean isKeyboardTop() {
        return preferences.getBoolean("keyboard_top", false);
    }

    public String getKeyboardTopRecord() {
        return preferences.getString("keyboard_top_record", "");
    }

    public void setKeyboardTopRecord(String date) {
        preferences.edit().putString("keyboard_top_record", date).apply();
    }

    public int getKeyboardShowRecord() {
        return preferences.getInt("keyboard_show_record", 0);
    }

    public int incrementKeyboardShowRecord() {
        // Returns the value it stores, so the first call returns 1 and later calls count upward
        // from the saved number.
        int returnValue = getKeyboardShowRecord() + 1;
        preferences.edit().putInt("keyboard_show_record", returnValue).apply();
        return returnValue;
    }

    /**
     * True until setKeyboardCreateSuccess has run; no method here clears the success flag.
     */
    public boolean isKeyboardCreatePending() {
        return !preferences.getBoolean("keyboard_create_success", false);
    }

    public void setKeyboardCreateSuccess() {
        preferences.edit().putBoolean("keyboard_create_success", true).apply();
    }

    /*********************  Fancykey Plus  *********************/
    public String getFancykeyPlusPrice() {
      return   preferences.getString("fancykePlusPrice","");
    }

    /**
     * Each plan is kept as its own string under a separate key, and the getters return "" for a
     * plan never saved.
     */
    public void setFancykeyPlusForOneMonth(String oneMonth) {
        preferences.edit().putString("fancykeyPlusForOneMonth", oneMonth).apply();
    }

    public String getFancykeyPlusForOneMonth() {
        return preferences.getString("fancykeyPlusForOneMonth", "");

    }

    public void setFancykeyPlusForSixMonth(String oneMonth) {
        preferences.edit().putString("fancykeyPlusForSixMonth", oneMonth).apply();

    }
    public String getFancykeyPlusForSixMonth() {
        return preferences.getString("fancykeyPlusForSixMonth", "");
    }

    public void setFancykeyPlusForTwelveMonth(String oneMonth) {
        preferences.edit().putString("fancykeyPlusForTwelveMonth", oneMonth).apply();
    }


    public String getFancykeyPlusForTwelveMonth() {
        return preferences.getString("fancykeyPlusForTwelveMonth", "");
    }

    public void setFancykeyPlusPurchaseQueryTime(long timestamp) {
        preferences.edit().putLong("fancykeyPlusPurchaseQueryTime", timestamp).apply();

    }

    /**
     * Returns 0 when no purchase query time has been recorded.
     */
    public long getFancykeyPlusPurchaseQueryTime() {
        return preferences.getLong("fancykeyPlusPurchaseQueryTime", 0L);

    }


}
