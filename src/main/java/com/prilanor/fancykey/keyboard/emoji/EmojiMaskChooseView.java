/*
 * A panel for choosing between the system emoji and a downloadable set. Tapping an option
 * highlights it and asks the parent EmojiPanel's dialog handler for dialog 8. Confirming the
 * system option stores "emoji_system" and shows the emoji panel. Confirming the other option
 * starts a download, and a finished download with an existing file stores "emoji_one" and shows
 * the panel. Declining or cancelling the dialog undoes the highlight. Each image view's tag holds
 * whether that option is selected, and onComplete reads the tags to color backgrounds and labels
 * from the theme. The view listens for theme changes only while attached.
 */
package com.prilanor.fancykey.keyboard.emoji;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.common.Reloadable;
import com.prilanor.fancykey.keyboard.DialogActionListener;
import com.prilanor.fancykey.keyboard.panels.EmojiPanel;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeTextStyle;
import com.prilanor.fancykey.util.ColorUtils;
import com.prilanor.fancykey.util.ViewUtils;
import com.prilanor.fancykey.views.RobotoTextView;

import java.io.File;

public class EmojiMaskChooseView extends FrameLayout implements Reloadable, ThemeCallback {

    /**
     * Set by setParent and cleared by reload. The tap handlers and the download completion call it
     * without a null check, so it must be set before the user taps.
     */
    private EmojiPanel parent;

    /**
     * Both colors are filled from the theme's font style in onComplete, and they stay 0 if the
     * theme has none.
     */
    private int activeColor;
    private int inactiveColor;
    @BindView(R.id.choose_system_emoji_tv) RobotoTextView systemEmojiLabel;
    @BindView(R.id.choose_emoji_one_tv) RobotoTextView oneEmojiLabel;
    @BindView(R.id.choose_emoji_pic_system) ImageView systemEmoji;
    @BindView(R.id.choose_emoji_pic_one) ImageView oneEmojiPic;
    @BindView(R.id.number_progress_bar) NumberProgressBar progressBar;
    /**
     * One downloader per view; reload cancels every download it started.
     */
    private EmojiDownloader downloader;
    /**
     * Set by the downloader's onStart and cleared by onCancel, onError or a completion without an
     * output file. While it is true, taps on either option are ignored.
     */
    private boolean downloading;

