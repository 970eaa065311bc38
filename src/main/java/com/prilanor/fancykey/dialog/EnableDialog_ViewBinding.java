/*
 * Binds EnableDialog's four text views and two button rows from its content view, and routes taps
 * on the rows to clickFirstBtn and clickSecondBtn. The row views are also kept in this binding so
 * unbind can detach their click listeners after the dialog's fields have been nulled. A second
 * unbind call throws.
 */
package com.prilanor.fancykey.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class EnableDialog_ViewBinding<T extends EnableDialog> implements Unbinder {
    protected T target;
    private View firstBtnView;
    private View secondBtnView;

    @UiThread
    public EnableDialog_ViewBinding(final T target, View source) {
        this.target = target;
        target.firstText = Utils.findRequiredViewAsType(source, R.id.first_tv, "field 'firstText'",TextView.class);
        target.secondText = Utils.findRequiredViewAsType(source, R.id.second_tv, "field 'secondText'",TextView.class);
        target.firstBtnIcon = Utils.findRequiredViewAsType(source, R.id.first_btn_icon, "field 'firstBtnIcon'",TextView.class);
        target.secondBtnIcon = Utils.findRequiredViewAsType(source, R.id.second_btn_icon,"field 'secondBtnIcon'", TextView.class);

        View firstBtn = Utils.findRequiredView(source, R.id.first_btn, "field 'firstBtn' and method 'clickFirstBtn'");
        target.firstBtn = firstBtn;
        firstBtnView = firstBtn;
        // ButterKnife's debouncing listener drops rapid repeat clicks, so a quick double tap calls
        // clickFirstBtn once.
        firstBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickFirstBtn();
            }
        });

        View secondBtn = Utils.findRequiredView(source, R.id.second_btn, "field 'secondBtn' and method 'clickSecondBtn'");
        target.secondBtn = secondBtn;
        secondBtnView = secondBtn;
        // Same wiring as the first row, calling clickSecondBtn.
        secondBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickSecondBtn();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.firstText = null;
        target.secondText = null;
        target.firstBtnIcon = null;
        target.secondBtnIcon = null;
        target.firstBtn = null;
        target.secondBtn = null;

        // Listeners are cleared through the stored views because the matching target fields were
        // set to null just above.
        firstBtnView.setOnClickListener(null);
        firstBtnView = null;
        secondBtnView.setOnClickListener(null);
        secondBtnView=null;
        this.target = null;
    }
}
