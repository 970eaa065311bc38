/*
 * Panel for moving the cursor, selecting and editing text in the focused field. Construction
 * inflates the layout, binds the views through ButterKnife, becomes the direction panel's listener
 * and takes its SelectionActions from the keyboard service. Two flags track state: selectMode
 * while a shift selection is held, and allSelected after select-all. exitSelectMode clears both,
 * sends the shift UP and restores the select-all label, and it runs after copy, cut, paste,
 * delete, toggling select off, and whenever the view stops being visible. Theme colours are
 * applied at construction and again on each theme change while the view is attached.
 */
package com.prilanor.fancykey.keyboard.views.selector;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.ColorUtils;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.prilanor.fancykey.keyboard.views.DirectionView;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.views.SettingIconView;

/**
 * Handles the Selector Mode functionalities:
 * 1. Text selection.
 * 2. Text edition.
 * 3. Text navigation.
 */
public class SelectorView extends FrameLayout implements DirectionView.DirectionListener, ThemeCallback {
    private ViewGroup rootView;
    private SelectionActions actions;
    /**
     * True from startSelectMode until exitSelectMode; while set, arrow presses are sent even when
     * there is no text on that side of the cursor.
     */
    private boolean selectMode = false;
    /**
     * Set by select-all; the next arrow press first runs exitSelectMode, which clears this flag
     * and selectMode and sends a shift UP before the move.
     */
    private boolean allSelected = false;

    @BindView(R.id.siv_copy) SettingIconView copyBtn;
    @BindView(R.id.siv_paste) SettingIconView pasteBtn;
    @BindView(R.id.siv_select_all) SettingIconView selectAllBtn;
    @BindView(R.id.siv_delete) SettingIconView deleteBtn;
    @BindView(R.id.direction_panel) DirectionView directionView;

    @BindView(R.id.tv_select_all_or_cut) TextView selectAllOrCutTv;
    @BindView(R.id.tv_copy) TextView copyTv;
    @BindView(R.id.tv_paste) TextView pasteTv;
    @BindView(R.id.tv_delete) TextView deleteTv;

    public SelectorView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The layout must be inflated and bound before directionView is used, and onComplete runs last
     * so the first theme colours are applied before any theme callback arrives. Every handler
     * checks actions for null before using it.
     */
    public void init(Context context) {
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_selector, this, true);
        ButterKnife.bind(this, rootView);
        directionView.setListener(this);
        actions = FancyKeyboardService.getInstance().getSelectorController();
        onComplete();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removeListener in onDetachedFromWindow, so theme callbacks only reach this
        // view while it is attached.
        ThemeManager.getInstance().addListener(this, getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @OnClick(R.id.siv_copy)
    public void clickCopy() {
        // With nothing selected the tap does nothing and the current selection state is kept.
        if(actions != null && actions.hasSelectedText()) {
            actions.copyText();
            exitSelectMode();
        }
    }

    @OnClick(R.id.siv_delete)
    public void clickDelete() {
        if(actions != null) {
            // Select mode is left first, so the shift UP is sent before the delete.
            exitSelectMode();
            actions.deleteText();
        }
    }

    @OnClick(R.id.siv_paste)
    public void clickPaste() {
        if(actions != null) {
            exitSelectMode();
            actions.pasteText();
        }
    }

    @OnClick(R.id.siv_select_all)
    public void clickSelectAllOrCut () {
        if (actions != null) {
            if (!allSelected && !selectMode) {
                actions.selectAllText();
                showCutIcon();
                allSelected = true;
            }
            else if (actions.hasSelectedText()) {
                actions.cutText();
                exitSelectMode();
                allSelected = false;
                selectMode = false;
            }
        }
    }



    @Override
    public void onComplete() {
        // One theme colour drives every control; the direction panel also gets two variants from
        // ColorUtils.adjustColor with factors 0.2 and 0.5.
        int color = ThemeManager.getInstance().getTheme(getContext()).getColor("Setting_Text_Color_Key");
        copyBtn.setColor(color);
        selectAllBtn.setColor(color);
        pasteBtn.setColor(color);
        deleteBtn.setColor(color);

        copyTv.setTextColor(color);
        selectAllOrCutTv.setTextColor(color);
        pasteTv.setTextColor(color);
        deleteTv.setTextColor(color);

        directionView.setColors(color, ColorUtils.adjustColor(color, 0.2F), ColorUtils.adjustColor(color, 0.5F));
    }


    @Override
    public void onSelectToggled() {
        if (selectMode) {
            exitSelectMode();
            showSelectAllIcon();
        } else {
            startSelectMode();
            showCutIcon();
        }
    }

    @Override
    public void onUp() {
        // Up and left check the text before the cursor, and down and right the text after it. A
        // move is skipped at that end of the text unless a selection state is active.
        if (actions != null && (!actions.isTextBeforeCursorEmpty() || allSelected || selectMode)) {
            if (allSelected) exitSelectMode();
            actions.moveUp();
        }
    }

    @Override
    public void onRight() {
        if (actions != null && (!actions.isTextAfterCursorEmpty() || allSelected || selectMode)) {
            if (allSelected) exitSelectMode();
            actions.moveRight();
        }
    }

    @Override
    public void onDown() {
        // Down uses the after-cursor check, like right.
        if (actions != null && (!actions.isTextAfterCursorEmpty() || allSelected || selectMode)) {
            if (allSelected) exitSelectMode();
            actions.moveDown();
        }
    }

    @Override
    public void onLeft() {
        if (actions != null && (!actions.isTextBeforeCursorEmpty() || allSelected || selectMode)) {
            if (allSelected) exitSelectMode();
            actions.moveLeft();
        }
    }

    /**
     * The flag is set before it is pushed to the direction panel, and the shift DOWN is sent last.
     */
    private void startSelectMode() {
        if (actions != null) {
            showCutIcon();
            selectMode = true;
            directionView.setSelectState(selectMode);
            actions.startShiftSelect();
        }
    }

    /**
     * Sends the shift UP even if select mode was never started, for example after select-all.
     */
    private void exitSelectMode() {
        if (actions != null) {
            showSelectAllIcon();
            selectMode = false;
            allSelected = false;
            directionView.setSelectState(selectMode);
            actions.endShiftSelect();
        }
    }

    private void showSelectAllIcon() {
        selectAllBtn.setIconTexts("\ue93a", "\ue93b");
        // Only the label text and icon change; the button's click handler reads the flags to
        // decide whether to select all or cut.
        selectAllOrCutTv.setText(R.string.select_all);
    }

    private void showCutIcon() {
        selectAllBtn.setIconTexts("\ue928", "\ue929");
        selectAllOrCutTv.setText(R.string.cut);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any change away from VISIBLE ends the selection, so a shift DOWN sent by startSelectMode
        // is not left unmatched while the panel is hidden.
        if(visibility != View.VISIBLE) exitSelectMode();

    }
}
