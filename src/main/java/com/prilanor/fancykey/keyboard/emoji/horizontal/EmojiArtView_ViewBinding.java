/*
 * Binds and clears the artRecyclerView field of an EmojiArtView, looking up R.id.rv_art in the
 * given source view. Utils.findRequiredViewAsType throws when that view is absent, and unbind
 * nulls the field and target, throwing on a second call.
 */
package com.prilanor.fancykey.keyboard.emoji.horizontal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class EmojiArtView_ViewBinding<T extends EmojiArtView> implements Unbinder {
    protected T target;

    @UiThread
    public EmojiArtView_ViewBinding(T target, View source) {
        this.target = target;

        target.artRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_art, "field 'artRecyclerView'", RecyclerView.class);
    }

    @CallSuper
	@Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.artRecyclerView = null;

        this.target = null;
    }
}
