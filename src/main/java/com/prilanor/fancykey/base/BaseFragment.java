/*
 * Base for fragments that inflate a layout chosen by the subclass, bind ButterKnife fields to it
 * and then hand off to onViewReady. The binding is released in onDestroyView, which pairs each
 * created view with one unbind.
 */
package com.prilanor.fancykey.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseFragment extends Fragment {
    protected final String className = this.getClass().getName();
    public Activity activity;
    protected Unbinder unbinder;
    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        activity = getActivity();

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        // The Unbinder is kept so that onDestroyView can clear the fields bound to this view.
        unbinder = ButterKnife.bind(this, rootView);

        // This runs after binding, so subclasses can use their bound views here.
        onViewReady(savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are cleared, even though the fragment may live on and
        // build a new view later.
        unbinder.unbind();
    }

    abstract protected int getLayoutResId();

    abstract protected void onViewReady(Bundle savedInstanceState);
}
