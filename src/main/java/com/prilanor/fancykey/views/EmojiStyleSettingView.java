/*
 * Shows the current emoji set as a three-glyph preview and a text label, both chosen from a
 * directory key, and flips between that display and a download progress bar. The constructor
 * inflates the layout, binds the child views through ButterKnife, draws the preview and label for
 * the default key, and routes clicks on the progress bar and on the setting row to an optional
 * listener. setEmojiDir swaps the key and redraws both. showDownloadProgress and showEmojiStyle
 * pick the flipper child, and setDownloadProgress writes only while the progress bar is visible.
 */
package com.prilanor.fancykey.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilanor.fancykey.R;

/**
 * Show the style and name of current emoji style
 * Could also click to manage the style
 */

public class EmojiStyleSettingView extends FrameLayout {

    /**
     * ButterKnife.bind fills these fields in the constructor from R.layout.view_setting_emoji, and
     * the generated binder requires every id to be present there with a matching type.
     */
    @BindView(R.id.emoji_style)
    RobotoTextView emojiStyle;
    @BindView(R.id.emoji_style_title)
    LinearLayout emojiStyleTitle;
    @BindView(R.id.emoji_preview)
    TextView emojiPreview;
    @BindView(R.id.download_progress)
    CircularProgressBar downloadProgress;
    @BindView(R.id.emoji_flipper)
    ViewFlipper emojiViewFlipper;
    @BindView(R.id.emoji_style_setting)
    RelativeLayout emojiStyleSetting;

    /**
     * Key of the active emoji set. This default matches no case in getStyleLabel or
     * getEmojiPreview, so it gets the system label and the text-based system preview.
     */
    private String emojiDir = "emoji_system";
    /**
     * Optional; while it is null, both click handlers do nothing.
     */
    private EmojiStyleSettingClickListener listener;

    public EmojiStyleSettingView(@NonNull Context context) {
        this(context, null);
    }

