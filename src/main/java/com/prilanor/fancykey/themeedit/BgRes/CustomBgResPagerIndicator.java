/*
 * Keeps one LinearLayout of TextView tabs inside a HorizontalScrollView; bindPager fills it and
 * detach empties it. Tab i stands for page i. pageListener feeds two shared fields: onPageScrolled
 * updates currentPosition and positionOffset, which onDraw reads to place the underline, and
 * onPageSelected recolours the tabs and scrolls the row through selectTab. bindPager calls detach
 * first, so rebinding never stacks listeners or tabs.
 */
package com.prilanor.fancykey.themeedit.BgRes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.fancykey.R;

import java.util.List;

/**
 * Scrollable row of category titles above the background resources pager. The current
 * category is white and underlined, a tap on a title turns the pager to it, and the row
 * scrolls to keep the current title in view.
 */
public class CustomBgResPagerIndicator extends HorizontalScrollView {

    private final LinearLayout tabContainer;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int lineHeight;
    private final int tabPadding;
    private final int normalColor;
    private ViewPager viewPager;
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way from currentPosition towards the next page.
     */
    private float positionOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            // Position is the leftmost visible page, so a swipe back from page 3 to page 2 reports
            // 2 with an offset near 1.
            currentPosition = position;
            positionOffset = offset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public CustomBgResPagerIndicator(Context context) {
        this(context, null);
    }

    public CustomBgResPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and without this the underline would never be
        // drawn.
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        // For example, at density 3 the line is 6 px high and each tab has 48 px padding on each
        // side; the cast drops any fraction.
        lineHeight = (int) (2 * density);
        tabPadding = (int) (16 * density);
        normalColor = ContextCompat.getColor(context, R.color.indicator_light_color);
        linePaint.setColor(ContextCompat.getColor(context, R.color.indicator_line_color));
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT lets the row grow wider than the view so it can scroll, while
        // setFillViewport stretches it when it is narrower.
        addView(tabContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows one title per page and follows the pager. An earlier binding is dropped first.
     */
    public void bindPager(ViewPager pager, List<String> titles) {
        detach();
        viewPager = pager;
        for (int i = 0; i < titles.size(); i++) {
            tabContainer.addView(createTab(i, titles.get(i)),
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(pageListener);
        // The start state is read from the pager because onPageSelected does not fire for the page
        // that is already shown.
        currentPosition = pager.getCurrentItem();
        positionOffset = 0f;
        selectTab(currentPosition);
    }

    /**
     * Stops following the pager and removes the titles.
     */
    public void detach() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager = null;
        }
        tabContainer.removeAllViews();
        currentPosition = 0;
        positionOffset = 0f;
        invalidate();
    }

    private View createTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setAllCaps(true);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setTextColor(normalColor);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a tap after detach does nothing.
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            }
        });
        return tab;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            ((TextView) tabContainer.getChildAt(i)).setTextColor(i == position ? Color.WHITE : normalColor);
        }
        // getChildAt gives null for an index that has no tab, for example when there are more
        // pages than titles; then only the colours change.
        final View tab = tabContainer.getChildAt(position);
        if (tab != null) {
            // Posted so that the scroll uses laid-out positions, since tabs just added by
            // bindPager have no left or width yet. For example, with the view 1080 wide and a tab
            // at left 1500 with width 200, the target is 1500 − 440 = 1060, which puts the tab at
            // 440 to 640 on screen.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the selected title where the row is wider than the screen.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before any tabs exist, or at a position with no tab, nothing is drawn.
        View current = tabContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        // While the pager moves, the line slides towards the next title.
        View next = tabContainer.getChildAt(currentPosition + 1);
        if (next != null && positionOffset > 0f) {
            // For example, with tab 0 at 0 to 200 and tab 1 at 200 to 350, an offset of 0.5 gives
            // a line from 100 to 275.
            left += (next.getLeft() - left) * positionOffset;
            right += (next.getRight() - right) * positionOffset;
        }
        // The line fills the bottom lineHeight pixels under the tab, in content coordinates, so it
        // scrolls along with the row.
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), linePaint);
    }
}
