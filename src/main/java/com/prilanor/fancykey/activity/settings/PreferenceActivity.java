/*
 * Settings screen for the keyboard: each switch row writes its new value straight into the shared
 * UserSettings instance, and onResume copies the stored values back into the rows without firing
 * their listeners. The emoji-style row opens a dialog of radio buttons. Confirming a style saves
 * it at once when the downloader reports it installed, or when it is "emoji_system"; otherwise the
 * screen asks before downloading, and the download listener's onComplete saves the style. Saving a
 * style, or toggling the number or emoji row, sends a local broadcast so receivers can react.
 * Downloads are cancelled when the activity is destroyed.
 */
package com.prilanor.fancykey.activity.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.activity.BaseActivity;
import com.prilanor.fancykey.keyboard.emoji.EmojiDownloader;
import com.prilanor.fancykey.keyboard.emoji.EmojiDownloader.DownloadListener;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ToastUtils;
import com.prilanor.fancykey.views.EmojiStyleSettingView;
import com.prilanor.fancykey.views.SettingViewSwitchItem;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;

import java.io.File;

/**
 * The activity registers itself as the listener of every switch row, so one callback,
 * onCheckedChanged, handles all of them and tells them apart by view id.
 */
public class PreferenceActivity extends BaseActivity implements SettingViewSwitchItem.OnCheckedChangeListener {
    @BindView(R.id.sv_auto_correction)
    SettingViewSwitchItem autoCorrection;

    @BindView(R.id.sv_enable_prediction)
    SettingViewSwitchItem enablePrediction;

    @BindView(R.id.sv_auto_cap)
    SettingViewSwitchItem autoCapitalization;

    @BindView(R.id.sv_turn_space)
    SettingViewSwitchItem turnSpaces;

    @BindView(R.id.sv_buttery_save)
    SettingViewSwitchItem batterySaving;

    @BindView(R.id.sv_ask_battery_save)
    SettingViewSwitchItem askBatterySaving;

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

    @BindView(R.id.sv_hide_num_row)
    SettingViewSwitchItem numRow;

    @BindView(R.id.sv_hide_emoji_row)
    SettingViewSwitchItem emojiRow;

    @BindView(R.id.emojistyle_setting)
    EmojiStyleSettingView emojiStyleSettingView;

    @BindView(R.id.sv_emoji_prediction)
    SettingViewSwitchItem emojiPredictionSettingView;

    @BindView(R.id.sv_enable_prediction_bar)
    SettingViewSwitchItem enablePredictionBarSettingView;

    @BindView(R.id.sv_keyboard_top)
    SettingViewSwitchItem keyboardAdSettingView;

