/*
 * Shows the keyboard's settings screen and binds each switch and slider to a value in the
 * UserSettings singleton. onCreateView binds the views and attaches listeners. onResume then
 * pushes the stored values into the widgets without firing their callbacks, so writes back to
 * UserSettings come only from user taps, handled in onCheckedChanged and the two slider touch
 * listeners. Some changes are announced to other parts of the app through local broadcasts or
 * ThemeManager listeners. The emoji style section opens a chooser dialog and either applies a
 * style at once or offers to download it through EmojiDownloader, whose callbacks drive
 * EmojiStyleSettingView; downloads are cancelled when the fragment is destroyed.
 */
package com.prilanor.fancykey.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.util.ToastUtils;
import com.prilanor.fancykey.keyboard.VibrationHelper;
import com.prilanor.fancykey.keyboard.emoji.EmojiDownloader;
import com.prilanor.fancykey.keyboard.sound.SoundManager;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.views.EmojiStyleSettingView;
import com.prilanor.fancykey.views.SettingViewSwitchItem;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Slider;

import java.io.File;

/**
 * Serves as the single listener for every switch item and for the shortcut row, dispatching on the
 * view id in onCheckedChanged and onClick.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, SettingViewSwitchItem.OnCheckedChangeListener {

    @BindView(R.id.sv_auto_correction)
    SettingViewSwitchItem autoCorrection;
    @BindView(R.id.sv_enable_prediction)
    SettingViewSwitchItem enablePrediction;
    @BindView(R.id.sv_emoji_prediction)
    SettingViewSwitchItem emojiPredictionSettingView;
    @BindView(R.id.sv_enable_prediction_bar)
    SettingViewSwitchItem enablePredictionBarSettingView;
    @BindView(R.id.sv_auto_cap)
    SettingViewSwitchItem autoCapitalization;
    @BindView(R.id.sv_turn_space)
    SettingViewSwitchItem turnSpaces;
    @BindView(R.id.sv_swipe_input)
    SettingViewSwitchItem swipeInput;
    @BindView(R.id.sv_key_press_effects)
    SettingViewSwitchItem keyPressEffects;
    @BindView(R.id.sv_key_press_bubbles)
    SettingViewSwitchItem keyPressBubbles;
    @BindView(R.id.sv_background_effect)
    SettingViewSwitchItem backgroundEffects;
    @BindView(R.id.sv_second_char)
    SettingViewSwitchItem secondChar;
    @BindView(R.id.sv_volume)
    SettingViewSwitchItem volume;
    @BindView(R.id.slider_volume)
    Slider volumeSlider;
    @BindView(R.id.slider_vibration)
    Slider vibrationSlider;
    @BindView(R.id.sv_vibration)
    SettingViewSwitchItem vibration;
    @BindView(R.id.sv_buttery_save)
    SettingViewSwitchItem batterySaving;
    @BindView(R.id.sv_ask_battery_save)
    SettingViewSwitchItem askBatterySaving;
    @BindView(R.id.sv_hide_emoji_row)
    SettingViewSwitchItem emojiRow;
    @BindView(R.id.sv_hide_num_row)
    SettingViewSwitchItem numRow;
    @BindView(R.id.shortcut_setting)
    View shortCuts;
    @BindView(R.id.sv_keyboard_top)
    SettingViewSwitchItem keyboardAdSettingView;
    @BindView(R.id.emojistyle_setting)
    EmojiStyleSettingView emojiStyleSettingView;

    /**
     * Fetched once in onCreateView and read again on every onResume, so switch states always
     * reflect the latest stored values.
     */
    private UserSettings preferences;
    private SoundManager volumeHelper;
    private VibrationHelper vibrationHelper;
    /**
     * Created in setupListeners; it tracks the downloads this screen starts so they can be
     * cancelled from the style view or in onDestroy.
     */
    private EmojiDownloader emojiDownloader;
    /**
     * Id returned by the most recent download call; it stays empty until a download has been
     * started, and a progress view is only restored or a cancel only issued while it is non-empty.
     */
    private String downloadId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.photo_fragment_settings, container, false);
        // Binding has to come before setupListeners, because that method attaches listeners to the
        // bound view fields and would otherwise work on nulls.
        ButterKnife.bind(this, rootView);
        preferences = UserSettings.getInstance();
        setupListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.getInstance().logOpenFragment("SettingsFragment");
        // setCheckedWithoutCallback keeps this sync from reaching onCheckedChanged, so resuming
        // neither writes the values back nor logs a setting event for each switch.
        autoCorrection.setCheckedWithoutCallback(preferences.isAutoCorrection());
        enablePrediction.setCheckedWithoutCallback(preferences.isPredictionBar());
        autoCapitalization.setCheckedWithoutCallback(preferences.isAutoCapitalization());
        turnSpaces.setCheckedWithoutCallback(preferences.isConvertTwinSpace());
        swipeInput.setCheckedWithoutCallback(preferences.isSwipeInput());
        keyPressEffects.setCheckedWithoutCallback(preferences.isKeyPressEffect());
        keyPressBubbles.setCheckedWithoutCallback(preferences.isKeyPressBubble());
        backgroundEffects.setCheckedWithoutCallback(preferences.isBackgroundEffect());
        secondChar.setCheckedWithoutCallback(preferences.isKeySubTitle());
        emojiPredictionSettingView.setCheckedWithoutCallback(preferences.isEmojiPrediction());
        enablePredictionBarSettingView.setCheckedWithoutCallback(preferences.isEnablePredictionBar());
        // The volume switch has no stored flag of its own; it counts as on exactly when the stored
        // volume is above zero, so 0 means muted.
        volume.setCheckedWithoutCallback(preferences.getKeyPressVolume() > 0);
        // The slider starts at 1 because the off state is expressed by the switch, not by a slider
        // position; the vibration slider below follows the same pattern with a range of 1 to 10.
        volumeSlider.setValueRange(1, 9, false);
        volumeSlider.setValue(preferences.getKeyPressVolume(), false);
        volumeSlider.setAlwaysFillThumb(true);
        volumeSlider.setVisibility(volume.isChecked() ? View.VISIBLE : View.GONE);
        vibration.setCheckedWithoutCallback(preferences.getVibrationLevel() > 0);
        vibrationSlider.setValueRange(1, 10, false);
        vibrationSlider.setValue(preferences.getVibrationLevel(), false);
        vibrationSlider.setAlwaysFillThumb(true);
        vibrationSlider.setVisibility(vibration.isChecked() ? View.VISIBLE : View.GONE);
        batterySaving.setCheckedWithoutCallback(preferences.isBatterySaveMode());
        askBatterySaving.setCheckedWithoutCallback(preferences.isAutoAskSaveBattery());
        emojiRow.setCheckedWithoutCallback(preferences.isEmojiRowEnabled());
        numRow.setCheckedWithoutCallback(preferences.isNumberRowEnabled());
        keyboardAdSettingView.setCheckedWithoutCallback(preferences.isKeyboardAd());
        // Runs after the slider visibility lines above, so its visibility rules win, and in
        // battery save mode it hides the sound, vibration and effect switches.
        setBatterySaveMode(preferences.isBatterySaveMode());
        // Puts the progress view back after the fragment returns to the foreground while a
        // download it started is still running.
        if (emojiDownloader!=null && emojiDownloader.hasPendingDownloads() && !TextUtils.isEmpty(downloadId)) {
            emojiStyleSettingView.showDownloadProgress();
        }
        // When no style has been stored, "emoji_system" is used as the default.
        emojiStyleSettingView.setEmojiDir(preferences.getEmojiStyleDir("emoji_system"));

        // Checked on every resume, because whether an app handles the user dictionary settings
        // intent can change while this screen is in the background.
        updateShortcutVisibility();

        if (getArguments() != null) {
            // Each argument flag is cleared after it has been used, so the dialog or focus request
            // happens only once and not again on a later resume.
            if (getArguments().getBoolean("show_emoji_tag")) {
                showDialog(1);
                getArguments().putBoolean("show_emoji_tag", false);
            }

            if (getArguments().getBoolean("keyboard_ad_tag")) {
                keyboardAdSettingView.requestFocus();
                getArguments().putBoolean("keyboard_ad_tag", false);
            }



        }
    }

    private void setupListeners() {
        // Every switch item in the layout is listed here; a switch left out of this array would
        // show its value but never save changes.
        SettingViewSwitchItem[] switchViews = new SettingViewSwitchItem[]{autoCorrection, enablePrediction, autoCapitalization,
                turnSpaces, batterySaving, askBatterySaving, swipeInput,
                keyPressEffects, keyPressBubbles, backgroundEffects, secondChar, numRow, emojiRow, vibration, volume, emojiPredictionSettingView,
                enablePredictionBarSettingView, keyboardAdSettingView};
        for (SettingViewSwitchItem item : switchViews) {
            item.setOnCheckedChangeListener(this);
        }

        // The shortcut row is the only plain clickable view; its clicks reach onClick.
        View[] clickViews = new View[]{shortCuts};
        for (View view : clickViews) {
            view.setOnClickListener(this);
        }

        emojiStyleSettingView.setOnEmojiStyleSettingClickListener(new EmojiStyleSettingView.EmojiStyleSettingClickListener() {
            @Override
            public void onDownloadClicked() {
                // Cancelling needs both a pending download and a known id; a click in any other
                // state does nothing.
                if (emojiDownloader!=null && emojiDownloader.hasPendingDownloads() && !TextUtils.isEmpty(downloadId)) {
                    emojiDownloader.cancelPack(downloadId);
                }
            }

            @Override
            public void onStyleClicked() {
                showDialog(1);
            }
        });

        // The downloader is created after the style view listener is attached, but that listener
        // only runs on a later click, by which time the field is set.
        emojiDownloader = new EmojiDownloader();

        vibrationHelper = new VibrationHelper();
        volumeHelper = SoundManager.getInstance();
        // Plays the function key sound once each time the view is created.
        volumeHelper.playFunctionKey(getContext());

        vibrationSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the release is handled here. Earlier touch events return false, so the
                // slider processes drags normally and the level is saved once per gesture instead
                // of on every move.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // The slider handles the release first, so a tap is read at its new position.
                    vibrationSlider.onTouchEvent(motionEvent);
                    int level = vibrationSlider.getValue();
                    // Vibrates at the chosen level so the user feels the new strength before it is
                    // saved.
                    vibrationHelper.vibrate(level);
                    preferences.setVibrationLevel(level);
                    // Returning true consumes the release, so the slider does not receive the same
                    // ACTION_UP a second time after the explicit onTouchEvent call above.
                    return true;
                }
                return false;
            }
        });

        volumeSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same pattern as the vibration slider: the slider is updated first, then a sample
                // sound is played at the new level and the level is saved.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    volumeSlider.onTouchEvent(motionEvent);
                    int level = volumeSlider.getValue();
                    volumeHelper.playDefaultSound(getContext(), level);
                    preferences.setKeyPressVolume(level);
                    return true;
                }
                return false;
            }
        });
    }

    private void updateShortcutVisibility() {
        Intent intent = new Intent(Settings.ACTION_USER_DICTIONARY_SETTINGS);
        // The row is shown only when some activity resolves the intent; otherwise a click would
        // start an activity that cannot be found.
        boolean installed = intent.resolveActivity(FancyKeyApplication.getAppContext().getPackageManager()) != null;
        if (installed) {
            shortCuts.setVisibility(View.VISIBLE);
        } else {
            shortCuts.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(SettingViewSwitchItem view, boolean checked) {
        // Each change is logged as the switch label plus the new state, for example "Volume:
        // true".
        EventTracker.getInstance().logExtensionSetting(view.getText() + ": " + checked);
        switch (view.getId()) {
            case R.id.sv_volume:
                // Turning sound on restores a fixed middle level of 5 instead of the last slider
                // value, and turning it off stores 0, which onResume later reads as the switch
                // being off.
                preferences.setKeyPressVolume(checked ? 5 : 0);
                volumeSlider.setVisibility(checked ? View.VISIBLE : View.GONE);
                // The slider is set from the effective level instead of the value just stored, and
                // the false argument applies it without animation.
                volumeSlider.setValue(preferences.getEffectiveKeyPressVolume(), false);
                break;
            case R.id.sv_vibration:
                // Turning vibration on resets the level to 2; off stores 0.
                preferences.setVibrationLevel(checked ? 2 : 0);
                vibrationSlider.setVisibility(checked ? View.VISIBLE : View.GONE);
                vibrationSlider.setValue(preferences.getEffectiveVibrationLevel(), false);
                break;
            case R.id.sv_auto_correction:
                preferences.setAutoCorrection(checked);
                break;
            case R.id.sv_auto_cap:
                preferences.setAutoCapitalization(checked);
                break;
            case R.id.sv_enable_prediction:
                preferences.setPredictionBar(checked);
                break;
            case R.id.sv_emoji_prediction:
                preferences.setEmojiPrediction(checked);
                break;
            case R.id.sv_enable_prediction_bar:
                preferences.setEnablePredictionBar(checked);
                break;
            case R.id.sv_turn_space:
                preferences.setConvertTwinSpace(checked);
                break;
            case R.id.sv_swipe_input:
                preferences.setSwipeInput(checked);
                break;
            case R.id.sv_buttery_save:
                // Changing the mode from this screen also clears the flag that marks battery
                // saving as set through a dialog.
                preferences.setBatterySaveMode(checked);
                preferences.setSaveBatteryByDialog(false);
                setBatterySaveMode(checked);
                // ThemeManager listeners are notified because battery save mode and key press
                // effects both affect how the keyboard is drawn.
                ThemeManager.getInstance().notifyListeners(getContext());
                break;
            case R.id.sv_ask_battery_save:
                preferences.setAutoAskSaveBattery(checked);
                break;
            case R.id.sv_key_press_bubbles:
                preferences.setKeyPressBubble(checked);
                break;
            case R.id.sv_key_press_effects:
                preferences.setKeyPressEffect(checked);
                ThemeManager.getInstance().notifyListeners(getContext());
                break;
            case R.id.sv_background_effect:
                preferences.setBackgroundEffect(checked);
                break;
            case R.id.sv_second_char:
                preferences.setKeySubTitle(checked);
                break;
            case R.id.sv_hide_num_row:
                preferences.setNumberRowEnabled(checked);
                // The number row and emoji row toggles send the same "action.updateSupport"
                // broadcast; LocalBroadcastManager delivers it only to receivers in this app's
                // process.
                Intent intent = new Intent("action.updateSupport");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
            case R.id.sv_hide_emoji_row:
                preferences.setEmojiRowEnabled(checked);
                Intent intent1 = new Intent("action.updateSupport");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent1);
                break;
            case R.id.sv_keyboard_top:
                preferences.setKeyboardAd(checked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shortcut_setting:
                Intent intent = new Intent(Settings.ACTION_USER_DICTIONARY_SETTINGS);
                // Request code 1001 is passed, but onActivityResult only calls through to the
                // superclass, so the result is not used.
                startActivityForResult(intent, 1001);
                break;
        }
    }

    private void setBatterySaveMode(boolean enabled) {
        // Battery save mode hides the four power-hungry switches but leaves their stored values
        // unchanged.
        volume.setVisibility(enabled ? View.GONE : View.VISIBLE);
        vibration.setVisibility(enabled ? View.GONE : View.VISIBLE);
        keyPressEffects.setVisibility(enabled ? View.GONE : View.VISIBLE);
        backgroundEffects.setVisibility(enabled ? View.GONE : View.VISIBLE);
        // Slider visibility follows the effective levels reported by UserSettings, not the enabled
        // flag passed in, so a slider stays hidden whenever its effective level is 0.
        volumeSlider.setVisibility(preferences.getEffectiveKeyPressVolume() > 0 ? View.VISIBLE : View.GONE);
        vibrationSlider.setVisibility(preferences.getEffectiveVibrationLevel() > 0 ? View.VISIBLE : View.GONE);
    }

    // ----------------------- Emoji Style Setting -----------------------

    private void showDialog(int id) {
        SimpleDialog.Builder builder = null;
        // Only id 1 maps to a dialog (the emoji style chooser); any other id leaves builder null
        // and returns without showing anything.
        switch (id) {
            case 1:
                builder = createEmojiStyleDialog();
                break;
        }
        if (builder == null)
            return;
        com.rey.material.app.DialogFragment dialog = com.rey.material.app.DialogFragment.newInstance(builder);
        // An exception thrown while showing the dialog is logged instead of crashing the settings
        // screen.
        try {
            dialog.show(getFragmentManager(), null);
        } catch (Exception ex) {
            Logger.e("ShowDialog", ex.getLocalizedMessage());
        }

    }

    /**
     * Connects download events to the style view. emojiDir is captured so that completion applies
     * the style that was requested, whatever folder the downloader reports.
     */
    private EmojiDownloader.DownloadListener createDownloadListener(final String emojiDir) {
        return new EmojiDownloader.DownloadListener() {
            @Override
            public void onStart() {
                emojiStyleSettingView.showDownloadProgress();
            }

            @Override
            public void onCancel() {
                emojiStyleSettingView.showEmojiStyle();
            }

            @Override
            public void onProgress(int progress) {
                emojiStyleSettingView.setDownloadProgress(progress);
            }

            @Override
            public void onComplete(File extractFolder) {
                // The extracted folder is ignored; the style is recorded by its directory key and
                // the view switches back from progress to the style display.
                applyEmojiStyle(emojiDir);
            }

            @Override
            public void onError() {
                emojiStyleSettingView.showEmojiStyle();
                // getString and getActivity need an attached fragment, so when the download fails
                // after the user has left, the view is reset but no toast is shown.
                if (isAdded()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.toast_download_error));
                }
            }
        };
    }

    private void applyEmojiStyle(String emojiDir) {
        // The new style is saved first, so receivers of the "action.updateEmojiStyle" broadcast
        // read the updated directory.
        UserSettings.getInstance().setEmojiStyleDir(emojiDir);
        Intent intent = new Intent("action.updateEmojiStyle");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        emojiStyleSettingView.setEmojiDir(emojiDir);
        emojiStyleSettingView.showEmojiStyle();
    }


    private void showDownloadConfirm(@StringRes int message, final String emojiDir) {
        SimpleDialog.Builder downloadBuilder = new SimpleDialog.Builder() {

            // A single listener is created per confirmation dialog, so all callbacks for this
            // download refer to the same emojiDir.
            EmojiDownloader.DownloadListener listener = createDownloadListener(emojiDir);

            @Override
            public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {
                super.onPositiveActionClicked(dialog);
                // Each downloadable style key has its own download call, and the returned id
                // replaces downloadId. A key not listed here starts nothing, but the download
                // event is still logged below.
                switch(emojiDir){
                    case "emoji":
                        downloadId = emojiDownloader.downloadClassic(listener);
                        break;
                    case "emoji_tw":
                        downloadId = emojiDownloader.downloadTwitter(listener);
                        break;
                    case "emoji_one":
                        downloadId = emojiDownloader.downloadOne(listener);
                        break;
                    case "emoji_L":
                        downloadId = emojiDownloader.downloadAndroidL(listener);
                        break;
                }
                EventTracker.getInstance().logEmojiStyleDownload(emojiDir);
            }
        };

        com.rey.material.app.DialogFragment downloadDialog = com.rey.material.app.DialogFragment.newInstance(downloadBuilder);
        try {
            // The message and actions are set on the builder after the DialogFragment has been
            // created from it; this happens inside the try, so a failure here is logged like a
            // failure to show.
            downloadBuilder.message(getString(message)).positiveAction(getString(R.string.ok)).negativeAction(getString(R.string.cancel));
            downloadDialog.show(getFragmentManager(), null);
        } catch (Exception ex) {
            Logger.e("ShowDialog", ex.getLocalizedMessage());
        }
    }

    private SimpleDialog.Builder createEmojiStyleDialog() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder() {
            // These views exist only after the dialog is built, so they are looked up in
            // onBuildDone, not when the builder is created.
            private RadioButton iphone, twitter, emojione, system, system_L;
            private TextView tvIphone, tvSystem, tvSystem_L, tvTwitter, tvEmojione;
            // Holds the style key picked in the dialog; onCheck keeps it up to date, and the
            // positive action reads it.
            private String selectedStyle;

            @Override
            protected void onBuildDone(Dialog dialog) {
                // Makes the chooser as wide as its container and as tall as its content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                iphone = (RadioButton) dialog.findViewById(R.id.iphone_emoji);
                twitter = (RadioButton) dialog.findViewById(R.id.twitter_emoji);
                emojione = (RadioButton) dialog.findViewById(R.id.one_emoji);
                system = (RadioButton) dialog.findViewById(R.id.system_emoji);
                system_L = (RadioButton) dialog.findViewById(R.id.systemL_emoji);
                tvIphone = (TextView) dialog.findViewById(R.id.iphone_emoji_preview);
                tvSystem = (TextView) dialog.findViewById(R.id.system_emoji_preview);
                tvSystem_L = (TextView) dialog.findViewById(R.id.systemL_emoji_preview);
                tvTwitter = (TextView) dialog.findViewById(R.id.twitter_emoji_preview);
                tvEmojione = (TextView) dialog.findViewById(R.id.one_emoji_preview);

                // Each preview text comes from the style view for the matching directory key, so
                // users can compare styles before picking one.
                tvIphone.setText(emojiStyleSettingView.getEmojiPreview("emoji"));
                tvSystem.setText(emojiStyleSettingView.getEmojiPreview("emoji_system"));
                tvSystem_L.setText(emojiStyleSettingView.getEmojiPreview("emoji_L"));
                tvTwitter.setText(emojiStyleSettingView.getEmojiPreview("emoji_tw"));
                tvEmojione.setText(emojiStyleSettingView.getEmojiPreview("emoji_one"));

                // On Lollipop and later, the row for the "emoji_L" style is hidden.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.findViewById(R.id.systemL_emoji_view).setVisibility(View.GONE);
                }

                // shouldShowIphoneStyle always returns false, so the row for the "emoji" style is
                // never shown in this dialog.
                boolean showIphone = shouldShowIphoneStyle();
                dialog.findViewById(R.id.iphone_emoji_view).setVisibility(showIphone ? View.VISIBLE : View.GONE);

                // Only a button becoming checked is handled. The false events produced when
                // onCheck unchecks the other radios are ignored, which stops the handlers from
                // calling each other in a loop.
                CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            onCheck(buttonView);
                        }
                    }
                };

                // The listener is attached before the initial selection below, so checking the
                // stored style's radio also runs onCheck and sets selectedStyle from that radio.
                iphone.setOnCheckedChangeListener(checkedListener);
                twitter.setOnCheckedChangeListener(checkedListener);
                system.setOnCheckedChangeListener(checkedListener);
                system_L.setOnCheckedChangeListener(checkedListener);
                emojione.setOnCheckedChangeListener(checkedListener);

                // Starts from the saved style, defaulting to "emoji_system" when nothing is
                // stored.
                selectedStyle = UserSettings.getInstance().getEmojiStyleDir("emoji_system");
                switch (selectedStyle) {
                    case "emoji":
                        iphone.setChecked(true);
                        break;
                    case "emoji_tw":
                        twitter.setChecked(true);
                        break;
                    case "emoji_one":
                        emojione.setChecked(true);
                        break;
                    case "emoji_system":
                        system.setChecked(true);
                        break;
                    case "emoji_L":
                        system_L.setChecked(true);
                        break;
                    // An unrecognised stored key falls back to the system radio, so the dialog
                    // always opens with one option selected.
                    default:
                        system.setChecked(true);
                }

            }


            @Override
            public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {
                super.onPositiveActionClicked(dialog);
                // Confirming the chooser clears the first-entry flag in UsageDataStore, if it is
                // still set.
                if (UsageDataStore.getInstance().isEmojiEnterFirst()) {
                    UsageDataStore.getInstance().setEmojiEnterFirst(false);
                }
                // A style that is already installed is applied at once. Otherwise the system style
                // is applied directly and each downloadable style asks for confirmation first; for
                // example, picking "emoji_tw" when it is not installed shows the confirmation for
                // that style instead of switching.
                if (emojiDownloader.isInstalled(selectedStyle)) {
                    applyEmojiStyle(selectedStyle);
                } else {

                    switch (selectedStyle) {
                        case "emoji_system":
                            applyEmojiStyle("emoji_system");
                            break;
                        case "emoji":
                            showDownloadConfirm(R.string.confirm_download_classic_emoji, "emoji");
                            break;
                        case "emoji_tw":
                            showDownloadConfirm(R.string.confirm_download_twitter_emojis, "emoji_tw");
                            break;
                        case "emoji_one":
                            showDownloadConfirm(R.string.confirm_download_emojione_emojis, "emoji_one");
                            break;
                        case "emoji_L":
                            showDownloadConfirm(R.string.confirm_download_androidL_emojis, "emoji_L");
                            break;
                    }
                }
            }

            // Converts the checked radio into a style key, with any radio not matched above
            // counting as the system style, and then unchecks all other radios so that only one
            // stays selected.
            private void onCheck(CompoundButton radio) {
                if (radio == iphone) {
                    selectedStyle = "emoji";
                } else if (radio == twitter) {
                    selectedStyle = "emoji_tw";
                } else if (radio == emojione) {
                    selectedStyle = "emoji_one";
                } else if (radio == system_L) {
                    selectedStyle = "emoji_L";
                } else {
                    // system emoji
                    selectedStyle = "emoji_system";
                }
                // setChecked(true) on the radio that is already checked does not change its state,
                // so only the previously checked radio fires a callback, and that callback is
                // false and ignored.
                iphone.setChecked(radio == iphone);
                twitter.setChecked(radio == twitter);
                emojione.setChecked(radio == emojione);
                system.setChecked(radio == system);
                system_L.setChecked(radio == system_L);
            }
        };

        // The content layout is only inflated when the dialog is built, which is when onBuildDone
        // runs and looks up its views.
        builder.title(getString(R.string.setting_emoji_style)).positiveAction(getString(R.string.ok)).negativeAction(getString(R.string.cancel)).contentView(R.layout.dialog_emoji_style);
        return builder;
    }

    /**
     * Decides whether the row for the "emoji" style is shown; it returns false in every case.
     */
    private boolean shouldShowIphoneStyle() {
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any download still running, so no download callback fires against this
        // fragment's views after it is gone.
        if (emojiDownloader != null) {
            emojiDownloader.cancelAll();
        }
    }
}
