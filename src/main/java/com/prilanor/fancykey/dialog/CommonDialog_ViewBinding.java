/*
 * Fills the four view fields of a CommonDialog from its inflated layout and clears them again on
 * unbind; ButterKnife.bind returns this as the Unbinder.
 */
package com.prilanor.fancykey.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.RobotoTextView;

public class CommonDialog_ViewBinding<T extends CommonDialog> implements Unbinder {

    protected T target;

    @UiThread
    public CommonDialog_ViewBinding(T target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing from the source view or the view has another
        // type, and names the field in the message.
        target.title = Utils.findRequiredViewAsType(source, R.id.common_dialog_title, "field 'title'", RobotoTextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.common_dialog_content, "field 'content'", RobotoTextView.class);
        target.buttonArea = Utils.findRequiredViewAsType(source, R.id.common_dialog_button_area, "field 'buttonArea'", LinearLayout.class);
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.title = null;
        target.content = null;
        target.buttonArea = null;
        target.contentLayout = null;
        this.target = null;
    }
}
