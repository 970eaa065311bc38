/*
 * Draws a themed prompt inside the keyboard as a full-size FrameLayout: a backdrop image, a
 * content panel with a title and one or two buttons, and slide and fade animations to show and
 * hide it. setupForType maps an int type code to a title and button labels. The constructor runs
 * it and then onComplete, which colours the text and button backgrounds from the current
 * ThemeManager theme. Button taps go to positive and negative listeners set by the caller, and a
 * tap on the backdrop cancels and hides. While attached to a window, the view is registered with
 * ThemeManager as a ThemeCallback.
 */
package com.prilanor.fancykey.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ColorUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A dialog that is shown inside the keyboard for various reasons.
 */
@SuppressLint("ViewConstructor")
public class KeyboardDialog extends FrameLayout implements ThemeCallback {
    /**
     * Source-only marker for the int codes that setupForType handles: 0, 2, 5, 6 and 8.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogType {
    }

    @BindView(R.id.iv_dialog_bg) ImageView ivDialogBg;
    @BindView(R.id.content) RelativeLayout content;
    @BindView(R.id.tv_dialog_title) TextView title;
    @BindView(R.id.layout_agree) View agreeView;
    @BindView(R.id.layout_disagree) View disagreeView;
    @BindView(R.id.btn_dialog_agree) Button agreeBtn;
    @BindView(R.id.btn_dialog_disagree) Button disagreeBtn;
    @BindView(R.id.bg_agree) ImageView agreeBg;
    @BindView(R.id.bg_disagree) ImageView disagreeBg;
    @BindView(R.id.bar_space) Space barSpace;

    @DialogType private int dialogType;
    private View.OnClickListener positiveClickListener;
    private View.OnClickListener negativeClickListener;
    private CancelListener cancelListener;
    /**
     * Set by onComplete when the theme has a kb_hint drawable and cleared by
     * updateBackgroundColor, so the colour sampling runs at most once per theme application.
     */
    private boolean needsBackgroundUpdate;

    public KeyboardDialog(final Context context, @DialogType final int dialogType) {
        super(context);
        this.dialogType = dialogType;
        LayoutInflater.from(context).inflate(R.layout.dialog_in_keyboard, this, true);
        // Binding runs before setupForType and onComplete, which both write to bound views.
        ButterKnife.bind(this);
        setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        );

