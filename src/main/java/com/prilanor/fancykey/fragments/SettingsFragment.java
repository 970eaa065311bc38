/*
 * Shows the keyboard's settings screen and keeps its switches and sliders in step with the shared
 * UserSettings singleton. onCreateView binds the views and wires the listeners once. onResume then
 * reloads every value from settings, while onCheckedChanged and the two slider touch handlers
 * write user changes back; some changes also send a local broadcast or notify ThemeManager so the
 * keyboard can refresh. Picking an emoji style in the dialog either applies an installed style at
 * once or asks to download it through EmojiDownloader, whose listener drives the progress view and
 * applies the style on completion. The id of the last download is kept so resume and the download
 * button can show or cancel it.
 */
package com.prilanor.fancykey.fragments;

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
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.keyboard.VibrationHelper;
import com.prilanor.fancykey.keyboard.emoji.EmojiDownloader;
import com.prilanor.fancykey.keyboard.sound.SoundManager;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ToastUtils;
import com.prilanor.fancykey.views.EmojiStyleSettingView;
import com.prilanor.fancykey.views.SettingViewSwitchItem;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Slider;

import java.io.File;

/**
 * One instance serves as the checked-change listener for every switch item and as the click
 * listener for the shortcut row, so both callbacks dispatch on the view id.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, SettingViewSwitchItem.OnCheckedChangeListener {

    @BindView(R.id.sv_auto_correction)
    SettingViewSwitchItem autoCorrection;
    @BindView(R.id.sv_enable_prediction)
    SettingViewSwitchItem enablePrediction;
    @BindView(R.id.sv_auto_cap)
    SettingViewSwitchItem autoCapitalization;
    @BindView(R.id.sv_turn_space)
    SettingViewSwitchItem turnSpaces;
    @BindView(R.id.shortcut_setting)
    View shortCuts;
    @BindView(R.id.sv_swipe_input)
    SettingViewSwitchItem swipeInput;
    @BindView(R.id.slider_vibration)
    Slider vibrationSlider;
    @BindView(R.id.slider_volume)
    Slider volumeSlider;
    @BindView(R.id.sv_vibration)
    SettingViewSwitchItem vibration;
    @BindView(R.id.sv_volume)
    SettingViewSwitchItem volume;
    @BindView(R.id.sv_buttery_save)
    SettingViewSwitchItem batterySaving;
    @BindView(R.id.sv_ask_battery_save)
    SettingViewSwitchItem askBatterySaving;
    @BindView(R.id.sv_key_press_bubbles)
    SettingViewSwitchItem keyPressBubbles;
    @BindView(R.id.sv_key_press_effects)
    SettingViewSwitchItem keyPressEffects;
    @BindView(R.id.sv_background_effect)
    SettingViewSwitchItem backgroundEffects;
    @BindView(R.id.sv_emoji_prediction)
    SettingViewSwitchItem emojiPredictionSettingView;
    @BindView(R.id.sv_enable_prediction_bar)
    SettingViewSwitchItem enablePredictionBarSettingView;
    @BindView(R.id.sv_hide_num_row)
    SettingViewSwitchItem numRow;
    @BindView(R.id.sv_hide_emoji_row)
    SettingViewSwitchItem emojiRow;
    @BindView(R.id.sv_second_char)
    SettingViewSwitchItem secondChar;
    @BindView(R.id.sv_keyboard_top)
    SettingViewSwitchItem keyboardAdSettingView;
    @BindView(R.id.emojistyle_setting)
    EmojiStyleSettingView emojiStyleSettingView;
    /**
     * Taken from UserSettings.getInstance() in onCreateView, so every callback below reads and
     * writes that same shared object.
     */
    private UserSettings settings;
    /**
     * Created in initListeners and shared by the resume check, the download button, the download
     * dialogs and onDestroy, which cancels its work.
     */
    private EmojiDownloader emojiManager;
    /**
     * Id returned by the last download call. It stays null until a download is started and is not
     * cleared when one ends, so callers also check hasPendingDownloads before treating it as live.
     */
    private String downloadTask;

    public SettingsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without attaching to the container (false), as a fragment must,
        // because the fragment manager adds it itself.
        View root = inflater.inflate(R.layout.photo_fragment_settings, container, false);
        // Binding has to happen before initListeners, since every @BindView field is null until
        // then.
        ButterKnife.bind(this, root);
        settings = UserSettings.getInstance();

        // Listeners are attached here rather than in onResume, so each view gets its listener once
        // per view creation and not again on every resume.
        initListeners();
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume counts as one opening of this screen for the tracker, including returns from
        // the dictionary settings screen.
        EventTracker.getInstance().logOpenFragment("SettingsFragment");
        // State is pushed with setCheckedWithoutCallback rather than a plain setter, which keeps
        // this reload separate from the onCheckedChanged path that writes settings and logs
        // events.
        autoCorrection.setCheckedWithoutCallback(settings.isAutoCorrection());
        enablePrediction.setCheckedWithoutCallback(settings.isPredictionBar());
        autoCapitalization.setCheckedWithoutCallback(settings.isAutoCapitalization());
        turnSpaces.setCheckedWithoutCallback(settings.isConvertTwinSpace());
        swipeInput.setCheckedWithoutCallback(settings.isSwipeInput());
        keyPressEffects.setCheckedWithoutCallback(settings.isKeyPressEffect());
        keyPressBubbles.setCheckedWithoutCallback(settings.isKeyPressBubble());
        backgroundEffects.setCheckedWithoutCallback(settings.isBackgroundEffect());
        secondChar.setCheckedWithoutCallback(settings.isKeySubTitle());

        emojiPredictionSettingView.setCheckedWithoutCallback(settings.isEmojiPrediction());
        enablePredictionBarSettingView.setCheckedWithoutCallback(settings.isEnablePredictionBar());

        // A stored volume of 0 means sound is off, so the switch is on for any positive level. The
        // slider range of 1 to 9 leaves out 0, so the slider can't turn sound off by itself.
        volume.setCheckedWithoutCallback(settings.getKeyPressVolume() > 0);
        volumeSlider.setValueRange(1, 9, false);
        volumeSlider.setValue(settings.getKeyPressVolume(), false);
        volumeSlider.setAlwaysFillThumb(true);
        // This visibility is set again by setBatterySaveMode below, which decides slider
        // visibility from the effective levels instead of the switch.
        volumeSlider.setVisibility(volume.isChecked() ? View.VISIBLE : View.GONE);
        // Same scheme as volume: a level of 0 means vibration is off, and the slider covers 1 to
        // 10.
        vibration.setCheckedWithoutCallback(settings.getVibrationLevel() > 0);
        vibrationSlider.setValueRange(1, 10, false);
        vibrationSlider.setValue(settings.getVibrationLevel(), false);
        vibrationSlider.setAlwaysFillThumb(true);
        vibrationSlider.setVisibility(vibration.isChecked() ? View.VISIBLE : View.GONE);
        batterySaving.setCheckedWithoutCallback(settings.isBatterySaveMode());
        askBatterySaving.setCheckedWithoutCallback(settings.isAutoAskSaveBattery());
        emojiRow.setCheckedWithoutCallback(settings.isEmojiRowEnabled());
        numRow.setCheckedWithoutCallback(settings.isNumberRowEnabled());
        keyboardAdSettingView.setCheckedWithoutCallback(settings.isKeyboardAd());

        // Runs after all the switches are set, so battery save mode gets the last word on which
        // effect rows and sliders are visible.
        setBatterySaveMode(settings.isBatterySaveMode());

        // Progress is shown again after a return only while a download is still running and a task
        // id has been recorded, so a finished or never-started download leaves the style view as
        // it is.
        if ((emojiManager != null) && (emojiManager.hasPendingDownloads() && !TextUtils.isEmpty(downloadTask))) {
            emojiStyleSettingView.showDownloadProgress();
        }

        emojiStyleSettingView.setEmojiDir(settings.getEmojiStyleDir("emoji_system"));

        updateShortcutVisibility();

        // The flags in the arguments ask for one-time actions when the screen is opened from
        // elsewhere. Each is set to false after use, so a later resume does not reopen the dialog
        // or move focus again.
        if (getArguments() != null) {
            if (getArguments().getBoolean("show_emoji_tag")) {
                showEmojiStyleDialog(1);
                getArguments().putBoolean("show_emoji_tag", false);
            }
            if (getArguments().getBoolean("keyboard_ad_tag")) {
                keyboardAdSettingView.requestFocus();
                getArguments().putBoolean("keyboard_ad_tag", false);
            }
        }
    }

    private void initListeners() {
        autoCorrection.setOnCheckedChangeListener(this);
        enablePrediction.setOnCheckedChangeListener(this);
        autoCapitalization.setOnCheckedChangeListener(this);
        turnSpaces.setOnCheckedChangeListener(this);
        shortCuts.setOnClickListener(this);
        batterySaving.setOnCheckedChangeListener(this);
        askBatterySaving.setOnCheckedChangeListener(this);
        swipeInput.setOnCheckedChangeListener(this);
        keyPressEffects.setOnCheckedChangeListener(this);
        keyPressBubbles.setOnCheckedChangeListener(this);
        backgroundEffects.setOnCheckedChangeListener(this);
        secondChar.setOnCheckedChangeListener(this);
        numRow.setOnCheckedChangeListener(this);
        emojiRow.setOnCheckedChangeListener(this);
        vibration.setOnCheckedChangeListener(this);
        volume.setOnCheckedChangeListener(this);
        emojiPredictionSettingView.setOnCheckedChangeListener(this);
        enablePredictionBarSettingView.setOnCheckedChangeListener(this);
        keyboardAdSettingView.setOnCheckedChangeListener(this);

        // The download button doubles as a cancel button: it acts only while a download is
        // pending, and cancelPack then leads to the listener's onCancel, which restores the style
        // view.
        emojiStyleSettingView.setOnEmojiStyleSettingClickListener(new EmojiStyleSettingView.EmojiStyleSettingClickListener() {
            @Override
            public void onDownloadClicked() {
                if ((emojiManager != null) && (emojiManager.hasPendingDownloads() && !TextUtils.isEmpty(downloadTask))) {
                    emojiManager.cancelPack(downloadTask);
                }
            }

            @Override
            public void onStyleClicked() {
                showEmojiStyleDialog(1);
            }
        });
        emojiManager = new EmojiDownloader();
        vibrator = new VibrationHelper();
        soundManager = SoundManager.getInstance();
        // Default sounds are loaded up front so the first volume tap can play one at once.
        soundManager.loadDefaultSounds(getContext());

        // The vibration level is sampled and stored only when the finger lifts, so a drag vibrates
        // once at the final level instead of on every move.
        vibrationSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // The slider handles the release first, so a tap is read at its new position.
                    vibrationSlider.onTouchEvent(motionEvent);
                    int level = vibrationSlider.getValue();
                    // The chosen level is felt at once as a preview, then saved, so the user feels
                    // the value being stored.
                    vibrator.vibrate(level);
                    settings.setVibrationLevel(level);
                    return true;
                }
                // Returning false lets the slider handle the other touch events itself. The level
                // is stored and sampled only on ACTION_UP, so one drag gives one write and one
                // vibration.
                return false;
            }
        });

        // Works like the vibration slider: on release the slider settles first, then the default
        // sound plays at the new level as a preview and the level is saved.
        volumeSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    volumeSlider.onTouchEvent(motionEvent);
                    int level = volumeSlider.getValue();
                    soundManager.playDefaultSound(getContext(), level);
                    settings.setKeyPressVolume(level);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the shortcut row only when some activity can handle the user dictionary settings
     * intent, so a tap in onClick always has a target. Devices without that screen hide the row.
     */
    private void updateShortcutVisibility() {
        Intent intent = new Intent(Settings.ACTION_USER_DICTIONARY_SETTINGS);
        boolean available = intent.resolveActivity(FancyKeyApplication.getAppContext().getPackageManager()) != null;
        if (available) {
            shortCuts.setVisibility(View.VISIBLE);
        } else {
            shortCuts.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Assigned in initListeners and used only by the slider touch handlers, which can't fire
     * before that.
     */
    private VibrationHelper vibrator;
    private SoundManager soundManager;

    @Override
    public void onCheckedChanged(SettingViewSwitchItem settingViewSwitchItem, boolean isChecked) {
        // Every toggle is logged as the item's text plus its new state, for example "Swipe input:
        // true", before the setting is stored.
        EventTracker.getInstance().logExtensionSetting(settingViewSwitchItem.getText() + ": " + isChecked);
        switch (settingViewSwitchItem.getId()) {
            case R.id.sv_volume:
                // Turning sound on restores a fixed mid level of 5 rather than the last one used,
                // since turning it off stored 0.
                settings.setKeyPressVolume(isChecked ? 5 : 0);
                volumeSlider.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // The slider is reset without animation (false) to the level that settings report
                // as effective.
                volumeSlider.setValue(settings.getEffectiveKeyPressVolume(), false);
                break;
            case R.id.sv_vibration:
                // Turning vibration on starts at level 2 out of the slider's 1 to 10.
                settings.setVibrationLevel(isChecked ? 2 : 0);
                vibrationSlider.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                vibrationSlider.setValue(settings.getEffectiveVibrationLevel(), false);
                break;
            case R.id.sv_auto_correction:
                settings.setAutoCorrection(isChecked);
                break;
            case R.id.sv_auto_cap:
                settings.setAutoCapitalization(isChecked);
                break;
            case R.id.sv_enable_prediction:
                settings.setPredictionBar(isChecked);
                break;
            case R.id.sv_emoji_prediction:
                settings.setEmojiPrediction(isChecked);
                break;
            case R.id.sv_enable_prediction_bar:
                settings.setEnablePredictionBar(isChecked);
                break;
            case R.id.sv_turn_space:
                settings.setConvertTwinSpace(isChecked);
                break;
            case R.id.sv_swipe_input:
                settings.setSwipeInput(isChecked);
                break;
            case R.id.sv_buttery_save:
                settings.setBatterySaveMode(isChecked);
                // Clears the flag that marks battery save as set from a dialog, because this
                // change came from the user's own switch.
                settings.setSaveBatteryByDialog(false);
                // Shows or hides the effect rows at once, and the theme listeners are told because
                // battery save changes how themes draw.
                setBatterySaveMode(isChecked);
                ThemeManager.getInstance().notifyListeners(getContext());
                break;
            case R.id.sv_ask_battery_save:
                settings.setAutoAskSaveBattery(isChecked);
                break;
            case R.id.sv_key_press_bubbles:
                settings.setKeyPressBubble(isChecked);
                break;
            case R.id.sv_key_press_effects:
                settings.setKeyPressEffect(isChecked);
                // Theme listeners are notified because key press effects are part of what a theme
                // draws.
                ThemeManager.getInstance().notifyListeners(getContext());
                break;
            case R.id.sv_background_effect:
                settings.setBackgroundEffect(isChecked);
                break;
            case R.id.sv_second_char:
                settings.setKeySubTitle(isChecked);
                break;
            case R.id.sv_hide_num_row:
                settings.setNumberRowEnabled(isChecked);
                // The row settings are announced with a local "action.updateSupport" broadcast,
                // which reaches only receivers in this app process, so the keyboard can rebuild
                // its rows.
                Intent intent = new Intent("action.updateSupport");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
            // Shares the "action.updateSupport" action with the number row case, so one receiver
            // handles both row changes.
            case R.id.sv_hide_emoji_row:
                settings.setEmojiRowEnabled(isChecked);
                Intent emojiIntent = new Intent("action.updateSupport");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(emojiIntent);
                break;
            case R.id.sv_keyboard_top:
                settings.setKeyboardAd(isChecked);
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shortcut_setting:
                Intent intent = new Intent(Settings.ACTION_USER_DICTIONARY_SETTINGS);
                // Opens the system user dictionary editor. Request code 1001 is passed, but
                // onActivityResult does nothing with the result.
                startActivityForResult(intent, 1001);
                break;
        }
    }


    /**
     * Battery save hides the sound, vibration, key press effect and background effect rows. Slider
     * visibility is based on the effective levels from settings, not on the switch states.
     */
    private void setBatterySaveMode(boolean batterySave) {
        volume.setVisibility(batterySave ? View.GONE : View.VISIBLE);
        vibration.setVisibility(batterySave ? View.GONE : View.VISIBLE);
        keyPressEffects.setVisibility(batterySave ? View.GONE : View.VISIBLE);
        backgroundEffects.setVisibility(batterySave ? View.GONE : View.VISIBLE);
        volumeSlider.setVisibility(settings.getEffectiveKeyPressVolume() > 0 ? View.VISIBLE : View.GONE);
        vibrationSlider.setVisibility(settings.getEffectiveVibrationLevel() > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Type 1 is the only dialog kind handled; any other value builds nothing and shows nothing.
     */
    private void showEmojiStyleDialog(int type) {
        SimpleDialog.Builder dialog_builder = null;
        switch (type) {
            case 1:
                dialog_builder = createEmojiStyleDialog();
                break;
        }

        if (dialog_builder != null) {
            DialogFragment dialog = DialogFragment.newInstance(dialog_builder);
            try {
                // Showing can throw, for example once the activity has saved its state. The error
                // is logged and the dialog is skipped, so the settings screen keeps running.
                dialog.show(getFragmentManager(), null);
            } catch (Exception e) {
                Logger.e("ShowDialog", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Builds a listener that knows which style directory it downloads, so onComplete can apply
     * that exact style without reading shared state.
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
            public void onComplete(File file) {
                applyEmojiStyle(emojiDir);
            }

            @Override
            public void onError() {
                emojiStyleSettingView.showEmojiStyle();
                // The download can end after this fragment has been detached, and getString needs
                // an attached fragment, so the error toast is shown only while it is added.
                if (isAdded()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.toast_download_error));
                }
            }

            @Override
            public void onProgress(int progress) {
                emojiStyleSettingView.setDownloadProgress(progress);
            }

        };
    }

    /**
     * Applies a style in a fixed order: store the directory, broadcast "action.updateEmojiStyle"
     * so the keyboard reloads its emoji, then update this screen's preview and leave progress
     * mode.
     */
    private void applyEmojiStyle(String emojiDir) {
        UserSettings.getInstance().setEmojiStyleDir(emojiDir);
        Intent intent = new Intent("action.updateEmojiStyle");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        emojiStyleSettingView.setEmojiDir(emojiDir);
        emojiStyleSettingView.showEmojiStyle();
    }

    /**
     * Asks before downloading a style pack. On OK, the style directory picks which EmojiDownloader
     * method starts the download, and the returned id is kept in downloadTask.
     */
    private void showDownloadConfirmDialog(@StringRes int msg_id, final String emojiDir) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder() {
            // Created once per dialog, so every callback of this download goes to a listener tied
            // to emojiDir.
            EmojiDownloader.DownloadListener listener = createDownloadListener(emojiDir);

            @Override
            public void onPositiveActionClicked(DialogFragment dialog) {
                super.onPositiveActionClicked(dialog);

                // A directory not listed here starts no download and leaves downloadTask as it
                // was, yet the download event is still logged below.
                switch (emojiDir) {
                    case "emoji":
                        downloadTask = emojiManager.downloadClassic(listener);
                        break;
                    case "emoji_tw":
                        downloadTask = emojiManager.downloadTwitter(listener);
                        break;
                    case "emoji_one":
                        downloadTask = emojiManager.downloadOne(listener);
                        break;
                    case "emoji_L":
                        downloadTask = emojiManager.downloadAndroidL(listener);
                        break;
                }
                EventTracker.getInstance().logEmojiStyleDownload(emojiDir);
            }
        };
        // The fragment is created from the builder before the message and actions are set; the
        // builder is filled in before show, which is when the dialog is built.
        DialogFragment dialog = DialogFragment.newInstance(builder);
        try {
            builder.message(getString(msg_id))
                    .positiveAction(getString(R.string.ok))
                    .negativeAction(getString(R.string.cancel));
            dialog.show(getFragmentManager(), null);
        } catch (Exception e) {
            Logger.e("ShowDialog", e.getLocalizedMessage());
        }

    }


    /**
     * Builds the style picker. onBuildDone fills the previews and selects the saved style; the OK
     * action applies the chosen style or asks to download it.
     */
    private SimpleDialog.Builder createEmojiStyleDialog() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder() {
            private TextView tvSystem;
            private TextView tvSystem_L;
            private TextView tvIphone;
            private TextView tvEmojione;
            private TextView tvTwitter;
            private RadioButton iphone;
            private RadioButton twitter;
            private RadioButton emojione;
            private RadioButton system;
            private RadioButton system_L;

            private String selectedStyle;

            @Override
            protected void onBuildDone(Dialog dialog) {
                // The dialog is widened to the full screen width and sized to its content height
                // so the preview rows fit.
                dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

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

                tvIphone.setText(emojiStyleSettingView.getEmojiPreview("emoji"));
                tvSystem.setText(emojiStyleSettingView.getEmojiPreview("emoji_system"));
                tvSystem_L.setText(emojiStyleSettingView.getEmojiPreview("emoji_L"));
                tvTwitter.setText(emojiStyleSettingView.getEmojiPreview("emoji_tw"));
                tvEmojione.setText(emojiStyleSettingView.getEmojiPreview("emoji_one"));

                // On SDK 21 and later the row for the "emoji_L" style is hidden.
                if (Build.VERSION.SDK_INT >= 21) {
                    dialog.findViewById(R.id.systemL_emoji_view).setVisibility(View.GONE);
                }

                boolean supported = isIphoneEmojiSupported();
                dialog.findViewById(R.id.iphone_emoji_view).setVisibility(supported ? View.VISIBLE : View.GONE);

                // Only a change to checked is acted on. The unchecks done inside onCheck also call
                // this listener and are ignored, which keeps the calls from looping.
                CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        if (checked) {
                            onCheck(compoundButton);
                        }
                    }
                };
                iphone.setOnCheckedChangeListener(listener);
                twitter.setOnCheckedChangeListener(listener);
                system.setOnCheckedChangeListener(listener);
                system_L.setOnCheckedChangeListener(listener);
                emojione.setOnCheckedChangeListener(listener);

                // The saved style decides which button starts checked, and any directory not
                // listed falls back to the system button. Checking a button here also runs
                // onCheck, which sets selectedStyle to match.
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
                    case "emoji_L":
                        system_L.setChecked(true);
                        break;
                    case "emoji_system":
                        system.setChecked(true);
                        break;
                    default:
                        system.setChecked(true);
                        break;
                }
            }

            // Maps the checked button to its style directory and unchecks the others by hand, so
            // exactly one style stays selected. Re-checking the button already checked does not
            // call the listener again.
            private void onCheck(CompoundButton compoundButton) {
                selectedStyle = compoundButton == iphone ? "emoji"
                        : compoundButton == twitter ? "emoji_tw"
                        : compoundButton == emojione ? "emoji_one"
                        : compoundButton == system_L ? "emoji_L"
                        : "emoji_system";
                iphone.setChecked(compoundButton == iphone);
                twitter.setChecked(compoundButton == twitter);
                emojione.setChecked(compoundButton == emojione);
                system.setChecked(compoundButton == system);
                system_L.setChecked(compoundButton == system_L);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment dialog) {
                super.onPositiveActionClicked(dialog);

                // Picking a style clears the first-time emoji flag in usage data, so whatever
                // reads that flag treats this step as done.
                if (UsageDataStore.getInstance().isEmojiEnterFirst()) {
                    UsageDataStore.getInstance().setEmojiEnterFirst(false);
                }

                // An installed style is applied at once; otherwise each downloadable style gets a
                // confirm dialog with its own message. The system style has no download, so it is
                // applied directly.
                if (emojiManager.isInstalled(selectedStyle)) {
                    applyEmojiStyle(selectedStyle);
                } else {

                    switch (selectedStyle) {
                        case "emoji":
                            showDownloadConfirmDialog(R.string.confirm_download_classic_emoji, "emoji");
                            break;
                        case "emoji_L":
                            showDownloadConfirmDialog(R.string.confirm_download_androidL_emojis, "emoji_L");
                            break;
                        case "emoji_tw":
                            showDownloadConfirmDialog(R.string.confirm_download_twitter_emojis, "emoji_tw");
                            break;
                        case "emoji_one":
                            showDownloadConfirmDialog(R.string.confirm_download_emojione_emojis, "emoji_one");
                            break;
                        case "emoji_system":
                            applyEmojiStyle("emoji_system");
                            break;
                    }
                }
            }
        };
        // The content layout is supplied here, and its views exist only once onBuildDone runs,
        // which is why they are looked up there.
        builder.title(getString(R.string.setting_emoji_style))
                .positiveAction(getString(R.string.ok))
                .negativeAction(getString(R.string.cancel))
                .contentView(R.layout.dialog_emoji_style);
        return builder;
    }

    private boolean isIphoneEmojiSupported() {
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels all downloads when the fragment is destroyed, so no download keeps updating this
        // fragment's views or settings afterwards.
        if (emojiManager != null)
            emojiManager.cancelAll();
    }
}