    public EmojiMaskChooseView(@NonNull Context context) {
        super(context);
        // The layout is inflated into this view before ButterKnife binds the fields, because
        // binding looks the views up by id.
        LayoutInflater.from(context).inflate(R.layout.view_mask_choose, this, true);
        ButterKnife.bind(this);
        downloading = false;
        downloader = new EmojiDownloader();
        oneEmojiPic.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (downloading) {
                    return;
                }
                oneEmojiPic.setImageResource(R.drawable.right_selected);
                // A Boolean true tag marks this option as selected; onComplete reads it when the
                // theme is next applied.
                oneEmojiPic.setTag(true);
                oneEmojiLabel.setTextColor(activeColor);
                // Asks for the same dialog id as the system option, with callbacks that download
                // instead of switching styles.
                parent.getKeyboardDialogHandler().requestDialog(8,
                        new DialogActionListener() {
                            @Override public void onPositive() {
                                startDownload();
                            }

                            @Override public void onNegative() {
                                oneEmojiPic.setTag(false);
                                oneEmojiPic.setImageResource(R.drawable.right_normal);
                                oneEmojiLabel.setTextColor(inactiveColor);
                            }

                            @Override public void onCancel() {
                                oneEmojiPic.setTag(false);
                                oneEmojiPic.setImageResource(R.drawable.right_normal);
                                oneEmojiLabel.setTextColor(inactiveColor);
                            }
                        });
            }
        });

        systemEmoji.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (downloading) {
                    return;
                }
                systemEmoji.setImageResource(R.drawable.left_selected);
                systemEmojiLabel.setTextColor(activeColor);
                systemEmoji.setTag(true);
                parent.getKeyboardDialogHandler().requestDialog(8,
                        new DialogActionListener() {
                            @Override public void onPositive() {
                                // Clears the first-entry flag and stores the style folder before
                                // the panel is shown.
                                UsageDataStore.getInstance().setEmojiEnterFirst(false);
                                UserSettings.getInstance().setEmojiStyleDir("emoji_system");
                                parent.showEmojiPanelDefault();
                            }

                            @Override public void onNegative() {
                                systemEmoji.setTag(false);
                                systemEmoji.setImageResource(R.drawable.left_normal);
                                systemEmojiLabel.setTextColor(inactiveColor);
                            }

                            @Override public void onCancel() {
                                systemEmoji.setTag(false);
                                systemEmoji.setImageResource(R.drawable.left_normal);
                                systemEmojiLabel.setTextColor(inactiveColor);
                            }
                        });
            }
        });
        // Applies the theme once at construction. Both tags are still null at that point, so both
        // options are drawn unselected.
        onComplete();
    }

    /**
     * Shows progress on start. An existing output file switches the style to "emoji_one". A null
     * or missing file saves nothing; it and onError clear the flag and hide the bar.
     */
    private void startDownload() {
        downloader.downloadOne(new EmojiDownloader.DownloadListener() {
            @Override public void onStart() {
                downloading = true;
                progressBar.setVisibility(VISIBLE);
            }

            @Override public void onCancel() {
                downloading = false;
            }

            @Override public void onComplete(File output) {
                if (output == null || !output.exists()) {
                    downloading = false;
                    progressBar.setVisibility(GONE);
                    return;
                }
                Logger.i("file address " + output.getAbsolutePath());
                progressBar.setVisibility(GONE);
                UsageDataStore.getInstance().setEmojiEnterFirst(false);
                UserSettings.getInstance().setEmojiStyleDir("emoji_one");
                parent.showEmojiPanelDefault();
            }

            @Override public void onError() {
                Logger.i("file fail");
                downloading = false;
                progressBar.setVisibility(GONE);
            }

            // The progress value is passed straight to the bar.
            @Override public void onProgress(int curr) {
                Logger.i("file progress: " + curr);
                progressBar.setProgress(curr);
            }
        });
    }

    public void setParent(EmojiPanel parent) {
        this.parent = parent;
    }

    /**
     * Theme registration follows the attached lifetime, so a detached view gets no theme
     * callbacks.
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, getContext());
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    /**
     * Running downloads are cancelled and the parent is dropped, so later taps need setParent
     * again.
     */
    @Override public void reload() {
        if (downloader != null) {
            downloader.cancelAll();
        }
        if (parent != null) {
            parent = null;
        }
    }

    @Override public void onComplete() {
        Theme theme = ThemeManager.getInstance().getTheme(getContext());
        // A null tag, for an option never tapped, counts as unselected; otherwise the Boolean tag
        // is unboxed.
        boolean systemSelected = systemEmoji.getTag() != null && (boolean) systemEmoji.getTag();
        boolean oneSelected = oneEmojiPic.getTag() != null && (boolean) oneEmojiPic.getTag();
        // The selected and normal backgrounds come from the theme's pressed and normal key text
        // colors, each lightened by 0.1.
        int active = ColorUtils.lighten(theme.getColor("Text_Pressed_Color_Key"), 0.1f);
        int normal = ColorUtils.lighten(theme.getColor("Text_Color_Key"), 0.1f);
        // Both backgrounds are rounded with radius 10, and each takes the color that matches its
        // selection state.
        RoundedColorDrawable systemBg = new RoundedColorDrawable(10, systemSelected ? active : normal);
        RoundedColorDrawable oneBg = new RoundedColorDrawable(10, oneSelected ? active : normal);
        ViewUtils.applyBackground(systemEmoji, systemBg);
        ViewUtils.applyBackground(oneEmojiPic, oneBg);
        ThemeTextStyle style = theme.getFontAttribute();
        // Without a font style, the earlier label colors and active and inactive colors are kept.
        if (style != null) {
            activeColor = style.getPressedTextColor();
            inactiveColor = style.getTextColor();

            systemEmojiLabel.setTextColor(systemSelected ? activeColor : inactiveColor);
            oneEmojiLabel.setTextColor(oneSelected ? activeColor : inactiveColor);
        }
    }
}
