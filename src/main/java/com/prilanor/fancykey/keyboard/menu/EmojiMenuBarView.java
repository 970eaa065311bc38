/*
 * A bar of seven buttons (keyboard, five content pages and delete) that turns touches into panel
 * switches and delete key events. Every button's touches go through onTouch: a down highlights the
 * button and, on delete, schedules a delayed handler message; moving too far or cancelling drops
 * that message; an up asks the matching listener to switch panels and highlights the chosen page.
 * While delete is held, each message calls repeatDelete, which sends a delete and schedules the
 * next message sooner. Colors come from the current theme and are applied again when it changes,
 * and the ad gift icon is hidden while the fk log preference is set.
 */
package com.prilanor.fancykey.keyboard.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.ad.AdPresenter;
import com.prilanor.fancykey.common.Reloadable;
import com.prilanor.fancykey.keyboard.KeyboardListener;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ColorUtils;
import com.prilanor.fancykey.util.MathUtils;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.util.ViewSetters;
import com.prilanor.fancykey.util.ViewUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EmojiMenuBarView extends LinearLayout
        implements SharedPreferences.OnSharedPreferenceChangeListener,Reloadable,ThemeCallback{

    /**
     * Bound by ButterKnife to all seven buttons. Returning true consumes every event, so the bar
     * receives the whole gesture for each button, including move and up.
     */
    @OnTouch({R.id.tv_keyboard, R.id.tv_emoji, R.id.tv_art, R.id.tv_kaomoji,R.id.tv_sticker,R.id.tv_gif,R.id.tv_delete})
    public boolean onTouch(View view, @NonNull MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                handleDown(view,event);
                break;
            case MotionEvent.ACTION_UP:
                handleUp(view);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture sends no selection: colors go back to the saved page and any
                // pending delete repeat is dropped.
                setSelectedItem(selectedItem);
                handler.removeMessages(longPressMessage);
                break;
            default:
                handler.removeMessages(longPressMessage);
                break;
        }
        return true;
    }

    private float downX;
    private float downY;
    /**
     * Moving more than 15 dp from the down point stops the pending or running delete repeat; the
     * button stays highlighted and the up still counts as a tap.
     */
    private void handleMove(@NonNull MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float distance = (float) MathUtils.distance(downX,downY,x,y);
        if(distance > SystemUtils.dpToPx(15.0f)){
            handler.removeMessages(longPressMessage);
        }
    }

    /**
     * Keyboard goes to the input-view listener with panel 1; emoji, art, kaomoji, sticker and gif
     * go to the emoji-view listener with panels 0 to 4 and become the highlighted page. Without
     * the matching listener nothing happens. Cases that return skip the log call; delete and
     * unknown ids reach it.
     */
    private void handleUp(View view) {
        handler.removeMessages(longPressMessage);
        switch (view.getId()){
            case R.id.tv_keyboard:
                if(inputViewActionListener != null){
                    inputViewActionListener.onPanelSelected(1);
                    if(view instanceof TextView){
                        ((TextView) view).setTextColor(normalColor);
                    }
                }
                return;
            case R.id.tv_emoji:
                if(emojiViewActionListener != null){
                    emojiViewActionListener.onPanelSelected(0);
                    setSelectedItem(0);
                }
                return;
            case R.id.tv_art:
                if(emojiViewActionListener != null){
                    emojiViewActionListener.onPanelSelected(1);
                    setSelectedItem(1);
                }
                return;
            case R.id.tv_kaomoji:
                if(emojiViewActionListener != null){
                    emojiViewActionListener.onPanelSelected(2);
                    setSelectedItem(2);
                }
                return;
            case R.id.tv_sticker:
                if(emojiViewActionListener != null){
                    emojiViewActionListener.onPanelSelected(3);
                    setSelectedItem(3);
                }
                return;
            case R.id.tv_gif:
                if(emojiViewActionListener != null){
                    emojiViewActionListener.onPanelSelected(4);
                    setSelectedItem(4);
                }
                return;
            case R.id.tv_delete:
                if (keyboardActionListener != null){
                    // a plain tap deletes once; repeated deletes were already sent while held
                    if (repeatCount == 0) {
                        // A plain tap sends onVisibilityChanged(false); repeats from repeatDelete
                        // send true.
                        keyboardActionListener.onVisibilityChanged(false);
                    }

                    if(view instanceof TextView){
                        ((TextView) view).setTextColor(normalColor);
                    }
                }

                break;
            default:
                break;
        }
        com.orhanobut.logger.Logger.e("unhandled click in EmojiMenuBar id : %d",view.getId());
    }

    /**
     * The down point is kept for handleMove's distance check. On delete, repeatCount restarts at 0
     * and the first repeat is due after longPressDelay, 400 ms.
     */
    private void handleDown(View view,@NonNull MotionEvent event) {
        downX = event.getX();
        downY = event.getY();

        if(view instanceof TextView){
            ((TextView) view).setTextColor(highlightColor);
        }
        if (view.getId() == R.id.tv_delete) {
            repeatCount = 0;
            Message message = handler.obtainMessage(longPressMessage);
            handler.sendMessageDelayed(message,longPressDelay);
        }
    }

    /**
     * Stops rescheduling once keyboardActionListener is null. The divisor uses integer division:
     * repeatCount 1 to 3 gives 1, 4 to 7 gives 2, 8 to 11 gives 3, 12 to 15 gives 4 and 16 on
     * gives 5. With a delete speed of 100 ms, the gaps shrink from 100 ms to 50, 33, 25 and
     * finally 20 ms.
     */
    private void repeatDelete() {
        if (keyboardActionListener != null){
            keyboardActionListener.onVisibilityChanged(true);
            Message message = handler.obtainMessage(longPressMessage);
            repeatCount++;
            // repeating speeds up the longer the key is held, up to five times
            int speedFactor = Math.min(((int) (1.0f * repeatCount / 4.0f)) + 1,5);
            handler.sendMessageDelayed(message,UserSettings.getInstance().getDeleteSpeed() / speedFactor);
        }
    }

    /**
     * Order matters: index 0 is the keyboard button, 1 to 5 are the pages in panel order and 6 is
     * delete.
     */
    @BindViews({R.id.tv_keyboard, R.id.tv_emoji, R.id.tv_art, R.id.tv_kaomoji,R.id.tv_sticker,R.id.tv_gif,R.id.tv_delete})
    TextView[] buttons;
    @BindView(R.id.tv_delete)
    TextView deleteButton;
    @BindView(R.id.ad_gift)
    ImageView adGift;

    Context context;
    private KeyboardListener keyboardActionListener;
    private PanelSelectListener emojiViewActionListener;
    /**
     * Static, so every instance shares the two colors and each onComplete call changes them for
     * all bars.
     */
    private static int normalColor = Color.WHITE;
    private static int highlightColor = Color.BLUE;
    /**
     * One message code serves the first long press and every repeat, so
     * removeMessages(longPressMessage) stops the whole chain.
     */
    private static int longPressMessage = 17;
    private final int longPressDelay = 400;
    /**
     * Page index 0 to 4, as passed to setSelectedItem; it is restored on cancel and after theme
     * changes.
     */
    private int selectedItem = 0;
    private MenuActionListener inputViewActionListener;
    /**
     * Number of deletes sent by repeating since the last down on delete; 0 means the press was a
     * plain tap.
     */
    private int repeatCount = 0;

    public EmojiMenuBarView(Context context) {
        super(context);
        init(context);
    }

    public EmojiMenuBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiMenuBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Views must be inflated before ButterKnife.bind can find them, and bound before the font and
     * theme colors can be set on the buttons. The ad gift starts hidden when the fk log preference
     * is on.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.menu_emoji, this, true);
        ButterKnife.bind(this);
        Typeface fk_font = Typeface.createFromAsset(getContext().getAssets(), "fonts/fancykey-android.ttf");
        ButterKnife.apply(buttons, ViewSetters.typefaceSetter(), fk_font);
        onComplete();
        if (UsageDataStore.getInstance().isFkLogEnabled()) {
            adGift.setVisibility(GONE);
        }
        this.context = context;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * Values outside 0 to 4 change neither the colors nor the stored index.
     */
    public void setSelectedItem(int selectedItem) {
        // buttons[0] is the keyboard button, so page n is highlighted at buttons[n + 1]
        switch (selectedItem){
            case 0:
                this.selectedItem = 0;
                ButterKnife.apply(buttons, ViewSetters.textColorSetter(), normalColor);
                buttons[1].setTextColor(highlightColor);
                break;
            case 1:
                this.selectedItem = 1;
                ButterKnife.apply(buttons, ViewSetters.textColorSetter(), normalColor);
                buttons[2].setTextColor(highlightColor);
                break;
            case 2:
                this.selectedItem = 2;
                ButterKnife.apply(buttons,ViewSetters.textColorSetter(),normalColor);
                buttons[3].setTextColor(highlightColor);
                break;
            case 3:
                this.selectedItem = 3;
                ButterKnife.apply(buttons,ViewSetters.textColorSetter(),normalColor);
                buttons[4].setTextColor(highlightColor);
                break;
            case 4:
                this.selectedItem = 4;
                ButterKnife.apply(buttons,ViewSetters.textColorSetter(),normalColor);
                buttons[5].setTextColor(highlightColor);
                break;
        }
    }

    public void setEmojiViewActionListener(PanelSelectListener emojiViewActionListener) {
        this.emojiViewActionListener = emojiViewActionListener;
    }

    public void setKeyboardActionListener(KeyboardListener keyboardActionListener) {
        this.keyboardActionListener = keyboardActionListener;
    }

    public void setInputViewActionListener(MenuActionListener inputViewActionListener) {
        this.inputViewActionListener = inputViewActionListener;
    }

    /**
     * Built during construction, so messages run on the looper of the thread that created the
     * view. Every message code other than longPressMessage is ignored.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == longPressMessage){
                repeatDelete();
            }
            return false;
        }
    });

    /**
     * Custom themes supply both menu colors; other themes use the autocorrection color for the
     * highlight and the same color at half alpha for normal buttons. The saved page is then
     * highlighted again with the new colors, and the bar background comes from the theme or is
     * cleared.
     */
    @Override
    public void onComplete(){
        Theme theme = ThemeManager.getInstance().getTheme(getContext());
        if (ThemeManager.isCustomTheme(theme.getName())) {
            highlightColor = theme.getColor("MenuHightlightColor");
            normalColor = theme.getColor("MenuColor");
        } else {
            highlightColor = theme.getColor("Predict_AutoCorrection_Color_Key");
            normalColor = ColorUtils.adjustAlpha(highlightColor, 0.5f);
        }
        setSelectedItem(getSelectedItem());
        Drawable background = theme.getDrawable(Theme.IMAGE_MENU_BAR);
        if (background != null) {
            ViewUtils.setBackground(this,background);
        } else {
            setBackgroundResource(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!UsageDataStore.getInstance().isFkLogEnabled()) {
            AdPresenter.attachAdClickListener(adGift, getWindowToken(), "EmojiMenuBar");
        }
        ThemeManager.getInstance().addListener(this,getContext());
        UsageDataStore.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
        UsageDataStore.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (adGift != null && adGift.getDrawable() != null) {
            ((AnimationDrawable) adGift.getDrawable()).stop();
            ((AnimationDrawable) adGift.getDrawable()).start();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if("TAG_IS_FK_LOG".equals(key)){
            if(adGift != null) {
                if (UsageDataStore.getInstance().isFkLogEnabled()) {
                    adGift.setVisibility(GONE);
                } else {
                    adGift.setVisibility(VISIBLE);
                }
            }
        }
    }

    @Override
    public void reload() {
        if (emojiViewActionListener != null) {
            emojiViewActionListener = null;
        }

        if (keyboardActionListener != null) {
            keyboardActionListener = null;
        }

        if (inputViewActionListener != null) {
            inputViewActionListener = null;
        }

        if (handler != null) {
            handler.removeMessages(longPressMessage);
        }
    }

    /**
     * Source-retention annotation with no members, so it is absent from compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EmojiPage{}
}
