/*
 * Wires the four @BindView fields of BgResActivity to their views found by id under the given
 * source view, and clears them again on unbind.
 */
package com.prilanor.fancykey.themeedit.BgRes;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.wang.avi.AVLoadingIndicatorView;

public class BgResActivity_ViewBinding<T extends BgResActivity> implements Unbinder {
    protected T target;

    @UiThread
    public BgResActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing or the view has another type; the
        // quoted field name goes into that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", AVLoadingIndicatorView.class);
        target.mCateGoryPager = Utils.findRequiredViewAsType(source, R.id.bg_res_category_pager, "field 'mCateGoryPager'", ViewPager.class);
        target.mPagerIndicator = Utils.findRequiredViewAsType(source, R.id.bg_res_category_indicator, "field 'mPagerIndicator'", CustomBgResPagerIndicator.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since target is nulled after the fields are cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.mLoading = null;
        target.mCateGoryPager = null;
        target.mPagerIndicator = null;

        this.target = null;
    }
}
