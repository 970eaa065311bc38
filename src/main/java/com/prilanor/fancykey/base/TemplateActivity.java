/*
 * Fixes the order of activity setup for subclasses: onPreCreate first, then the layout from
 * getLayoutResId, then optional ButterKnife binding, and last onViewReady with the saved state.
 */
package com.prilanor.fancykey.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.ButterKnife;

import com.prilanor.fancykey.activity.BaseActivity;

/**
 * abstract class that represent the template of activity
 */
public abstract class TemplateActivity extends BaseActivity {
    protected final String className = this.getClass().getName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs before setContentView, so it is the hook for work that must happen before
        // inflation.
        onPreCreate();
        setContentView(getLayoutResId());
        // A subclass that returns false from usesButterKnife finds its @BindView fields null in
        // onViewReady.
        if (usesButterKnife()) {
            ButterKnife.bind(this);
        }
        onViewReady(savedInstanceState);
    }

    protected boolean usesButterKnife() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    abstract protected int getLayoutResId();

    abstract protected void onViewReady(Bundle savedInstanceState);

    protected void onPreCreate() {}
}
