/*
 * Shows a ViewPager's page titles as a horizontally scrolling strip that keeps the current title
 * centered and colored as selected. The strip's LinearLayout holds a blank spacer, one title per
 * page, then another spacer, so the tab index is the page index plus one. The two spacers let the
 * first and last titles reach the screen center. Pager events move and recolor the strip through
 * PageListener, and taps on a title switch pages. Lifting a finger after dragging the strip snaps
 * to the title under the screen center and moves the pager there. setViewPager needs a pager whose
 * adapter is already set, since the tabs are built from it at once.
 */
package com.prilanor.fancykey.activity.customization;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.SystemUtils;

public class CustomToolbarIndicator extends HorizontalScrollView {
    /**
     * Direction of the latest scroll change; onTouchEvent uses it to decide which neighbor becomes
     * selected.
     */
    private ScrollDirection scrollDirection = ScrollDirection.STOP;
    private int scrollX;
    /**
     * Child index in tabLayout of the selected title, kept at pagerIndex + 1 because of the
     * leading spacer.
     */
    private int selectedIndex;
    private int pagerIndex;
    private int selectedColor;
    private int unselectedColor;
    /**
     * Read once at init and used to center titles and size the spacers.
     */
    private int screenWidth; // 屏幕宽
    private IndicatorView tabLayout;
    private ViewPager pager;
    /**
     * Outside listener that PageListener forwards every pager event to, since setViewPager
     * replaces the pager's own listener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    private enum ScrollDirection {
        LEFT, STOP, RIGHT
    }

    /**
     * Runs from the three-argument constructor, which the other two chain to, so every instance
     * has its tab container and colors before use.
     */
    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        screenWidth = getScreenWidth(getContext());
        selectedColor = getContext().getResources().getColor(R.color.select_text);
        unselectedColor = getContext().getResources().getColor(R.color.unselect_text);

        // 禁用滑动条
        setHorizontalScrollBarEnabled(false);
        // 填满视口
        setFillViewport(true);
        // 平滑滚动
        setSmoothScrollingEnabled(true);

        tabLayout = new IndicatorView(getContext());
        int indicatorColor = getContext().getResources().getColor(R.color.select_square);
        tabLayout.setIndicatorColor(indicatorColor);
        // Added as the scroll view's only child, which is all a HorizontalScrollView accepts.
        addView(tabLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public CustomToolbarIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomToolbarIndicator(Context context) {
        this(context, null);
    }

    public CustomToolbarIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Records direction and position on every scroll, then redraws the container so its
        // indicator follows.
        scrollDirection = getScrollDirection(l, oldl);
        scrollX = l;

        if (tabLayout != null) {
            tabLayout.invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bResult = false;
        // Position of the screen center in strip coordinates, e.g. scroll 300 on a 1080 px screen
        // gives 840. The local name shadows the scrollX field.
        int scrollX = CustomToolbarIndicator.this.getScrollX() + screenWidth/2;
        View selectedChild = tabLayout.getChildAt(selectedIndex);
        if (selectedChild == null) {
            bResult = super.onTouchEvent(ev);
            return bResult;
        }
        // If the center has left the selected title, the selection moves one title in the last
        // scroll direction. LEFT (scrollX growing) selects the next title and RIGHT the previous
        // one. Only one step is taken per touch event, and pagerIndex moves with it.
        if (selectedChild.getLeft() > scrollX || scrollX > selectedChild.getRight()) {
            if (scrollDirection == ScrollDirection.LEFT) {
                selectedIndex++;
                pagerIndex++;
            } else if (scrollDirection == ScrollDirection.RIGHT) {
                selectedIndex--;
                pagerIndex--;
            }
        }
        
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // On release the strip snaps to the selected title and the pager jumps there
                // without smooth scrolling. The event is consumed, so the scroll view's own
                // release handling does not run.
                scrollToTab(selectedIndex, 0);
                tabLayout.setScroll(selectedIndex, 0);
                pager.setCurrentItem(pagerIndex, false);
                bResult = true;
                break;
            default:
                bResult = super.onTouchEvent(ev);
        }

        return bResult;
    }

