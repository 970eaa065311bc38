/*
 * An input method service that builds the keyboard view, connects an input controller and a panel
 * controller to it, and runs a set of checks each time the keyboard is shown. onCreateInputView
 * inflates the view, creates the input controller once, and creates a new panel controller for the
 * view. onStartInputView then passes the editor to both controllers and runs the battery,
 * contacts, pushed-theme, memory-cleanup and purchase checks, and each of these can ask the panel
 * controller for a dialog. A local broadcast receiver, registered with the input controller,
 * applies size and support-row changes and sets a resizing flag that onComputeInsets reads to
 * choose the touchable region. onFinishInputView clears the view's transient state and adds the
 * session's length to a per-day usage total.
 */
package com.prilanor.fancykey.keyboard;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.BatteryManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.voiceime.VoiceRecognitionTrigger;
import com.google.gson.Gson;
import com.crashlytics.android.Crashlytics;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.fancykey.AppConfig;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.activity.MainActivity;
import com.prilanor.fancykey.activity.VoiceInputInstallationActivity;
import com.prilanor.fancykey.iap.PurchaseManager;
import com.prilanor.fancykey.input.KeyboardInputController;
import com.prilanor.fancykey.keyboard.emoji.EmojiManager;
import com.prilanor.fancykey.keyboard.panels.KeyboardPanel;
import com.prilanor.fancykey.keyboard.views.InputView;
import com.prilanor.fancykey.keyboard.views.clipboard.ClipboardHistory;
import com.prilanor.fancykey.keyboard.views.selector.SelectionActions;
import com.prilanor.fancykey.keyboard.views.top.CleanTaskDailyRecord;
import com.prilanor.fancykey.keyboard.views.top.KeyboardTopView;
import com.prilanor.fancykey.keyboard.views.top.MemoryUsageInfo;
import com.prilanor.fancykey.language.LanguageMeta;
import com.prilanor.fancykey.resize.KeyboardResizer;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.AppHelper;
import com.prilanor.fancykey.util.CacheUtils;
import com.prilanor.fancykey.util.ContactsSync;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.util.ViewUtils;
import com.prilanor.fancykey.views.RobotoTextView;
import com.prilanor.fkinputengineandroid.fkinputengine.Suggestion;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds one input view, one input controller and one panel controller at a time; each
 * onCreateInputView call replaces the view and the panel controller but keeps the same input
 * controller.
 */
public class FancyKeyboardService extends InputMethodService implements Resettable {
    /**
     * Action broadcast locally from onCreate so in-process listeners learn that the keyboard
     * service has started.
     */
    public static String activateAction = "activate_keyboard";
    /**
     * Assigned in both onCreate and onCreateInputView, and read by other code through getInstance.
     */
    private static FancyKeyboardService instance;
    private InputView inputView;
    /**
     * Created on the first onCreateInputView and released in onDestroy; callbacks that can run
     * before the view exists check it for null first.
     */
    private KeyboardInputController inputEngine;
    // keyboard logic
    private KeyboardPanelController keyboardController;
    // utils
    private SelectionActions selectorController;
    /**
     * Stays null when its constructor threw in onCreate, and every use below checks for null
     * first.
     */
    private VoiceRecognitionTrigger voiceTrigger;
    /**
     * Wall-clock start of the current visible session. It is set in onStartInputView, used as the
     * session length base in onFinishInputView, and used as the current time for the
     * memory-cleanup interval check.
     */
    private long inputStartTime;
    private ClipboardHistory keyboardHelper;
    private KeyboardActionReceiver actionReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * True between the "action.resize.on" and "action.resize.off" broadcasts, and forced false
     * when the view finishes; while it is true, onComputeInsets makes the full screen height
     * touchable.
     */
    private boolean isResizing;

    public static FancyKeyboardService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.orhanobut.logger.Logger.e("onCreate");

        // Obtained here in onCreate because registerActionReceiver, which runs later from
        // onCreateInputView, skips registration when this is null.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.sendBroadcast(new Intent(activateAction));

        // Catching Throwable means a failure here leaves voiceTrigger null, and the keyboard still
        // works without voice input.
        try {
            voiceTrigger = new VoiceRecognitionTrigger(this);
        } catch (Throwable e) {
        	Crashlytics.logException(e);
        }

