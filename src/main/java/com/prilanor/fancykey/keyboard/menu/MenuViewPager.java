/*
 * ViewPager whose swipe paging can be switched off. While canScroll is false, both touch hooks
 * return false before ViewPager sees the event, so swipes neither change pages nor are consumed
 * and reach other views.
 */
package com.prilanor.fancykey.keyboard.menu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

//禁止ViewPager左右滚动
public class MenuViewPager extends ViewPager {
    private boolean canScroll = true;//default is allowed

    public MenuViewPager(Context context) {
        super(context);
    }

    public MenuViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean isCanScroll) {
        canScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuit keeps super from seeing events while scrolling is off, so it never
        // starts a drag.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Also skip the pager's own touch handling while scrolling is off.
        return canScroll && super.onTouchEvent(ev);
    }

}
