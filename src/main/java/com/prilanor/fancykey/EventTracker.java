/*
 * Reports app events to three analytics services at once: Flurry, Umeng (MobclickAgent) and the
 * Facebook AppEventsLogger. Each public log method either passes a bare event name to sendEvent,
 * or builds a string map of parameters and passes it to sendEventWithParams. Both prefix the name
 * with "fk_" and call the services in the order Flurry, Umeng, Facebook. Any exception inside a
 * send is caught and written to Logger, so analytics failures never reach the caller. init must be
 * called on the shared instance from getInstance before events are sent, because it supplies the
 * Context for Umeng and creates the Facebook logger.
 */
package com.prilanor.fancykey;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.themes.ThemeManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {
    /**
     * Held volatile so that the double-checked locking in getInstance hands other threads only a
     * fully constructed object.
     */
    private static volatile EventTracker instance = null;
    /**
     * Set only by init and passed to every Umeng call, so it is null on any instance that init has
     * not reached.
     */
    private Context context;

    /**
     * The constructor is public, so a separately built instance shares no context or Facebook
     * logger with the one from getInstance and needs its own init call.
     */
    public EventTracker() {
    }

    /**
     * Creates the shared instance lazily. The unsynchronized null check keeps later calls
     * lock-free, and the second check inside the lock stops two threads that both saw null from
     * creating two objects.
     */
    public static EventTracker getInstance() {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;

    }

    public void logChangeLanguage(String language) {
        // Each parameterised event builds a fresh map, so no parameter data carries over between
        // calls; the map keys become the parameter names at all three services.
        Map<String, String> data = new HashMap<>();
        data.put("language", language);
        sendEventWithParams("ChangeLanguage", data);
    }


    public void logInputTest() {
        Map<String, String> data = new HashMap<>();
        data.put("action", "intoInputTest");
        sendEventWithParams("InputTest", data);
    }


    private void sendEvent(String eventName) {
        try {
            // The prefix is applied here rather than by callers, so logEnterGif arrives at every
            // service as "fk_EnterGIF".
            String fullName = "fk_" + eventName;
            FlurryAgent.logEvent(fullName);
            MobclickAgent.onEvent(context, fullName);
            // If init has not run, analyticsLogger is null and this line throws a
            // NullPointerException, which the catch below logs; the Flurry and Umeng calls above
            // have already been made by then.
            analyticsLogger.logEvent(fullName);
        } catch (Exception e) {
            // Swallowing the exception keeps a failing analytics service from crashing the calling
            // code. An exception from an earlier service skips the services after it.
            Logger.e("e: " + e.getLocalizedMessage());
        }
    }

    public void logEvent(String eventName) {
        sendEvent(eventName);
    }

    /**
     * Must run before events are sent; a second call replaces both the stored context and the
     * Facebook logger.
     */
    public void init(Context context) {
        this.context = context;
        analyticsLogger = AppEventsLogger.newLogger(context);

    }

    AppEventsLogger analyticsLogger;

    /**
     * Follows the same flow as sendEvent, but with parameters. Flurry and Umeng take the map
     * directly, while the Facebook logger needs the parameters copied into a Bundle.
     */
    private void sendEventWithParams(String key, Map<String, String> data) {
        try {
        String fullName = "fk_" + key;
        FlurryAgent.logEvent(fullName, data);
        MobclickAgent.onEvent(context, fullName, data);
        Bundle bundle = new Bundle();
        // Copies every entry as a string extra, so a map such as {"language": "en"} becomes a
        // Bundle with the same key and value.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        analyticsLogger.logEvent(fullName, bundle);
        } catch (Exception e) {
            Logger.e("e: " + e.getLocalizedMessage());
        }
    }

    /**
     * 用户下载了的的主题
     *
     * @param name
     */
    public void logDownloadTheme(String name) {
        Map<String, String> data = new HashMap<>();
        data.put("Theme", name);
        sendEventWithParams("DownloadTheme", data);

    }

    public void logOpenResourcePreview(String sticker) {
        Map<String, String> data = new HashMap<>();
        data.put("type", sticker);
        sendEventWithParams("OpenResourcePreview", data);
    }

    public void logOpenFragment(String name) {
        Map<String, String> data = new HashMap<>();
        data.put("name", name);
        sendEventWithParams("OpenFragment", data);

    }


    public void logSaveCustomize(String BackgroundType, String ButtonType) {
        Map<String, String> data = new HashMap<>();
        data.put("type", BackgroundType);
        data.put("backgroundType", ButtonType);
        sendEventWithParams("SaveCustomize", data);

    }


    public void logExtensionSetting(String chatIcon) {
        Map<String, String> data = new HashMap<>();
        data.put("name", chatIcon);
        sendEventWithParams("ExtensionSetting", data);
    }



    public void logEmojiStyleDownload(String name) {
        Map<String, String> data = new HashMap<>();
        data.put("name", name);
        sendEventWithParams("EmojiStyleDownload", data);
    }



    public void logShowRateDialog(String from) {
        Map<String, String> data = new HashMap<>();
        data.put("from", from);
        sendEventWithParams("ShowRateDialog", data);
    }

    public void logOpenNotification(String type) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        sendEventWithParams("OpenNotification", data);

    }

    public void logOpenKeyboard(String name) {
        Map<String, String> data = new HashMap<>();
        data.put("appName", name);
        sendEventWithParams("OpenKeyboard", data);
    }

    public void logShareTheme(String where) {
        Map<String, String> data = new HashMap<>();
        data.put("where", where);
        sendEventWithParams("ShareTheme", data);
    }

    public void logGoogleInvite(String where) {
        Map<String, String> data = new HashMap<>();
        data.put("where", where);
        sendEventWithParams("GoogleInvite", data);


    }


    public void logShareFacebookPost(String where) {
        Map<String, String> data = new HashMap<>();
        data.put("where", where);
        sendEventWithParams("ShareFacebookPost", data);
    }

    public void logChangeTheme(String themeName) {
        Map<String, String> data = new HashMap<>();
        data.put("themeName", themeName);
        // The second parameter is derived from the name: ThemeManager.isCustomTheme decides
        // whether the theme is reported as "customizedTheme" or "officialTheme".
        data.put("themeType", ThemeManager.isCustomTheme(themeName) ? "customizedTheme" : "officialTheme");
        sendEventWithParams("ChangeTheme", data);
    }

    public void logAppInstall() {
        sendEvent("FKAppInstall");
    }

    public void logLaunchContainingActivity() {
        sendEvent("launchContainingActivity");
    }

    public void logKeyboardEnabled() {
        sendEvent("KeyboardEnabled");
    }

    public void logKeyboardActivated() {
        sendEvent("KeyboardActivated");
    }

    public void logEnterGuide() {
        sendEvent("EnterGuide");
    }

    public void logDoneGuide() {
        sendEvent("DoneGuide");
    }



    public void logResumePrivacyShow() {
        sendEvent("resumePrivacyShow");
    }

    public void logResumePrivacyConfirm() {
        sendEvent("resumePrivacyConfirm");
    }


    public void logClickLocalThemeIcon() {
        sendEvent("ClickLocalThemeIcon");
    }

    public void logClickStartAdIcon() {
        sendEvent("ClickStartAdIcon");
    }

    public void logClickCreateCustomize() {
        sendEvent("ClickCreateCustomize");
    }

    public void logPowerSavingDialog(String result) {
        Map<String, String> data = new HashMap<>();
        data.put("powerSavingDialog", result);
        sendEventWithParams("PowerSavingDialog", data);
    }


    public void logUseMenuNumber() {
        sendEvent("UseMenuNumber");
    }


    public void logRequest(String adName, String type) {
        // Ad events encode the ad source and type in the event name itself, so logRequest("admob",
        // "banner") sends "fk_Request_admob_banner" and each pair counts as a separate event.
        sendEvent("Request_" + adName + "_" + type);
    }

    public void logFill(String adName, String type) {
        sendEvent("FILL_" + adName + "_" + type);
    }

    public void logShow(String adName, String type) {
        sendEvent("SHOW_" + adName + "_" + type);
    }

    public void logFillFailed(String adName, String type, String failMsg) {
        Map<String, String> data = new HashMap<>();
        data.put("failMessage", failMsg);
        // The event name is built like the other ad event names, but the failure text is sent as
        // the "failMessage" parameter rather than placed in the name.
        sendEventWithParams("FILL_FAILD_" + adName + "_" + type, data);
    }

    public void logClick(String adName, String type) {
        sendEvent("CLICK_" + adName + "_" + type);
    }

    public void logAdmobNativeViewGone() {
        sendEvent("AdmobNativeViewGone");
    }

    public void logAdConfigRequest(boolean syncRemoteConfigSuccess) {
        Map<String, String> data = new HashMap<>();
        // String.valueOf turns the flag into "true" or "false", since every service here takes
        // string parameter values.
        data.put("result", String.valueOf(syncRemoteConfigSuccess));
        sendEventWithParams("AdConfigRequest", data);
    }

    public void logLoadAdError(String adId, String error) {
        Map<String, String> data = new HashMap<>();
        data.put("source", adId);
        data.put("cause", error);
        sendEventWithParams("LoadAdError", data);
    }


    public void logLoadFbNativeAdFrequently(String type) {
        sendEvent("LoadFbNativeAdFrequently_" + type);
    }

    public void logEnterKeyboardSettings() {
        sendEvent("EnterKeyboardSettings");
    }

    public void logEnterClipboard() {
        sendEvent("EnterClipboard");
    }

    public void logEnterEmoji() {
        sendEvent("EnterEmoji");
    }

    public void logEnterEmojiArt() {
        sendEvent("EnterEmojiArt");
    }

    public void logEnterEmojiSticker() {
        sendEvent("EnterEmojiSticker");
    }

    public void logInputSticker() {
        sendEvent("InputSticker");
    }

    public void logEnterKaomoji() {
        sendEvent("EnterKaomoji");
    }

    public void logEnterGif() {
        sendEvent("EnterGIF");
    }

    public void logInputGif() {
        sendEvent("InputGIF");
    }


    public void logOpenKeyboardTopTask() {
        sendEvent("openKeyboardTopTask");
    }

    public void logCloseKeyboardTopTask() {
        sendEvent("closeKeyboardTopTask");
    }

    public void logShowCleanTask() {
        sendEvent("showCleanTask");
    }

    public void logDismissCleanTask() {
        sendEvent("dismissCleanTask");
    }

    public void logEnterCleanActivity() {
        sendEvent("enterCleanActivity");
    }

    public void logExitCleanActivity() {
        sendEvent("exitCleanActivity");
    }

    public void logDailyUseKeyboardTime(String stringTime) {
        Map<String, String> data = new HashMap<>();
        data.put("time", stringTime);
        sendEventWithParams("DailyUseKeyboardTime", data);
    }

    public void logOpenKeyboardDaysSinceFirstEnter(long daysSinceFirstEnter) {
        Map<String, String> data = new HashMap<>();
        // The day count is sent as its decimal string, so 3 becomes "3".
        data.put("days", String.valueOf(daysSinceFirstEnter));
        sendEventWithParams("openKeyboardToFirstEnterApp", data);
    }

    public void logOpenMainDaysSinceFirstEnter(long daysSinceFirstEnter) {
        Map<String, String> data = new HashMap<>();
        data.put("days", String.valueOf(daysSinceFirstEnter));
        sendEventWithParams("openMainActivityToFirstEnterApp", data);
    }

    public void logCustomThemeStayTime(long secondsStayInCustomThemeActivity) {
        // Integer division by 1000 and then by 30 counts whole 30-second blocks of a millisecond
        // value: 95000 gives 95 and then 3, and anything under 30000 gives 0.
        int thirtySeconds = (int) (secondsStayInCustomThemeActivity / 1000/ 30);
        Map<String, String> data = new HashMap<>();
        data.put("thirySeconds", String.valueOf(thirtySeconds));
        sendEventWithParams("stayInCustomThemeActivityTime", data);

    }

    public void logClickClipboardItem() {
        sendEvent("clickClipBoardItem");
    }

    public void logShowGiftBoxAd(String where) {
        Map<String, String> data = new HashMap<>();
        data.put("where", where);
        sendEventWithParams("showGiftBoxAd", data);

    }

    public void logClickBuyFancykeyPlus() {
        sendEvent("clickBuyFancykeyPlus");
    }

    public void logBuySixMonthSucceed() {
        sendEvent("buyFancykeyPlusSixMonthSucceed");
    }

    public void logBuyOneYearSucceed() {
        sendEvent("buyFancykeyPlusOneYearSucceed");
    }
    public void logBuyOneMonthSucceed() {
        sendEvent("buyFancykeyPlusOneMonthSucceed");
    }

    public void logBuyFailed() {
        sendEvent("buyFancykeyPlusFailed");
    }

    public void logClickRestoreFancykeyPlus() {
        sendEvent("clickRestoreFancykeyPlus");
    }

    public void logRestoreFancykeyPlusSucceed() {
        sendEvent("restoreFancykeyPlusSucceed");
    }

    public void logFancykeyPlusExpiredForNew() {
        sendEvent("fancykeyPlusExpiredForNew");
    }

    public void logQueryFancykeyPlusFailed() {
        sendEvent("queryFancykeyPlusFailed");
    }


    public void logUserGetFancykeyPlusRemoveAdTrue() {
        sendEvent("userGetFancykeyPlusRemoveAdTrue");

    }

    public void logSwitchToNextKeyboard() {
        sendEvent("switchToNextKeyboard");
    }

    public void logBannerAdViewIsGone() {
        sendEvent("bannerAdViewIsGone");
    }
}
