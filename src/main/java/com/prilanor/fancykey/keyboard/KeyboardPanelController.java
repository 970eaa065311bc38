/*
 * Coordinates the input view's panels with the keyboard input state. It configures casing,
 * prediction and support rows from each editor's EditorInfo, switches which of the fancy,
 * keyboard, emoji or tools panels is visible, and forwards key, swipe and dialog events. The
 * constructor runs init, which wires the listeners and subscribes to the suggestion and update
 * streams held in disposables; dispose ends those subscriptions. The visible panel is tracked in
 * container and tagged with its panel number. Suggestion handling, background choice and
 * support-row sizing all read that state.
 */
package com.prilanor.fancykey.keyboard;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.dialog.KeyboardDialog;
import com.prilanor.fancykey.common.FloatPoint;
import com.prilanor.fancykey.input.InputEngine;
import com.prilanor.fancykey.input.KeyboardInputController;
import com.prilanor.fancykey.input.SuggestionItem;
import com.prilanor.fancykey.keyboard.emoji.EmojiManager;
import com.prilanor.fancykey.keyboard.menu.MenuActionListener;
import com.prilanor.fancykey.keyboard.panels.EmojiPanel;
import com.prilanor.fancykey.keyboard.panels.FancyPanel;
import com.prilanor.fancykey.keyboard.panels.KeyboardPanel;
import com.prilanor.fancykey.keyboard.views.InputView;
import com.prilanor.fancykey.keyboard.views.ToolsPanel;
import com.prilanor.fancykey.keyboard.views.suggestion.SuggestionController;
import com.prilanor.fancykey.language.LanguageManager;
import com.prilanor.fancykey.language.LanguageMeta;
import com.prilanor.fancykey.resize.KeyboardResizer;
import com.prilanor.fancykey.util.ViewUtils;
import com.prilanor.fkinputengineandroid.fkinputengine.TouchPoint;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class KeyboardPanelController implements Resettable, KeyboardListener, DialogRequestHandler, MenuActionListener {
    private InputView inputView;
    private KeyboardPanel supportKeyboard;
    private KeyboardPanel topSupportKeyboard;
    private KeyboardInputController keyboardState;
    private Resettable listener;
    private String editorPackageName;
    /**
     * Selects which support rows to show: -1 for none, 1 for the emoji row, 2 for the number row,
     * 3 for both. It is set from user settings in init or through setSupportRowMode.
     */
    private int supportRowMode=-1;
    /**
     * Recomputed on each onStartInput from the editor's input type and the prediction bar setting.
     */
    private boolean supportRowEnabled  = true;
    /**
     * The panel currently visible, or null before the first onPanelSelected; its tag holds the
     * panel number.
     */
    private ViewGroup container ;
    /**
     * Holds both stream subscriptions made in init so dispose can end them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    public KeyboardPanelController(InputView inputView, KeyboardInputController keyboardState) {
        this.inputView = inputView;
        this.keyboardState = keyboardState;
        init();
    }

    void onStartInput(EditorInfo info, boolean restarting) {
        if (info == null) {
            return;
        }
        // Switches to the keyboard panel first; this returns early if that panel is already
        // current.
        onPanelSelected(1);
        int capsMode = 1001;
        // The masks split inputType into its class and variation fields, and imeOptions into its
        // action field, as EditorInfo lays them out.
        int variation = info.inputType & 0xff0;
        int inputClass = info.inputType & 0xf;
        int imeAction = info.imeOptions & 0xff;
        // Variation 32 shows the at-sign keys; every other variation gets comma keys.
        if (variation == 32) {
            inputView.getKeyboardPanel().setAtSignKeys();
        } else {
            inputView.getKeyboardPanel().setCommaKeys();
        }
        // Actions 2 and 3 start capsMode at 1004; all other actions keep 1001.
        if (imeAction == 2 || imeAction == 3) {
            capsMode = 1004;
        }
        // Classes 2, 3 and 4 all get layout mode 4; every other class gets mode 1.
        switch (inputClass) {
            case 2:
            case 4:
                inputView.getKeyboardPanel().setLayoutByMode(4);
                break;
            case 3:
                inputView.getKeyboardPanel().setLayoutByMode(4);
                break;
            default:
                inputView.getKeyboardPanel().setLayoutByMode(1);
                break;
        }
        // plain text: text class, no search action and none of the special variations
        boolean plainText = inputClass == 1 && imeAction != 3 && variation != 16 && variation != 32 && variation != 48
                && variation != 176 && variation != 16 && variation != 128 && variation != 192 && variation != 112
                && variation != 144 && variation != 208 && variation != 224;
        EditorState.getInstance().setPlainTextField(plainText);
        // Casing is resolved in order. Non-plain fields start at 1004, then the three inputType
        // flags override it with the last set flag winning, and finally disabled
        // auto-capitalization forces 1004. Example: a plain text field with both 0x4000 and 0x1000
        // set ends at 1003.
        int effectiveCapsMode = !plainText ? 1004 : capsMode;
        if ((info.inputType & 0x4000) != 0) {
            effectiveCapsMode = 1001;
        }
        if ((info.inputType & 0x2000) != 0) {
            effectiveCapsMode = 1002;
        }
        if ((info.inputType & 0x1000) != 0) {
            effectiveCapsMode = 1003;
        }
        if (!UserSettings.getInstance().isAutoCapitalization()) {
            effectiveCapsMode = 1004;
        }
        editorPackageName = info.packageName;
        boolean noSuggestions = (info.inputType & 0x80000) != 0;
        boolean multiLine = (info.inputType & 0x20000) != 0;
        boolean autoCorrectFlag = (info.inputType & 0x8000) != 0;
        boolean autoComplete = (info.inputType & 0x10000) != 0;
        boolean password = InputTypeChecks.isPasswordLike(info.inputType)
                || InputTypeChecks.isVisiblePasswordLike(info.inputType);
        // Auto-correct is suppressed when suggestions are off, or for single-line fields with
        // action 2 or 3 that lack the 0x8000 flag.
        boolean noAutoCorrect = noSuggestions || ((imeAction == 2 || imeAction == 3) && !multiLine && !autoCorrectFlag);
        // The support row needs a text-class field that is not a password, not a special or
        // excluded variation, allows suggestions, and has the prediction bar turned on.
        supportRowEnabled = !password && !InputTypeChecks.isSpecialType(variation) && 16 != variation
                && 176 != variation && !noSuggestions && inputClass == 1
                && UserSettings.getInstance().isPredictionBar();
        boolean autoCorrect = !noAutoCorrect && UserSettings.getInstance().isAutoCorrection();
        // Auto-correct reaches the input state only when the support row is also enabled, because
        // the first argument requires both.
        keyboardState.configure(autoCorrect && supportRowEnabled, effectiveCapsMode, supportRowEnabled);
        // Casing is reset before shift or caps lock is reapplied, so no casing from the previous
        // field carries over.
        inputView.getKeyboardPanel().setNormalCase();
        if (keyboardState.isStartOfSentence() && keyboardState.getInputMode() == 1001) {
            inputView.getKeyboardPanel().setShiftOnce();
        } else if (keyboardState.getInputMode() == 1003) {
            inputView.getKeyboardPanel().setCapsLock();
        }
        // The number row is scrollable only when the number row setting is off.
        inputView.setNumberRowScrollable(!UserSettings.getInstance().isNumberRowEnabled());
        inputView.showLetterView();
    }

    /**
     * Applies the current metric, points the view listeners at this controller, hands the primary
     * layout to the input state, subscribes to the two streams and derives supportRowMode from
     * user settings.
     */
    public void init() {
        applyMetric(KeyboardResizer.getInstance().getMetric());

        // listeners
        inputView.getMenuBarView().setActionListener(this);
        inputView.getMenuBarView().setImeActionHandler(this);
        inputView.setActionListener(this);

        inputView.getNumberRow().setTextListener(this);

        keyboardState.setLayout(inputView.getKeyboardPanel().getPrimaryLayout());

        final SuggestionController suggestionController=new SuggestionController(inputView,keyboardState);
        // Suggestions are observed on the Android main thread, where the handler updates adapters
        // and views.
        disposables.add(keyboardState.getSuggestionStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SuggestionItem[]>() {
                    @Override
                    public void accept(SuggestionItem[] suggestionItems) {
                        handleSuggestions(suggestionItems);
                    }
                    public void handleSuggestions(SuggestionItem[] items) {
                        // Suggestions are ignored unless the keyboard panel is the current
                        // container and the input state is not waiting for a reload.
                        if(container!=inputView.getKeyboardPanel()){
                            return;
                        }
                        if (!keyboardState.needsReload()) {
                            // When prediction is possible and the primary layout is shown, the
                            // folded and unfolded adapters get the same items; an empty list falls
                            // back to the letter view.
                            if (keyboardState.canPredict() && inputView.getKeyboardPanel().isPrimaryLayoutShown()) {
                                inputView.getFoldRecyclerViewAdapter().setSuggestions(items);
                                inputView.getUnFoldSuggestionBarAdapter().setSuggestions(items);
                                if (items.length > 0) {
                                    inputView.showSuggestions();
                                    suggestionController.scrollToTop();
                                    suggestionController.updateFoldVisibility(items.length);
                                } else {
                                    if(container!=inputView.getEmojiPanel()) {
                                        inputView.showLetterView();
                                    }
                                }
                            } else {
                                inputView.showLetterView();
                            }
                        }
                    }
                }));
        suggestionController.bindFoldListener();
        suggestionController.bindUnfoldListener();



        // Each update re-derives the shift display from the input state: caps lock in mode 1003,
        // one-shot shift at a sentence start in mode 1001, and otherwise any one-shot shift is
        // released.
        disposables.add(keyboardState.getUpdateStream().subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer state) {
                handleState(state);
            }

            public void handleState(Integer state) {
                if (!keyboardState.needsReload()) {
                    if (keyboardState.getInputMode() == 1003) {
                        inputView.getKeyboardPanel().setCapsLock();
                    } else if (keyboardState.isStartOfSentence() && keyboardState.getInputMode() == 1001) {
                        inputView.getKeyboardPanel().setShiftOnce();
                    } else {
                        inputView.getKeyboardPanel().releaseOneShotShift();
                    }
                }
            }
        }));

        // Both rows give mode 3, only the number row gives 2, and only the emoji row gives 1; with
        // neither, the field keeps its current value.
        boolean emojiRow = UserSettings.getInstance().isEmojiRowEnabled();
        boolean numberRow = UserSettings.getInstance().isNumberRowEnabled();
        if (emojiRow && numberRow) {
            supportRowMode = 3;
        } else if (numberRow) {
            supportRowMode = 2;
        } else if (emojiRow) {
            supportRowMode = 1;
        }
    }

    /**
     * After this, the composite also disposes any subscription added to it later.
     */
    public void dispose(){
        disposables.dispose();
    }

    public void applyMetric(Metric metric) {
        inputView.applyMetric(metric);
        ViewUtils.setViewHeight(inputView.getKeyboardPanel(), metric.getKeyboardHeight());
    }

    /**
     * Created lazily from the input view and reused afterwards; the layout and text listener are
     * set only on creation.
     */
    public void ensureSupportKeyboard(){
        if(supportKeyboard==null){
            supportKeyboard = inputView.getSupportKeyboard();
            supportKeyboard.setLayout(2,KeyboardResizer.getInstance().getMetric().getSupportRowMetric());
            supportKeyboard.setTextListener(this);
        }
    }

    public void ensureTopSupportKeyboard(){
        if(topSupportKeyboard==null){
            topSupportKeyboard = inputView.getTopSupportKeyboard();
            topSupportKeyboard.setLayout(2,KeyboardResizer.getInstance().getMetric().getSupportRowMetric());
            topSupportKeyboard.setTextListener(this);
        }
    }

    /**
     * Mode 3 puts recent emojis in the top row and numbers in the bottom row. Mode 1 puts recent
     * emojis in the bottom row only, and mode 2 puts numbers in the bottom row only. Every other
     * case hides both rows, and rows are shown only while the letters panel is showing.
     */
    public void updateSupportRows(boolean isLettersPanelShowing) {
        if(supportKeyboard==null){
            ensureSupportKeyboard();
        }

        if(topSupportKeyboard==null){
            ensureTopSupportKeyboard();
        }

        // Layouts are refreshed with the current support-row metric on each call, so a resize
        // takes effect.
        Metric metric = KeyboardResizer.getInstance().getMetric().getSupportRowMetric();
        if (supportRowMode==3 && isLettersPanelShowing) {
            topSupportKeyboard.refreshLayouts(metric);
            supportKeyboard.refreshLayouts(metric);

            topSupportKeyboard.setLayoutMode(1);
            supportKeyboard.setLayoutMode(2);
            EmojiManager emojiManager = new EmojiManager();
            List<String> emojis = emojiManager.getRecentEmojis();
            topSupportKeyboard.setSuggestions(emojis);

            topSupportKeyboard.setVisibility(View.VISIBLE);
            supportKeyboard.setVisibility(View.VISIBLE);
        } else if (supportRowMode==1 && isLettersPanelShowing) {
            supportKeyboard.refreshLayouts(metric);
            supportKeyboard.setLayoutMode(1);
            EmojiManager emojiManager = new EmojiManager();
            List<String> emojis = emojiManager.getRecentEmojis();
            supportKeyboard.setSuggestions(emojis);

            topSupportKeyboard.setVisibility(View.GONE);
            supportKeyboard.setVisibility(View.VISIBLE);
        } else if (supportRowMode==2 && isLettersPanelShowing) {
            supportKeyboard.refreshLayouts(metric);
            supportKeyboard.setLayoutMode(2);
            topSupportKeyboard.setVisibility(View.GONE);
            supportKeyboard.setVisibility(View.VISIBLE);
        } else {
            supportKeyboard.setVisibility(View.GONE);
            topSupportKeyboard.setVisibility(View.GONE);
        }
        // The bottom row's final visibility depends only on the mode not being -1 and the letters
        // panel showing; it replaces whatever the branch above set.
        supportKeyboard.setVisibility((supportRowMode==-1 || !isLettersPanelShowing) ? View.GONE : View.VISIBLE);
    }

    /**
     * Ignored while the input state needs a reload. Otherwise the language is applied, the engine
     * is reloaded and the primary layout is rebuilt before returning to the keyboard panel.
     */
    public void onLanguageChanged(LanguageMeta lang) {
        if (keyboardState.needsReload()) {
            return;
        }

        LanguageManager.getInstance().applyLanguage(lang);

        keyboardState.reloadEngine();
        inputView.getKeyboardPanel().resetPrimaryLayout();

        onPanelSelected(1);
    }

    /**
     * Selecting the panel already shown does nothing, because its number is stored as the
     * container's tag. Otherwise the old container is hidden and all input-view panels are hidden
     * before the new one is set up.
     */
    @Override
    public void onPanelSelected(int panel) {
        if(container!=null) {
            if(container.getTag()!=null&&container.getTag() instanceof Integer&&(int)container.getTag()==panel){
                return;
            }
            container.setVisibility(View.GONE);
        }
        this.hidePanel();
        inputView.getMenuBarView().setCurrentPanel(panel);
        switch (panel) {
            case 0:
                final FancyPanel fancyPanel = inputView.getFancyPanel();

                fancyPanel.setInputViewActionListener(this);

                fancyPanel.setKeyboardDialogHandler(this);
                fancyPanel.setImeActionHandler(this);

                fancyPanel.showAdPanel();
                // Fancy, emoji and tools panels take computePanelHeight, covering the keyboard
                // plus any support rows, since those rows are hidden while these panels show.
                ViewUtils.setViewHeight(fancyPanel, computePanelHeight());
                this.showLettersPanel();
                container=fancyPanel;
                updateSupportRows(false);
                break;

            case 1:
                KeyboardPanel keyboardPanel = inputView.getKeyboardPanel();
                container=keyboardPanel;
                keyboardPanel.setTextListener(this);
                keyboardPanel.setInputViewActionListener(this);
                this.showLettersPanel();
                final View keyboardBackground = inputView.getImeBackground();
                // The keyboard panel instead sizes the background to the metric's IME background
                // height and shows the support rows.
                ViewUtils.setViewHeight(keyboardBackground,
                        KeyboardResizer.getInstance().getMetric().getImeBackgroundHeight());
                updateSupportRows(true);
                break;

            case 2:
                final EmojiPanel emojiPanel = inputView.getEmojiPanel();
                container=emojiPanel;
                this.showEmojiPanelHeight();
                emojiPanel.setKeyboardDialogHandler(this);
                emojiPanel.setKeyboardActionListener(this);
                emojiPanel.setDismissActionListener(this);
                emojiPanel.setEditorPackageName(editorPackageName);
                emojiPanel.setPanelHeight(computePanelHeight());
                emojiPanel.resetToDefault();
                updateSupportRows(false);
                break;

            case 3:
                inputView.getToolMenu().setVisibility(View.VISIBLE);
                final ToolsPanel toolsPanel = inputView.getToolsPanel();
                container=toolsPanel;
                this.showLettersPanel();
                ViewUtils.setViewHeight(toolsPanel, computePanelHeight());
                updateSupportRows(false);
                break;
        }
        // The chosen container is made visible and tagged with its panel number so a repeat
        // selection returns early; onRefresh then picks the background.
        container.setVisibility(View.VISIBLE);
        container.setTag(panel);
        onRefresh();
    }

    /**
     * The keyboard panel gets the plain background and every other panel gets the blurred one.
     */
    @Override
    public void onRefresh() {
        if(container==inputView.getKeyboardPanel()){
            inputView.getBackgroundController().showBackground();
        }else {
            inputView.getBackgroundController().showBlurredBackground();
        }
    }

    public ViewGroup getCurrentPanel(){
        return container;
    }
    public void setSupportRowMode(int mode){
        this.supportRowMode=mode;
    }
    public KeyboardPanel getSupportKeyboard(){
        if(supportKeyboard==null){
            ensureSupportKeyboard();
        }
        return supportKeyboard;
    }

    /**
     * Receives the calls forwarded by reset; it may stay null.
     */
    public void setListener(Resettable listener){
        this.listener=listener;
    }

    /**
     * A committed token goes to the input state together with its touch anchor, and the background
     * animation starts.
     */
    @Override
    public void onCommit(String token, FloatPoint anchor) {
        keyboardState.onKeyInput(token, anchor);

        inputView.getBackgroundController().startAnimation();
    }

    /**
     * Active toggles commit through commitWord, inactive ones through commitPlainWord.
     */
    @Override
    public void onToggle(String action, boolean active) {
        if (active) {
            keyboardState.commitWord(action);
        } else {
            keyboardState.commitPlainWord(action);
        }
    }

    /**
     * true maps to handleBackspace and false to handleDeleteRevert on the input state.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            keyboardState.handleBackspace();
        } else {
            keyboardState.handleDeleteRevert();
        }
    }

    /**
     * Swipe points feed the shared input engine, and a pending space is marked on the input state.
     */
    @Override
    public void onTouchPoints(TouchPoint[] touchPoints) {
        InputEngine.getInstance().appendSwipePoints(touchPoints);
        keyboardState.markPendingSpace();
    }

    /**
     * The panel's capital state is copied into the input state when a swipe begins, so the swiped
     * word takes that casing.
     */
    @Override
    public void onSwipeStart() {
        InputEngine.getInstance().beginSwipe();
        keyboardState.setCasingMode(inputView.getKeyboardPanel().getCapitalState());
    }

    private void showLettersPanel() {
        inputView.showLetterView();
    }

    /**
     * Shows the emoji panel in the input view.
     */
    private void showEmojiPanelHeight() {
        inputView.showEmojiView();
    }

    /**
     * Example: a keyboard height of 600 and a support row height of 100 give 800 in mode 3, 600 in
     * mode -1, and 700 in any other mode.
     */
    private int computePanelHeight() {
        Metric metric = KeyboardResizer.getInstance().getMetric();
        int panelHeight = metric.getKeyboardHeight();
        Metric tempMetric = metric.getSupportRowMetric();
        if (supportRowMode==3) {
            panelHeight+=(tempMetric.getKeyboardHeight()*2);
        } else if (supportRowMode!=-1) {
            panelHeight+=tempMetric.getKeyboardHeight();
        }
        return panelHeight;
    }

    /**
     * Positive and negative clicks call the listener and then dismiss the dialog; cancel only
     * notifies the listener. The dialog takes the same height as the panels.
     */
    @Override
    public void requestDialog(int type, @NonNull final DialogActionListener actionListener) {
        final KeyboardDialog dialog = inputView.createDialog(type);

        // Binding actions
        dialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onPositive();
                KeyboardPanelController.this.dismissDialog();
            }
        });
        dialog.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onNegative();
                KeyboardPanelController.this.dismissDialog();
            }
        });
        dialog.setCancelListener(new KeyboardDialog.CancelListener() {
            @Override
            public void onCancel() {
                actionListener.onCancel();
            }
        });

        dialog.setDialogHeight(computePanelHeight());
        inputView.show();
    }

    public void dismissDialog() {
        inputView.dismiss();
    }

    @Override
    public void hidePanel() {
        inputView.hideAll();
    }

    /**
     * Forwards to the registered listener, if any.
     */
    @Override
    public void reset() {
        if(listener!=null){
            listener.reset();
        }
    }
}
