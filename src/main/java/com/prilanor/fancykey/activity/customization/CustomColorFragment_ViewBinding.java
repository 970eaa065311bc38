/*
 * Connects CustomColorFragment's bound ImageView fields and click methods to its layout. The
 * constructor looks up each of nine views by id, checks its type, stores it in the fragment and in
 * a private field, and gives it a click listener that calls the matching fragment method. The
 * fragment keeps this object as its Unbinder and calls unbind in onDestroyView, which undoes all
 * of this once.
 */
package com.prilanor.fancykey.activity.customization;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.prilanor.fancykey.R;

public class CustomColorFragment_ViewBinding<T extends CustomColorFragment> implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    protected T target;

    /**
     * Kept so unbind can still remove the listeners after the fragment's own fields are cleared.
     */
    private View viewMoreColor;
    private View viewCurrent;
    private View viewWhite;
    private View viewBlue;
    private View viewOrange;
    private View viewYellow;
    private View viewRed;
    private View viewGreen;
    private View viewPurple;

    @UiThread
    public CustomColorFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is not found, putting the description string in the
        // message. castView likewise throws if the view is not an ImageView.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.color_iv, "field 'moreColor' and method 'openColorPickerDialong'");
        target.moreColor = butterknife.internal.Utils.castView(view, R.id.color_iv, "field 'moreColor'", ImageView.class);
        viewMoreColor = view;
        // The debouncing listener ignores further clicks until the current one has been handled on
        // the main thread, so a quick double tap runs openColorPickerDialong once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openColorPickerDialong();
            }
        });
        // The custom swatch current_iv is wired to clickGray, which applies the fragment's
        // currentColor.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.current_iv, "field 'currentView' and method 'clickGray'");
        target.currentView = butterknife.internal.Utils.castView(view, R.id.current_iv, "field 'currentView'", ImageView.class);
        viewCurrent = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickGray();
            }
        });
        // White, blue, yellow, orange, red, green and purple each follow the same find, cast,
        // store and listen steps, each with its own click method.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.white_iv, "field 'whiteView' and method 'clickWhite'");
        target.whiteView = butterknife.internal.Utils.castView(view, R.id.white_iv, "field 'whiteView'", ImageView.class);
        viewWhite = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWhite();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.blue_iv, "field 'blueView' and method 'clickBlue'");
        target.blueView = butterknife.internal.Utils.castView(view, R.id.blue_iv, "field 'blueView'", ImageView.class);
        viewBlue = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBlue();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.yellow_iv, "field 'yellowView' and method 'clickYellow'");
        target.yellowView = butterknife.internal.Utils.castView(view, R.id.yellow_iv, "field 'yellowView'", ImageView.class);
        viewYellow = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickYellow();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.orange_iv, "field 'orangeView' and method 'clickOrange'");
        target.orangeView = butterknife.internal.Utils.castView(view, R.id.orange_iv, "field 'orangeView'", ImageView.class);
        viewOrange = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickOrange();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.red_iv, "field 'redView' and method 'clickRed'");
        target.redView = butterknife.internal.Utils.castView(view, R.id.red_iv, "field 'redView'", ImageView.class);
        viewRed = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRed();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.green_iv, "field 'greenView' and method 'clickGreen'");
        target.greenView = butterknife.internal.Utils.castView(view, R.id.green_iv, "field 'greenView'", ImageView.class);
        viewGreen = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickGreen();
            }
        });
        // Purple is the last of the nine; each view is bound on its own, so no binding depends on
        // another.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.purple_iv, "field 'purpleView' and method 'clickPurple'");
        target.purpleView = butterknife.internal.Utils.castView(view, R.id.purple_iv, "field 'purpleView'", ImageView.class);
        viewPurple = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPurple();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.moreColor = null;
        target.currentView = null;
        target.whiteView = null;
        target.blueView = null;
        target.yellowView = null;
        target.orangeView = null;
        target.redView = null;
        target.greenView = null;
        target.purpleView = null;

        // Each listener captures the final target, so removing the listeners stops these views
        // from calling into the fragment.
        viewMoreColor.setOnClickListener(null);
        viewMoreColor = null;
        viewCurrent.setOnClickListener(null);
        viewCurrent = null;
        viewWhite.setOnClickListener(null);
        viewWhite = null;
        viewBlue.setOnClickListener(null);
        viewBlue = null;
        viewYellow.setOnClickListener(null);
        viewYellow = null;
        viewOrange.setOnClickListener(null);
        viewOrange = null;
        viewRed.setOnClickListener(null);
        viewRed = null;
        viewGreen.setOnClickListener(null);
        viewGreen = null;
        viewPurple.setOnClickListener(null);
        viewPurple = null;

        // Clearing target last makes any later unbind call throw.
        this.target = null;
    }
}
