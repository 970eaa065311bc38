/*
 * Guides the user through enabling the keyboard and then choosing it, and closes itself once both
 * are done. refreshState reads two system checks into a state of 0, 1 or 2. applyState then either
 * enables the matching step button or dismisses the dialog. The state is re-read on creation,
 * whenever the window regains focus, and whenever the activation broadcast arrives between onStart
 * and onStop. Back presses cannot cancel the dialog, so reaching state 2 is how it closes itself.
 */
package com.prilanor.fancykey.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.prilanor.fancykey.util.SystemUtils;

public class PhotoEnableDialog extends Dialog {

    /**
     * A new receiver is created on each onStart and unregistered in onStop, so it listens only
     * while the dialog is started.
     */
    private BroadcastReceiver stateReceiver;
    @BindView(R.id.first_tv)
    TextView firstText;
    @BindView(R.id.first_btn)
    ViewGroup firstBtn;
    @BindView(R.id.second_tv)
    TextView secondText;
    @BindView(R.id.second_btn)
    ViewGroup secondBtn;
    /**
     * Created on the first tap of the first button and reused after that, so its confirm listener
     * is attached only once.
     */
    private PhotoDisclaimerDialog disclaimerDialog;
    private Context context;

    public PhotoEnableDialog(Context context) {
        super(context, R.style.PhotoEnableDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.dialog_photo_enable_keyboard, null);
        setContentView(view);
        ButterKnife.bind(this, view);
        setCancelable(false);
        // Sets the button states before the dialog first appears, so the user never sees both
        // buttons in their default state.
        refreshState();
    }

    @OnClick(R.id.first_btn)
    void clickFirstBtn() {
        if (disclaimerDialog == null) {
            disclaimerDialog = new PhotoDisclaimerDialog(context);
            disclaimerDialog.setConfirmListener(new PhotoDisclaimerDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    openInputMethodSettings();
                    EventTracker.getInstance().logKeyboardEnabled();
                }
            });
        }
        // Prevents a second show call when the button is tapped again while the disclaimer is
        // already up.
        if (!disclaimerDialog.isShowing()) {
            disclaimerDialog.show();
        }
    }


    @OnClick(R.id.second_btn)
    void clickSecondBtn() {
        // If the picker call throws, the user gets a toast asking them to switch keyboards by
        // hand, and the error is logged. No activation event is recorded in that case.
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showInputMethodPicker();
            EventTracker.getInstance().logKeyboardActivated();
        } catch (Exception e) {
            Toast.makeText(getContext(), getContext().getString(R.string.photo_manually_setting_tip), Toast.LENGTH_LONG).show();
            Logger.e("e: " + e.getLocalizedMessage());
        }
    }

    private void refreshState() {
        // 0: keyboard not enabled, 1: enabled but not selected, 2: enabled and selected
        int state = 0;
        boolean ime = SystemUtils.isImeEnabled();
        if (ime) {
            state = 1;
            if (SystemUtils.isImeDefault()) {
                state = 2;
            }
        }

        applyState(state);
    }

    private void applyState(int state) {
        switch (state) {
            case 0:
                setFirstEnabled(true);
                setSecondEnabled(false);
                break;
            case 1:
                setFirstEnabled(false);
                setSecondEnabled(true);
                break;
            case 2:
                // Posting defers the dismissal until the current callback has returned, whether
                // that is onCreate, a focus change or a broadcast. By the time the runnable runs,
                // the dialog may already be closed, hence the isShowing check.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing()) {
                            dismiss();
                        } else {
                            Logger.d("PhotoEnableDialog has been dismissed");
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void setFirstEnabled(boolean enabled) {
        firstBtn.setEnabled(enabled);
    }

    private void setSecondEnabled(boolean enabled) {
        secondBtn.setEnabled(enabled);
    }

    private void openInputMethodSettings() {
        // Tries the system input method settings first. If that fails, it launches the settings
        // app's language screen by explicit component. If both fail, it shows a manual-setup
        // toast. The first error is logged after the fallback has been tried, whatever the
        // fallback's result.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
            getContext().startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.LanguageSettings");
                intent.setComponent(cn);
                getContext().startActivity(intent);
            } catch (Exception e1) {
                Toast.makeText(getContext(), getContext().getString(R.string.manually_setting_tip), Toast.LENGTH_LONG).show();
                Logger.e("e: " + e1.getLocalizedMessage());
            }
            Logger.e("e: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus triggers a refresh, because returning from settings or closing the
        // picker hands focus back, and that is when the keyboard state may have changed.
        if (hasFocus) {
            refreshState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerStateReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the registration made in onStart. stateReceiver always refers to the instance
        // registered by the most recent onStart.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stateReceiver);
    }

    private void registerStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FancyKeyboardService.activateAction);
        intentFilter.setPriority(Integer.MAX_VALUE);

        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any matching broadcast just triggers a re-read of the system state; the intent's
                // contents are ignored.
                refreshState();
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(stateReceiver, intentFilter);
    }
}
