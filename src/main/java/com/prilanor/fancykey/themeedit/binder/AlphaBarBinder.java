/*
 * Binds one list row holding a single-thumb slider that edits the custom theme's background
 * transparency. On bind it reads the allowed range and the stored value for the key picked by
 * alphaKey, then places the thumb. Each thumb move writes the new value to BackgroundAlpha at once
 * and to BackgroundLandscapeAlpha 300 ms later on the main thread. The row label gets the app font
 * last.
 */
package com.prilanor.fancykey.themeedit.binder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.holder.CommonViewHolder;
import com.prilanor.fancykey.themeedit.Checkable2;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.FontUtils;

import io.apptik.widget.MultiSlider;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 *
 *  自定义prop 透明通道
 */

public class AlphaBarBinder extends me.drakeet.multitype.ItemViewBinder {
    private Context context;
    /**
     * Holds the slider from the most recent bind; every bind overwrites it.
     */
    private MultiSlider alphaSlider;
    /**
     * Its check() result decides which key alphaKey returns, and so which range and value the
     * slider starts from.
     */
    private Checkable2 editor;

    public AlphaBarBinder(Context context, Checkable2 checkable) {
        this.context = context;
        editor = checkable;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @NonNull
    protected CommonViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_alpha_bar, parent, false);
        // Tags the root view with the marker class object itself, not with an instance.
        view.setTag(AlphaTag.class);
        return new CommonViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object item) {
        bindHolder((CommonViewHolder) viewHolder, (AlphaTag) item);
    }


    protected void bindHolder(@NonNull final CommonViewHolder viewHolder, @NonNull final AlphaTag item) {
        alphaSlider = (MultiSlider) viewHolder.findView(R.id.alpha_bar);
        CustomTheme theme = (CustomTheme) ThemeManager.getInstance().getTheme(context);
        int[] sliderRange = theme.getPropertyValueRange(alphaKey());
        int alphaValue = theme.getValue(alphaKey());
        alphaSlider.setMin(sliderRange[0]);
        // The max is widened to the stored value so an out-of-range value still fits, e.g. range
        // {0, 100} with stored 120 gives max 120.
        alphaSlider.setMax(Math.max(sliderRange[1], alphaValue));
        // Only thumb 0 is set or listened to.
        alphaSlider.getThumb(0).setValue(alphaValue);
        alphaSlider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, final int thumbIndex, final int value) {
                if (context != null) {
                    final CustomTheme theme = (CustomTheme) ThemeManager.getInstance().getTheme(context);
                    // The plain alpha key is written at once on every thumb change.
                    theme.setPropertyValue("BackgroundAlpha", value);
                    // The landscape write waits 300 ms and is delivered on the main thread; the
                    // subscription is not kept, so each slider change schedules its own write.
                    io.reactivex.Observable.timer(300L, TimeUnit.MILLISECONDS)
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            theme.setPropertyValue("BackgroundLandscapeAlpha", value);
                        }
                    });
                }

            }
        });
        FontUtils.applyFont((View) viewHolder.findView(R.id.alpha_tv), context, false);
    }

    private String alphaKey() {
        // True gives BackgroundAlpha, false gives BackgroundLandscapeAlpha.
        return editor.check() ? "BackgroundAlpha" : "BackgroundLandscapeAlpha";
    }

}
