/*
 * Supplies a pager with two fixed pages built once in the constructor: page 0 is a keyboard panel
 * inflated from a layout, and page 1 is a menu view. Both are full width with the same
 * toolbar-height dimension. instantiateItem and destroyItem attach and detach these same view
 * objects instead of recreating them, and the getters expose them to callers.
 */
package com.prilanor.fancykey.keyboard.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.keyboard.menu.MenuView;
import com.prilanor.fancykey.keyboard.panels.KeyboardPanel;
import com.prilanor.fancykey.resize.KeyboardResizer;

/**
 * Adapter for holding the keyboard panel and the toolbar view.
 */
public class KeyboardPagerAdapter extends PagerAdapter {
    private KeyboardPanel keyboardPanel;
    private MenuView menuView;
    /**
     * Pages in position order; its length is the page count the pager sees.
     */
    private View[] views = new View[2];


    public KeyboardPagerAdapter(Context context) {
        createKeyboardPanel(context);
        createMenuView(context);

        views[0] = keyboardPanel;
        views[1] = menuView;
    }

    private void createMenuView(Context context) {
        menuView = new MenuView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.default_toolbar_height));
        menuView.setLayoutParams(layoutParams);
    }

    private void createKeyboardPanel(Context context) {
        keyboardPanel = (KeyboardPanel)
                LayoutInflater.from(context).inflate(R.layout.view_number_row, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.default_toolbar_height));
        keyboardPanel.setLayoutParams(layoutParams);
        // Lays out the panel with the argument 2 and the resizer's current metric, so the resizer
        // singleton must be usable before construction.
        keyboardPanel.setLayout(2, KeyboardResizer.getInstance().getMetric());
    }

    @Override
    public int getCount() {
        return views.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns each page view as its own key, so identity comparison matches a
        // view with its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A reused view may still sit in an earlier container, and a view can have only one
        // parent, so it is detached before addView.
        if (views[position].getParent() != null) {
            ((ViewGroup) views[position].getParent()).removeView(views[position]);
        }
        container.addView(views[position]);
        return views[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the array keeps it for the next instantiateItem.
        container.removeView(views[position]);
    }

    public KeyboardPanel getKeyboardPanel() {
        return keyboardPanel;
    }

    public MenuView getMenuView() {
        return menuView;
    }
}