        instance = this;

        keyboardHelper = new ClipboardHistory(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The panel controller, input controller and view are each null-checked because
        // onCreateInputView may never have run for this service.
        unregisterActionReceiver();
        keyboardHelper.release();
        if (keyboardController != null) {
            keyboardController.dispose();
        }

        if (inputEngine != null) {
            inputEngine.release();
        }

        if (inputView != null) {
            inputView.release();
        }
    }

    @Override
    public void onInitializeInterface() {
        super.onInitializeInterface();
        com.orhanobut.logger.Logger.v("onInitializeInterface");
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
    }


    /**
     * Runs the panel controller's start-input again for the current editor with restarting false,
     * so the layout is reapplied without a new input session; it does nothing before the first
     * onCreateInputView.
     */
    public void reloadKeyboard() {
        if (keyboardController != null) {
            keyboardController.onStartInput(getCurrentInputEditorInfo(), false);
        }
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        // proper finish activities before show keyboard
        if (!(TextUtils.equals(info.packageName, getPackageName())
                || TextUtils.equals(info.packageName, "com.android.vending"))) {
        	FancyKeyApplication.finishAllActivities();
            AdConfigManager.getInstance().recycleAll();
        }

        AdConfigManager.getInstance().getPlacement("FancyIcon").loadAds();

        // Reapplies the window and input-area layout for the current fullscreen mode on every
        // show.
        updateFullscreenMode();

        // Needs the controllers created by onCreateInputView. The panel controller starts first,
        // then the engine context is synced, and only then does the engine receive the new editor.
        keyboardController.onStartInput(info, restarting);
        inputEngine.syncEngineContext();
        inputEngine.onStartInput(info, restarting);

        // Each of these checks can call keyboardController.requestDialog, so each depends on the
        // panel controller already being set up for this editor.
        checkBatteryPowerSaving();
        checkContactsPermission();
        checkOfficialThemeUrl();

        // Stored before cleanRamIfNeeded runs, because that method compares this value with the
        // time of the last cleanup prompt.
        inputStartTime = System.currentTimeMillis();

        // Errors from the voice helper are logged rather than thrown, so they cannot stop the
        // keyboard from showing.
        try {
            if (voiceTrigger != null) {
                voiceTrigger.onStartInputView();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        EventTracker.getInstance().logOpenKeyboard(info.packageName);
        AppConfig.getInstance().refresh();
        AdConfigManager.getInstance().refreshIfStale();

        // The memory-cleanup prompt is skipped only for this one package.
        if (!TextUtils.equals(info.packageName, "com.prilanor.fancykey.myphoto")) {
            cleanRamIfNeeded();
        }
        inputView.getBackgroundController().show();

        checkDailyIapReset();
    }


    @Override
    public View onCreateInputView() {
        super.onCreateInputView();
        com.orhanobut.logger.Logger.e("onCreateInputView");
        instance = this;
        // init resize helper
        KeyboardResizer.getInstance().refresh();

        // The system can call this method more than once, for example after a configuration
        // change, so the previous view is released before a new one is inflated.
        if (inputView != null) {
            inputView.release();
        }
        inputView = (InputView) getLayoutInflater().inflate(R.layout.view_inputmethod, null);

        // The engine and the broadcast receiver are created only on the first call. Later
        // inflations reuse the same engine and do not register the receiver a second time.
        if (inputEngine == null) {
            inputEngine = new KeyboardInputController(this);
            inputEngine.loadEngine();
            registerActionReceiver();
        }

        // Cached themes are cleared on each new view, so themes are loaded again for it.
        ThemeManager.getInstance().clearCachedThemes();

        // The old panel controller is disposed before it is replaced, because it was built on the
        // previous inputView.
        if (keyboardController != null) {
            keyboardController.dispose();
        }
        keyboardController = new KeyboardPanelController(inputView, inputEngine);
        keyboardController.setListener(this);

        // Selects panel 1 as the starting panel of the new view.
        keyboardController.onPanelSelected(1);

        selectorController = new SelectionActions(inputEngine);
        return inputView;
    }

    @Override
    public void updateFullscreenMode() {
        // refresh layout params according to full screen mode
        try {
            // The IME window is set to fill the screen in both modes; only the system inputArea
            // frame changes, to wrap-content in fullscreen mode and to match-parent otherwise.
            getWindow().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            FrameLayout inputArea = (FrameLayout) getWindow().getWindow().findViewById(android.R.id.inputArea);
            if (isFullscreenMode()) {
                ViewUtils.setHeight(inputArea, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                ViewUtils.setHeight(inputArea, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } catch (Throwable e) {
            // this may throw, so just log it
            Crashlytics.logException(e);
        }

        // The framework update runs after the local layout change, even when that change threw and
        // was only logged.
        super.updateFullscreenMode();
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // The usable height leaves out the status bar. For example, 1920px minus a 72px status bar
        // gives 1848, and an 800px keyboard then puts the keyboard top at 1048.
        int displayHeight = dm.heightPixels - AppHelper.getStatusBarHeight(this);
        int displayWidth = dm.widthPixels;
        int inputHeight = getInputMethodHeight();

        // only when keyboard is showing, the touchable region is limited
        if (keyboardController != null && keyboardController.getCurrentPanel() != null && keyboardController.getCurrentPanel().isShown()) {
            //tell system we only need a portion of display as touchable
            outInsets.touchableInsets = Insets.TOUCHABLE_INSETS_REGION;

            // resizer feature: only can't drag outside area when in resizing, throw MotionEvents to other applications
            if (isResizing) {
                // While resizing, the region starts at y=0, so a drag above the keyboard's top
                // edge still reaches this window.
                outInsets.touchableRegion.set(0, 0, displayWidth, SystemUtils.getRealScreenHeight(this));
            } else {
                // Otherwise only the band from the keyboard top down to the bottom of the real
                // screen takes touches. With the numbers above, that band runs from y=1048 to the
                // real screen height.
                outInsets.touchableRegion.set(0, displayHeight - inputHeight, displayWidth, SystemUtils.getRealScreenHeight(this));
            }
        }

        // Content and visible insets both use the keyboard top line, whether or not a panel is
        // shown.
        outInsets.contentTopInsets = displayHeight - inputHeight;
        outInsets.visibleTopInsets = displayHeight - inputHeight;
    }

    @Override
    public void setInputView(View view) {
        // The framework may install a view through this method, so the field follows that view,
        // which must be an InputView or the cast throws; the view is then stretched to its
        // parent's height.
        super.setInputView(view);
        this.inputView = (InputView) view;
        ViewUtils.setHeight(inputView, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void checkBatteryPowerSaving() {
        if (!UserSettings.getInstance().isAutoAskSaveBattery()) {
            return;
        }

        Intent batteryIntent = null;
        try {
            // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
            // without registering anything.
            batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Converts the level to a percentage: level 45 with scale 50 gives 90. If the extras
            // are missing, the defaults 0 and 100 give 0.
            int percentage = level * 100 / scale;

            // Below 10% the user is asked with dialog id 5, unless save mode is already on or the
            // user was asked before; hasAskedSaveBattery stays true until the level goes back
            // above 15%.
            if (percentage < 10) {
                if (UserSettings.getInstance().isBatterySaveMode()) {
                    return;
                }
                if (!UserSettings.getInstance().hasAskedSaveBattery()) {
                    keyboardController.requestDialog(5, new DialogActionListener() {
                        @Override
                        public void onPositive() {
                            UserSettings.getInstance().setHasAskedSaveBattery(true);
                            UserSettings.getInstance().setSaveBatteryByDialog(true);
                            UserSettings.getInstance().setBatterySaveMode(true);
                            // Theme listeners are notified so that views react to the change in
                            // save mode.
                            ThemeManager.getInstance().notifyListeners(FancyKeyboardService.this);
                            Toast.makeText(FancyKeyboardService.this, R.string.enter_power_saving_mode, Toast.LENGTH_SHORT).show();
                            EventTracker.getInstance().logPowerSavingDialog("YES");
                        }

                        @Override
                        public void onNegative() {
                            UserSettings.getInstance().setHasAskedSaveBattery(true);
                            UserSettings.getInstance().setSaveBatteryByDialog(false);
                            EventTracker.getInstance().logPowerSavingDialog("NO");
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling logs a refusal but does not set hasAskedSaveBattery, so
                            // the dialog can appear again on the next show while the level is
                            // still low.
                            EventTracker.getInstance().logPowerSavingDialog("NO");
                        }
                    });
                }
            }

            // Levels from 10 to 15 change nothing, so a level that hovers near 10% does not switch
            // the mode back and forth.
            if (percentage > 15) {
                // Save mode is turned off here only when this dialog turned it on; a save mode the
                // user chose directly is left as it is.
                if (UserSettings.getInstance().isSaveBatteryByDialog() && UserSettings.getInstance().isBatterySaveMode()) {
                    Toast.makeText(this, R.string.auto_close_power_saving_mode, Toast.LENGTH_SHORT).show();
                    UserSettings.getInstance().setBatterySaveMode(false);
                    ThemeManager.getInstance().notifyListeners(FancyKeyboardService.this);
                    UserSettings.getInstance().setSaveBatteryByDialog(false);
                }

                UserSettings.getInstance().setHasAskedSaveBattery(false);
            }
        }
    }

    /**
     * Seven days in milliseconds, 604,800,000, which fits in an int.
     */
    private static final int UPDATE_INTERVAL = (int) (7 * DateUtils.DAY_IN_MILLIS);

    private void checkContactsPermission() {
        // if user has granted permission, import contacts with interval
        if (!CacheUtils.isRecent(UsageDataStore.getInstance().getTimestamp("addContactsTime"), UPDATE_INTERVAL)
                && UsageDataStore.getInstance().getFlag("userHasGrantedContactPermission")) {
            ContactsSync.importContacts(this);
        } else {
            // not asked yet: times +1 if < 5, else ask
            if (!UsageDataStore.getInstance().getFlag("hasAskContacts")) {
                // If the stored count starts at 0, shows one to four store 1 to 4. From the fifth
                // show on, times is 5 and is not stored, so every later show asks again until Yes
                // or No sets hasAskContacts.
                int times = UsageDataStore.getInstance().getOpenTimesForContact() + 1;
                if (times < 5) {
                    UsageDataStore.getInstance().setOpenTimesForContact(times);
                } else {
                    keyboardController.requestDialog(2, new DialogActionListener() {
                        @Override
                        public void onPositive() {
                            // Yes imports at once and sets both flags, so later shows take the
                            // periodic-import branch.
                            ContactsSync.importContacts(FancyKeyboardService.this);
                            UsageDataStore.getInstance().setFlag("userHasGrantedContactPermission");
                            UsageDataStore.getInstance().setFlag("hasAskContacts");
                        }

                        @Override
                        public void onNegative() {
                            UsageDataStore.getInstance().setFlag("hasAskContacts");
                        }

                        @Override
                        public void onCancel() {
                            // may be later, so not flag it
                        }
                    });
                }
            }
        }
    }

    private void checkOfficialThemeUrl() {
        String newTheme = UsageDataStore.getInstance().getPushedNewTheme();
        // A non-empty pushed name that differs from the last one shown triggers dialog id 0. An
        // empty new name leaves the stored last name unchanged.
        if (!TextUtils.equals(newTheme, UsageDataStore.getInstance().getPushedLastTheme())) {
            if (!TextUtils.isEmpty(newTheme)) {
                keyboardController.requestDialog(0, new DialogActionListener() {
                    @Override
                    public void onPositive() {
                        Intent intent = new Intent(FancyKeyboardService.this,
                                MainActivity.class);
                        intent.putExtra("showStartAd", false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The deep link carries the theme name URI-encoded in the query. NEW_TASK
                        // is needed because the activity is started from a service, not from an
                        // activity.
                        intent.setData(Uri.parse("pinssiblefancykeyboard://openofficialtheme?name=" + Uri.encode(newTheme)));
                        FancyKeyboardService.this.startActivity(intent);
                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // The name is stored as soon as the dialog is requested, so dismissing or
                // cancelling the dialog does not bring it back for the same theme.
                UsageDataStore.getInstance().setPushedLastTheme(newTheme);
            }
        }
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        com.orhanobut.logger.Logger.v("onFinishInput");

        if (inputEngine != null) {
            // Engine state is saved whenever an input session ends, even if the view was never
            // shown.
            inputEngine.saveEngineState();
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        com.orhanobut.logger.Logger.v("onFinishInputView");

        // Previews, popups, the top view and extra panels are all cleared, so the next show starts
        // from the base panels.
        inputView.hidePreview();
        inputView.resetPanels();
        inputView.dismissPopups();
        inputView.getKeyboardTopView().dismissTopView();
        inputView.getBackgroundController().hide();

        if (inputView.getEmojiPanel() != null && inputView.getEmojiPanel().getEmojiData() != null) {
            EmojiManager emojiManager = inputView.getEmojiPanel().getEmojiData();
            // The emoji data is written only when the manager reports changes, which avoids a save
            // on every hide.
            if (emojiManager.hasChanges()) {
                emojiManager.save();
            }
        }
        // Resizing is cleared here, so a resize still active when the keyboard hides does not
        // leave the whole screen touchable on the next show.
        isResizing = false;

        recordDailyUsage(System.currentTimeMillis() - inputStartTime);
    }

    private void recordDailyUsage(long duration) {
        UsageDataStore store = UsageDataStore.getInstance();

        Date currentDate = new Date();
        // Dates are compared as yyyyMMdd strings in the device's default time zone, so the check
        // is by calendar day.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String currentDateString = df.format(currentDate);
        // On the same day, the session is added to the running total. On the first finish of a new
        // day, the previous day's total is logged, the total restarts at 0 without this session's
        // duration, and the days since the first app entry are logged.
        if (store.getTodayDate().equals(currentDateString)) {
            store.setDailyUsingKeyboardTime(store.getDailyUsingKeyboardTime() + duration);
        } else {
            if (store.getDailyUsingKeyboardTime() < DateUtils.HOUR_IN_MILLIS) {
                // A stored 2,700,000 ms logs "45"; any total of 3,600,000 ms or more logs the
                // fixed text instead.
                long minute = store.getDailyUsingKeyboardTime() / DateUtils.MINUTE_IN_MILLIS;
                EventTracker.getInstance().logDailyUseKeyboardTime(String.valueOf(minute));
            } else {
                EventTracker.getInstance().logDailyUseKeyboardTime("more than 60 minutes");
            }

            store.setTodayDate(currentDateString);
            store.setDailyUsingKeyboardTime(0L);

            long passDay = SystemUtils.daysBetween(UsageDataStore.getInstance().getFirstEnterAppDateTime(), currentDateString);
            EventTracker.getInstance().logOpenKeyboardDaysSinceFirstEnter(passDay);
        }
    }

    private void checkDailyIapReset() {
        // Does nothing unless the log flag is enabled.
        if (!UsageDataStore.getInstance().isFkLogEnabled()) {
            return;
        }

        UsageDataStore store = UsageDataStore.getInstance();

        Date currentDate = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String currentDateString = df.format(currentDate);
        // Purchases are synced only when the stored expiry string differs from today and the
        // stored query time has passed; today's date is then stored as the query date.
        if (!store.getFancyPlusExpired().equals(currentDateString)) {
            // pass the time to query iap
            if (System.currentTimeMillis() > UsageDataStore.getInstance().getFancykeyPlusPurchaseQueryTime()) {
                PurchaseManager.syncPurchases();
                store.setFancyPlusExpiredQuery(currentDateString);
                EventTracker.getInstance().logUserGetFancykeyPlusRemoveAdTrue();
            }
        }
    }

    @Override
    public void onViewClicked(boolean focusChanged) {
        super.onViewClicked(focusChanged);
        if (inputEngine != null) {
            // A tap in the editor is passed to the engine as a possible selection change, even
            // when the cursor did not move.
            inputEngine.markSelectionChanged();
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        if (inputEngine != null) {
            // Only the old and new selection bounds are passed on; the editor's candidate span is
            // not.
            inputEngine.onSelectionUpdated(oldSelStart, oldSelEnd, newSelStart, newSelEnd);
        }
    }

    @Override
    public void reset() {
        requestHideSelf(0);
    }

    public int getImeAction() {
        EditorInfo attribute = getCurrentInputEditorInfo();
        if (attribute != null) {
            // With no editor, or with IME_FLAG_NO_ENTER_ACTION set, the result is NONE. Otherwise
            // the action bits are masked out: a search field with imeOptions IME_ACTION_SEARCH |
            // IME_FLAG_NO_EXTRACT_UI gives 3.
            if ((attribute.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
                return EditorInfo.IME_ACTION_NONE;
            } else {
                return (attribute.imeOptions & EditorInfo.IME_MASK_ACTION);
            }
        }

        return EditorInfo.IME_ACTION_NONE;
    }

    public void startVoiceInput(View anchor) {
        if (voiceTrigger != null) {
            // The trigger's state is refreshed before it is checked. The order is: open the
            // install screen if not installed, start recognition if enabled, otherwise show the
            // notice dialog.
            voiceTrigger.onStartInputView();
            if (!voiceTrigger.isInstalled()) {
                openVoiceInstallation();
            } else if (voiceTrigger.isEnabled()) {
                voiceTrigger.startVoiceRecognition();
            } else {
                showVoiceNetworkDialog(anchor);
            }
        }
    }

    public boolean isVoiceInstalled() {
        return voiceTrigger != null ? voiceTrigger.isInstalled() : false;
    }

    public void setLanguage(LanguageMeta languageMeta) {
        if (keyboardController == null) {
            // Logs instead of throwing when called before the first onCreateInputView.
            com.orhanobut.logger.Logger.e("keyboardController == null");
        } else {
            keyboardController.onLanguageChanged(languageMeta);
        }
    }

    private int getInputMethodHeight() {
        // The height comes from the resizer's current metric, so a resize changes the insets on
        // the next onComputeInsets.
        return KeyboardResizer.getInstance().getMetric().getInputMethodHeight();
    }

    public void openVoiceInstallation() {
        Intent intent = new Intent(getApplicationContext(), VoiceInputInstallationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void showDeleteCandidateDialog(final Suggestion suggestion, final View anchor) {
        // Reuses the voice dialog layout with its own title and message, and returns without
        // showing when the anchor is not attached to a window.
        final View contentView = View.inflate(this, R.layout.dialog_show_install_google_voice, null);
        final Dialog dialog = createDialog(anchor, contentView);
        if (dialog == null) {
            return;
        }

        RobotoTextView titleView = (RobotoTextView) contentView.findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.title_delete_candidate_word));

        RobotoTextView messageView = (RobotoTextView) contentView.findViewById(R.id.message);
        messageView.setText(getResources().getString(R.string.message_delete_candidate_word, suggestion.suggestionString));

        com.rey.material.widget.Button okButton = (com.rey.material.widget.Button) contentView.findViewById(R.id.btn_ok);
        com.rey.material.widget.Button cancelButton = (com.rey.material.widget.Button) contentView.findViewById(R.id.btn_cancel);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss the dialog; only OK passes the suggestion to the engine's
                // long-press handler.
                if (v.getId() == R.id.btn_ok) {
                    inputEngine.onSuggestionLongPress(suggestion);
                }
                dialog.dismiss();
            }
        };

        okButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);

        dialog.show();
    }

    private void cleanRamIfNeeded() {
        try {
            // Every show is counted. Below a count of 10, or with keyboard ads off, no prompt is
            // considered.
            int showRecord = UsageDataStore.getInstance().incrementKeyboardShowRecord();
            if (showRecord < 10 || !UserSettings.getInstance().isKeyboardAd()) {
                return;
            }

            int cleanInterval = AppConfig.getInstance().getInt("keyboardRamCleanInterval");
            int cleanDailyMaxTime = AppConfig.getInstance().getInt("keyboardRamCleanDailyMaxTime");

            String json = UsageDataStore.getInstance().getKeyboardTopRecord();
            Gson gson = new Gson();
            CleanTaskDailyRecord record;
            // A missing or unparsable stored record is replaced by a new one; a parse failure is
            // logged, not thrown.
            if (TextUtils.isEmpty(json)) {
                record = new CleanTaskDailyRecord();
            } else {
                try {
                    record = gson.fromJson(json, CleanTaskDailyRecord.class);
                } catch (Exception e) {
                    record = new CleanTaskDailyRecord();
                    Crashlytics.logException(e);
                }
            }

            // Converts hours to milliseconds: an interval of 3 gives 10,800,000. With 0, the
            // interval check passes whenever the stored time is not later than inputStartTime.
            long cleanIntervalLong = 3600000 * cleanInterval;
            // The daily count is reset on a new day before it is compared with the daily maximum.
            if (record.isNewDay()) {
                record.reset();
            }

            boolean intervalFit = (inputStartTime - record.getLastShowTimeStamp() >= cleanIntervalLong);
            boolean dailyTimesFit = (record.getDailyShowTimes() < cleanDailyMaxTime);
            // All three conditions must hold, and the memory condition needs usage above 70% of
            // the value MemoryUsageInfo reports.
            boolean currentRamFit = MemoryUsageInfo.calculateMemoryUsage(this) > 0.7f;

            if (intervalFit && dailyTimesFit && currentRamFit) {
                KeyboardTopView.sendShowCleanTaskBroadcast();

                // The record is saved only when a prompt is sent, so shows that do not prompt
                // leave the stored record unchanged.
                record.setLastShowTimeStamp(inputStartTime);
                record.increaseShowTimes();
                UsageDataStore.getInstance().setKeyboardTopRecord(gson.toJson(record));
            }
        } catch (Exception e) {
            // Any failure in this optional prompt is logged, so it cannot stop onStartInputView.
            Crashlytics.logException(e);
        }
    }

    private void showVoiceNetworkDialog(final View anchor) {
        final View contentView = View.inflate(this, R.layout.dialog_show_install_google_voice, null);
        final Dialog dialog = createDialog(anchor, contentView);
        if (dialog == null) {
            return;
        }

        RobotoTextView titleView = (RobotoTextView) contentView.findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.voice_input));

        RobotoTextView messageView = (RobotoTextView) contentView.findViewById(R.id.message);
        messageView.setText(getResources().getString(R.string.network_disable));

        // Only the OK button is used and it just dismisses; hiding the cancel button leaves a
        // one-button notice.
        com.rey.material.widget.Button okButton = (com.rey.material.widget.Button) contentView.findViewById(R.id.btn_ok);
        okButton.setText(getResources().getString(R.string.ok));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        com.rey.material.widget.Button cancelButton = (com.rey.material.widget.Button) contentView.findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(View.GONE);

        dialog.show();
    }

    private Dialog createDialog(View anchor, View contentView) {
        // The dialog borrows the anchor's window token, so this returns null when the anchor is
        // not attached to a window; every caller then skips showing.
        if (anchor.getWindowToken() == null) {
            return null;
        }

        Dialog dialog = new Dialog(this, R.style.ThemeDownloadDialog);
        // The dialog width is 80% of the screen width: 864px on a 1080px-wide screen.
        int width = (int) (SystemUtils.getScreenWidth(this) * 0.8);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        try {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // attach the dialog to the keyboard's window
            lp.token = anchor.getWindowToken();
            // An attached-dialog window type is used with the keyboard's token so that a service,
            // which has no activity, can show the dialog.
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return dialog;
    }

    public SelectionActions getSelectorController() {
        return selectorController;
    }

    public KeyboardInputController getInputEngine() {
        return inputEngine;
    }

    public ClipboardHistory getKeyboardHelper() {
        return keyboardHelper;
    }

    private void registerActionReceiver() {
        if (broadcastManager != null) {
            // Called only from the first onCreateInputView, so the receiver is registered once per
            // service; LocalBroadcastManager delivers these broadcasts on the main thread.
            actionReceiver = new KeyboardActionReceiver();
            IntentFilter filter = new IntentFilter("action.updateMetric");
            filter.addAction("action.updateSupport");
            filter.addAction("action.resize.off");
            filter.addAction("action.resize.on");

            filter.addAction("action.keyboard.top.show");
            filter.addAction("action.keyboard.top.dismiss");

            broadcastManager.registerReceiver(actionReceiver, filter);
        }
    }

    private void unregisterActionReceiver() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(actionReceiver);
        }
    }

    public void switchToNextKeyboard() {
        InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            // The IME window's token is passed as switchToNextInputMethod requires; false lets the
            // switch go to any enabled input method, not only subtypes of this one.
            im.switchToNextInputMethod(getWindow().getWindow().getAttributes().token, false);
            EventTracker.getInstance().logSwitchToNextKeyboard();
        }
    }

    public boolean isKeyboardPanelShowing() {
        // False when the view or its keyboard panel does not exist yet.
        return (inputView != null && inputView.getKeyboardPanel() != null) ? inputView.getKeyboardPanel().isShown() : false;
    }

    /**
     * Ignores every broadcast until an input view exists, then matches each action string to
     * exactly one handler.
     */
    public class KeyboardActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (inputView != null) {
                // A metric update without a "Metric" extra is dropped.
                if (TextUtils.equals("action.updateMetric", intent.getAction()) && intent.hasExtra("Metric")) {
                    onMetricUpdated(intent);
                } else if (TextUtils.equals("action.updateSupport", intent.getAction())) {
                    onSupportUpdated();
                } else if (TextUtils.equals("action.resize.on", intent.getAction())) {
                    isResizing = true;
                } else if (TextUtils.equals("action.resize.off", intent.getAction())) {
                    isResizing = false;
                } else if (TextUtils.equals("action.keyboard.top.show", intent.getAction())) {
                    onTopShown(intent);
                } else if (TextUtils.equals("action.keyboard.top.dismiss", intent.getAction())) {
                    onTopDismissed();
                }
            }
        }

        private void onTopDismissed() {
            // Stores that the top view is gone, then reapplies the user's metric to the
            // background.
            UsageDataStore.getInstance().setKeyboardTop(false);
            Metric metric = Metric.userMetric(inputView.getContext());
            inputView.getBackgroundController().applyMetric(metric);
        }

        private void onTopShown(Intent intent) {
            boolean addSwitch = UserSettings.getInstance().isKeyboardAd();
            KeyboardTopView topView = inputView.getKeyboardTopView();
            if (topView != null) {
                // The top view gets the broadcast's type only when keyboard ads are on and a type
                // is present; otherwise it is hidden. In both cases the background is reapplied.
                if (addSwitch && intent.hasExtra("type")) {
                    topView.handleTopViewType(intent.getStringExtra("type"));
                } else {
                    topView.setVisibility(View.GONE);
                }

                Metric metric = Metric.userMetric(inputView.getContext());
                inputView.getBackgroundController().applyMetric(metric);
            }
        }

        private void onSupportUpdated() {
            // Maps the two row settings to a mode. Both on gives 3, both off gives -1 with the
            // rows hidden, numbers only gives 2 and emoji only gives 1, and in the mixed case that
            // mode is also set on the support panel.
            UserSettings userSettings = UserSettings.getInstance();
            boolean showNumber = userSettings.isNumberRowEnabled();
            boolean showEmoji = userSettings.isEmojiRowEnabled();

            KeyboardPanel supportPanel = keyboardController.getSupportKeyboard();
            Metric metric = KeyboardResizer.getInstance().getMetric();
            // The background takes the resizer's current metric before the rows change;
            // requestLayout at the end then lays out the new row set.
            inputView.getBackgroundController().applyMetric(metric);

            if (showNumber && showEmoji) {
                keyboardController.setSupportRowMode(3);
                keyboardController.updateSupportRows(true);
            } else if (!showNumber && !showEmoji) {
                keyboardController.setSupportRowMode(-1);
                keyboardController.updateSupportRows(false);
            } else {
                supportPanel.setLayoutMode(showNumber ? 2 : 1);
                keyboardController.setSupportRowMode(showNumber ? 2 : 1);
                keyboardController.updateSupportRows(true);
            }

            inputView.requestLayout();
        }

        private void onMetricUpdated(Intent intent) {
            // The main, support and top support panels are refreshed with the new metric; the top
            // support panel is refreshed only when both the emoji and number rows are on.
            Metric metric = intent.getParcelableExtra("Metric");
            inputView.applyMetric(metric);
            inputView.getKeyboardPanel().refreshLayouts(metric);

            KeyboardPanel supportKeyboard = inputView.getSupportKeyboard();
            if (supportKeyboard != null) {
                supportKeyboard.refreshLayouts(metric.getSupportRowMetric());
            }

            if (UserSettings.getInstance().isEmojiRowEnabled() && UserSettings.getInstance().isNumberRowEnabled()) {
                KeyboardPanel topSupportKeyboard = inputView.getTopSupportKeyboard();
                if (topSupportKeyboard != null) {
                    topSupportKeyboard.refreshLayouts(metric.getSupportRowMetric());
                }
            }

            // Must come after refreshLayouts, so the engine gets the primary layout built for the
            // new metric.
            inputEngine.setLayout(inputView.getKeyboardPanel().getPrimaryLayout());
            keyboardController.updateSupportRows(true);
            inputView.getBackgroundController().applyMetric(metric);
            inputView.requestLayout();
        }
    }
}
