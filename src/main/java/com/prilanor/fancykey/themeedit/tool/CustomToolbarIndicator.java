/*
 * Renders the pages of a ViewPager as a horizontally scrolling row of text labels that keeps the
 * current page's label centred and highlighted. setViewPager must be called first: it fills an
 * inner row with one label per page plus an empty spacer at each end, so label index equals page
 * index plus one, and installs its own page listener. Page drags move the row through
 * onPageScrolled and scrollToTab, finger drags on the row are tracked in onTouchEvent and snap on
 * release, and taps on a label select its page. An outside listener set with
 * setOnViewPageChangeListener receives each page event first.
 */
package com.prilanor.fancykey.themeedit.tool;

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
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.activity.customization.SeparatorTextView;
import com.prilanor.fancykey.util.SystemUtils;

public class CustomToolbarIndicator extends HorizontalScrollView {

    /**
     * The row holding spacers and labels; it is the only child of this scroll view.
     */
    private ToolbarLayout tabContainer;
    private ViewPager mViewPager;

    /**
     * Last direction worked out in onScrollChanged; onTouchEvent uses it to pick which neighbour
     * becomes selected.
     */
    private ScrollDirection scrollDirection = ScrollDirection.STOP;

    /**
     * Index into tabContainer, one more than selectedPage because child 0 is the left spacer.
     */
    private int selectedTab;
    private int selectedPage;
    private int screenWidth;
    private int lastScrollX;
    private int selectedTextColor;
    private int unselectedTextColor;

    private ViewPager.OnPageChangeListener pageListener;

    public CustomToolbarIndicator(Context context) {
        this(context, null);
    }

    public CustomToolbarIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbarIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setBackgroundColor(Color.TRANSPARENT);
        // Width of the default display in pixels, used to centre a label on the screen.
        this.screenWidth = getDisplayWidth(getContext());
        this.selectedTextColor = getContext().getResources().getColor(R.color.tool_select_text);
        this.unselectedTextColor = getContext().getResources().getColor(R.color.tool_unselect_text);
        this.setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the row to at least this view's width when its labels are
        // narrower.
        this.setFillViewport(true);
        this.setSmoothScrollingEnabled(true);
        this.tabContainer = new ToolbarLayout(getContext());
        int selectSquareColor = getContext().getResources().getColor(R.color.select_square);
        this.tabContainer.setSquareColor(selectSquareColor);
        this.addView(tabContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // LEFT means scrollX grew; the invalidate redraws the row at the new position.
        scrollDirection = getScrollDirection(l, oldl);
        lastScrollX = l;
        if (tabContainer != null) {
            tabContainer.invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Screen centre in content coordinates: scrollX 300 on a 1080-pixel screen gives 840.
        int scrollLeft = this.getScrollX() + screenWidth / 2;
        final View selectedChild = tabContainer.getChildAt(selectedTab);
        if (selectedChild == null) {
            return super.onTouchEvent(ev);
        }
        // When the selected label no longer covers that centre point, the selection moves one step
        // in the scroll direction, one step per touch event.
        if (selectedChild.getLeft() > scrollLeft || scrollLeft > selectedChild.getRight()) {
            if (scrollDirection == ScrollDirection.LEFT) {
                selectedTab++;
                selectedPage++;
            } else if (scrollDirection == ScrollDirection.RIGHT) {
                selectedTab--;
                selectedPage--;
            }

        }
        // Only the finger lift is consumed: the row snaps to the selected label, the highlight
        // resets to it and the pager jumps without animation; other actions fall through to normal
        // scrolling.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                scrollToTab(selectedTab, 0);
                tabContainer.setScrollPosition(selectedTab, 0f);
                mViewPager.setCurrentItem(selectedPage, false);
                break;
            default:
                return super.onTouchEvent(ev);
        }
        return true;
    }

    public void setViewPager(ViewPager viewPager) {
        // Drops labels from any earlier pager so they are not added twice.
        this.tabContainer.removeAllViews();
        this.mViewPager = viewPager;
        if (mViewPager != null) {
            selectedPage = 0;
            // Label 1 is page 0 because child 0 is the left spacer.
            selectedTab = 1;
            mViewPager.setCurrentItem(selectedPage);
            // This replaces any page listener already on the pager, which is why outside listeners
            // go through setOnViewPageChangeListener.
            mViewPager.setOnPageChangeListener(new PageChangeListener());
            populateTabs();
            scrollToTab(selectedTab, 0);
            // After populateTabs, child 1 is the first page's label, so the cast below holds.
            final View selectedChild = tabContainer.getChildAt(selectedTab);
            ((SeparatorTextView) selectedChild).setTextColor(selectedTextColor);
        }
    }

