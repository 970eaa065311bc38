/*
 * Shows a row of preset color swatches plus one custom swatch for a single CustomTheme property,
 * and a bottom dialog with a color picker, a brightness bar and an opacity bar. The property key
 * arrives as the ToolTag argument. Swatch clicks and picker changes write the color to the theme
 * under that key, and the opacity bar writes to the same key with Alpha appended. onCreateView
 * marks the swatch matching the stored value, and as a ThemeCallback, onComplete repeats that
 * match after theme changes. Every marking path starts with clearSelection, so at most one swatch
 * carries the check image.
 */
package com.prilanor.fancykey.activity.customization;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.ColorUtils;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.views.ColorPicker;
import com.prilanor.fancykey.views.HSVBar;
import com.prilanor.fancykey.views.listener.OnColorChangeListener;
import com.prilanor.fancykey.views.listener.OnPositionChangeListener;

public class CustomColorFragment extends Fragment implements ThemeCallback {
    @BindView(R.id.color_iv)
    ImageView moreColor;
    @BindView(R.id.current_iv)
    ImageView currentView;
    @BindView(R.id.white_iv)
    ImageView whiteView;
    @BindView(R.id.blue_iv)
    ImageView blueView;
    @BindView(R.id.yellow_iv)
    ImageView yellowView;
    @BindView(R.id.orange_iv)
    ImageView orangeView;
    @BindView(R.id.red_iv)
    ImageView redView;
    @BindView(R.id.green_iv)
    ImageView greenView;
    @BindView(R.id.purple_iv)
    ImageView purpleView;
    /**
     * Theme property key that this fragment edits; its opacity is stored under the same key with
     * Alpha appended. It stays null when the fragment has no arguments.
     */
    private String toolTag;

    /**
     * Preset colors read from resources in initColors. A stored value marks a preset only when it
     * equals that preset exactly, alpha bits included.
     */
    private int whiteColor;
    private int grayColor;
    private int greenColor;
    private int blueColor;
    private int orangeColor;
    private int yellowColor;
    private int redColor;
    private int purpleColor;
    /**
     * Color of the custom swatch, applied by clickGray. It starts as gray and follows picker
     * changes and stored values that match no preset.
     */
    private int currentColor;

    //color dialog
    private Dialog colorDialog;
    /**
     * Created in onCreateView, and only when a context is present there.
     */
    private ColorPicker  colorPicker;
    private HSVBar opacityBar;
    private HSVBar brightnessBar;
    private Unbinder unbinder;