    public EmojiStyleSettingView(@NonNull Context context,
                                 @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiStyleSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view before bind runs, because binding looks the
        // ids up among this view's children.
        inflate(context, R.layout.view_setting_emoji, this);
        ButterKnife.bind(this);

        // The preview and the style label start on whatever emojiDir holds.
        emojiPreview.setText(getEmojiPreview(emojiDir));
        emojiStyle.setText(getStyleLabel(emojiDir));

        // The listener field is read at click time, so a listener set after construction still
        // receives the download tap.
        downloadProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownloadClicked();
                }
            }
        });

        // A tap anywhere on the setting row reports a style change request.
        emojiStyleSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onStyleClicked();
                }
            }
        });
    }

    /**
     * The key must not be null, because the label and preview lookups switch on the string, and a
     * switch on a null String throws NullPointerException.
     */
    public void setEmojiDir(@NonNull String emojiDir) {
        // Redraws only on a real change. A first call with "emoji_system" therefore keeps the
        // system preview and label set by the constructor.
        if (!TextUtils.equals(emojiDir, this.emojiDir)) {
            this.emojiDir = emojiDir;
            emojiPreview.setText(getEmojiPreview(this.emojiDir));
            emojiStyle.setText(getStyleLabel(this.emojiDir));
        }
    }

    /**
     * Replaces any earlier listener; passing null turns both callbacks off.
     */
    public void setOnEmojiStyleSettingClickListener(EmojiStyleSettingClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    private CharSequence getStyleLabel(String emojiDir) {
        CharSequence label;
        switch (emojiDir) {
            case "emoji_tw":
                label = getResources().getString(R.string.twitter_settings);
                break;

            case "emoji":
                label = getResources().getString(R.string.classic_settings_without_n);
                break;

            case "emoji_L":
                label = getResources().getString(R.string.system_L_settings);
                break;

            case "emoji_one":
                label = getResources().getString(R.string.emojione_settings);
                break;

            default:
                label = getResources().getString(R.string.system_settings);
                break;
        }
        return label;
    }

    /**
     * For the four known keys, builds three image spans and lays them over a fixed text. Any other
     * key returns the plain-text system preview and skips the span code below.
     */
    public CharSequence getEmojiPreview(String dirName) {
        ImageSpan[] emojiSpans = null;
        switch (dirName) {
            case "emoji_tw":
                emojiSpans = createEmojiSpans(R.drawable.tw_emoji_1, R.drawable.tw_emoji_2,
                        R.drawable.tw_emoji_3);
                break;

            case "emoji":
                emojiSpans = createEmojiSpans(R.drawable.iphone_emoji_1, R.drawable
                        .iphone_emoji_2, R.drawable.iphone_emoji_3);
                break;

            case "emoji_L":
                emojiSpans = createEmojiSpans(R.drawable.ard_emoji_1, R.drawable.ard_emoji_2,
                        R.drawable.ard_emoji_3);
                break;

            case "emoji_one":
                emojiSpans = createEmojiSpans(R.drawable.one_emoji_1, R.drawable.one_emoji_2,
                        R.drawable.one_emoji_3);
                break;

            default:
                return getSystemEmojiPreview();
        }
        // The spans cover offsets 0–1, 2–3 and 4–5, so each image replaces one star, and the
        // spaces at offsets 1 and 3 stay as gaps.
        CharSequence emojiPreview = new SpannableStringBuilder("* * *");
        ((SpannableStringBuilder) emojiPreview).setSpan(emojiSpans[0], 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((SpannableStringBuilder) emojiPreview).setSpan(emojiSpans[1], 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((SpannableStringBuilder) emojiPreview).setSpan(emojiSpans[2], 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return emojiPreview;
    }

    /**
     * Builds the default preview from three Unicode code points as plain text with single spaces
     * between them, so the device's own emoji font draws them instead of bundled images.
     */
    private SpannableStringBuilder getSystemEmojiPreview() {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();

        // The int[] constructor turns one code point into one or two chars, as needed.
        String happy = new String(new int[]{128514}, 0, 1);

        spannableBuilder.append(happy);
        spannableBuilder.append(" ");

        String pizza = new String(new int[]{127829}, 0, 1);

        spannableBuilder.append(pizza);
        spannableBuilder.append(" ");
        String heart = new String(new int[]{10084}, 0, 1);

        spannableBuilder.append(heart);
        return spannableBuilder;
    }

    /**
     * Returns one span per resource id, in argument order. getEmojiPreview passes three ids and
     * reads indices 0 to 2.
     */
    private ImageSpan[] createEmojiSpans(@DrawableRes int... drawableResourceIds) {

        ImageSpan[] spans = new ImageSpan[drawableResourceIds.length];

        int size = getResources().getDimensionPixelSize(R.dimen.large_text_size);

        for (int i = 0; i < spans.length; i++) {
            Drawable emojiDrawable = ContextCompat.getDrawable(getContext(), drawableResourceIds[i]);
            // ImageSpan sizes itself from the drawable's bounds, so each image is given a square
            // of the large text size to match the line height.
            emojiDrawable.setBounds(0, 0, size, size);
            spans[i] = new ImageSpan(emojiDrawable);
        }
        return spans;
    }

    /**
     * Shows flipper child 1; showEmojiStyle returns to child 0.
     */
    public void showDownloadProgress() {
        emojiViewFlipper.setDisplayedChild(1);
    }

    /**
     * A value sent while the progress bar's own visibility is not VISIBLE is dropped, not stored.
     */
    public void setDownloadProgress(int progress) {
        if (downloadProgress.getVisibility() == View.VISIBLE) {
            downloadProgress.setProgress(progress);
        }
    }

    public void showEmojiStyle() {
        emojiViewFlipper.setDisplayedChild(0);
    }

    public String getEmojiDirName() {
        return emojiDir;
    }

    /**
     * The constructor's click handlers call onDownloadClicked for the progress bar and
     * onStyleClicked for the setting row.
     */
    public interface EmojiStyleSettingClickListener {
        void onDownloadClicked();

        void onStyleClicked();
    }
}
