/*
 * Text view for a single suggestion, with colour and typeface taken from the current theme. It
 * caches three theme colours and reloads them at construction, on attach and on each theme change.
 * Its font size is a dimension converted to sp. setSuggestion shows types 3 and 7 in bold
 * sans-serif with the auto-correction colour and every other type with the prediction colour.
 * setNormalStyle uses the setting text colour. A theme change only refreshes the cache; the
 * visible colour changes on the next style call.
 */
package com.prilanor.fancykey.keyboard.views.suggestion;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.input.SuggestionItem;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.SystemUtils;

public class SuggestionBarView extends AppCompatTextView implements ThemeCallback {
    private float fontSize;

    private int predictTextColor,autoCorrectionColor,settingTextColor;

    public SuggestionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    private void initStyle() {
        getTextColor();
        // The dimension is read as whole pixels and converted to sp, because setTextSize with a
        // single float argument expects sp.
        fontSize = getResources().getDimensionPixelSize(R.dimen.suggestion_font_size);
        fontSize = SystemUtils.pxToSp(fontSize);
        setTextSize(fontSize);
    }

    private void getTextColor() {
        Theme theme = ThemeManager.getInstance().getTheme(getContext());
        predictTextColor = theme.getColor("Predict_Text_Color_Key");
        autoCorrectionColor = theme.getColor("Predict_AutoCorrection_Color_Key");
        settingTextColor = theme.getColor("Setting_Text_Color_Key");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, getContext());
        // Reloads the cached colours in case the theme changed while the view was detached.
        onComplete();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onComplete() {
        getTextColor();
    }

    public void setNormalStyle() {
        // A colour of 0 is treated as not yet loaded, so a theme colour that really is 0 causes a
        // reload on each call.
        if (predictTextColor == 0) {
            getTextColor();
        }

        setTextColor(settingTextColor);
        setTypeface(Typeface.DEFAULT);
    }

    public void setSuggestion(SuggestionItem suggestionItem) {
        // A missing auto-correction or prediction colour triggers a reload before either style is
        // applied.
        if ((autoCorrectionColor == 0) || (predictTextColor == 0)) {
            getTextColor();
        }

        // types 3 and 7 are shown as auto-corrections
        if(suggestionItem.getType() == 3
            || suggestionItem.getType() == 7) {
            setTextColor(autoCorrectionColor);
            setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));
        }
        else {
            setTextColor(predictTextColor);
            setTypeface(Typeface.DEFAULT);

        }
    }
}