    public static int getScreenWidth(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * Example: l = 120 after oldl = 100 gives LEFT; equal values give STOP.
     */
    public static ScrollDirection getScrollDirection(int l, int oldl) {
        ScrollDirection direction = ScrollDirection.STOP;
        if (oldl < l) {
            direction = ScrollDirection.LEFT;
        } else if (l < oldl) {
            direction = ScrollDirection.RIGHT;
        }

        return direction;
    }

    /**
     * Clears old tabs first; a null pager leaves the strip empty. Otherwise it starts at page 0
     * (tab 1) and registers PageListener with setOnPageChangeListener, which replaces any listener
     * set on the pager directly. It then builds the tabs from the adapter and scrolls to and
     * highlights the first title.
     */
    public void setViewPager(ViewPager pager) {
        tabLayout.removeAllViews();
        this.pager = pager;

        if (pager == null) {
            return;
        }

        pagerIndex = 0;
        selectedIndex = 1;
        pager.setCurrentItem(pagerIndex);
        pager.setOnPageChangeListener(new PageListener());

        addTabs();
        scrollToTab(selectedIndex, 0);
        SeparatorTextView textView = (SeparatorTextView) tabLayout.getChildAt(selectedIndex);
        textView.setTextColor(selectedColor);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        public int scrollState;

        @Override
        public void onPageScrolled(final int position, final float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // The tab index is one ahead of the page because of the leading spacer.
            int tabIndex = position + 1;// tab index

            int tabCount = CustomToolbarIndicator.this.tabLayout.getChildCount();
            if (tabCount == 0 || tabIndex < 0 || tabIndex >= tabCount) {
                return;
            }

            CustomToolbarIndicator.this.tabLayout.setScroll(tabIndex, positionOffset);
            View tab = CustomToolbarIndicator.this.tabLayout.getChildAt(tabIndex);
            View nextTab = CustomToolbarIndicator.this.tabLayout.getChildAt(tabIndex + 1);
            if (tab != null && nextTab != null) {
                // The strip moves by half the combined width of this title and the next, which is
                // the distance between their centers, scaled by the swipe offset. Example: widths
                // 200 and 160 at offset 0.5 give 360 / 2 * 0.5 = 90 px past the centered position.
                int newScrollX = (int) ((tab.getWidth() + nextTab.getWidth()) / 2 * positionOffset);
                CustomToolbarIndicator.this.scrollToTab(tabIndex, newScrollX);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }

            // Kept so onPageSelected can tell an idle selection from one made while dragging or
            // settling.
            scrollState = state;
        }

        @Override
        public void onPageSelected(final int position) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }

            selectedIndex = position + 1;
            pagerIndex = position;
            // Snaps only when the state is idle (0); during a drag or settle, onPageScrolled keeps
            // moving the strip.
            if (scrollState == 0) {
                CustomToolbarIndicator.this.tabLayout.setScroll(selectedIndex, 0f);
                scrollToTab(selectedIndex, 0);
            }
        }

    }

    private class TabClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Starts at 1 and stops before the last child, so the two spacers are never matched.
            // The resulting page change then moves the strip through PageListener.
            for (int index = 1; index < CustomToolbarIndicator.this.tabLayout.getChildCount() - 1; index++) {
                if (v == CustomToolbarIndicator.this.tabLayout.getChildAt(index)) {
                    CustomToolbarIndicator.this.selectedIndex = index;
                    CustomToolbarIndicator.this.pagerIndex = index - 1;
                    CustomToolbarIndicator.this.pager.setCurrentItem(CustomToolbarIndicator.this.pagerIndex);
                    break;
                }
            }
        }

    }

    public void setOnViewPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    private void resetTabColors() {
        // Every child, spacers included, is a SeparatorTextView, so the cast holds for all of
        // them.
        for (int index = 0; index < tabLayout.getChildCount(); index++) {
            ((SeparatorTextView) tabLayout.getChildAt(index)).setTextColor(unselectedColor);
        }
    }

    /**
     * Builds a title with 12 sp text and padding of 20 dp left and right and 10 dp top and bottom,
     * scaled by display density; at density 2 that is 40 px and 20 px. The isSeparate flag goes
     * straight to SeparatorTextView.
     */
    private SeparatorTextView createTab(Context context, boolean isSeparate) {
        SeparatorTextView tab = new SeparatorTextView(context, isSeparate);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.setTypeface(Typeface.DEFAULT);
        tab.setBackgroundColor(Color.TRANSPARENT);
        tab.setTextColor(unselectedColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            tab.setAllCaps(true);
        }
        // 设置padding
        int leftPadding = (int) (20 * getResources().getDisplayMetrics().density);
        int topPadding = (int) (10 * getResources().getDisplayMetrics().density);

        tab.setPadding(leftPadding, topPadding, leftPadding, topPadding);

        return tab;
    }

    /**
     * Each spacer is half the screen minus half the adjacent title's measured width, so that
     * title's center lands on the screen center at either end of the scroll. Example: a 1080 px
     * screen and a 200 px first title give a 440 px spacer. The title then spans 440 to 640 and is
     * centered at 540 when scrollX is 0.
     */
    private void addTabs() {
        final PagerAdapter adapter = pager.getAdapter();
        TabClickListener tabClickListener = new TabClickListener();

        if (adapter.getCount() == 1) {
            SeparatorTextView tabDrawable = createTab(getContext(), false);
            tabDrawable.setText(adapter.getPageTitle(0));
            tabDrawable.setOnClickListener(tabClickListener);

            SeparatorTextView leftSpaceDrawable = new SeparatorTextView(getContext(), false);
            // Measured with UNSPECIFIED specs before layout so the spacer width can use the
            // title's natural size.
            tabDrawable.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            leftSpaceDrawable.setWidth(SystemUtils.getScreenWidth(getContext()) / 2 - tabDrawable.getMeasuredWidth()
                    / 2);

            SeparatorTextView rightSpaceDrawable = new SeparatorTextView(getContext(), false);
            rightSpaceDrawable.setWidth(SystemUtils.getScreenWidth(getContext()) / 2 - tabDrawable.getMeasuredWidth()
                    / 2);

            tabLayout.addView(leftSpaceDrawable);
            tabLayout.addView(tabDrawable);
            tabLayout.addView(rightSpaceDrawable);
        } else {
            // 第一个
            SeparatorTextView tabDrawableFirst = createTab(getContext(), true);
            tabDrawableFirst.setText(adapter.getPageTitle(0));
            tabDrawableFirst.setOnClickListener(tabClickListener);

            SeparatorTextView leftSpaceDrawable = new SeparatorTextView(getContext(), false);
            tabDrawableFirst.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            leftSpaceDrawable.setWidth(SystemUtils.getScreenWidth(getContext()) / 2
                    - tabDrawableFirst.getMeasuredWidth() / 2);
            tabLayout.addView(leftSpaceDrawable);
            tabLayout.addView(tabDrawableFirst);
            // 中间
            for (int index = 1; index < adapter.getCount() - 1; index++) {
                SeparatorTextView tabCenter = createTab(getContext(), true);
                tabCenter.setText(adapter.getPageTitle(index));
                tabCenter.setOnClickListener(tabClickListener);
                tabLayout.addView(tabCenter);
            }

            // 最后一个
            SeparatorTextView tabDrawableLast = createTab(getContext(), false);
            tabDrawableLast.setText(adapter.getPageTitle(adapter.getCount() - 1));
            tabDrawableLast.setOnClickListener(tabClickListener);

            SeparatorTextView rightSpaceDrawable = new SeparatorTextView(getContext(), false);
            tabDrawableLast.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            rightSpaceDrawable.setWidth(SystemUtils.getScreenWidth(getContext()) / 2
                    - tabDrawableLast.getMeasuredWidth() / 2);
            tabLayout.addView(tabDrawableLast);
            tabLayout.addView(rightSpaceDrawable);

        }
    }

    /**
     * Does nothing for an index outside the children. Otherwise the target is the title's left
     * edge plus offset, shifted to center it: a title at left 640, width 160, on a 1080 px screen
     * gives 640 - (1080 - 160) / 2 = 180. Index 0 with no offset keeps its left edge.
     */
    private void scrollToTab(int tabIndex, int offset) {
        final int tabCount = this.tabLayout.getChildCount();

        if (tabCount == 0 || tabIndex < 0 || tabIndex >= tabCount) {
            return;
        }

        View selectedChild = this.tabLayout.getChildAt(tabIndex);
        if (selectedChild != null) {
            int newScrollX = selectedChild.getLeft() + offset;
            if (tabIndex > 0 || offset > 0) {
                // Center the tab on screen unless it is the first one and not mid-scroll
                newScrollX -= (screenWidth - selectedChild.getWidth()) / 2;
            }

            // A resting target above 0 is reached by an animator on scrollX lasting 3 ms per
            // pixel, so 0 to 180 takes 540 ms. Swipe offsets and targets at or below 0 use
            // smoothScrollTo instead.
            if (offset == 0 && newScrollX > 0) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "scrollX", new int[] { newScrollX });
                objectAnimator.setDuration(Math.abs(newScrollX - getScrollX()) * 3).start();

            } else {
                smoothScrollTo(newScrollX, 0);
            }

            // Recoloring runs on every call, so the highlight follows even mid-swipe.
            resetTabColors();
            SeparatorTextView tabAt = (SeparatorTextView) selectedChild;
            tabAt.setTextColor(this.selectedColor);
        }
    }

    /**
     * The LinearLayout holding spacers and titles; setScroll stores the page position and swipe
     * offset it draws from.
     */
    private class IndicatorView extends LinearLayout {
        private Paint indicatorPaint = new Paint();
        private Paint fillPaint = new Paint();
        private int selectedPosition;
        private float positionOffset;

        public IndicatorView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public IndicatorView(Context context) {
            this(context, null);
        }

        private void init() {
            setBackgroundColor(Color.TRANSPARENT);
            // LinearLayout skips onDraw by default; this turns drawing on.
            setWillNotDraw(false);
            setGravity(Gravity.CENTER_VERTICAL);

            // Writes the outer view's screenWidth field.
            screenWidth = getScreenWidth(getContext());
            // The green is overwritten by the setIndicatorColor call in the outer init; the stroke
            // is 1 dp wide.
            indicatorPaint.setColor(Color.GREEN);
            indicatorPaint.setStyle(Paint.Style.STROKE);
            int strokeWidth = (int) (1 * getResources().getDisplayMetrics().density);
            indicatorPaint.setStrokeWidth(strokeWidth);
            indicatorPaint.setAntiAlias(true);
        }

        public void setScroll(int position, float positionOffset) {
            this.selectedPosition = position;
            this.positionOffset = positionOffset;
            invalidate();
        }

        public void setIndicatorColor(int color) {
            indicatorPaint.setColor(color);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int tabCount = getChildCount();
            if (tabCount <= 0) {
                return;
            }
            SeparatorTextView selectedTitle = ((SeparatorTextView) this.getChildAt(selectedPosition));

            int left = getTextLeft(selectedTitle);
            int right = getTextRight(selectedTitle);

            // 既不是第一个也不是最后一个元素
            if (selectedPosition < tabCount - 1 && selectedPosition > 0) {
                int leftLineColor = blendColors(unselectedColor, selectedColor, positionOffset); // 左移色彩
                int rightLineColor = blendColors(selectedColor, unselectedColor, positionOffset); // 右移色彩

                SeparatorTextView nextTitle = (SeparatorTextView) this.getChildAt(selectedPosition + 1);
                SeparatorTextView preTitle = (SeparatorTextView) this.getChildAt(selectedPosition - 1);
            }
        }

        private int getTextLeft(SeparatorTextView selectedTitle) {
            // Left edge of the text centered in its title: left + (width - textWidth) / 2, e.g.
            // left 440, width 200, text 120 gives 480.
            return selectedTitle.getLeft() + (selectedTitle.getWidth() - measureText(selectedTitle)) / 2;
        }

        private int getTextRight(SeparatorTextView selectedTitle) {
            return selectedTitle.getRight() - (selectedTitle.getWidth() - measureText(selectedTitle)) / 2;
        }

        /**
         * Measures the raw text with a new Paint that carries only the title's text size.
         */
        private int measureText(SeparatorTextView title) {
            Paint fontPaint = new Paint();
            fontPaint.setTextSize(title.getTextSize());
            String text = title.getText().toString();
            return (int) fontPaint.measureText(text);
        }

        /**
         * Per channel, ratio weights color1 and 1 - ratio weights color2, and the result is
         * opaque. Example: reds 200 and 100 at ratio 0.25 give 200 * 0.25 + 100 * 0.75 = 125.
         */
        private int blendColors(int color1, int color2, float ratio) {
            final float inverseRatio = 1f - ratio;
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
