/*
 * Hosts the on-screen keyboard: it builds the layouts, owns the KeyboardView, and turns raw
 * multi-touch events into key commits, special-key actions, long presses, a more-keys popup and
 * swipe gestures. Every touch is intercepted here and routed by the caps state of the shared
 * ModifierState. In normal typing each pointer is tracked in a TouchTracker and gets a delayed
 * long-press message; in the popup state moves go to MoreKeysView; in the gesture state events
 * feed a per-pointer TrailRecorder. Text leaves through the KeyboardListener, and layer switches
 * go through setLayoutByMode, which creates the number, symbol, phone and upper layouts on first
 * use. Theme callbacks set up or tear down a libGDX tap-effect surface drawn over the keys, and
 * setLayout must run before touches arrive because it creates the view, the tracker and the sound
 * objects.
 */
package com.prilanor.fancykey.keyboard.panels;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.crashlytics.android.Crashlytics;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.common.FloatPoint;
import com.prilanor.fancykey.input.KeyboardInputController;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.prilanor.fancykey.keyboard.Key;
import com.prilanor.fancykey.keyboard.KeyboardLayout;
import com.prilanor.fancykey.keyboard.KeyboardListener;
import com.prilanor.fancykey.keyboard.Metric;
import com.prilanor.fancykey.keyboard.ModifierState;
import com.prilanor.fancykey.keyboard.TouchTracker;
import com.prilanor.fancykey.keyboard.VibrationHelper;
import com.prilanor.fancykey.keyboard.effects.EffectFinishedListener;
import com.prilanor.fancykey.keyboard.effects.LibgdxAndroidHost;
import com.prilanor.fancykey.keyboard.effects.TapEffectController;
import com.prilanor.fancykey.keyboard.menu.MenuActionListener;
import com.prilanor.fancykey.keyboard.sound.SoundManager;
import com.prilanor.fancykey.keyboard.trail.TrailRecorder;
import com.prilanor.fancykey.keyboard.views.CustomPopupWindow;
import com.prilanor.fancykey.keyboard.views.KeyHintView;
import com.prilanor.fancykey.keyboard.views.KeyboardView;
import com.prilanor.fancykey.keyboard.views.MoreKeysView;
import com.prilanor.fancykey.language.LanguageManager;
import com.prilanor.fancykey.resize.KeyboardResizer;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.util.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Main keyboard input widget.
 */
public class KeyboardPanel extends FrameLayout implements EffectFinishedListener, ThemeCallback {
    private MenuActionListener menuListener;
    private SoundManager soundPlayer;
    private KeyHintView keyPreview;
    private OnTapEffectShowListener tapEffectListener;
    private TapEffectController tapEffectController;
    private MoreKeysView morePopup;
    private CustomPopupWindow keyPopup;
    /**
     * Layer currently shown, as set by setLayoutByMode: 1 primary, 2 number, 3 symbol, 4 phone, 5
     * upper; setLayout resets it to 1.
     */
    private int layerMode;
    private final int shiftModeOn = 1;
    private KeyboardView keyboardView;
    private KeyboardListener textListener;
    /**
     * Delay before a held pointer gets its long-press message; the same delay re-arms the timer
     * after a move to another key.
     */
    private final int longPressMs = 500;
    /**
     * A shift release within this many milliseconds of the previous one, while the shift state is
     * 1, counts as a double tap.
     */
    private final int doubleTapMs = 800;
    private final int layoutPrimaryId = 0;
    private final int layoutNumberId = 1;
    private final int layoutSymbolId = 2;
    private View tapEffectGlView;
    /**
     * Shared with KeyboardView and TouchTracker. It holds the shift state used for labels and
     * commits, and the caps state that picks the onTouchEvent branch (0 typing, 1 popup, 2
     * gesture).
     */
    private ModifierState capitalState = new ModifierState();
    private KeyboardLayout primaryLayout;
    private KeyboardLayout numberLayout;
    private KeyboardLayout symbolLayout;
    private KeyboardLayout phoneLayout;
    private KeyboardLayout upperLayout;
    /**
     * One TrailRecorder per pointer id, created on first use and reused for later gestures by the
     * same id.
     */
    private Map<Integer, TrailRecorder> gestureTrackers = new HashMap<>();
    /**
     * Index, not id, of the pointer that started the current gesture within its MotionEvent; it
     * stays -1 until a gesture starts.
     */
    private int gesturePointerIndex = -1;
    /**
     * Time of the last up in the typing state; no gesture may start within 350 ms of it.
     */
    private long lastTouchUpTime = 0;
    private long lastShiftTapTime = 0;
    /**
     * Count of long-press repeats during the current delete press; it is reset on press and speeds
     * up the repeats.
     */
    private long repeatCount = 0;
    private VibrationHelper feedbackPlayer;

