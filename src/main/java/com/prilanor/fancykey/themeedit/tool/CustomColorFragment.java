/*
 * Lets the user choose a color and opacity for one property of the current custom theme, named by
 * the tag given to newInstance. Seven preset swatches and a "current" swatch show the choices.
 * Tapping a preset writes its color with full alpha to the theme. The more-color view opens a
 * bottom dialog whose picker and opacity bar write into the theme as they move. A check-mark
 * drawable marks the chosen swatch, and onComplete re-derives that mark from the stored theme
 * value whenever ThemeManager reports back. Views are bound in onCreateView and unbound in
 * onDestroyView, so callbacks that touch views check currentView for null first.
 */
package com.prilanor.fancykey.themeedit.tool;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.ColorUtils;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.views.ColorPicker;
import com.prilanor.fancykey.views.ColorPickerCallbacks;
import com.prilanor.fancykey.views.HSVBar;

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
     * Key of the edited theme property. The suffixes "Alpha", "WithAlpha" and "WithoutUpdate"
     * build the related keys. It is read from the arguments in initColors and stays null when no
     * arguments were set.
     */
    private String toolTag;

    /**
     * Holds the last theme color that matched no preset. clickGray stores it under toolTag +
     * "WithAlpha" when the tag is "BarColor".
     */
    private int customColor;
    /**
     * Color painted into the current swatch. It starts gray, then follows picker changes and
     * non-preset theme values; clickGray writes it back for tags other than "BarColor".
     */
    private int currentColor;

    private Dialog colorDialog;
    private ColorPicker colorPicker;
    private HSVBar opacityBar;
    private HSVBar brightnessBar;

    private Unbinder unbinder;

    /**
     * Preset colors resolved from resources. Theme values are compared to them with ==, so a value
     * marks a preset only when every ARGB bit is equal.
     */
    private int grayColor;
    private int whiteColor;
    private int greenColor;
    private int blueColor;
    private int orangeColor;
    private int yellowColor;
    private int redColor;
    private int purpleColor;

    /**
     * The tag travels in the arguments bundle under "ToolTag", which initColors reads back, so it
     * survives fragment re-creation.
     */
    public static CustomColorFragment newInstance(String toolMenu) {
        CustomColorFragment fragment = new CustomColorFragment();
        Bundle args = new Bundle();
        args.putString("ToolTag", toolMenu);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_color, container, false);
        // Binding must come before initColors and every swatch access below, since all of them use
        // the bound view fields.
        unbinder = ButterKnife.bind(this, view);
        initColors();

        if (getContext() != null) {
            ThemeManager.getInstance().addListener(this, getContext());
            // Read once here to seed the swatch marks and the opacity bar. Later changes reach the
            // fragment through onComplete.
            CustomTheme customTheme = (CustomTheme) ThemeManager.getInstance().getTheme(getContext());

            colorDialog = new Dialog(getContext(), R.style.ColorDialogs);
            colorDialog.setContentView(R.layout.dialog_custom_colorpicker);
            colorDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            colorDialog.getWindow().setGravity(Gravity.BOTTOM);
            colorDialog.setCanceledOnTouchOutside(true);
            colorPicker = (ColorPicker) colorDialog.findViewById(R.id.fc_value);
            opacityBar = (HSVBar) colorDialog.findViewById(R.id.opacity_bar);
            brightnessBar = (HSVBar) colorDialog.findViewById(R.id.brightness_bar);
            // The picker and brightness bar hold references to each other, so moving either one
            // updates the other.
            colorPicker.setBrightnessBar(brightnessBar);
            brightnessBar.setColorPicker(colorPicker);
            // Each picker change writes the color to the theme under toolTag without touching its
            // alpha. It then paints the current swatch with that color and moves the check mark
            // onto it.
            colorPicker.setOnColorChangeListener(new ColorPickerCallbacks.OnColorChangeListener() {
                @Override
                public void onColorChange(int color) {
                    if (getContext() != null) {
                        if (ThemeManager.getInstance().getTheme(getContext()) instanceof CustomTheme) {
                            ((CustomTheme) ThemeManager.getInstance().getTheme(getContext())).setPropertyValue(toolTag, color);
                        }
                        // The dialog can still deliver changes after onDestroyView has unbound the
                        // views, which leaves currentView null.
                        if (currentView != null) {
                            ((GradientDrawable) currentView.getBackground()).setColor(color);
                            currentColor = color;
                            clearSelection();
                            currentView.setImageResource(R.drawable.color_chose);
                        }
                    }
                }
            });
            brightnessBar.setColorPicker(colorPicker);
            // The done button only closes the dialog, because picker and opacity changes were
            // already written to the theme as they happened.
            colorDialog.findViewById(R.id.color_down).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorDialog.dismiss();
                }
            });

            // set current color
            clearSelection();
            // The current swatch starts gray. If the stored value equals a preset, that preset is
            // marked and the current swatch stays gray. Otherwise the current swatch takes the
            // stored color. Example: a stored value equal to custom_red marks redView and leaves
            // currentColor gray.
            GradientDrawable drawable = (GradientDrawable) currentView.getBackground();
            drawable.setColor(grayColor);
            currentColor = grayColor;
            int currentThemeColor = customTheme.getValue(toolTag);
            if (currentThemeColor == whiteColor) {
                whiteView.setImageResource(R.drawable.color_chose);
            } else if (currentThemeColor == greenColor) {
                greenView.setImageResource(R.drawable.color_chose);
            } else if (currentThemeColor == yellowColor) {
                yellowView.setImageResource(R.drawable.color_chose);
            } else if (currentThemeColor == redColor) {
                redView.setImageResource(R.drawable.color_chose);
            } else if (currentThemeColor == blueColor) {
                blueView.setImageResource(R.drawable.color_chose);
            } else if (currentThemeColor == purpleColor) {
                purpleView.setImageResource(R.drawable.color_chose);
            } else if (currentThemeColor == orangeColor) {
                orangeView.setImageResource(R.drawable.color_chose);
            } else {
                drawable.setColor(currentThemeColor);
                customColor = currentThemeColor;
                currentColor = currentThemeColor;
                currentView.setImageResource(R.drawable.color_chose);
            }

            // Alpha is stored as 0–255, but the bar takes a fraction: a stored 204 gives 0.8.
            int alpha = customTheme.getValue(toolTag + "Alpha");
            opacityBar.setOpacity((alpha / 255.0F));

            // Stores 255 minus the bar's reported value, so the stored alpha runs opposite to that
            // value. A value of 0 stores 255 and a value of 51 stores 204.
            opacityBar.setOnPositionChangeListener(new ColorPickerCallbacks.OnPositionChangeListener() {
                @Override
                public void onPositionChange(float newPercent, float oldPercent, int position, int value) {
                    if (getContext() != null) {
                        Theme theme = ThemeManager.getInstance().getTheme(getContext());
                        if (theme instanceof CustomTheme) {
                            ((CustomTheme) theme).setPropertyValue(toolTag + "Alpha", 255 - value);
                        } else {
                            // When the active theme is not a CustomTheme, nothing is written.
                            // Instead two non-fatal records are sent: whether the context is the
                            // keyboard service, and the context's class name.
                            SystemUtils.recordNonFatal(getContext() instanceof FancyKeyboardService ? "is service" : "is not service");
                            SystemUtils.recordNonFatal(getContext().getClass().getName());
                        }
                    }
                }
            });
        }

        return view;
    }

    /**
     * The listener is removed here rather than in onDestroyView, so onComplete can still arrive
     * while views are unbound; onComplete checks for that.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from staying on screen once the fragment's view is
        // gone. The null check covers the case where onCreateView had no context and never built
        // the dialog.
        if (colorDialog != null) {
            colorDialog.dismiss();
        }
        unbinder.unbind();
    }

    /**
     * Must run before any comparison against the preset fields, because they stay 0 until these
     * lookups fill them.
     */
    private void initColors() {
        whiteColor = getResources().getColor(R.color.white);
        grayColor = getResources().getColor(R.color.custom_gray);
        greenColor = getResources().getColor(R.color.custom_green);
        blueColor = getResources().getColor(R.color.custom_blue);
        orangeColor = getResources().getColor(R.color.custom_orange);
        yellowColor = getResources().getColor(R.color.custom_yellow);
        redColor = getResources().getColor(R.color.custom_red);
        purpleColor = getResources().getColor(R.color.custom_purple);

        Bundle arguments = getArguments();
        if (arguments != null) {
            toolTag = arguments.getString("ToolTag");
        }
    }

    /**
     * Reseeds the picker and opacity bar from the theme on each opening. The isShowing check keeps
     * a repeated tap from resetting a dialog that is already open.
     */
    @OnClick(R.id.color_iv)
    void openColorPickerDialong() {
        if (getContext() != null) {
            CustomTheme theme = (CustomTheme) ThemeManager.getInstance().getTheme(getContext());
            if (!colorDialog.isShowing()) {
                colorPicker.setColor(theme.getValue(toolTag));
                opacityBar.setOpacity(theme.getValue(toolTag + "Alpha") / (float) 255);
                colorDialog.show();
            }
        }
    }

    /**
     * Writes a chosen color and resets the alpha to 255, so picking any swatch makes the property
     * fully opaque again.
     */
    private void setThemeColor(int color) {
        if (getContext() != null) {
            CustomTheme customTheme = (CustomTheme) ThemeManager.getInstance().getTheme(getContext());

            // the bar color is written to its "WithoutUpdate" property instead
            if (toolTag.equals("BarColor")) {
                customTheme.setPropertyValue(toolTag + "WithoutUpdate", color);
            } else {
                customTheme.setPropertyValue(toolTag, color);
            }
            customTheme.setPropertyValue(toolTag + "Alpha", 255);
        }
    }

    /**
     * Stores customColor under the "WithAlpha" key. It leaves both the plain key and the alpha key
     * unchanged.
     */
    private void saveColorWithAlpha() {
        if (getContext() != null) {
            CustomTheme customTheme = (CustomTheme) ThemeManager.getInstance().getTheme(getContext());
            customTheme.setPropertyValue(toolTag + "WithAlpha", customColor);
        }
    }

    /**
     * Each preset handler follows the same order: clear all marks, mark its own swatch, then write
     * its color through setThemeColor.
     */
    @OnClick(R.id.green_iv)
    void clickGreen() {
        clearSelection();
        greenView.setImageResource(R.drawable.color_chose);
        setThemeColor(greenColor);
    }

    @OnClick(R.id.white_iv)
    void clickWhite() {
        clearSelection();
        whiteView.setImageResource(R.drawable.color_chose);
        setThemeColor(whiteColor);
    }

    /**
     * For "BarColor", the current swatch saves the remembered custom color under "WithAlpha". For
     * any other tag, it writes the current swatch color with full alpha.
     */
    @OnClick(R.id.current_iv)
    void clickGray() {
        clearSelection();
        currentView.setImageResource(R.drawable.color_chose);
        if (toolTag.equals("BarColor")) {
            saveColorWithAlpha();
        } else {
            setThemeColor(currentColor);
        }
    }


    @OnClick(R.id.blue_iv)
    void clickBlue() {
        clearSelection();
        blueView.setImageResource(R.drawable.color_chose);
        setThemeColor(blueColor);
    }

    @OnClick(R.id.orange_iv)
    void clickOrange() {
        clearSelection();
        orangeView.setImageResource(R.drawable.color_chose);
        setThemeColor(orangeColor);
    }

    @OnClick(R.id.yellow_iv)
    void clickYellow() {
        clearSelection();
        yellowView.setImageResource(R.drawable.color_chose);
        setThemeColor(yellowColor);
    }

    @OnClick(R.id.red_iv)
    void clickRed() {
        clearSelection();
        redView.setImageResource(R.drawable.color_chose);
        setThemeColor(redColor);
    }


    /**
     * Like the other presets, the theme write happens only when a context is present, but the
     * check mark moves either way.
     */
    @OnClick(R.id.purple_iv)
    void clickPurple() {
        clearSelection();
        purpleView.setImageResource(R.drawable.color_chose);
        setThemeColor(purpleColor);
    }

    /**
     * Removes the mark from the current swatch and all seven presets, but not from the more-color
     * view. Every caller then sets exactly one mark.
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
     * Called back by ThemeManager. It re-reads the stored value and moves the mark the same way
     * onCreateView does. Unlike onCreateView, a preset match leaves the current swatch's color as
     * it was, instead of resetting it to gray.
     */
    @Override
    public void onComplete() {
        if (getContext() != null && currentView != null) {
            CustomTheme customTheme = (CustomTheme) ThemeManager.getInstance().getTheme(getContext());
            int currentThemeColor = customTheme.getValue(toolTag);
            Logger.e("applyTheme, " + toolTag + "," + ColorUtils.toColorString(currentThemeColor));

            clearSelection();
            if (currentThemeColor == whiteColor) {
                whiteView.setImageResource(R.drawable.color_chose);
            } else if (currentThemeColor == greenColor) {
                greenView.setImageResource(R.drawable.color_chose);
            } else if (currentThemeColor == yellowColor) {
                yellowView.setImageResource(R.drawable.color_chose);
            } else if (currentThemeColor == redColor) {
                redView.setImageResource(R.drawable.color_chose);
            } else if (currentThemeColor == blueColor) {
                blueView.setImageResource(R.drawable.color_chose);
            } else if (currentThemeColor == purpleColor) {
                purpleView.setImageResource(R.drawable.color_chose);
            } else if (currentThemeColor == orangeColor) {
                orangeView.setImageResource(R.drawable.color_chose);
            } else {
                Logger.e("set current color = " + ColorUtils.toColorString(currentThemeColor));
                ((GradientDrawable) currentView.getBackground()).setColor(currentThemeColor);
                customColor = currentThemeColor;
                currentColor = currentThemeColor;
                currentView.setImageResource(R.drawable.color_chose);
            }
        }
    }
}
