/*
 * Guides the user through two steps inside a material SimpleDialog, with step rows driven by
 * SystemUtils.isImeEnabled and isImeDefault. refreshState turns those checks into a state of 0, 1
 * or 2, and updateStepViews applies it to both rows, dismissing the dialog at 2. The state is
 * recomputed in onCreate, whenever the window regains focus, and when a local
 * FancyKeyboardService.activateAction broadcast arrives between onStart and onStop. The first row
 * opens system input settings after a DisclaimerDialog is confirmed; the second opens the input
 * method picker.
 */
package com.prilanor.fancykey.dialog;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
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
import com.rey.material.app.SimpleDialog;

public class EnableDialog extends SimpleDialog {

    @BindView(R.id.first_tv) TextView firstText;
    @BindView(R.id.second_tv) TextView secondText;
    @BindView(R.id.first_btn_icon) TextView firstBtnIcon;
    @BindView(R.id.second_btn_icon) TextView secondBtnIcon;
    @BindView(R.id.first_btn) View firstBtn;
    @BindView(R.id.second_btn) View secondBtn;

    private DisclaimerDialog guideDialog;
    private BroadcastReceiver stateReceiver;
    /**
     * Constructor context kept for creating the DisclaimerDialog; the other calls use
     * getContext().
     */
    private Context context;

    public EnableDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.dialog_enable_keyboard, null);
        setContentView(contentView);
        // Binding must follow setContentView and come before refreshState, which writes to the
        // bound fields.
        ButterKnife.bind(this, contentView);
        refreshState();

    }



    @OnClick(R.id.first_btn)
    void clickFirstBtn(){
        // Created once and reused; settings open and the enable event is logged only after the
        // user confirms.
        if (guideDialog == null) {
            guideDialog = new DisclaimerDialog(context);
            guideDialog.setOnConfirmListener(new DisclaimerDialog.OnDisclaimerConfirmListener() {
                @Override
                public void onConfirm() {
                    openInputMethodSettings();
                    EventTracker.getInstance().logKeyboardEnabled();
                }
            });
        }
        // Keeps a tap on the row from showing the disclaimer again while it is already open.
        if (!guideDialog.isShowing()) {
            guideDialog.show();
        }
        
    }

    @OnClick(R.id.second_btn) void clickSecondBtn(){//show dialog to choose default keyboard

        try{
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showInputMethodPicker();
            EventTracker.getInstance().logKeyboardActivated();
        }catch (Exception e){
            Toast.makeText(getContext(),getContext().getString(R.string.manually_setting_tip), Toast.LENGTH_LONG).show();
            Logger.e("e: "+e.getLocalizedMessage());
        }

    }

    private void refreshState() {
        // 0 when isImeEnabled is false; 1 when it is true but isImeDefault is false; 2 when both
        // are true. The default check runs only once the enabled check passes.
        int state = 0;
        if (SystemUtils.isImeEnabled()) {
            state = 1;
            if (SystemUtils.isImeDefault()) {
                state = 2;
            }
        }

        updateStepViews(state);
    }

    /**
     * Each state sets both rows completely, so the result does not depend on the previous state. A
     * finished step keeps its button and text disabled but selected, and its icon shows a check
     * mark and is re-enabled after the disable.
     */
    private void updateStepViews(int state) {
        switch (state) {
            case 0:
                firstBtn.setEnabled(true);
                firstText.setEnabled(true);
                firstBtnIcon.setEnabled(true);

                firstText.setSelected(false);
                firstBtnIcon.setSelected(false);
                firstBtnIcon.setText(">");

                secondBtn.setEnabled(false);
                secondText.setEnabled(false);
                secondBtnIcon.setEnabled(false);

                secondText.setSelected(false);
                secondBtnIcon.setSelected(false);
                secondBtnIcon.setText(">");
                break;
            case 1:
                firstBtn.setEnabled(false);
                firstText.setEnabled(false);
                firstBtnIcon.setEnabled(false);

                firstText.setSelected(true);
                firstBtnIcon.setSelected(true);
                firstBtnIcon.setText("√");
                firstBtnIcon.setEnabled(true);

                secondBtn.setEnabled(true);
                secondText.setEnabled(true);
                secondBtnIcon.setEnabled(true);

                secondText.setSelected(false);
                secondBtnIcon.setSelected(false);
                secondBtnIcon.setText(">");
                break;
            case 2:
                firstBtn.setEnabled(false);
                firstText.setEnabled(false);
                firstBtnIcon.setEnabled(false);

                firstText.setSelected(true);
                firstBtnIcon.setSelected(true);
                firstBtnIcon.setText("√");
                firstBtnIcon.setEnabled(true);

                secondBtn.setEnabled(false);
                secondText.setEnabled(false);
                secondBtnIcon.setEnabled(false);

                secondText.setSelected(true);
                secondBtnIcon.setSelected(true);
                secondBtnIcon.setText("√");
                secondBtnIcon.setEnabled(true);
                // Both steps are done, so the dialog closes itself; refreshState in onCreate can
                // reach this branch too.
                dismiss();
                break;
        }
    }

    private void openInputMethodSettings() {

        try{
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
            getContext().startActivity(intent);
        }catch (Exception e){
            // The fallback starts the settings app's LanguageSettings component explicitly; if
            // that also fails, a toast asks for manual setup. The first failure is logged in
            // either case.
            try {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_MAIN);
                ComponentName comp = new ComponentName("com.android.settings",
                        "com.android.settings.LanguageSettings");
                intent.setComponent(comp);
                getContext().startActivity(intent);
            }catch (Exception e1){
                Toast.makeText(getContext(), getContext().getString(R.string.manually_setting_tip),Toast.LENGTH_LONG).show();
                Logger.e("e: "+e1.getLocalizedMessage());
            }

            Logger.e("e: "+e.getLocalizedMessage());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
        // Regaining focus, such as after returning from settings or the picker, re-reads the
        // state.
        if (hasFocus){
            refreshState();
		}
    }

    @Override protected void onStart() {
        super.onStart();
        // A new receiver is created on each start and the one from the latest start is removed in
        // onStop.
        registerStateReceiver();
    }

    @Override protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stateReceiver);
    }

    private void registerStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FancyKeyboardService.activateAction);
        intentFilter.setPriority(Integer.MAX_VALUE);
        stateReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                refreshState();
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(stateReceiver, intentFilter);
    }

}
