/*
 * Keeps the keyboard's user settings in one private SharedPreferences file named "user_setting",
 * reached through a single lazily built instance. Each getter reads one key with a fixed default,
 * and each setter writes that key with apply(). With apply() the in-memory value changes at once
 * and the disk write is queued in the background. The enabled-language list and the two Metric
 * objects are stored as Gson JSON strings. Some getters combine keys: the effective key-press,
 * background-effect, volume and vibration values are forced off in battery save mode, and swipe
 * input is forced off while the current language is Korean.
 */
package com.prilanor.fancykey;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilanor.fancykey.keyboard.Metric;
import com.prilanor.fancykey.language.LanguageManager;
import com.prilanor.fancykey.language.LanguageMeta;

import java.util.List;

public class UserSettings {
    private SharedPreferences preferences;
    /**
     * volatile makes a thread that sees a non-null instance also see the object fully built inside
     * the lock, which the double-checked getInstance relies on.
     */
    private static volatile UserSettings instance;

    private UserSettings(Context context) {
        preferences = context.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking: once the instance exists, the outer null test skips the lock. The
     * inner test stops two threads that both passed the outer test from each building one. The
     * lock is taken on UsageDataStore.class, so it also excludes other code synchronizing on that
     * class. The application context must be available on the first call, because the constructor
     * calls getSharedPreferences on it.
     */
    public static UserSettings getInstance() {
        if (instance == null) {
            synchronized (UsageDataStore.class) {
                if (instance == null) {
                    instance = new UserSettings(FancyKeyApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * Hands out the raw preferences, so callers can read or write keys directly; such writes land
     * in the same file that every accessor here uses.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * True only once the key has been written, which lets callers tell a stored value apart from a
     * getter's default.
     */
    public boolean hasKey(String key) {
        return preferences.contains(key);
    }

    //region 语言、字体设置
    public String getCurrentLanguageName() {
        return preferences.getString("currentLanguageName", "English(US)");
    }

    public void setCurrentLanguageName(String languageName) {
        preferences.edit().putString("currentLanguageName", languageName).apply();
    }

    public String getKeyboardLayout() {
        return preferences.getString("keyboardLayout", "QWERTY");
    }

    public void setKeyboardLayout(String layout) {
        preferences.edit().putString("keyboardLayout", layout).apply();
    }

    public String getCurrentTheme() {
        // Null until a theme has been stored, so callers must handle a null name.
        return preferences.getString("currentTheme", null);
    }

    public void setCurrentTheme(String currentTheme) {
        preferences.edit().putString("currentTheme", currentTheme).apply();
    }

    /**
     * This class has no setter for this key, so 150 is returned unless the key is written through
     * getPreferences().
     */
    public int getDeleteSpeed() {
        return preferences.getInt("deleteSpeed", 150);
    }

    public int getUserFont() {
        // -1 stands for no stored choice; setUserFont stores a resource id in the same key.
        return preferences.getInt("userFont", -1);
    }

    public void setUserFont(int resId) {
        preferences.edit().putInt("userFont", resId).apply();
    }

    public List<String> getEnabledLanguages() {
        // Parses the JSON array written by setEnabledLanguages. When nothing is stored, the empty
        // default is parsed, and Gson returns null for empty input, so callers get null rather
        // than an empty list.
        return new Gson().fromJson(preferences.getString("enabledLanguages", ""), new TypeToken<List<String>>() {
        }.getType());
    }

    public void setEnabledLanguages(List<String> languages) {
        // The whole list is serialized into one string, so each call replaces the previous list
        // completely.
        preferences.edit().putString("enabledLanguages", new Gson().toJson(languages)).apply();
    }

    public void setLanguageValue(LanguageMeta meta, int position) {
        // Keyed by the language's directory name, so each language keeps its own int, and two
        // LanguageMeta objects with the same directory name share one value.
        preferences.edit().putInt(meta.getDirName(), position).apply();
    }

    public int getLanguageValue(LanguageMeta meta) {
        // 0 until a position has been stored for that directory name.
        return preferences.getInt(meta.getDirName(), 0);
    }

    public String getEmojiStyleDir(@NonNull String defaultDir) {
        return preferences.getString("emojiStyleDir", defaultDir);
    }

    public void setEmojiStyleDir(@NonNull String dir) {
        preferences.edit().putString("emojiStyleDir", dir).apply();
    }

    //endregion


    //region 键盘设置
    public boolean isNumberRowEnabled() {
        return preferences.getBoolean("numberRowEnable", false);
    }

    public void setNumberRowEnabled(boolean numberRowEnabled) {
        preferences.edit().putBoolean("numberRowEnable", numberRowEnabled).apply();
    }

    public boolean isEmojiRowEnabled() {
        return preferences.getBoolean("emojiRowEnable", false);
    }

    public void setEmojiRowEnabled(boolean emojiRowEnabled) {
        preferences.edit().putBoolean("emojiRowEnable", emojiRowEnabled).apply();
    }

    public Metric getLandMetric() {
        Metric metric = null;
        // Null when no metric was stored or the stored string is empty; otherwise the JSON from
        // setLandMetric is turned back into a Metric, so Metric's fields must stay readable by
        // Gson.
        String metricString = preferences.getString("landMetric", null);
        if (!TextUtils.isEmpty(metricString)) {
            metric = new Gson().fromJson(metricString, Metric.class);
        }
        return metric;
    }

    public void setLandMetric(Metric keyboardMetric) {
        Gson gson = new Gson();
        String metricString = gson.toJson(keyboardMetric);
        preferences.edit().putString("landMetric", metricString).apply();
    }

    public Metric getProtrialMetric() {
        Metric metric = null;
        // Same null-on-empty rule and JSON format as getLandMetric, kept under a separate key.
        String metricString = preferences.getString("protrialMetric", null);
        if (!TextUtils.isEmpty(metricString)) {
            metric = new Gson().fromJson(metricString, Metric.class);
        }
        return metric;
    }

    public void setProtrialMetric(Metric metric) {
        Gson gson = new Gson();
        String metricString = gson.toJson(metric);
        preferences.edit().putString("protrialMetric", metricString).apply();
    }

    public boolean isAutoCorrection() {
        return preferences.getBoolean("autoCorrection", true);
    }

    public void setAutoCorrection(boolean autoCorrection) {
        preferences.edit().putBoolean("autoCorrection", autoCorrection).apply();
    }

    public boolean isPredictionBar() {
        return preferences.getBoolean("predictionBar", true);
    }

    public void setPredictionBar(boolean predictionBar) {
        preferences.edit().putBoolean("predictionBar", predictionBar).apply();
    }

    public boolean isAutoCapitalization() {
        return preferences.getBoolean("autoCapitalization", true);
    }

    public void setAutoCapitalization(boolean autoCapitalization) {
        preferences.edit().putBoolean("autoCapitalization", autoCapitalization).apply();
    }

    public boolean isConvertTwinSpace() {
        return preferences.getBoolean("convertTwinSpace", true);
    }

    public void setConvertTwinSpace(boolean convertTwinSpace) {
        preferences.edit().putBoolean("convertTwinSpace", convertTwinSpace).apply();
    }

    public boolean isBatterySaveMode() {
        return preferences.getBoolean("batterySaveMode", false);
    }

    public void setBatterySaveMode(boolean batterySaveMode) {
        preferences.edit().putBoolean("batterySaveMode", batterySaveMode).apply();
    }

    public boolean hasAskedSaveBattery() {
        return preferences.getBoolean("hasAskedSaveBattery", false);
    }

    public void setHasAskedSaveBattery(boolean hasAskedSaveBattery) {
        preferences.edit().putBoolean("hasAskedSaveBattery", hasAskedSaveBattery).apply();
    }

    public boolean isAutoAskSaveBattery() {
        return preferences.getBoolean("autoAskSaveBattery", true);
    }

    public void setAutoAskSaveBattery(boolean autoAskSaveBattery) {
        preferences.edit().putBoolean("autoAskSaveBattery", autoAskSaveBattery).apply();
    }

    public boolean isSaveBatteryByDialog() {
        // Stored under "userSettingSaveBatteryByDialog", unlike the neighbouring keys, which match
        // their method names.
        return preferences.getBoolean("userSettingSaveBatteryByDialog", false);
    }

    public void setSaveBatteryByDialog(boolean saveBatteryByDialog) {
        preferences.edit().putBoolean("userSettingSaveBatteryByDialog", saveBatteryByDialog).apply();
    }

    public boolean isKeyPressEffectAllowed() {
        // Effective value: false in battery save mode, whatever keyPressEffect holds.
        // isKeyPressEffect still returns the stored choice, so it comes back when save mode is
        // switched off.
        return !isBatterySaveMode() && isKeyPressEffect();
    }

    public void setKeyPressEffect(boolean keyPressEffect) {
        preferences.edit().putBoolean("keyPressEffect", keyPressEffect).apply();
    }

    public boolean isKeyPressEffect() {
        return preferences.getBoolean("keyPressEffect", true);
    }

    public boolean isKeyPressBubble() {
        return preferences.getBoolean("keyPressBubble", true);
    }

    public void setKeyPressBubble(boolean keyPressBubble) {
        preferences.edit().putBoolean("keyPressBubble", keyPressBubble).apply();
    }

    public int getEffectiveKeyPressVolume() {
        // Example: a stored volume of 5 gives 5 normally and 0 in battery save mode; the stored
        // value itself is never changed here.
        return isBatterySaveMode() ? 0 : getKeyPressVolume();
    }

    public void setKeyPressVolume(int keyPressVolume) {
        preferences.edit().putInt("keyPressVolume", keyPressVolume).apply();
    }

    public int getKeyPressVolume() {
        return preferences.getInt("keyPressVolume", 5);
    }

    public boolean isBackgroundEffectAllowed() {
        // Same rule as isKeyPressEffectAllowed: battery save mode overrides the stored
        // backgroundEffect choice without overwriting it.
        return !isBatterySaveMode() && isBackgroundEffect();
    }

    public void setBackgroundEffect(boolean backgroundEffect) {
        preferences.edit().putBoolean("backgroundEffect", backgroundEffect).apply();
    }

    public boolean isBackgroundEffect() {
        return preferences.getBoolean("backgroundEffect", true);
    }

    public int getEffectiveVibrationLevel() {
        // Example: with the default level 2, this gives 2 normally and 0 in battery save mode.
        return isBatterySaveMode() ? 0 : getVibrationLevel();
    }

    public void setVibrationLevel(int vibrationLevel) {
        preferences.edit().putInt("vibrationLevel", vibrationLevel).apply();
    }

    public int getVibrationLevel() {
        return preferences.getInt("vibrationLevel", 2);
    }

    public boolean isKeySubTitle() {
        return preferences.getBoolean("keySubTitle", true);
    }

    public void setKeySubTitle(boolean keySubTitle) {
        preferences.edit().putBoolean("keySubTitle", keySubTitle).apply();
    }

    public boolean isSwipeInput() {
        // swipe input is always off for Korean
        if (LanguageManager.getInstance().getCurrentLanguage().isKorean()) {
            return false;
        }
        // The stored choice is used only for other languages and is left untouched while Korean is
        // active, so switching away brings it back. The check above assumes getCurrentLanguage()
        // returns a language.
        return preferences.getBoolean("swipeInput", true);
    }

    public void setSwipeInput(boolean swipeInput) {
        preferences.edit().putBoolean("swipeInput", swipeInput).apply();
    }

    public boolean isEmojiPrediction() {
        return preferences.getBoolean("emojiPrediction", true);
    }

    public void setEmojiPrediction(boolean emojiPrediction) {
        preferences.edit().putBoolean("emojiPrediction", emojiPrediction).apply();
    }

    public boolean isKeyboardAd() {
        return preferences.getBoolean("keyboardAd", true);
    }

    public void setKeyboardAd(boolean keyboardAd) {
        // An open or close event is logged on every call, even when the stored value does not
        // change, and before the value is written.
        if (keyboardAd){
            EventTracker.getInstance().logOpenKeyboardTopTask();
        }else{
            EventTracker.getInstance().logCloseKeyboardTopTask();
        }
        preferences.edit().putBoolean("keyboardAd", keyboardAd).apply();
    }

    public boolean isSoundVibrationHidden() {
        // This class has no setter for this key, so it stays false unless written through
        // getPreferences().
        return preferences.getBoolean("soundVibrationHidden", false);
    }

    public boolean isEnablePredictionBar() {
        return preferences.getBoolean("enablePredictionBar", true);
    }

    public void setEnablePredictionBar(boolean enableAd) {
        // Writes enablePredictionBar, a key separate from predictionBar, which isPredictionBar and
        // setPredictionBar use.
        preferences.edit().putBoolean("enablePredictionBar", enableAd).apply();
    }

    //endregion


}