    /**
     * Bound to the Looper of the thread that constructs the panel. Message what 1 carries a boxed
     * pointer id and means that pointer's long-press delay has passed; it is ignored while
     * externalInput is set.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1: {
                    int id = (Integer) msg.obj;
                    if (!externalInput) {
                        handleDelayedPress(id);
                    }
                    break;
                }
            }
        }
    };
    /**
     * Mode passed to setLayout or setLayoutMode. 0 means the user's own layout, which enables
     * theme effects and gestures; any other value marks a special layout. It is -1 until setLayout
     * runs.
     */
    private int layoutMode = -1;
    /**
     * Reused buffer for getLocationInWindow, so showing a preview does not allocate.
     */
    private int[] keyboardLocation = new int[2];
    private TouchTracker touchTracker;
    private boolean externalInput = false;

    public KeyboardPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Records whether input is external before building; while it is true, key previews and
     * delayed long presses are skipped.
     */
    public void setLayoutFromInput(int mode, Metric metric, boolean externalInput) {
        this.externalInput = externalInput;

        setLayout(mode, metric);
    }

    /**
     * Builds the primary layout, then a new preview, KeyboardView and TouchTracker, and adds the
     * view full-size to this panel. Mode 0 loads the user's layout by name and modes 1 and 2 load
     * by mode number. Any other mode leaves primaryLayout as it was, which is null on the first
     * call.
     */
    public void setLayout(int mode, Metric metric) {
        layoutMode = mode;

        // mode 0 uses the user's keyboard layout, modes 1 and 2 load a layout by mode
        switch (mode) {
        case 0: {
            primaryLayout = new KeyboardLayout(
                    getContext(), UserSettings.getInstance().getKeyboardLayout(), metric);
            break;
        }

        case 1:
        case 2:
            primaryLayout = new KeyboardLayout(getContext(), mode, metric);
            break;
        }

        keyPreview = new KeyHintView(getContext());

        keyboardView = new KeyboardView(getContext(), primaryLayout,
                capitalState);

        // A newly built view starts on the primary layer.
        layerMode = 1;

        touchTracker = new TouchTracker(capitalState, keyboardView);

        ViewUtils.setKeyboardHeight(this, metric.getKeyboardHeight());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        addView(keyboardView, params);

        soundPlayer = SoundManager.getInstance();
        feedbackPlayer = new VibrationHelper();
    }

    /**
     * Reloads each layout that already exists with the new metric and resizes the panel. It then
     * reapplies the current layer so the view shows the reloaded layout, which also releases all
     * tracked touches.
     */
    public void refreshLayouts(Metric metric) {
        if (numberLayout != null) {
            numberLayout.reload(FancyKeyApplication.getAppContext(), metric);
        }
        if (symbolLayout != null) {
            symbolLayout.reload(FancyKeyApplication.getAppContext(), metric);
        }
        if (phoneLayout != null) {
            phoneLayout.reload(FancyKeyApplication.getAppContext(), metric);
        }
        if (upperLayout != null) {
            upperLayout.reload(FancyKeyApplication.getAppContext(), metric);
        }
        if (primaryLayout != null) {
            primaryLayout.reload(FancyKeyApplication.getAppContext(), metric);
        }

        ViewUtils.setKeyboardHeight(this, metric.getKeyboardHeight());

        setLayoutByMode(layerMode);
    }

    /**
     * True for every setLayout mode except the user's layout. Special layouts get no theme work
     * and no gestures, and only they accept suggestions in row 0.
     */
    private boolean isSpecialLayout() {
        return (layoutMode != 0);
    }

    /**
     * Changes the row mode of the primary layout in place and puts that layout back on the view,
     * even if another layer was showing.
     */
    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
        if (primaryLayout != null) {
            primaryLayout.switchRowMode(getContext(), mode);
        }

