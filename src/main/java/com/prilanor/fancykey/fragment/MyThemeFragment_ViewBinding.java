/*
 * Binds MyThemeFragment's recentlyUsedRecycler to the recently_used_recycler view under the given
 * root; Butter Knife fails if that view is missing or is not a RecyclerView. unbind clears the
 * field and the target, and may be called only once.
 */
package com.prilanor.fancykey.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class MyThemeFragment_ViewBinding<T extends MyThemeFragment> implements Unbinder {
    protected T target;

    @UiThread
    public MyThemeFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.recentlyUsedRecycler = Utils.findRequiredViewAsType(source, R.id.recently_used_recycler, "field 'recentlyUsedRecycler'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recentlyUsedRecycler = null;

        this.target = null;
    }
}
