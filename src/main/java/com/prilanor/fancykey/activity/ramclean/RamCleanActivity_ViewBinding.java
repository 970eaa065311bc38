/*
 * Connects RamCleanActivity's annotated fields and click handler to views in a view tree. The
 * constructor looks up each required id, checks its type, assigns it to the activity's
 * package-visible field, and routes clicks on clean_setting and clean_close to the activity's
 * onClick. A missing or wrongly typed view throws, using the description string to name the field.
 * unbind clears those fields and listeners and may be called only once.
 */
package com.prilanor.fancykey.activity.ramclean;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;

public class RamCleanActivity_ViewBinding<T extends RamCleanActivity> implements Unbinder {

    protected T target;


    /**
     * The two clickable views are kept so unbind can detach their listeners after the fields are
     * cleared.
     */
    private View settingView;
    private View closeView;


    @UiThread
    public RamCleanActivity_ViewBinding(final T target, View src) {
        this.target = target;


        View settingView = Utils.findRequiredView(src, R.id.clean_setting, "field 'cleanSetting' and method 'onClick'");
        target.cleanSetting = Utils.castView(settingView, R.id.clean_setting, "field 'cleanSetting'", TextView.class);


        this.settingView = settingView;
        // Debouncing drops rapid repeated taps, so one burst of clicks does not open settings or
        // finish the screen twice.
        settingView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.toolbar = Utils.findRequiredViewAsType(src, R.id.toolbar, "field 'toolbar'", Toolbar.class);

        target.rippleView = Utils.findRequiredViewAsType(src, R.id.rippleView, "field 'rippleView'", RippleView.class);

        target.scanView = Utils.findRequiredViewAsType(src, R.id.scanView, "field 'scanView'", RadarScanView.class);

        target.rocketView = Utils.findRequiredViewAsType(src, R.id.rocketView, "field 'rocketView'", RocketView.class);

        target.container = Utils.findRequiredView(src, R.id.cleanContainer, "field 'container'");

        target.adLayout = Utils.findRequiredViewAsType(src, R.id.ad_layout, "field 'adLayout'", ViewGroup.class);

        target.adClose = Utils.findRequiredView(src, R.id.cancel, "field 'adClose'");
        target.followUs = Utils.findRequiredViewAsType(src, R.id.no_ad, "field 'followUs'", SimpleDraweeView.class);
        // clean_close has no field, so it is looked up only to attach the click handler.
        View closeView = Utils.findRequiredView(src, R.id.clean_close, "method 'onClick'");
        this.closeView = closeView;

        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, and calling it a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.cleanSetting = null;

        target.toolbar = null;
        target.rippleView = null;
        target.scanView = null;
        target.rocketView = null;
        target.container = null;
        target.adLayout = null;
        target.adClose = null;
        target.followUs = null;
        this.settingView.setOnClickListener(null);
        this.settingView = null;
        this.closeView.setOnClickListener(null);
        this.closeView = null;

        // Dropping the target reference makes any further unbind call throw.
        this.target = null;
    }
}