        if (keyboardView != null) {
            keyboardView.setLayout(primaryLayout);
        }
    }

    /**
     * Reference check against the layout the view currently shows; it gates gesture input and
     * voice input.
     */
    public boolean isPrimaryLayoutShown() {
        return keyboardView.getKeyboardLayout() == primaryLayout;
    }

    public void setScale(float scale) {
        keyboardView.setScale(scale);
    }

    /**
     * Rebuilds the primary layout from the current settings and metric and shows it. upperLayout
     * is dropped, so the next switch to layer 5 rebuilds it from the new layout name.
     */
    public void resetPrimaryLayout() {
        Metric metric = KeyboardResizer.getInstance().getMetric();

        primaryLayout = new KeyboardLayout(getContext(), UserSettings.getInstance().getKeyboardLayout(), metric);
        keyboardView.setLayout(primaryLayout);
        upperLayout = null;
	}

    /**
     * Theme callback, also called on attach, and it acts only for the user's layout. The sound
     * theme is reapplied. When both the setting and the theme allow it, the tap effect is created
     * or resumed; otherwise its view, controller and host are removed and released.
     */
    @Override
	public void onComplete() {

        if (!isSpecialLayout()) {

            if (soundPlayer != null) {
                soundPlayer.applyTheme(getContext());
            }

            if (UserSettings.getInstance().isKeyPressEffectAllowed()
                    && ThemeManager.getInstance().getTheme(getContext()).hasTapEffect()) {
                showTapEffect();
            } else {
                if (tapEffectGlView != null) {
                    removeView(tapEffectGlView);
                    tapEffectGlView = null;
                }

                if (tapEffectController != null) {
                    tapEffectController.dispose();
                    tapEffectController = null;
                }

                if (tapEffectView != null) {
                    tapEffectView.destroy();
                    tapEffectView = null;
                }
            }

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registering before calling onComplete means later theme changes reach this panel too;
        // onDetachedFromWindow removes the listener again.
        ThemeManager.getInstance().addListener(this, getContext());
        onComplete();

        // The preview lives in the window's content view, not inside the panel. If a KeyHintView
        // is already there it is adopted and the method returns, so only one preview gets
        // attached; otherwise this panel's own preview is moved there.
        ViewGroup parent = (ViewGroup) getRootView().findViewById(android.R.id.content);

        for(int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof KeyHintView) {
                keyPreview = (KeyHintView) child;
                return;
            }
        }

        if (keyPreview != null) {
            ViewGroup keyPreviewParent = (ViewGroup) keyPreview.getParent();
            if (keyPreviewParent != null) {
                keyPreviewParent.removeView(keyPreview);
            }

            parent.addView(keyPreview);
        }
    }

	@Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // While hidden, the GL host is paused and the effect surface is hidden. The host resumes
        // when the panel is shown again, but the surface stays hidden until the next text-key
        // press reveals it.
        if (tapEffectView != null) {
            if (visibility != View.VISIBLE) {

                tapEffectView.pause();
                onFinished();

            } else {
                tapEffectView.resume();
            }
        }
    }

    /***
     * Removes the tap effect view and the key preview from their parents.
     */
    public void clearOverlays() {
        if (tapEffectGlView != null) {
            removeView(tapEffectGlView);
            tapEffectGlView = null;
        }

        tapEffectController = null;

        if (tapEffectView != null) {
            tapEffectView.destroy();
            tapEffectView = null;
        }

        if (keyPreview != null) {
            ViewGroup keyPreviewParent = (ViewGroup) keyPreview.getParent();
            if (keyPreviewParent != null) {
                keyPreviewParent.removeView(keyPreview);
            }

            keyPreview = null;
        }
    }

	public KeyboardLayout getPrimaryLayout() {
		return primaryLayout;
	}
	
	/**
	 * Returns the raw shift state: 0 after setNormalCase, 1 after setShiftOnce, 2 after
	 * setCapsLock.
	 */
	public int getCapitalState(){
		return capitalState.getShiftState();
	}


    public void setShiftOnce() {
        capitalState.setShiftState(1);
        keyboardView.invalidateAll();
    }

    public void setNormalCase() {
        capitalState.setShiftState(0);
        keyboardView.invalidateAll();
    }

    public void setCapsLock() {
        capitalState.setShiftState(2);
        keyboardView.invalidateAll();
    }

    /**
     * Clears only state 1, so state 2 set by setCapsLock is kept.
     */
    public void releaseOneShotShift() {
        if (capitalState.getShiftState() == 1) {
            capitalState.setShiftState(0);
            keyboardView.invalidateAll();
        }
    }

	/**
	 * Shown only when the bubble setting is on, the layout name does not contain 9KEY and the key
	 * is a text key. The panel's window location is passed along so the preview, which sits in the
	 * content view, can line up with the key.
	 */
	public void showKeyPreview(Key key){
        if(UserSettings.getInstance().isKeyPressBubble()
                && !UserSettings.getInstance().getKeyboardLayout().contains("9KEY") && key.isTextKey() ) {

            keyPreview.setVisibility(View.VISIBLE);

            getLocationInWindow(keyboardLocation);

            keyPreview.setKeyAtPosition(key, capitalState.isShifted(), keyboardLocation);
            keyPreview.invalidate();
        }

	}

	/**
	 * Hides only when the preview still shows this key, so a late up from one finger leaves
	 * another finger's preview in place; null hides it regardless.
	 */
	public void hideKeyPreview(Key key){
		if(keyPreview != null && (keyPreview.getCurrentKey()== key || key==null) ){
            keyPreview.setVisibility(View.GONE);
        }
	}

    public interface OnTapEffectShowListener {
        void onShow();
    }

    private LibgdxAndroidHost tapEffectView;

    /**
     * Resuming an existing host queues loadEffects on the libGDX thread through
     * Gdx.app.postRunnable. Otherwise a new host is created with an 8-bit-per-channel RGBA
     * surface, a 16-bit depth buffer and no stencil.
     */
    private void showTapEffect() {

            if (tapEffectView != null) {
                tapEffectView.resume();

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        tapEffectController.loadEffects();
                    }
                });

            } else {

                    try {
                        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
                        config.r = 8;

                        config.g = 8;
                        config.b = 8;
                        config.a = 8;
                        config.depth = 16;
                        config.stencil = 0;

                        tapEffectView = new LibgdxAndroidHost();

                        tapEffectController = new TapEffectController(getContext());
                        tapEffectController.setFinishListener(this);
                        tapEffectGlView = tapEffectView.initialize(tapEffectController, config);

                        SurfaceView surfaceView = (SurfaceView) tapEffectGlView;

                        // The transparent format and Z order on top let the GL surface draw over
                        // the keys while the clear pixels show them through.
                        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
                        surfaceView.setZOrderOnTop(true);

                        LayoutParams params = new FrameLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                        addView(tapEffectGlView, params);
                        // Hidden right after creation; revealTapEffect shows it on the next
                        // text-key press.
                        onFinished();

                    } catch (Throwable t) {
                        // Any failure is logged and the host and controller are reset, so typing
                        // still works without the effect.
                        Crashlytics.logException(t);
                        tapEffectView = null;
                        tapEffectController = null;
                    }

            }

    }

	public void setTextListener(KeyboardListener listener) {
		this.textListener = listener;
	}

    /**
     * Long-press handler for one pointer. It acts only if the pointer is still pressed and still
     * over the key it pressed. Repeatable keys get ACT_LONGPRESS, a comma key outside Korean
     * toggles auto-correction, and a key with a popup opens the more-keys popup. The comma and
     * popup branches release the pointer, so the later up commits nothing.
     */
    private void handleDelayedPress(int message) {
        final int id = message;

        if (touchTracker.isPressed(id)) {
            final FloatPoint p = touchTracker.getLastPoint(id);

            if (keyboardView.findKeyAt(p) == touchTracker.getPointerKey(id)) {

                final Key key = touchTracker.getPointerKey(id);
                if (key.isRepeatable()) {
                    handleKeyAction(key, ACT_LONGPRESS, id, p);

                }

                if (key.isCommaKey() && !LanguageManager.getInstance().getCurrentLanguage().isKorean()){

                    hideKeyPreview(null);
                    showAutoCorrectToast();
                    touchTracker.release(message);
                }

                if (key.hasPopup()) {
                    // Created on the first popup key and reused after that; a failed creation is
                    // only logged.
                    if (morePopup == null) {
                        try {
                            morePopup = new MoreKeysView(getContext());
                            morePopup.updateStyle();

                        } catch (Throwable t) {
                            Crashlytics.logException(t);
                        }
                    }

                    try {
                        morePopup.show(this, key, capitalState.isShifted(), id);

                    } catch (Throwable t) {
                        SystemUtils.logException(t);
                    }

                    // more keys popup is shown
                    capitalState.setCapsState(1);

                    // Releasing the pointer and hiding the preview hand the rest of this touch to
                    // the popup branch of onTouchEvent.
                    touchTracker.release(id);
                    hideKeyPreview(null);
                }
            }
        }
    }

    /**
     * Runs only outside an Activity. It flips the stored auto-correction setting, pushes the new
     * value to the input engine, and shows a centered white label with a 25 dp top margin that is
     * removed after 700 ms.
     */
    private void showAutoCorrectToast() {
        if (!(getContext() instanceof Activity)) {
            UserSettings.getInstance().setAutoCorrection(!UserSettings.getInstance().isAutoCorrection());
            KeyboardInputController decoder = FancyKeyboardService.getInstance().getInputEngine();
            decoder.setAutoCorrection(UserSettings.getInstance().isAutoCorrection());

            final int resId = decoder.isAutoCorrection() ? R.string.auto_correction_on : R.string.auto_correction_off;

            final TextView message = new TextView(getContext());
            message.setText(resId);
            message.setTextColor(Color.WHITE);
            message.setBackgroundResource(R.drawable.bg_btn_toast);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.topMargin = SystemUtils.dpToPx(25);

            this.addView(message, params);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeView(message);
                }
            }, 700);
        }
    }

    public void dismissKeyPopup() {
		if (keyPopup != null)
			keyPopup.dismiss();
	}
	
	/**
	 * Forgets every tracked pointer, so none of them commits on its up.
	 */
	private void cancelAllTouches() {
        touchTracker.releaseAll();
        hideKeyPreview(null);
    }

	
	/**
	 * Commits the key's label, upper-cased in the default locale while shift is active; the touch
	 * point is passed to the listener with it.
	 */
	private void commitKeyText(Key key, FloatPoint p) {
        String keyText = key.getLabel().toString();
        if (capitalState.isShifted()) {
            keyText = keyText.toUpperCase();
        }

        if(textListener != null ) {
            textListener.onCommit(keyText, p);
        }
    }
	
	/**
	 * Supports overlapping fingers. When a new text key goes down, each other pointer holding a
	 * text key commits at its last point and is released, so its own later up commits nothing.
	 */
	private void cancelOtherPointers(int id) {
        //commit and release character keys held by other pointers
        List<Integer> override = touchTracker.getPressedPointers();
        for (int otherId : override) {
            if (otherId != id) {
                Key otherKey = touchTracker.getPointerKey(otherId);
                if (otherKey.isTextKey()) {
                    FloatPoint position = touchTracker.getLastPoint(otherId);
                    commitKeyText(otherKey, position);
                    touchTracker.release(otherId);
                    Message msg = messageHandler.obtainMessage(1, otherId);
                    messageHandler.sendMessageDelayed(msg, longPressMs);
                }
            }
        }
    }

	/**
	 * A text key does not commit here but on up; its down reveals the effect, flushes other held
	 * text keys and spawns an effect at the point. Any other key gets ACT_PRESS at once. Every
	 * down then records the pointer, arms the long-press message, plays a sound chosen by key kind
	 * and vibrates.
	 */
	private void onPointerDown(MotionEvent event, int index) {
        FloatPoint p = new FloatPoint(event.getX(index), event.getY(index));
        Key key = keyboardView.findKeyAt(p);
        int id = event.getPointerId(index);

        if (key.isTextKey()) {
            revealTapEffect();

            cancelOtherPointers(id);
            
            if (tapEffectController != null) {
            	tapEffectController.spawnEffect(p);
            }
        } else {
            handleKeyAction(key, ACT_PRESS, id, p);
        }

        if (externalInput == false) {
            showKeyPreview(key);
        }

        touchTracker.press(id, key, p);

        Message msg = messageHandler.obtainMessage(1, id);
        messageHandler.sendMessageDelayed(msg, longPressMs);

        if (key.isTextKey()) {
            // Character and number keys pass their row and column in the current layout to the
            // sound player; a text key that is neither plays no sound.
            int[] position = keyboardView.getKeyboardLayout().findKeyPosition(key);

            if (key.isNonDigitLabel()) {
                soundPlayer.playCharKey(getContext(), position[0], position[1]);
            }
            else if (key.isDigitLabel()) {
                soundPlayer.playNumberKey(getContext(), position[0], position[1]);
            }
        } else {
            if (key.isRepeatingSpecial()) {
                soundPlayer.playSpaceKey(getContext());
            }
            else {
                soundPlayer.playFunctionKey(getContext());
            }
        }

        feedbackPlayer.vibrate();
    }

	

	/**
	 * Actions passed to handleKeyAction: press comes from a down, release from an up, and long
	 * press from the delayed message.
	 */
	private static final int ACT_PRESS = 0;
	private static final int ACT_RELEASE = 1;
	private static final int ACT_LONGPRESS = 2;
	
	/**
	 * Acts on the key under the finger at lift, which may not be the key first pressed. Nothing is
	 * committed if the pointer was already released by a long press, a popup, a gesture or another
	 * finger's down. The pending long-press message is always removed.
	 */
	private void onPointerUp(MotionEvent event, int index) {
		    final FloatPoint p = new FloatPoint(event.getX(index), event.getY(index));
	        final Key key = keyboardView.findKeyAt(p);
	        final int id = event.getPointerId(index);
	        
	        if (touchTracker.isPressed(id)) {

	            if (key.isRepeatable()) {
	                handleKeyAction(key, ACT_RELEASE, id, p);
	            }
	            else {
	                commitKeyText(key, p);
	            }
	        }
	        
	        messageHandler.removeMessages(1, id);

            touchTracker.releaseWithPoint(id, key, p);
	        hideKeyPreview(key);
    }

	
	/**
	 * When replaceKey returns true, the preview follows the new key and the long-press timer
	 * restarts, so the 500 ms count begins again after the move.
	 */
	private void onPointerMove(MotionEvent event, int index) {
        final FloatPoint p = new FloatPoint(event.getX(index), event.getY(index));
        final Key key = keyboardView.findKeyAt(p);
        final int id = event.getPointerId(index);
        
        if (touchTracker.replaceKey(id, key, p)) {

            if (externalInput == false) {
                showKeyPreview(key);
            }


            messageHandler.removeMessages(1, id);

            Message msg = messageHandler.obtainMessage(1, id);
            messageHandler.sendMessageDelayed(msg, longPressMs);
        }
    }

    /**
     * Dispatches on the key's action code and then redraws the key, but only when the context is
     * not an Activity. Repeats come from the long-press path: each ACT_LONGPRESS on delete posts
     * the next message itself.
     */
    private void handleKeyAction(Key key, int action, int pointerId, FloatPoint pos) {
        if (!(getContext() instanceof Activity)) {
            switch (key.getAction()) {

                case 1: // shift
                    if (action == ACT_RELEASE) {

                        // Example: a release at t=0 runs toggleShift(false). A second release at
                        // t=500 with shift state 1 is under 800 ms and runs toggleShift(true).
                        // lastShiftTapTime is updated on every release.
                        final long tap = System.currentTimeMillis();
                        if ((tap - lastShiftTapTime) < doubleTapMs && capitalState.getShiftState() == 1) {
                            capitalState.toggleShift(true);
                        }
                        else {
                            capitalState.toggleShift(false);

                            keyboardView.invalidateAll();
                        }

                        lastShiftTapTime = System.currentTimeMillis();

                    } else if (action == ACT_LONGPRESS) {
                        // Long-pressing shift runs toggleShift(true) and releases the pointer, so
                        // the up does not also count as a tap.
                        capitalState.toggleShift(true);

                        keyboardView.invalidateAll();
                        touchTracker.release(pointerId);
                    }
                    break;

                case 2: // delete
                    if (action == ACT_PRESS) {
                        repeatCount = 0;
                    } else if (action == ACT_RELEASE) {
                        // A release with no repeats reports false to the listener; while held,
                        // each repeat reports whether more than 50 repeats have already passed.
                        if (repeatCount == 0 && textListener != null){
                            textListener.onVisibilityChanged(false);
                        }

                    } else if (action == ACT_LONGPRESS) {
                        if(textListener != null ) {
                            textListener.onVisibilityChanged(repeatCount >50);
                        }

                        // Posting the same message again keeps the repeat going until the up
                        // removes it or the finger leaves the key.
                        final Message message = messageHandler.obtainMessage(1, pointerId);

                        repeatCount++;
                        //repeat faster the longer the key is held, up to ten times the base speed
                        int deleteSpeedRate = Math.min((int)(repeatCount/2.7) + 1, 10);

                        // repeatCount is raised before the rate is computed. At count 1 the rate
                        // is min((int)(1/2.7)+1, 10) = 1, the full delete delay; at count 3 it is
                        // 2, half the delay; from count 25 on it is 10, a tenth.
                        messageHandler.sendMessageDelayed(message, UserSettings.getInstance().getDeleteSpeed() / deleteSpeedRate);

                    }
                    break;

                case 3: // number layout key

                    // A release switches to the number layer; a long press while the primary layer
                    // shows asks the service for the next keyboard.
                    if (action == ACT_RELEASE) {
                        setLayoutByMode(2);
                    }

                    if (action == ACT_LONGPRESS) {
                        if (layerMode == 1) {
                            if (FancyKeyboardService.getInstance() != null) {
                                FancyKeyboardService.getInstance().switchToNextKeyboard();
                            }
                        }
                    }
                    break;
                case 5: // space
                    // Space commits through the listener and returns from the number layer to the
                    // primary one. A long press starts voice input only when voice input is
                    // installed and the primary layout shows.
                    if (action == ACT_RELEASE) {
                        if (textListener != null) {
                            textListener.onCommit(" ", pos);
                            if (layerMode == 2) {
                                setLayoutByMode(1);
                            }
                        }
                    } else if (action == ACT_LONGPRESS) {

                        if (FancyKeyboardService.getInstance().isVoiceInstalled()) {
                            if (isPrimaryLayoutShown()) {
                                FancyKeyboardService.getInstance().startVoiceInput(this);
                            }
                        }
                    }
                    break;

                case 4: // enter
                    if (action == ACT_RELEASE) {

                        if (textListener != null) {
                            textListener.onCommit("\n", pos);
                        }
                    } else if (action == ACT_LONGPRESS) {

                        // A long press asks the menu listener for panel 2 and releases the
                        // pointer, so no newline follows on up.
                        if (menuListener != null) {
                            menuListener.onPanelSelected(2);
                            touchTracker.release(pointerId);
                        }
                    }
                    break;

                case 6: // symbol layout key
                    if (action == ACT_RELEASE) {
                        setLayoutByMode(3);
                    }
                    break;

                case 7: // back to the primary layout
                    if (action == ACT_RELEASE) {

                        setLayoutByMode(1);
                    }
                    break;

                case 8: // language
                    if (action == ACT_RELEASE) {
                        FancyKeyboardService.getInstance().setLanguage(
                                LanguageManager.getInstance().getNextLanguage());
                    }
                    break;

                case 9: // toggles the upper layout
                    // Toggles between the upper layer and the primary layer.
                    if (action == ACT_RELEASE) {
                        if (layerMode != 5) {
                            setLayoutByMode(5);
                        } else {
                            setLayoutByMode(1);
                        }
                    }
                    break;
            }

            // Redraws the key after every action code, including codes no case handles.
            keyboardView.invalidateKey(key);
        }
    }


    /**
     * Shows layer 2 number, 3 symbol, 4 phone or 5 upper, creating each layout with the current
     * metric on first use; any other value shows the primary layout as layer 1. For a layout
     * setting X, the upper layout is loaded as X_upper. All touches are released, so no pointer
     * keeps a key from the old layer.
     */
    public void setLayoutByMode(int mode) {
        switch (mode) {
            case 2: {
                if (numberLayout == null) {
                    numberLayout = new KeyboardLayout(getContext(), "number",
                            KeyboardResizer.getInstance().getMetric());
                }

                keyboardView.setLayout(numberLayout);
                layerMode = 2;
                break;
            }

            case 3: {
                if (symbolLayout == null) {
                    symbolLayout = new KeyboardLayout(getContext(), "symbol",
                            KeyboardResizer.getInstance().getMetric());
                }

                keyboardView.setLayout(symbolLayout);
                layerMode = 3;
                break;
            }

            case 4: {
                if (phoneLayout == null) {
                    phoneLayout = new KeyboardLayout(getContext(), "phone",
                            KeyboardResizer.getInstance().getMetric());
                }

                keyboardView.setLayout(phoneLayout);
                layerMode = 4;
                break;
            }

            case 5: {
                if (upperLayout == null) {
                    Metric metric = KeyboardResizer.getInstance().getMetric();
                    String name = UserSettings.getInstance().getKeyboardLayout() + "_upper";
                    upperLayout = new KeyboardLayout(getContext(), name, metric);
                }

                keyboardView.setLayout(upperLayout);
                layerMode = 5;
                break;
            }


            default: {
                keyboardView.setLayout(primaryLayout);
                layerMode = 1;
                break;
            }
        }

        touchTracker.releaseAll();
    }

    /**
     * Claims every touch, so the child KeyboardView never gets events and all key hits go through
     * findKeyAt here.
     */
    @Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		return true;
	}

    /**
     * Routes each event by caps state: 0 is normal typing plus gesture detection, 1 is the
     * more-keys popup, and 2 is a gesture in progress. It always returns true so the rest of the
     * event stream keeps arriving.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();

        switch (capitalState.getCapsState()) {
            case 0: { // normal typing

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        onPointerDown(event,  event.getActionIndex());
                        break;
                    }

                    // The final up also closes the preview and any popup, then is handled like any
                    // other pointer up.
                    case MotionEvent.ACTION_UP:
                        hideKeyPreview(null);

                        if (morePopup != null) {
                            morePopup.dismiss();
                        }
                        // falls through

                    case MotionEvent.ACTION_POINTER_UP: {
                        onPointerUp(event, event.getActionIndex());

                        lastTouchUpTime = System.currentTimeMillis();
                        break;
                    }



                    // A move event carries every pointer, so each one is checked for a key change.
                    case MotionEvent.ACTION_MOVE: {
                        for (int i = 0; i < event.getPointerCount(); i++) {
                            onPointerMove(event,  i);
                        }
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL: {
                        cancelAllTouches();
                        hideKeyPreview(null);
                        break;
                    }
                }

                // Gesture recognition
                if (isPrimaryLayoutShown() && !isSpecialLayout() && UserSettings.getInstance().isSwipeInput() && LanguageManager.getInstance().getCurrentLanguage().supportGestureInput()) {
                    // For downs and ups only the pointer that changed is fed to its recorder; for
                    // moves every pointer is fed.
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        if (action != MotionEvent.ACTION_MOVE) {
                            if (event.getActionIndex() != i) {
                                continue; // Not an action pointer
                            }
                        }

                        final int pointerId = event.getPointerId(i);
                        TrailRecorder recorder = gestureTrackers.get(pointerId);

                        if (recorder == null) {
                            Theme theme = ThemeManager.getInstance().getTheme(getContext());

                            recorder = new TrailRecorder(theme.getGestureConfig());
                            gestureTrackers.put(pointerId, recorder);
                        } else {
                            // Follows theme changes by swapping the recorder's style when the
                            // theme's config is a different object.
                            Theme theme = ThemeManager.getInstance().getTheme(getContext());

                            if (theme.getGestureConfig() != recorder.getStyle()) {
                                recorder.setStyle(theme.getGestureConfig());
                            }
                        }

                        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                            recorder.reset();
                        }

                        // This break ends the loop, so no pointer is checked for the rest of this
                        // event.
                        if (lastTouchUpTime != 0 && (System.currentTimeMillis() - lastTouchUpTime) < 350) {
                            break; //Don't start a gesture within 350 ms of the last touch up.
                        }

                        // Once the trail counts as a gesture, the panel enters state 2, draws the
                        // trail and releases the pointer, so its key is not committed on up.
                        if (recorder.accumulateEvent(event, i)) {
                            // gesture typing started
                            capitalState.setCapsState(2);

                            keyboardView.setOverlay(recorder.getStyle().getShape(), recorder.getSmoothPoints());

                            if (textListener != null) {
                                textListener.onSwipeStart();
                            }

                            hideKeyPreview(null);
                            touchTracker.release(pointerId);
                            // Stored as an index, so state 2 reads later events at this position.
                            gesturePointerIndex = i;
                            break;
                        }
                    }
                }
                break;
            }

            case 1: { // more keys popup shown
                switch (action) {
                    // The final up leaves the popup state and clears touches, then falls through
                    // to check whether it came from the popup's pointer.
                    case MotionEvent.ACTION_UP: {
                        capitalState.setCapsState(0);
                        cancelAllTouches();
                    }
                    // falls through

                    case MotionEvent.ACTION_POINTER_UP:
                        final int index = event.getActionIndex();
                        final int pointerId = event.getPointerId(index);

                        // Only the popup's own pointer commits; the selected text is sent with a
                        // null position.
                        if (morePopup != null && morePopup.getPointerId() == pointerId) {
                            morePopup.dismiss();
                            if (textListener != null) {
                                textListener.onCommit(morePopup.getMoreKey(), null);
                            }

                            capitalState.setCapsState(0);
                        }

                        touchTracker.release(pointerId);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (morePopup != null) {
                            // Uses the coordinates of the event's first pointer.
                            morePopup.updateSelection((int) event.getX(), (int) event.getY());
                        }
                        break;
                }
                break;
            }

            case 2: { // gesture typing
                // When recordEvent returns true the gesture ends: the raw points go to the
                // listener, the state returns to 0 and the recorder is cleared. The overlay is
                // redrawn after every event. A missing recorder or any exception also returns the
                // state to 0.
                if (gesturePointerIndex != -1) {
                	try {
                        final int pointerId = event.getPointerId(gesturePointerIndex);
                        final TrailRecorder recorder = gestureTrackers.get(pointerId);

                        if (recorder != null) {
                            if (recorder.recordEvent(event, gesturePointerIndex)) {
                                if (textListener != null) {
                                    textListener.onTouchPoints(recorder.getRawPoints().toArray());
                                }

                                capitalState.setCapsState(0);
                                recorder.reset();
                            }

                            keyboardView.setOverlay(recorder.getStyle().getShape(), recorder.getSmoothPoints());
                        } else {
                            capitalState.setCapsState(0);
                        }
                    } catch (Exception e) {
                        capitalState.setCapsState(0);
                        Crashlytics.logException(e);
                    }
                }
                break;
            }
        }

        return true;
    }

	/**
	 * Runs only for special layouts. It writes suggestions into row 0 as both label and hint, up
	 * to the shorter of the two lists: 5 suggestions on 3 keys fill 3 keys.
	 */
	public void setSuggestions(List<String> suggestions) {
        if (!isSpecialLayout()) {
            return;
        }

        final List<Key> keys = primaryLayout.getRow(0);

        for (int i = 0; i < suggestions.size() && i < keys.size(); i++) {
            final Key key = keys.get(i);
            final String string = suggestions.get(i);

            key.setLabel(string);
            key.setHint(string);
        }

        keyboardView.invalidateAll();
	}
	
	
	public void setInputViewActionListener(MenuActionListener menuListener) {
        this.menuListener = menuListener;
	}
	
	/**
	 * In the last row of the primary layout, keys that report isCommaKey get @ as label and hint;
	 * setCommaKeys turns keys that report isAtKey back into a comma.
	 */
	public void setAtSignKeys() {
        List<Key> keys = primaryLayout.getRow(primaryLayout.getRowCount() - 1);

        for (int i=0; i<keys.size(); i++) {
            Key key = keys.get(i);
            if (key.isCommaKey()) {
                key.setLabel("@");
                key.setHint("@");
                keyboardView.invalidateAll();
            }
        }
    }

    public void setCommaKeys() {
        List<Key> keys = primaryLayout.getRow(primaryLayout.getRowCount() - 1);

        for (int i=0; i<keys.size(); i++) {
            Key key = keys.get(i);
            if (key.isAtKey()) {
                key.setLabel(",");
                key.setHint(",");
                keyboardView.invalidateAll();
            }
        }
    }
	
	@Override
	public void onFinished() {
		// This is called from another thread, so to make calls on the UI thread we use post.
		if(tapEffectGlView != null && tapEffectGlView.getVisibility() != View.GONE) {
			
			// On the main thread the view hides at once. The posted runnable repeats the hide and
			// skips it if the view was cleared or already hidden by then.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				tapEffectGlView.setVisibility(View.GONE);
			}
			
			tapEffectGlView.post(new Runnable () {
	
				@Override
				public void run() {
					if(tapEffectGlView != null && tapEffectGlView.getVisibility() != View.GONE) {
						tapEffectGlView.setVisibility(View.GONE);
					}
				}
	
			});
		}
	}
	
	/**
	 * Shows the effect surface on a text-key press and tells the show listener; it does nothing
	 * until the surface exists.
	 */
	public void revealTapEffect() {
		if (tapEffectGlView != null){

            if (Looper.myLooper() == Looper.getMainLooper()) {
                tapEffectGlView.setVisibility(View.VISIBLE);
            }

			tapEffectGlView.setVisibility(View.VISIBLE);
			
			if (this.tapEffectListener != null) {
				this.tapEffectListener.onShow();
			}
		}
	}
	
	public void setOnTapEffectShowListener(OnTapEffectShowListener listener) {
		this.tapEffectListener = listener;
	}

}