    /**
     * Shared settings object, fetched in onCreate before setupViews attaches any listener, because
     * every switch callback writes through it.
     */
    private UserSettings keyboardSettings;
    /**
     * Created at the end of setupViews and read by the emoji row's download click, the confirm
     * dialog, onResume and onDestroy.
     */
    private EmojiDownloader emojiDownloader;
    /**
     * Id returned by the last download started from the confirm dialog; it stays null until one
     * starts, and TextUtils.isEmpty treats null as empty in the checks that read it.
     */
    private String downloadId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings);
        // Binding fills the @BindView fields through PreferenceActivity_ViewBinding, and it must
        // run before setupViews, which uses those fields.
        ButterKnife.bind(this);
        keyboardSettings = UserSettings.getInstance();
        setupViews();
    }

    private void setupViews() {
        // The array holds all sixteen switch rows; a row left out here would still toggle on
        // screen but would never be saved or logged.
        for (SettingViewSwitchItem view :
                new SettingViewSwitchItem[]{autoCorrection, enablePrediction, autoCapitalization, turnSpaces, batterySaving,
                        askBatterySaving, swipeInput, keyPressEffects, keyPressBubbles, backgroundEffects, secondChar, numRow, emojiRow, emojiPredictionSettingView, enablePredictionBarSettingView, keyboardAdSettingView}) {
            view.setOnCheckedChangeListener(this);
        }
        emojiStyleSettingView.setOnEmojiStyleSettingClickListener(new EmojiStyleSettingView.EmojiStyleSettingClickListener() {
            @Override
            public void onDownloadClicked() {
                // A click on the download area while a download is pending cancels it; the cancel
                // is skipped when no downloader exists, nothing is pending, or no id was ever
                // returned.
                if (emojiDownloader != null && emojiDownloader.hasPendingDownloads() && !TextUtils.isEmpty(downloadId)) {
                    emojiDownloader.cancelPack(downloadId);
                }
            }

            @Override
            public void onStyleClicked() {
                showStyleDialog(DIALOG_EMOJI_STYLE);
            }
        });
        emojiDownloader = new EmojiDownloader();
    }

    /**
     * This is the only id showStyleDialog handles; any other id gives a null builder, and no
     * dialog is shown.
     */
    private static final int DIALOG_EMOJI_STYLE = 1;

    private void showStyleDialog(int dialogId) {
        final SimpleDialog.Builder builder;
        switch (dialogId) {
            case DIALOG_EMOJI_STYLE:
                builder = createEmojiStyleDialog();
                break;
            default:
                builder = null;
        }
        if (builder != null) {
            final com.rey.material.app.DialogFragment dialogFragment = com.rey.material.app.DialogFragment.newInstance(builder);
            // Any exception thrown while showing is logged and swallowed, so a failed show leaves
            // the screen as it was instead of crashing.
            try {
                dialogFragment.show(getSupportFragmentManager(), null);
            } catch (Exception e) {
                Logger.e("ShowDialog", e.getLocalizedMessage());
            }
        }
    }

    private SimpleDialog.Builder createEmojiStyleDialog() {
        // The anonymous builder keeps the dialog's radio buttons and the current choice in its own
        // fields, so each dialog instance tracks its own selection.
        SimpleDialog.Builder builder = new SimpleDialog.Builder() {
            private RadioButton iphone;
            private RadioButton twitter;
            private RadioButton emojione;
            private RadioButton system;
            private RadioButton system_L;

            private TextView tvIphone;
            private TextView tvSystem;
            private TextView tvSystem_L;
            private TextView tvTwitter;
            private TextView tvEmojione;

            // The style key the dialog will apply. It starts from the stored value, is then
            // rewritten by onCheck, and is read by onPositiveActionClicked.
            private String selectedStyle;

            @Override
            protected void onBuildDone(Dialog dialog) {
                // -1 and -2 are the platform's MATCH_PARENT and WRAP_CONTENT values, so the dialog
                // spans the full width and wraps its content in height.
                dialog.layoutParams(-1, -2);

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

                // Each preview is built from the same style key that onCheck stores for that row.
                tvIphone.setText(emojiStyleSettingView.getEmojiPreview("emoji"));
                tvSystem.setText(emojiStyleSettingView.getEmojiPreview("emoji_system"));
                tvSystem_L.setText(emojiStyleSettingView.getEmojiPreview("emoji_L"));
                tvTwitter.setText(emojiStyleSettingView.getEmojiPreview("emoji_tw"));
                tvEmojione.setText(emojiStyleSettingView.getEmojiPreview("emoji_one"));


                // From Lollipop on, the "emoji_L" row is hidden, but its radio button still
                // exists, so a stored "emoji_L" still checks it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    View l_view = dialog.findViewById(R.id.systemL_emoji_view);
                    l_view.setVisibility(View.GONE);
                }

                // isEmojiPreviewEnabled returns false, so the row for the "emoji" style is always
                // hidden here.
                boolean previewEmojiEnable = isEmojiPreviewEnabled();
                View iphone_view = dialog.findViewById(R.id.iphone_emoji_view);
                iphone_view.setVisibility(previewEmojiEnable ? View.VISIBLE : View.GONE);
                // Only a change to checked runs onCheck, so the unchecks that onCheck itself makes
                // do not re-enter it.
                CompoundButton.OnCheckedChangeListener onCheckedChangedListener =
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    onCheck(buttonView);
                                }
                            }
                        };
                iphone.setOnCheckedChangeListener(onCheckedChangedListener);
                twitter.setOnCheckedChangeListener(onCheckedChangedListener);
                system.setOnCheckedChangeListener(onCheckedChangedListener);
                system_L.setOnCheckedChangeListener(onCheckedChangedListener);
                emojione.setOnCheckedChangeListener(onCheckedChangedListener);
                // The listeners are attached before the stored style is checked below, so that
                // check runs onCheck through the listener.
                selectedStyle = UserSettings.getInstance().getEmojiStyleDir("emoji_system");
                // For example, a stored "emoji_one" checks the emojione button, while an
                // unrecognised value falls to the default case and checks the system button.
                switch (selectedStyle) {
                    case "emoji":
                        iphone.setChecked(true);
                        break;
                    case "emoji_L":
                        system_L.setChecked(true);
                        break;
                    case "emoji_system":
                        system.setChecked(true);
                        break;
                    case "emoji_one":
                        emojione.setChecked(true);
                        break;
                    case "emoji_tw":
                        twitter.setChecked(true);
                        break;
                    default:
                        system.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Any confirmation, whatever style was picked, clears the first-use flag if it is
                // still set.
                if (UsageDataStore.getInstance().isEmojiEnterFirst()) {
                    UsageDataStore.getInstance().setEmojiEnterFirst(false);
                }

                // An installed style is saved at once. If it is not installed, the four styles
                // other than "emoji_system" go to a download prompt, "emoji_system" is saved
                // directly, and an unknown key does nothing.
                if (emojiDownloader.isInstalled(selectedStyle)) {
                    saveEmojiStyle(selectedStyle);
                } else {
                    switch (selectedStyle) {
                        case "emoji":
                            showDownloadConfirm(R.string.confirm_download_classic_emoji, "emoji");
                            break;
                        case "emoji_L":
                            showDownloadConfirm(R.string.confirm_download_androidL_emojis, "emoji_L");
                            break;
                        case "emoji_system":
                            saveEmojiStyle("emoji_system");
                            break;
                        case "emoji_one":
                            showDownloadConfirm(R.string.confirm_download_emojione_emojis, "emoji_one");
                            break;
                        case "emoji_tw":
                            showDownloadConfirm(R.string.confirm_download_twitter_emojis, "emoji_tw");
                            break;

                        default:
                            break;

                    }
                }
            }

            // Maps the checked button to its key; any button not matched earlier, such as system,
            // maps to "emoji_system". It then unchecks the other buttons by hand so only one stays
            // checked. For example, checking twitter stores "emoji_tw" and sets the other four
            // buttons to false.
            private void onCheck(CompoundButton checked) {
                if (checked == iphone) {
                    selectedStyle = "emoji";
                } else if (checked == twitter) {
                    selectedStyle = "emoji_tw";
                } else if (checked == emojione) {
                    selectedStyle = "emoji_one";
                } else if (checked == system_L) {
                    selectedStyle = "emoji_L";
                } else {
                    selectedStyle = "emoji_system";
                }
                iphone.setChecked(checked == iphone);
                twitter.setChecked(checked == twitter);
                emojione.setChecked(checked == emojione);
                system.setChecked(checked == system);
                system_L.setChecked(checked == system_L);
            }
        };
        // The dialog body is inflated from dialog_emoji_style, and onBuildDone looks up its views
        // by id.
        builder
                .title(getString(R.string.setting_emoji_style))
                .positiveAction(getString(R.string.ok))
                .negativeAction(getString(R.string.cancel)).contentView(R.layout.dialog_emoji_style);


        return builder;
    }

    private boolean isEmojiPreviewEnabled() {
        return false;
    }

    /**
     * Stores the key first, then broadcasts ACTION_UPDATE_EMOJI_STYLE so receivers read the new
     * value, then refreshes this screen's emoji row. It is called both from the dialog and from a
     * finished download.
     */
    private void saveEmojiStyle(String emojiStyleDir) {
        UserSettings.getInstance().setEmojiStyleDir(emojiStyleDir);
        Intent newEmoji = new Intent(ACTION_UPDATE_EMOJI_STYLE);
        LocalBroadcastManager.getInstance(PreferenceActivity.this).sendBroadcast(newEmoji);
        emojiStyleSettingView.setEmojiDir(emojiStyleDir);
        emojiStyleSettingView.showEmojiStyle();
    }

    /**
     * The positive action starts the download that matches emojiDir and keeps its id in
     * downloadId, which the emoji row's download click and onResume check later.
     */
    private void showDownloadConfirm(@StringRes int message, final String emojiDir) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder() {
            // Created with the builder, before the user answers, and tied to this emojiDir, so a
            // completed download saves the right style.
            DownloadListener listener = createDownloadListener(emojiDir);

            @Override
            public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Callers pass only the four downloadable keys; any other key would leave
                // downloadId unchanged, and the event would still be logged.
                switch (emojiDir) {
                    case "emoji":
                        downloadId = emojiDownloader.downloadClassic(listener);
                        break;
                    case "emoji_L":
                        downloadId = emojiDownloader.downloadAndroidL(listener);
                        break;

                    case "emoji_tw":
                        downloadId = emojiDownloader.downloadTwitter(listener);
                        break;
                    case "emoji_one":
                        downloadId = emojiDownloader.downloadOne(listener);
                        break;
                }
                EventTracker.getInstance().logEmojiStyleDownload(emojiDir);
            }

        };
        final com.rey.material.app.DialogFragment dialogFragment = com.rey.material.app.DialogFragment.newInstance(builder);
        try {

            builder
                    .message(getString(message))
                    .positiveAction(getString(R.string.ok))
                    .negativeAction(getString(R.string.cancel));
            dialogFragment.show(getSupportFragmentManager(), null);
        } catch (Exception e) {
            Logger.e("ShowDialog", e.getLocalizedMessage());
        }
    }

    /**
     * Maps download events onto the emoji row. Start and progress show and update the progress
     * display. Cancel and error return the row to showing its style, and error also shows a toast.
     * Completion saves emojiDir, which refreshes the row through saveEmojiStyle.
     */
    private DownloadListener createDownloadListener(final String emojiDir) {
        return new DownloadListener() {
            @Override
            public void onStart() {
                emojiStyleSettingView.showDownloadProgress();
            }

            @Override
            public void onCancel() {
                emojiStyleSettingView.showEmojiStyle();
            }

            @Override
            public void onComplete(File dir) {
                saveEmojiStyle(emojiDir);
            }

            @Override
            public void onError() {
                emojiStyleSettingView.showEmojiStyle();
                ToastUtils.showToast(PreferenceActivity.this, getString(R.string.toast_download_error));
            }

            @Override
            public void onProgress(int progress) {
                emojiStyleSettingView.setDownloadProgress(progress);
            }
        };
    }


    /**
     * The generated binding calls this from a debouncing click listener on the return button.
     */
    @OnClick(R.id.return_iv)
    void goBack() {
        onBackPressed();
    }

    @Override
    public void onCheckedChanged(SettingViewSwitchItem settingView, boolean isChecked) {
        // Each change is logged as the row's text, then ": ", then the new state (for example
        // "<row text>: true"), before it is stored.
        EventTracker.getInstance().logExtensionSetting(settingView.getText() + ": " + isChecked);
        // Dispatch goes by view id, so each row's layout id must match one case; a change on an
        // unmatched id is only logged.
        switch (settingView.getId()) {
            case R.id.sv_auto_correction:
                keyboardSettings.setAutoCorrection(isChecked);
                break;
            case R.id.sv_auto_cap:
                keyboardSettings.setAutoCapitalization(isChecked);
                break;
            case R.id.sv_enable_prediction:
                keyboardSettings.setPredictionBar(isChecked);
                break;
            case R.id.sv_emoji_prediction:
                keyboardSettings.setEmojiPrediction(isChecked);
                break;
            case R.id.sv_enable_prediction_bar:
                keyboardSettings.setEnablePredictionBar(isChecked);
                break;
            case R.id.sv_turn_space:
                keyboardSettings.setConvertTwinSpace(isChecked);
                break;
            case R.id.sv_swipe_input:
                keyboardSettings.setSwipeInput(isChecked);
                break;
            // A manual toggle also clears the dialog-set battery flag, hides or shows the effect
            // rows, and notifies theme listeners.
            case R.id.sv_buttery_save:
                keyboardSettings.setBatterySaveMode(isChecked);
                keyboardSettings.setSaveBatteryByDialog(false);
                setEffectsHidden(isChecked);
                ThemeManager.getInstance().notifyListeners(this);
                break;
            case R.id.sv_ask_battery_save:
                keyboardSettings.setAutoAskSaveBattery(isChecked);
                break;
            case R.id.sv_key_press_bubbles:
                keyboardSettings.setKeyPressBubble(isChecked);
                break;
            case R.id.sv_key_press_effects:
                keyboardSettings.setKeyPressEffect(isChecked);
                // Like the battery-saving toggle, this change also notifies theme listeners.
                ThemeManager.getInstance().notifyListeners(this);
                break;
            case R.id.sv_background_effect:
                keyboardSettings.setBackgroundEffect(isChecked);
                break;
            case R.id.sv_second_char:
                keyboardSettings.setKeySubTitle(isChecked);
                break;
            case R.id.sv_hide_num_row:
                keyboardSettings.setNumberRowEnabled(isChecked);
                // Showing or hiding a row is broadcast locally, within this process, as
                // ACTION_UPDATE_SUPPORT; the next case reuses the same variable.
                Intent updateSupport = new Intent(ACTION_UPDATE_SUPPORT);
                LocalBroadcastManager.getInstance(this).sendBroadcast(updateSupport);
                break;

            case R.id.sv_hide_emoji_row:
                keyboardSettings.setEmojiRowEnabled(isChecked);
                updateSupport = new Intent(ACTION_UPDATE_SUPPORT);
                LocalBroadcastManager.getInstance(this).sendBroadcast(updateSupport);
                break;
            case R.id.sv_keyboard_top:
                keyboardSettings.setKeyboardAd(isChecked);
                break;
        }
    }

    /**
     * Local broadcast actions; a receiver must register with these exact strings to get the
     * updates.
     */
    private static final String ACTION_UPDATE_SUPPORT = "action.updateSupport";
    private static final String ACTION_UPDATE_EMOJI_STYLE = "action.updateEmojiStyle";

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so values changed while away are shown again.
        EventTracker.getInstance().logOpenFragment("PreferenceActivity");
        // Restores stored state without calling onCheckedChanged, so nothing is saved again or
        // logged.
        autoCorrection.setCheckedWithoutCallback(keyboardSettings.isAutoCorrection());
        enablePrediction.setCheckedWithoutCallback(keyboardSettings.isPredictionBar());
        autoCapitalization.setCheckedWithoutCallback(keyboardSettings.isAutoCapitalization());
        turnSpaces.setCheckedWithoutCallback(keyboardSettings.isConvertTwinSpace());
        swipeInput.setCheckedWithoutCallback(keyboardSettings.isSwipeInput());
        keyPressEffects.setCheckedWithoutCallback(keyboardSettings.isKeyPressEffect());
        keyPressBubbles.setCheckedWithoutCallback(keyboardSettings.isKeyPressBubble());
        backgroundEffects.setCheckedWithoutCallback(keyboardSettings.isBackgroundEffect());
        secondChar.setCheckedWithoutCallback(keyboardSettings.isKeySubTitle());
        emojiPredictionSettingView.setCheckedWithoutCallback(keyboardSettings.isEmojiPrediction());
        enablePredictionBarSettingView.setCheckedWithoutCallback(keyboardSettings.isEnablePredictionBar());
        batterySaving.setCheckedWithoutCallback(keyboardSettings.isBatterySaveMode());
        askBatterySaving.setCheckedWithoutCallback(keyboardSettings.isAutoAskSaveBattery());
        emojiRow.setCheckedWithoutCallback(keyboardSettings.isEmojiRowEnabled());
        numRow.setCheckedWithoutCallback(keyboardSettings.isNumberRowEnabled());
        keyboardAdSettingView.setCheckedWithoutCallback(keyboardSettings.isKeyboardAd());
        // The effect rows follow the stored battery mode, as onCheckedChanged does when the switch
        // is toggled.
        setEffectsHidden(keyboardSettings.isBatterySaveMode());
        // A download that is still pending shows its progress again; downloadId must be set, so
        // only a download started from this screen counts.
        if (emojiDownloader != null && emojiDownloader.hasPendingDownloads() && !TextUtils.isEmpty(downloadId)) {
            emojiStyleSettingView.showDownloadProgress();
        }
        // Only sets the row's style key here; unlike saveEmojiStyle, it does not call
        // showEmojiStyle.
        emojiStyleSettingView.setEmojiDir(keyboardSettings.getEmojiStyleDir("emoji_system"));

        if (getIntent() != null) {
            // The intent extras open the style dialog or focus the ad row once; setting them back
            // to false stops a later onResume with the same intent from doing it again.
            if (getIntent().getBooleanExtra("show_emoji_tag", false)) {
                showStyleDialog(DIALOG_EMOJI_STYLE);
                getIntent().putExtra("show_emoji_tag", false);
            }
            if (getIntent().getBooleanExtra("keyboard_ad_tag", false)) {
                keyboardAdSettingView.requestFocus();
                getIntent().putExtra("keyboard_ad_tag", false);
            }

        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Downloads started here are cancelled along with the screen, so none is left running once
        // its views are gone.
        if (emojiDownloader != null) {
            emojiDownloader.cancelAll();
        }
    }

    // Battery saving mode hides the effect settings.
    private void setEffectsHidden(boolean hidden) {
        // GONE rather than INVISIBLE, so the hidden rows take up no space in the list.
        int visibility = hidden ? View.GONE : View.VISIBLE;
        keyPressEffects.setVisibility(visibility);
        backgroundEffects.setVisibility(visibility);
    }
}