    /**
     * Read at each page event, so it can be set before or after setViewPager.
     */
    public void setOnViewPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    private void resetTabColors() {
        // Casts every child, spacers included, which works because the spacers are
        // SeparatorTextView too.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            ((SeparatorTextView) tabContainer.getChildAt(i)).setTextColor(unselectedTextColor);
        }
    }

    private String capitalize(String text) {
        // Needs at least one character; "fONT size" becomes "Font size". On API 14 and up the
        // label still shows in capitals because createTab turns on all caps.
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    private SeparatorTextView createTab(Context context, boolean drawSeparator) {
        SeparatorTextView tab = new SeparatorTextView(context, drawSeparator);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTypeface(Typeface.DEFAULT);
        tab.setBackgroundColor(Color.TRANSPARENT);
        tab.setTextColor(unselectedTextColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            tab.setAllCaps(true);
        }
        // Converts dp to pixels: at density 2.0 this is 40 pixels left and right and 20 top and
        // bottom.
        final int PADDING = (int) (20 * getResources().getDisplayMetrics().density);
        final int PADDING_VERTICAL = (int) (10 * getResources().getDisplayMetrics().density);
        tab.setPadding(PADDING, PADDING_VERTICAL, PADDING, PADDING_VERTICAL);
        return tab;
    }

    private void populateTabs() {
        PagerAdapter adapter = this.mViewPager.getAdapter();
        final CustomToolbarIndicator.PageClickListener tabClickListener = new CustomToolbarIndicator.PageClickListener();
        // A single page gets no separator and a spacer on each side; otherwise every label but the
        // last draws a separator.
        if (adapter.getCount() == 1) {
            SeparatorTextView tab = createTab(getContext(), false);
            tab.setText(capitalize(String.valueOf(adapter.getPageTitle(0))));
            tab.setOnClickListener(tabClickListener);

            SeparatorTextView leftRemaingPlaceholder = new SeparatorTextView(getContext(), false);
            // measure(0, 0) is an unspecified measure, giving the label's natural width before
            // layout.
            tab.measure(0, 0);
            // Half the screen minus half the label, so at scroll zero the first label sits
            // centred: 1080/2 - 200/2 = 440 pixels.
            int leftWidth = SystemUtils.getScreenWidth(getContext()) / 2 - tab.getMeasuredWidth() / 2;
            leftRemaingPlaceholder.setWidth(leftWidth);

            SeparatorTextView rightRemaingPlaceholder = new SeparatorTextView(getContext(), false);
            rightRemaingPlaceholder.setWidth(SystemUtils.getScreenWidth(getContext()) / 2 - tab.getMeasuredWidth() / 2);

            tabContainer.addView(leftRemaingPlaceholder);
            tabContainer.addView(tab);
            tabContainer.addView(rightRemaingPlaceholder);
        } else {
            SeparatorTextView tab1 = createTab(getContext(), true);
            tab1.setText(capitalize(String.valueOf(adapter.getPageTitle(0))));
            tab1.setOnClickListener(tabClickListener);
            SeparatorTextView leftRemaingPlaceholder = new SeparatorTextView(getContext(), false);
            tab1.measure(0, 0);
            int leftWidth = SystemUtils.getScreenWidth(getContext()) / 2 - tab1.getMeasuredWidth() / 2;
            leftRemaingPlaceholder.setWidth(leftWidth);
            tabContainer.addView(leftRemaingPlaceholder);
            tabContainer.addView(tab1);

            // Covers pages 1 to count-2; the first and last are built around this loop because
            // their spacers are sized from their own widths.
            for (int i = 1; i < adapter.getCount() - 1; i++) {
                SeparatorTextView tab = createTab(getContext(), true);
                tab.setText(capitalize(String.valueOf(adapter.getPageTitle(i))));
                tab.setOnClickListener(tabClickListener);
                tabContainer.addView(tab);
            }
            SeparatorTextView tabRight = createTab(getContext(), false);
            tabRight.setText(capitalize(String.valueOf(adapter.getPageTitle(adapter.getCount() - 1))));
            tabRight.setOnClickListener(tabClickListener);

            SeparatorTextView rightRemaingPlaceholder = new SeparatorTextView(getContext(), false);
            tabRight.measure(0, 0);
            // Mirrors the left spacer so the last label can also be scrolled to the centre.
            rightRemaingPlaceholder.setWidth(SystemUtils.getScreenWidth(getContext()) / 2 - tabRight.getMeasuredWidth() / 2);
            tabContainer.addView(tabRight);
            tabContainer.addView(rightRemaingPlaceholder);
        }
    }

    private void scrollToTab(int tabPosition, int positionOffset) {
        final int tabCount = tabContainer.getChildCount();
        // Positions past either end, such as onTouchEvent stepping beyond the last label, are
        // ignored.
        if (tabCount == 0 || tabPosition < 0 || tabPosition >= tabCount) {
            return;
        }
        View selectedChild = tabContainer.getChildAt(tabPosition);
        if (selectedChild != null) {
            // Target is the label's left edge plus any drag offset, shifted back by half the
            // leftover screen width to centre it: left 600, width 200, screen 1080 gives 600 - 440
            // = 160.
            int newScrollX = selectedChild.getLeft() + positionOffset;
            // Position 0 is the left spacer; with no offset it is scrolled to its own left edge.
            if (tabPosition > 0 || positionOffset > 0) {
                newScrollX -= (screenWidth - selectedChild.getWidth()) / 2;
            }
            // Settled moves to a positive target animate scrollX at 3 ms per pixel, so 0 to 160
            // takes 480 ms; drags in progress and targets at or below zero use smoothScrollTo.
            if (positionOffset == 0 && newScrollX > 0) {
                int duration = Math.abs(newScrollX - getScrollX()) * 3;
                ObjectAnimator yourAnimation = ObjectAnimator.ofInt(this, "scrollX", newScrollX).setDuration(duration);
                yourAnimation.start();
            } else {
                smoothScrollTo(newScrollX, 0);
            }
            // Clears every label's colour, then highlights only the target.
            resetTabColors();
            ((SeparatorTextView) selectedChild).setTextColor(selectedTextColor);
        }
    }

    public static int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        android.view.Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Directions describe content movement: a growing scroll value means the content moves left.
     */
    public static ScrollDirection getScrollDirection(int newScrollX, int oldScrollX) {
        if (oldScrollX < newScrollX) {
            return ScrollDirection.LEFT; // right to left
        }
        if (newScrollX < oldScrollX) {
            return ScrollDirection.RIGHT; // left to right
        }
        return ScrollDirection.STOP;
    }

    private class ToolbarLayout extends LinearLayout {
        private Paint borderPaint = new Paint();
        private Paint fillPaint = new Paint();
        private int selectedIndex;
        private float positionOffset;

        public ToolbarLayout(Context context) {
            this(context, null);
        }

        public ToolbarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            this.setBackgroundColor(Color.TRANSPARENT);
            // LinearLayout skips onDraw by default; this turns it back on.
            this.setWillNotDraw(false);
            this.setGravity(Gravity.CENTER_VERTICAL);
            // Assigns the enclosing indicator's screenWidth field, not one of this layout.
            screenWidth = getDisplayWidth(getContext());
            // Starting colour; the indicator replaces it through setSquareColor right after
            // construction.
            borderPaint.setColor(Color.GREEN);
            borderPaint.setStyle(Paint.Style.STROKE);
            final int BORDERPADDING = (int) (1 * getResources().getDisplayMetrics().density);
            borderPaint.setStrokeWidth(BORDERPADDING);
            borderPaint.setAntiAlias(true);
        }

        /**
         * Called with offset 0 when settled and with the pager's fraction during a page drag.
         */
        public void setScrollPosition(int selectedIndex, float positionOffset) {
            this.selectedIndex = selectedIndex;
            this.positionOffset = positionOffset;
            invalidate();
        }

        public void setSquareColor(int color) {
            this.borderPaint.setColor(color);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (getChildCount() > 0) {
                int tabCount = getChildCount();
                SeparatorTextView selectedTextView = (SeparatorTextView) getChildAt(selectedIndex);
                int textLeft = getTextLeft(selectedTextView);
                int textRight = getTextRight(selectedTextView);

                int color = 0;
                // After the decrement tabCount is the last child index, so the branch only runs
                // for children strictly between the two spacers.
                tabCount--;
                if (selectedIndex < tabCount && selectedIndex > 0) {
                    color = blendColor(unselectedTextColor, selectedTextColor, positionOffset);
                    int colorNext = blendColor(selectedTextColor, unselectedTextColor, positionOffset);
                    SeparatorTextView nextTextView = (SeparatorTextView) getChildAt(selectedIndex + 1);
                    SeparatorTextView previousTextView = (SeparatorTextView) getChildAt(selectedIndex - 1);
                }
            }
        }

        /**
         * Returns the left position of the text inside the tab.
         */
        private int getTextLeft(SeparatorTextView textView) {
            // Centres the measured text in the label: left 100, width 200, text 80 gives 100 + 60
            // = 160.
            return (int) textView.getLeft() + (textView.getWidth() - measureTextWidth(textView)) / 2;
        }

        private int getTextRight(SeparatorTextView textView) {
            float left = textView.getWidth();
            float sub = left - measureTextWidth(textView);
            // Same centring from the right edge: right 300, width 200, text 80 gives 300 - 60 =
            // 240.
            return (int) textView.getRight() - (int) (sub / 2);
        }

        private int measureTextWidth(SeparatorTextView textView) {
            // A fresh Paint with only the text size set, so this measures the raw text in the
            // default typeface.
            Paint paint = new Paint();
            paint.setTextSize(textView.getTextSize());
            return (int) paint.measureText(textView.getText().toString());
        }

        /**
         * Blends given colors according to the positionOffset
         *
         * @param color1         first color
         * @param color2         second color
         * @param positionOffset offset ranging between 0 and 1
         * @return Blended color
         */
        private int blendColor(int color1, int color2, float positionOffset) {
            // positionOffset weights color1 and the rest weights color2, so offset 0 returns
            // color2; red 255 and 0 at offset 0.25 give 63.75, cut to 63. Alpha is dropped and the
            // result is opaque.
            final float inverseRatio = 1f - positionOffset;
            float r = (Color.red(color1) * positionOffset) + (Color.red(color2) * inverseRatio);
            float g = (Color.green(color1) * positionOffset) + (Color.green(color2) * inverseRatio);
            float b = (Color.blue(color1) * positionOffset) + (Color.blue(color2) * inverseRatio);
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }

    private enum ScrollDirection {
        LEFT, STOP, RIGHT,
    }

    private class PageClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The first and last children are spacers, so only labels are searched, and the page
            // is the label index minus one.
            for (int i = 1; i < tabContainer.getChildCount() - 1; i++) {
                if (v == CustomToolbarIndicator.this.tabContainer.getChildAt(i)) {
                    selectedTab = i;
                    selectedPage = i - 1;
                    // Animated page change; the pager reports back through PageChangeListener,
                    // which moves the row.
                    mViewPager.setCurrentItem(selectedPage);
                    break;
                }
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state reported by the pager, read in onPageSelected.
         */
        public int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageListener != null) {
                // The outside listener is called before any indicator handling.
                pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            // Pager page to label index, skipping the left spacer.
            int tabPosition = position + 1;
            final int tabCount = tabContainer.getChildCount();
            if (tabCount == 0 || tabPosition < 0 || tabPosition >= tabCount) {
                return;
            }
            tabContainer.setScrollPosition(tabPosition, positionOffset);

            View selectedTab = tabContainer.getChildAt(tabPosition);
            View nextTab = tabContainer.getChildAt(tabPosition + 1);
            if (selectedTab == null || nextTab == null) {
                return;
            }
            // Half the two labels' combined width is the distance between their centres, so the
            // row slides by that fraction: widths 200 and 160 at offset 0.5 give 180 * 0.5 = 90
            // pixels.
            int extraOffset = (int) ((selectedTab.getWidth() + nextTab.getWidth()) / 2 * positionOffset);
            scrollToTab(tabPosition, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
            scrollState = state;
        }

        @Override
        public void onPageSelected(int pageNo) {
            if (pageListener != null) {
                pageListener.onPageSelected(pageNo);
            }
            selectedTab = pageNo + 1;
            selectedPage = pageNo;
            // While dragging or settling, onPageScrolled already moves the row, so only a page
            // change that arrives while idle snaps here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabContainer.setScrollPosition(selectedTab, 0f);
                scrollToTab(selectedTab, 0);
            }
        }
    }
}
