/*
 * Feeds a ViewPager from a list of views that are already built instead of creating pages.
 * instantiateItem attaches the stored view to the container and destroyItem only detaches it, so
 * the list keeps each view alive. The page object is the view itself, which isViewFromObject
 * matches by identity.
 */
package com.prilanor.fancykey.keyboard.emoji.vetical;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewListAdapter extends PagerAdapter {
    List<View> views = new ArrayList<>();

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // Detach from any previous parent before adding to the pager
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, 0);
        return view;
    }

    public void replaceViews(List<? extends View> views) {
        // A null argument leaves the current views as they are but still notifies.
        if (this.views != null && views != null) {
            this.views.clear();
            this.views.addAll(views);
        }
        notifyDataSetChanged();
    }

    /**
     * Neither insertView nor addView notifies the pager, so the caller must call
     * notifyDataSetChanged. An index above the list size makes ArrayList.add throw.
     */
    public void insertView(int i, View view) {
        if (view != null && i >= 0) {
            views.add(i, view);
        }
    }

    public void addView(View view) {
        if (view != null) {
            views.add(view);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Views no longer in the list are reported as removed
        int index = views.indexOf(object);
        // Example: after a view is inserted at 0, the view that was page 2 reports 3, so the pager
        // moves that page instead of rebuilding it.
        return index == -1 ? POSITION_NONE : index;
    }
}
