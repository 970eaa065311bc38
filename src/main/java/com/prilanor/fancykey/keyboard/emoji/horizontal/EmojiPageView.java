/*
 * Draws one page of an emoji grid and turns touches on it into committed emoji. The page shows a
 * slice of the emojis list, starting at firstIndex. Cells listed in fixedViews hold child views,
 * and viewIndexOf and dataIndexOf shift data positions around those cells. onDraw paints text
 * glyphs for the "emoji_system" category and bitmaps from the EmojiManager for other categories,
 * then paints pressed cells again at their animated scale. onTouchEvent maps a touch to a cell,
 * shows the modifier popup at once or after a long press, and on release commits the emoji and
 * starts a scale animation. setGridSize must run before layout, drawing or touch, because every
 * cell calculation divides by columns and rows.
 */
package com.prilanor.fancykey.keyboard.emoji.horizontal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.AdLoadListener;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.NativeAdViewBinder;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.common.FloatPoint;
import com.prilanor.fancykey.common.Reloadable;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.util.ViewUtils;
import com.prilanor.fancykey.keyboard.emoji.Modifier;
import com.prilanor.fancykey.keyboard.emoji.EmojiManager;
import com.prilanor.fancykey.keyboard.KeyboardListener;
import com.prilanor.fancykey.keyboard.views.EmojiAdView;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;

import java.util.List;

/**
 * Registers itself with ThemeManager only while attached to a window, so theme callbacks reach a
 * page only while it is on screen.
 */
public class EmojiPageView extends RelativeLayout implements Reloadable, ThemeCallback {

    /**
     * Compared with "emoji_system" in onDraw to choose between drawing text glyphs and drawing
     * bitmaps.
     */
    String currentCategory;
    /**
     * Both stay zero until setGridSize is called.
     */
    private int columns;
    private int rows;
    /**
     * Position in emojis of the first emoji drawn on this page, so data index firstIndex maps to
     * the first free cell.
     */
    private int firstIndex;
    /**
     * Held by reference, and a chosen modifier is written back into this same list object by
     * emojis.set.
     */
    private List<String> emojis;
    private KeyboardListener actionListener;
    private EmojiManager dataSource;
    private EmojiView parent;
    private PopupWindow modifierPopup;
    private TextPaint textPaint = new TextPaint();
    /**
     * Keyed by cell (view) index. No emoji is drawn in a cell that has a key here, and the data
     * that would fall there moves one cell on.
     */
    private SparseArray<View> fixedViews;
    /**
     * When false there is no long press and no modifier popup, but ACTION_UP still commits the
     * tapped emoji.
     */
    private boolean interactive = true;
    /**
     * Reused buffer for getLocationOnScreen when placing the popup.
     */
    private int[] windowLocation = new int[2];
    /**
     * Base bitmap size requested from the data source; the press animation scales it.
     */
    private int itemWidth = SystemUtils.dpToPx(24);
    private int itemHeight = SystemUtils.dpToPx(24);
    private LongPressTask longPressTask;
    /**
     * Cell of the last ACTION_DOWN; a move into any other cell drops the pending long press.
     */
    private int pressedIndex;
    /**
     * Keyed by data index, not cell index. Each entry is removed when its animation ends or is
     * cancelled.
     */
    private SparseArray<ValueAnimator> scaleAnimators;
    private EmojiAdView adView;

    public EmojiPageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(SystemUtils.dpToPx(24));

        // A ViewGroup skips onDraw by default, so this is needed for the grid to be painted at
        // all.
        setWillNotDraw(false);