        setupForType(dialogType);
        onComplete();
    }

    public static Animation slideInAnimation(int duration) {
        // Starts one full own height above (-1.0) and ends at the laid-out position.
        Animation animation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f
        );

        animation.setDuration(duration);
        return animation;
    }

    public static Animation fadeInAnimation(int duration) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        return animation;
    }

    public static Animation slideOutAnimation(int duration) {
        Animation animation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f
        );

        animation.setDuration(duration);
        // Fill-after holds the panel at -1.0 height after the slide instead of letting it snap
        // back before the view is made GONE.
        animation.setFillAfter(true);
        return animation;
    }

    public static Animation fadeOutAnimation(int duration) {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        return animation;
    }

    public void setDialogType(@DialogType int type) {
        // Rebuilds only when the type changes, except type 0, which is always rebuilt because its
        // text depends on whether a pushed theme is stored at call time. Nothing happens while
        // ivDialogBg or content is null.
        if ((dialogType != type || type == 0) && ivDialogBg != null && content != null) {
            dialogType = type;
            setupForType(dialogType);
            onComplete();
        }
    }

    public void setDialogHeight(int height) {
        // Relies on the layout params the constructor set; the backdrop image gets the same height
        // so both stay in step.
        ViewGroup.LayoutParams parampos = getLayoutParams();
        parampos.height = height;
        ViewGroup.LayoutParams bgParams = ivDialogBg.getLayoutParams();
        bgParams.height = height;
        ivDialogBg.setLayoutParams(bgParams);
        requestLayout();
    }

    @Override
    public void onComplete() {
        Theme theme = ThemeManager.getInstance().getTheme(getContext());
        int textColor = theme.getColor("Text_Color_Key");
        title.setTextColor(textColor);
        agreeBtn.setTextColor(textColor);
        disagreeBtn.setTextColor(textColor);
        Drawable roundRectDrawable = theme.getDrawable("kb_hint");
        if (roundRectDrawable != null) {
            // A new drawable from the constant state keeps the theme's own instance off these
            // views, and both backgrounds share that one copy. Without a constant state, the
            // theme's drawable itself is used.
            Drawable.ConstantState state = roundRectDrawable.getConstantState();
            if (state != null) {
                Drawable bgDrawable = state.newDrawable(getContext().getResources());
                agreeBg.setImageDrawable(bgDrawable);
                disagreeBg.setImageDrawable(bgDrawable);
            } else {
                agreeBg.setImageDrawable(roundRectDrawable);
                disagreeBg.setImageDrawable(roundRectDrawable);
            }

            needsBackgroundUpdate = true;
        }
    }

    public void updateBackgroundColor() {
        if (needsBackgroundUpdate) {
            // The theme background must be a BitmapDrawable here, since its bitmap is sampled.
            Bitmap bitmap = ((BitmapDrawable) ThemeManager.getInstance().getTheme(getContext()).getBackground())
                .getBitmap();
            if (bitmap != null) {
                // Averages the middle half of the bitmap in each direction: for a 400×200 bitmap
                // the arguments are 100, 50, 300 and 150.
                int keysAreaBgColor = ColorUtils.getAverageColor(
                    bitmap,
                    bitmap.getWidth() / 4,
                    bitmap.getHeight() / 4,
                    bitmap.getWidth() * 3 / 4,
                    bitmap.getHeight() * 3 / 4
                );

                content.setBackgroundColor(ColorUtils.adjustColor(keysAreaBgColor, 0.9f));
            }
            // Cleared even when the bitmap is null, so nothing is retried until onComplete sets
            // the flag again.
            needsBackgroundUpdate = false;
        }
    }

    public void showWithAnimation() {
        if (ivDialogBg != null && content != null) {
            // Colour is applied before the view becomes visible, so the first shown frame already
            // has it.
            updateBackgroundColor();
            setVisibility(View.VISIBLE);
            ivDialogBg.startAnimation(fadeInAnimation(300));
            content.startAnimation(slideInAnimation(300));
        }
    }

    public void hideWithAnimation() {
        if (ivDialogBg != null && content != null) {
            Animation ivAnim = fadeOutAnimation(300);
            ivDialogBg.startAnimation(ivAnim);
            content.startAnimation(slideOutAnimation(300));
            // Only the end of the backdrop fade hides the view; both animations last 300 ms, so
            // the slide has finished by then too.
            ivAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        positiveClickListener = listener;
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        negativeClickListener = listener;
    }

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    public void notifyCancel() {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    private void setupForType(@DialogType int dialogType) {

        // Unlisted codes, and code 0 with no pushed theme stored, leave the title and buttons as
        // they were.
        switch (dialogType) {

            case 2:
                title.setText(R.string.add_contacts);
                setButtons(android.R.string.yes, R.string.later);
                break;
            case 8:
                title.setText(R.string.choose_emoji_view);
                setButtons(android.R.string.ok, android.R.string.cancel);
                break;
            case 5:
                title.setText(R.string.remind_saving_power_text);
                setButtons(android.R.string.yes, android.R.string.no);
                break;
            case 6:
                title.setText(R.string.resize_not_supported);
                setSingleButton(android.R.string.ok);
                break;

            case 0:
                if (!TextUtils.isEmpty(UsageDataStore.getInstance().getPushedNewTheme())) {
                    title.setText(getResources().getString(R.string.change_theme_text));
                    setButtons(android.R.string.yes, android.R.string.no);
                }
                break;
            default:
                break;
        }

        // A tap on the backdrop reports cancel before the hide starts. The listener is replaced on
        // each setup, which also resets its debounce time.
        ivDialogBg.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                notifyCancel();
                hideWithAnimation();
            }
        });
    }

    /**
     * Shows both halves and the space between them, undoing setSingleButton. Listeners are read at
     * click time, so they may be set after the type.
     */
    private void setButtons(@StringRes int positiveBtnText, @StringRes int negativeBtnText) {
        agreeView.setVisibility(View.VISIBLE);
        disagreeView.setVisibility(View.VISIBLE);
        barSpace.setVisibility(View.VISIBLE);

        agreeBtn.setText(positiveBtnText);
        agreeBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (positiveClickListener != null) {
                    positiveClickListener.onClick(v);
                }
            }
        });

        disagreeBtn.setText(negativeBtnText);
        disagreeBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (negativeClickListener != null) {
                    negativeClickListener.onClick(v);
                }
            }
        });
    }

    private void setSingleButton(@StringRes int positiveBtnText) {
        agreeView.setVisibility(View.VISIBLE);
        // Hides the negative half and the space between the halves, leaving one button.
        disagreeView.setVisibility(View.GONE);
        barSpace.setVisibility(View.GONE);

        agreeBtn.setText(positiveBtnText);
        agreeBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (positiveClickListener != null) {
                    positiveClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removeListener in onDetachedFromWindow, so the registration lasts only while
        // the view is attached.
        ThemeManager.getInstance().addListener(this, getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    public interface CancelListener {
        void onCancel();
    }

    /**
     * Lets a click through only when more than 1000 ms have passed since the last accepted one;
     * the first click passes because lastClickTime starts at 0. For clicks at t, t+400 and t+1200
     * ms, the second is dropped and the third passes, since 1200 > 1000. Each instance keeps its
     * own time.
     */
    abstract static class DebouncedClickListener implements View.OnClickListener {
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime > 1000) {
                lastClickTime = currentTime;
                onDebouncedClick(v);
            }
        }

        public abstract void onDebouncedClick(View v);
    }

}