    /**
     * The tag is kept in the arguments bundle, so initColors can read it again when the system
     * recreates the fragment.
     */
    public static CustomColorFragment newInstance(String str) {
        CustomColorFragment fragment = new CustomColorFragment();
        Bundle args = new Bundle();
        args.putString("ToolTag", str);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_color, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Must run before the matching below, which compares against these colors and reads
        // toolTag.
        initColors();

        if (getContext() != null) {
            // The listener is registered here but removed only in onDestroy, so onComplete can
            // arrive after onDestroyView has nulled the bound views; that is why onComplete checks
            // currentView.
            ThemeManager.getInstance().addListener(this, getContext());
            // Requires the current theme to be a CustomTheme; otherwise the cast throws.
            CustomTheme theme = (CustomTheme) ThemeManager.getInstance().getTheme(getContext());
            colorDialog = new Dialog(getContext(), R.style.ColorDialogs);
            colorDialog.setContentView(R.layout.dialog_custom_colorpicker);
            colorDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            colorDialog.getWindow().setGravity(Gravity.BOTTOM);
            colorDialog.setCanceledOnTouchOutside(true);
            colorPicker = (ColorPicker) colorDialog.findViewById(R.id.fc_value);
            opacityBar = (HSVBar) colorDialog.findViewById(R.id.opacity_bar);
            brightnessBar = (HSVBar) colorDialog.findViewById(R.id.brightness_bar);
            // Each of the two is given a reference to the other.
            colorPicker.setBrightnessBar(brightnessBar);
            brightnessBar.setColorPicker(colorPicker);
            // Every picker change writes the color under toolTag but leaves the Alpha entry alone.
            // It then paints the custom swatch with that color and marks the swatch.
            colorPicker.setOnColorChangeListener(new OnColorChangeListener() {
                @Override
                public void onColorChange(int colorValue) {
                    if (getContext() != null) {
                        if (ThemeManager.getInstance().getTheme(getContext()) instanceof CustomTheme) {
                            ((CustomTheme) (ThemeManager.getInstance().getTheme(getContext()))).setPropertyValue(toolTag, colorValue);
                        }
                        if (currentView != null) {
                            ((GradientDrawable) currentView.getBackground()).setColor(colorValue);
                            currentColor = colorValue;
                            clearSelection();
                            currentView.setImageResource(R.drawable.color_chose);
                        }
                    }
                }
            });
            brightnessBar.setColorPicker(colorPicker);
            colorDialog.findViewById(R.id.color_down).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    colorDialog.dismiss();
                }
            });

            // The custom swatch is reset to gray, so a stored value that matches a preset leaves
            // it gray.
            clearSelection();
            ((GradientDrawable) currentView.getBackground()).setColor(grayColor);
            currentColor = grayColor;
            // The first preset equal to the stored value is marked. Any other value is shown and
            // marked on the custom swatch: 0 is drawn on the bg_color_item_stroke background and
            // other values on custom_color_gray, and both are tinted through a GradientDrawable
            // cast.
            int value = theme.getValue(toolTag);
            if (value == whiteColor) {
                whiteView.setImageResource(R.drawable.color_chose);
            } else if (value == greenColor) {
                greenView.setImageResource(R.drawable.color_chose);
            } else if (value == yellowColor) {
                yellowView.setImageResource(R.drawable.color_chose);
            } else if (value == redColor) {
                redView.setImageResource(R.drawable.color_chose);
            } else if (value == blueColor) {
                blueView.setImageResource(R.drawable.color_chose);
            } else if (value == purpleColor) {
                purpleView.setImageResource(R.drawable.color_chose);
            } else if (value == orangeColor) {
                orangeView.setImageResource(R.drawable.color_chose);
            } else {
                if (value == 0) {
                    currentView.setBackgroundResource(R.drawable.bg_color_item_stroke);
                } else {
                    currentView.setBackgroundResource(R.drawable.custom_color_gray);
                }
                ((GradientDrawable) currentView.getBackground()).setColor(value);
                currentColor = value;
                currentView.setImageResource(R.drawable.color_chose);
            }

            // Stored alpha runs from 0 to 255 and the bar takes 0 to 1, so 128 becomes about
            // 0.502.
            opacityBar.setOpacity((float) theme.getValue(toolTag + "Alpha") / 255);
            opacityBar.setOnPositionChangeListener(new OnPositionChangeListener() {
                @Override
                public void onPositionChange(float x, float pos, int pixel, int color) {
                    if (getContext() != null) {
                        Theme theme = ThemeManager.getInstance().getTheme(getContext());
                        if (theme instanceof CustomTheme) {
                            ((CustomTheme) theme).setPropertyValue(toolTag + "Alpha", (255 - color));
                        } else {
                            // When the theme is not a CustomTheme, nothing is written. Instead,
                            // whether the context is a FancyKeyboardService, and the context's
                            // class name, are recorded as non-fatal reports.
                            SystemUtils.recordNonFatal((getContext() instanceof FancyKeyboardService ? "is service" : "is not service"));
                            SystemUtils.recordNonFatal(getContext().getClass().getName());
                        }
                    }
                }
            });
        }
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreateView.
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views, so callbacks that run later must check them before use.
        unbinder.unbind();
        if (colorDialog != null) {
            // Dismissing the dialog here keeps it from outliving the view it was built with; the
            // next onCreateView builds a new one.
            colorDialog.dismiss();
        }
    }

    private void initColors() {
        whiteColor = getResources().getColor(R.color.white);
        grayColor = getResources().getColor(R.color.custom_gray);
        greenColor = getResources().getColor(R.color.custom_green);
        blueColor = getResources().getColor(R.color.custom_blue);
        orangeColor = getResources().getColor(R.color.custom_orange);
        yellowColor = getResources().getColor(R.color.custom_yellow);
        redColor = getResources().getColor(R.color.custom_red);
        purpleColor = getResources().getColor(R.color.custom_purple);
        // Without arguments, toolTag stays null and every theme read and write uses a null-based
        // key.
        Bundle arguments = getArguments();
        if (arguments != null) {
            toolTag = arguments.getString("ToolTag");
        }
    }

    /**
     * Opens the color picker dialog with the current color and opacity.
     */
    @OnClick(R.id.color_iv)
    void openColorPickerDialong() {
        if (getContext() != null) {
            CustomTheme theme = (CustomTheme) ThemeManager.getInstance().getTheme(getContext());
            // An open dialog is left as it is. Otherwise the picker and opacity bar are reloaded
            // from the theme before the dialog shows; for example, a stored Alpha of 255 sets the
            // opacity to 1.0.
            if (!colorDialog.isShowing()) {
                colorPicker.setColor(theme.getValue(toolTag));
                opacityBar.setOpacity(((float) theme.getValue(toolTag + "Alpha")) / 255);
                colorDialog.show();
            }
        }
    }

    /**
     * Every swatch click goes through here and sets the Alpha entry to 255, fully opaque,
     * overwriting any opacity chosen in the dialog.
     */
    private void applyColor(int color) {
        if (getContext() != null) {
            CustomTheme theme = (CustomTheme) ThemeManager.getInstance().getTheme(getContext());
            theme.setPropertyValue(toolTag, color);
            theme.setPropertyValue(toolTag + "Alpha", 255);
        }
    }

    @OnClick(R.id.green_iv)
    void clickGreen() {
        clearSelection();
        // The check image is set before applyColor, so it shows even when no context is attached
        // and nothing is stored.
        greenView.setImageResource(R.drawable.color_chose);
        applyColor(greenColor);
    }

    @OnClick(R.id.white_iv)
    void clickWhite() {
        clearSelection();
        whiteView.setImageResource(R.drawable.color_chose);
        applyColor(whiteColor);
    }

    @OnClick(R.id.current_iv)
    void clickGray() {
        // Applies currentColor, which may be a picker color or a stored value that matched no
        // preset, not only gray.
        clearSelection();
        currentView.setImageResource(R.drawable.color_chose);
        applyColor(currentColor);
    }

    @OnClick(R.id.blue_iv)
    void clickBlue() {
        clearSelection();
        blueView.setImageResource(R.drawable.color_chose);
        applyColor(blueColor);
    }

    @OnClick(R.id.orange_iv)
    void clickOrange() {
        clearSelection();
        orangeView.setImageResource(R.drawable.color_chose);
        applyColor(orangeColor);
    }

    @OnClick(R.id.yellow_iv)
    void clickYellow() {
        clearSelection();
        yellowView.setImageResource(R.drawable.color_chose);
        applyColor(yellowColor);
    }

    @OnClick(R.id.red_iv)
    void clickRed() {
        clearSelection();
        redView.setImageResource(R.drawable.color_chose);
        applyColor(redColor);
    }

    @OnClick(R.id.purple_iv)
    void clickPurple() {
        clearSelection();
        purpleView.setImageResource(R.drawable.color_chose);
        applyColor(purpleColor);
    }

    /**
     * Clears the check image from all eight swatches; the moreColor button is not touched.
     */
    private void clearSelection() {
        currentView.setImageDrawable(null);
        whiteView.setImageDrawable(null);
        greenView.setImageDrawable(null);
        blueView.setImageDrawable(null);
        orangeView.setImageDrawable(null);
        purpleView.setImageDrawable(null);
        redView.setImageDrawable(null);
        yellowView.setImageDrawable(null);
    }

    /**
     * Runs on ThemeManager callbacks and repeats the swatch matching from onCreateView against the
     * newly stored value, leaving the dialog bars unchanged.
     */
    @Override
    public void onComplete() {
        if (getContext() != null && currentView != null) {
            int value = ((CustomTheme) ThemeManager.getInstance().getTheme(getContext())).getValue(toolTag);
            com.orhanobut.logger.Logger.e("applyTheme, " + toolTag + "," + ColorUtils.formatColor(value));

            clearSelection();
            if (value == whiteColor) {
                whiteView.setImageResource(R.drawable.color_chose);
            } else if (value == greenColor) {
                greenView.setImageResource(R.drawable.color_chose);
            } else if (value == yellowColor) {
                yellowView.setImageResource(R.drawable.color_chose);
            } else if (value == redColor) {
                redView.setImageResource(R.drawable.color_chose);
            } else if (value == blueColor) {
                blueView.setImageResource(R.drawable.color_chose);
            } else if (value == purpleColor) {
                purpleView.setImageResource(R.drawable.color_chose);
            } else if (value == orangeColor) {
                orangeView.setImageResource(R.drawable.color_chose);
            } else {
                if (value == 0) {
                    currentView.setBackgroundResource(R.drawable.bg_color_item_stroke);
                } else {
                    currentView.setBackgroundResource(R.drawable.custom_color_gray);
                }
                ((GradientDrawable) currentView.getBackground()).setColor(value);
                currentColor = value;
                currentView.setImageResource(R.drawable.color_chose);
            }
        }
    }
}