        scaleAnimators = new SparseArray<>(2);
        fixedViews = new SparseArray<>(28);
    }

    public void setParent(EmojiView parent) {
        this.parent = parent;
    }

    public void setDataSource(EmojiManager dataSource) {
        this.dataSource = dataSource;
        // interactive is taken from the data source each time it is set.
        interactive = dataSource.supportsModifiers();
    }

    public void setKeyboardActionListener(KeyboardListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Only triggers a redraw. Child views placed in fixedViews are not moved here.
     */
    public void setPageData(List<String> data, int start) {
        emojis = data;
        firstIndex = start;
        invalidate();
    }

    public void selectCategory(String categoryId) {
        setCategory(categoryId);
    }

    /**
     * The key is a cell index. onLayout sizes the view and centres it in that cell.
     */
    public void addFixedView(int index, View view) {
        fixedViews.put(index, view);
        addView(view);
    }

    public void removeFixedView(int index, View view) {
        fixedViews.delete(index);
        removeView(view);
    }

    public void showAdView() {
        adView = new EmojiAdView(getContext());
        // The ad takes the last cell of the first row, for example cell 7 with 8 columns. This
        // needs setGridSize to have run first, or the key becomes -1.
        addFixedView(columns - 1, adView);
    }

    /**
     * 隐藏广告容器视图
     */
    public void hideAdView() {
        if (adView != null) {
            removeFixedView(columns - 1, adView);
        }
    }

    /**
     * 加载原生广告
     *
     * @param strategy 广告placement
     */
    public void loadNativeAd(final NativeAdPlacement strategy) {
        // Does nothing unless showAdView has created the ad view.
        if (adView != null) {
            // The binder uses this page as the container for the ad.
            final NativeAdViewBinder binder = new NativeAdViewBinder().withContainer(this);
            adView.animateAd();
            adView.setOnClickEmojiAdListener(new EmojiAdView.EmojiAdListener() {
                @Override
                public void onAdClicked() {

                }
            });
            strategy.load(new AdLoadListener() {
                @Override
                public void onAdFailed(Throwable e) {
                    adView.logImpression();
                }

                @Override
                public void onAdLoaded(AdWrapper adWrapper) {
                    // Once loaded, the ad is bound through the binder and its icon URL is handed
                    // to the ad view.
                    binder.bind(adWrapper, strategy);
                    adView.loadAd(adWrapper.getIconUrl());
                }

                @Override
                public void onAdClicked() {
                    // Ad clicks reported by the loader are forwarded to the ad view.
                    adView.notifyAdClicked();
                }
            });
        }
    }

    public void setCategory(String categoryId) {
        // TextUtils.equals treats two nulls as equal, so the page redraws only on a real change.
        if (!TextUtils.equals(currentCategory, categoryId)) {
            currentCategory = categoryId;
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fixed views are repositioned only when this view's bounds change.
        if (changed) {
            int cellWidth = getMeasuredWidth() / columns;
            int cellHeight = getMeasuredHeight() / rows;
            for (int i = 0, size = fixedViews.size(); i < size; ++i) {
                int key = fixedViews.keyAt(i);
                View child = fixedViews.get(key);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // Each fixed view is forced to a 28dp square and centred in its cell.
                params.height = SystemUtils.dpToPx(28);
                params.width = SystemUtils.dpToPx(28);
                child.setLayoutParams(params);
                // Example: width 800 and 8 columns give cellWidth 100. At density 2 the view is
                // 56px wide, so key 7 gets x = 7*100 + (100-56)/2 = 722, in row 0.
                child.setX(key % columns * cellWidth + (cellWidth - params.width) / 2);
                child.setY(key / columns * cellHeight + (cellHeight - params.height) / 2);
            }
        }
    }

    public void setGridSize(int cols, int rows) {
        this.columns = cols;
        this.rows = rows;
    }

    /**
     * Drops a scheduled long press and closes an open modifier popup.
     */
    public void cancelPendingPress() {
        if (longPressTask != null) {
            longPressTask.cancel();
        }
        if (modifierPopup != null && modifierPopup.isShowing()) {
            modifierPopup.dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The cell is computed for every action, so moves and releases are judged by the cell
        // under the finger now.
        int index = viewIndexAt(event.getX(), event.getY());

        // 如果点击表情广告图则不动作
        if (this.fixedViews.indexOfKey(index) >= 0) {
            View child = this.fixedViews.get(index);
            if (child instanceof EmojiAdView) {
                return false;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (interactive) {
                    pressedIndex = index;
                    String item = emojiAt(index);
                    if (!TextUtils.isEmpty(item)) {
                        // Emoji that need a modifier hint open the popup immediately on press.
                        // Others open it only after a 500 ms hold.
                        if (dataSource.shouldShowModifierHint(item)) {
                            showModifierPopup(index);
                        } else {
                            longPressTask = new LongPressTask(index);
                            postDelayed(longPressTask, 500);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (interactive) {
                    // 正在显示长按浮层时不处理事件
                    if (modifierPopup != null && modifierPopup.isShowing()) {
                        return false;
                    }

                    // Sliding into another cell cancels the hold, so a drag across the grid opens
                    // no popup.
                    if (index != pressedIndex) {
                        cancelPendingPress();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (interactive) {
                    if (modifierPopup == null || !modifierPopup.isShowing()) { // popup not shown yet: drop the pending long press
                        cancelPendingPress();
                    }

                    // 正在显示长按浮层时不处理事件
                    if (modifierPopup != null && modifierPopup.isShowing()) {
                        return false;
                    }
                }

                // A release on a fixed view other than the ad is consumed without committing
                // anything.
                if (this.fixedViews.indexOfKey(index) >= 0) {
                    return true;
                }

                // dataIndexOf gives -1 for cells past the end of the data, so empty trailing cells
                // neither commit nor animate.
                int storeIndex = dataIndexOf(index);
                if (storeIndex != -1 && actionListener != null) {
                    commitEmoji(emojis.get(storeIndex));
                    if (parent.getCategoryChangeListener() != null) {
                        parent.getCategoryChangeListener().onCategoryReset();
                    }
                }

                // The press animation runs even when no listener is set.
                if (storeIndex != -1) {
                    animatePress(storeIndex);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // The pager took the gesture, so the pending long press is dropped.
                if (longPressTask != null) {
                    longPressTask.cancel();
                }
                break;
        }

        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no data only the children are drawn.
        if (emojis == null) {
            return;
        }

        int cellWidth = getWidth() / columns;
        int cellHeight = getHeight() / rows;

        canvas.isHardwareAccelerated();

        // Resets the shared paint, because drawScaledEmoji changed its size for animated cells on
        // the previous frame.
        textPaint.setTextSize(SystemUtils.dpToPx(24));
        // Page capacity is columns*rows minus the fixed cells, capped at the list size. Example:
        // an 8x4 grid with one ad holds 31 emoji, so with firstIndex 62 and 80 emoji it draws
        // 62..79.
        for (int dataIndex = firstIndex; dataIndex < Math.min(firstIndex + columns * rows - fixedViews.size(), emojis.size()); ++dataIndex) {
            int viewIndex = viewIndexOf(dataIndex);
            if (TextUtils.equals(currentCategory, "emoji_system")) {
                float x = (viewIndex % columns * cellWidth) + (cellWidth * 0.5f);
                // Ascent is negative, so subtracting (descent+ascent)/2 moves the baseline down to
                // centre the glyph. For example, ascent -22 and descent 6 give +8.
                float y = (viewIndex / columns * cellHeight) + (cellHeight * 0.5f) - (textPaint.descent() + textPaint.ascent()) / 2;
                // A text emoji that is animating is skipped here and drawn by the second pass at
                // its scaled size.
                if (scaleAnimators.indexOfKey(dataIndex) < 0) {
                    canvas.drawText(emojis.get(dataIndex), x, y, textPaint);
                }
            } else {
                int left = viewIndex % columns * cellWidth;
                int top = viewIndex / columns * cellHeight;
                BitmapDrawable drawable = prepareEmojiDrawable(emojis.get(dataIndex), 1, left, top);
                if (drawable != null) {
                    drawable.draw(canvas);
                }
            }
        }

        // The second pass draws animating cells after all the others, so an enlarged emoji is
        // painted over its neighbours.
        for (int i = 0, size = scaleAnimators.size(); i < size; ++i) {
            int dataIndex = scaleAnimators.keyAt(i);
            int viewIndex = viewIndexOf(dataIndex);

            int left = viewIndex % columns * cellWidth;
            int top = viewIndex / columns * cellHeight;

            if (TextUtils.equals(currentCategory, "emoji_system")) {
                drawScaledEmoji(canvas, cellWidth, cellHeight, dataIndex, left, top);
            } else {
                float value = (float) scaleAnimators.get(dataIndex).getAnimatedValue();
                BitmapDrawable drawable = prepareEmojiDrawable(emojis.get(dataIndex), value, left, top);
                if (drawable != null) {
                    drawable.draw(canvas);
                }
            }
        }
    }

    private void drawScaledEmoji(Canvas canvas, int cellWidth, int cellHeight, int dataIndex, int left, int top) {
        // The baseline uses the paint's metrics as they stand before this call changes the text
        // size.
        float y = top + (cellHeight * 0.5f) - (textPaint.descent() + textPaint.ascent()) / 2;

        ValueAnimator animator = scaleAnimators.get(dataIndex);
        float textSize = SystemUtils.dpToPx(24);
        // The animated value multiplies the 24dp base size. For example, 1.3 gives 31.2dp at the
        // peak.
        textSize = (float) animator.getAnimatedValue() * textSize;
        textPaint.setTextSize(textSize);
        canvas.drawText(emojis.get(dataIndex), left + (cellWidth * 0.5f), y, textPaint);
        canvas.clipRect(left, top, left + cellWidth, top + cellHeight, Region.Op.UNION);
    }

    @Nullable
    private BitmapDrawable loadEmojiDrawable(String key) {
        // May return null, and callers then skip the cell.
        return dataSource.getEmojiDrawable(getContext(), key, itemWidth, itemHeight);
    }

    @Nullable
    private BitmapDrawable prepareEmojiDrawable(String emojiKey, float scale, int x, int y) {
        BitmapDrawable drawable = loadEmojiDrawable(emojiKey);

        if (drawable != null) {
            int w = (int) (itemWidth * scale);
            int h = (int) (itemHeight * scale);
            int cellWidth = getWidth() / columns;
            int cellHeight = getHeight() / rows;

            // Centres the scaled size in the cell. Example: cell 100, itemWidth 48 and scale 1.3
            // give w 62 and dx 19, so the bounds run x+19..x+81. A size larger than the cell gives
            // dx 0 and fills the cell.
            int dx = Math.max(0, cellWidth - w) / 2;
            int dy = Math.max(0, cellHeight - h) / 2;

            //按照缩放的图片大小进行计算坐标
            drawable.setBounds(x + dx, y + dy, x + cellWidth - dx, y + cellHeight - dy);
        }

        return drawable;
    }

    private String emojiAt(int viewIndex) {
        // Fixed cells and out-of-range cells both yield null, which callers treat as no emoji.
        if (fixedViews.indexOfKey(viewIndex) >= 0) {
            return null;
        }

        if (viewIndex != -1) {
            int storeIndex = dataIndexOf(viewIndex);
            if (storeIndex != -1) {
                return emojis.get(storeIndex);
            }
        }

        return null;
    }

    private void showModifierPopup(int viewIndex) {
        if (fixedViews.indexOfKey(viewIndex) >= 0) {
            return;
        }

        if (viewIndex == -1) {
            return;
        }

        int dataIndex = dataIndexOf(viewIndex);
        if (dataIndex == -1) {
            return;
        }
        // Holds the emoji string in the pressed cell. All popup entries are built from it.
        String category = emojis.get(dataIndex);

        if (dataSource.hasModifier(category)) {

            // The popup window is created once and reused. Its content is refilled from the
            // current theme and data each time it is shown.
            if (modifierPopup == null) {
                modifierPopup = new PopupWindow(getContext());
                LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.popup_emoji_modifier, null);
                modifierPopup.setContentView(layout);
                modifierPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                modifierPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                modifierPopup.setBackgroundDrawable(new BitmapDrawable());
                modifierPopup.setOutsideTouchable(true);
            }

            LinearLayout contentView = (LinearLayout) modifierPopup.getContentView();
            contentView.removeAllViewsInLayout(); // rebuilt every time the popup is shown

            Theme theme = ThemeManager.getInstance().getTheme(getContext());
            ViewUtils.setBackground(contentView, theme.getDrawable("kb_hint"));

            Modifier[] modifiers = dataSource.getModifiersFor(category);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SystemUtils.dpToPx(30), LinearLayout.LayoutParams.MATCH_PARENT);
            // The unmodified emoji comes first, then a grey divider, then one entry for each
            // modifier.
            TextView emoji = createEmojiTextView(theme, category, params);

            emoji.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        commitEmoji(category);
                        modifierPopup.dismiss();
                    }
                    return true;
                }
            });
            contentView.addView(emoji);

            View divider = new View(getContext());
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1, SystemUtils.dpToPx(30));
            dividerParams.leftMargin = dividerParams.rightMargin = SystemUtils.dpToPx(5);
            dividerParams.gravity = Gravity.CENTER_VERTICAL;
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundColor(Color.GRAY);
            contentView.addView(divider);

            for (final Modifier modifier : modifiers) {
                // Each variant is the base emoji followed by the modifier's affix.
                final String modifiedEmoji = dataSource.getBaseEmoji(category) + modifier.getAffix();
                TextView modifiedEmojiView = createEmojiTextView(theme, modifiedEmoji, params);
                contentView.addView(modifiedEmojiView);
                final int currentDataIndex = dataIndex;
                modifiedEmojiView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            commitEmoji(modifiedEmoji);
                            dataSource.applyModifier(modifiedEmoji, modifier);
                            // Writing the variant into the list makes this cell show the chosen
                            // form from now on.
                            emojis.set(currentDataIndex, modifiedEmoji);
                            invalidate();
                            modifierPopup.dismiss();
                        }
                        return true;
                    }
                });
            }

            // A measure spec of 0 is UNSPECIFIED, so this yields the popup's wrap-content size
            // before it is shown.
            contentView.measure(0, 0);

            getLocationOnScreen(windowLocation);
            FloatPoint location = centerOf(viewIndex);
            // Centres the popup on the cell horizontally and clamps it at the left screen edge.
            // Example: centre 350 and width 200 give 250, and centre 50 gives -50, which becomes
            // 0.
            int x = (int) (location.getX() + windowLocation[0] - contentView.getMeasuredWidth() / 2);
            x = Math.max(0, x);
            int cellHeight = getHeight() / rows;
            // Puts the popup's bottom at the cell's top edge. Example: centre y 150, window y
            // 1000, height 80 and cellHeight 100 give 150+1000-80-50 = 1020, so the bottom is at
            // 1100, the cell top.
            int y = (int) (location.getY() + windowLocation[1] - contentView.getMeasuredHeight() - cellHeight / 2);
            modifierPopup.update();

            modifierPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        }
    }

    /**
     * Builds one 24dp popup entry, centred and coloured from the theme.
     */
    private TextView createEmojiTextView(Theme theme, String modifiedEmoji, LinearLayout.LayoutParams params) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(params);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        textView.setGravity(Gravity.CENTER);
        textView.setText(modifiedEmoji);
        textView.setTextColor(theme.getColor("Long_Pressed_Unselected_Text_Color_Key"));
        return textView;
    }

    /**
     * Adds one for each fixed cell at or before the offset. Example: with a fixed cell at 7 and
     * firstIndex 0, data index 7 maps to cell 8.
     */
    private int viewIndexOf(int dataIndex) {
        int offset = dataIndex - firstIndex;
        int fixedCount = 0;
        for (int i = 0, size = fixedViews.size(); i < size; ++i) {
            if (offset >= fixedViews.keyAt(i)) {
                ++fixedCount;
            }
        }

        return offset + fixedCount;
    }

    /**
     * Inverse of viewIndexOf. Cell 8 with a fixed cell at 7 gives 8-1+firstIndex. The fixed cell 7
     * itself maps to the cell before it, so callers rule out fixed cells first.
     */
    private int dataIndexOf(int viewIndex) {
        if (emojis == null) {
            return -1;
        }

        int fixedCount = 0;
        for (int i = 0, size = fixedViews.size(); i < size; ++i) {
            if (viewIndex >= fixedViews.keyAt(i)) {
                ++fixedCount;
            }
        }

        int dataIndex = viewIndex - fixedCount + firstIndex;
        if (dataIndex < 0 || dataIndex >= emojis.size()) {
            dataIndex = -1;
        }

        return dataIndex;
    }

    /**
     * Sends the emoji to the listener, then records it and reloads the history, in that order.
     */
    private void commitEmoji(String emoji) {
        if (actionListener != null) {
            actionListener.onToggle(emoji, false);
        }
        // 记录到历史中
        dataSource.recordUsage(emoji);
        // 重新加载历史数据
        dataSource.loadHistory();
    }

    private void animatePress(final int dataIndex) {
        // Cancelling the old animator fires its listener, which removes the key before the new
        // animator is stored.
        if (scaleAnimators.indexOfKey(dataIndex) >= 0) {
            ValueAnimator prevAnimator = scaleAnimators.get(dataIndex);
            prevAnimator.cancel();
        }

        // Over 300 ms the scale swells to 1.3, dips to 0.9 and settles at 1. Each frame requests a
        // redraw.
        ValueAnimator animator = ObjectAnimator.ofFloat(1, 1.3f, 0.9f, 1);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                postInvalidateOnAnimation();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                scaleAnimators.remove(dataIndex);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scaleAnimators.remove(dataIndex);
            }
        });
        scaleAnimators.put(dataIndex, animator);
        animator.start();
    }

    private int viewIndexAt(float x, float y) {
        // The cell width is truncated to an int first. Example: width 800, 8 columns, a row height
        // of 100, x 250 and y 130 give column 2, row 1 and cell 10.
        int col = (int) (x / (float) (getWidth() / columns));
        int row = (int) (y / (float) (getHeight() / rows));
        return col + row * columns;
    }

    /**
     * Returns the cell centre in this view's coordinates, not screen coordinates.
     */
    private FloatPoint centerOf(int index) {
        int cellWidth = getWidth() / columns;
        int cellHeight = getHeight() / rows;

        int col = index % columns;
        int row = index / columns;
        return new FloatPoint((float) (cellWidth * (col + 0.5)), (float) (cellHeight * (row + 0.5)));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void reload() {
        if (parent != null) {
            parent = null;
        }
        // The listener goes with the parent, so a tap after reload commits nothing.
        actionListener = null;
    }

    /**
     * Posted through postDelayed from ACTION_DOWN. cancel removes it from this view's message
     * queue before it runs.
     */
    private class LongPressTask implements Runnable {
        private final int position;

        LongPressTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // Opens the popup for the cell captured at press time, not for the cell under the
            // finger now.
            showModifierPopup(position);
        }

        public void cancel() {
            EmojiPageView.this.removeCallbacks(this);
        }
    }
}
