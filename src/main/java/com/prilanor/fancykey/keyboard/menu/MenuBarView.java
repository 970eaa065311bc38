/*
 * Draws a row of menu icons loaded from the menu.json asset and a keyboard-down icon pinned to the
 * right edge, and maps finger-up touches back to them. Each icon is scaled to the view's height
 * with its aspect ratio kept, so the horizontal layout depends only on intrinsic icon sizes and
 * the current height. Drawing and hit-testing repeat the same width arithmetic: each visible item
 * takes a slot to the right of the previous one, and items without an icon take no space. A tapped
 * item's target panel goes to the MenuActionListener. A tap on the right icon calls reset() on the
 * Resettable handler. Theme drawables are fetched in onComplete, which runs after loading and
 * again on each theme change while the view is attached.
 */
package com.prilanor.fancykey.keyboard.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.prilanor.fancykey.keyboard.Resettable;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.AppUtils;
import com.prilanor.fancykey.util.SystemUtils;

import java.lang.reflect.Type;
import java.util.List;

public class MenuBarView extends View implements ThemeCallback {

    /**
     * Gson fills this from menu.json. List order is the left-to-right drawing order and the index
     * space of selectedIndex.
     */
    protected List<MenuItem> items;
    /**
     * This is an index into items, not a panel number. Starting at 1 makes the second entry the
     * selected one before any touch or setCurrentPanel call.
     */
    private int selectedIndex = 1;

    private MenuActionListener actionListener;
    /**
     * Its reset() is called when the keyboard-down icon at the right edge is tapped.
     */
    private Resettable imeActionHandler;

    private Drawable keyboardDownIcon;

    private Drawable barBackground;
    /**
     * One shared rect is reused for every icon in onDraw, which avoids allocating during drawing.
     */
    private Rect iconBounds = new Rect();

    public MenuBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadMenuItems();
    }

    /**
     * Reads the asset text and deserializes it into a List<MenuItem>. If the JSON is malformed,
     * the exception is only logged, and onComplete still runs to load the theme drawables and
     * request a redraw.
     */
    public void loadMenuItems() {
        try {
            String menuJson = AppUtils.readAssetText("menu.json");
            Gson gson = new Gson();
            // An anonymous TypeToken subclass keeps the generic List<MenuItem> type that erasure
            // would otherwise drop. Without it, Gson could not build MenuItem elements.
            Type type = new TypeToken<List<MenuItem>>() {
            }.getType();
            items = gson.fromJson(menuJson, type);
        } catch (JsonSyntaxException e) {
            SystemUtils.logException(e);
        }
        onComplete();
    }


    /**
     * Turns a panel number into a selection index. The whole list is scanned, so if several items
     * share the target the last match wins. If nothing matches, the old selection stays. The
     * listener is not notified.
     */
    public void setCurrentPanel(int target) {
        for (int i = 0; i < items.size(); i++) {
            if (target == items.get(i).getTargetPanel()) {
                selectedIndex = i;
            }
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for theme changes only while attached; the matching removal is in
        // onDetachedFromWindow.
        ThemeManager.getInstance().addListener(this, getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Only finger-up acts. Every event returns true, including ACTION_DOWN, which is what lets
        // the view receive the later ACTION_UP of the gesture.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int prevRight = 0;
            for (int i = 0; i < items.size(); i++) {
                // Widths come from the unselected icon. Items whose icon is null are skipped
                // without advancing prevRight, the same as drawMenuItems.
                Drawable drawable = items.get(i).getIcon(getContext(), false);
                if (drawable == null)
                    continue;
                float width = drawable.getIntrinsicWidth();
                float height = drawable.getIntrinsicHeight();
                // Example: a 96x48 intrinsic icon in a 60px-tall bar is 96 * 60 / 48 = 120px wide,
                // so with prevRight 0 it catches x in [0, 120).
                float scaledWidth = width * getHeight() / height;
                if (x >= prevRight && x < prevRight + scaledWidth) {
                    // The selection changes only when a listener is set; without one, the tap
                    // still ends the loop.
                    if (actionListener != null) {
                        actionListener.onPanelSelected(items.get(i).getTargetPanel());
                        selectedIndex = i;
                        invalidate();
                    }
                    break;
                } else {
                    // prevRight is an int, so this adds the truncated width. That matches the
                    // (int) targetWidth offsets drawMenuItems translates by.
                    prevRight = (int) (scaledWidth + prevRight);
                }
            }

            //Keyboard down icon
            if (keyboardDownIcon == null)
                return true;
            float width = keyboardDownIcon.getIntrinsicWidth();
            float height = keyboardDownIcon.getIntrinsicHeight();
            float scaledWidth = width * getHeight() / height;
            // The right-edge area is the last scaledWidth pixels of the view. It is checked
            // separately from the item loop, so it is tested even when a menu item was also hit.
            if (x >= getWidth() - scaledWidth && x < getWidth() && imeActionHandler != null) {
                imeActionHandler.reset();
            }
            return true;

        }
        return true;
    }

    public void setActionListener(MenuActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setImeActionHandler(Resettable imeActionHandler) {
        this.imeActionHandler = imeActionHandler;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Painting order makes the keyboard-down icon appear over any menu icon it overlaps.
        drawBackground(canvas);
        drawMenuItems(canvas);
        drawKeyboardDownIcon(canvas);
    }

    private void drawKeyboardDownIcon(Canvas canvas) {
        if (keyboardDownIcon != null) {
            canvas.save();
            float width = keyboardDownIcon.getIntrinsicWidth();
            float height = keyboardDownIcon.getIntrinsicHeight();
            // Each icon has same height as View
            int targetWidth = (int) (width * getHeight() / height);
            iconBounds.set(0, 0, targetWidth, getHeight());
            keyboardDownIcon.setBounds(iconBounds);
            // Shifts the origin so the icon's right edge meets the view's right edge. The
            // save/restore pair undoes the shift.
            canvas.translate(getWidth() - iconBounds.width(), 0);
            keyboardDownIcon.draw(canvas);
            canvas.restore();
        }
    }

    private void drawMenuItems(Canvas canvas) {
        // The canvas is saved once. Each drawn item translates it right by the item's width, so
        // every icon draws at the origin, and restore undoes the whole run of shifts.
        canvas.save();
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = items.get(i);
            // The selected entry draws its selected icon. This icon's width is what advances the
            // canvas here, while onTouchEvent measures the unselected icon.
            Drawable drawable = item.getIcon(getContext(), i == selectedIndex);
            if (drawable != null) {
                float width = drawable.getIntrinsicWidth();
                float height = drawable.getIntrinsicHeight();
                // Each icon has same height as View
                int targetWidth = (int) (width * getHeight() / height);
                iconBounds.set(0, 0, targetWidth, getHeight());
                drawable.setBounds(iconBounds);
                drawable.draw(canvas);

                // Indicator
                Drawable indicatorIcon = item.getIndicatorIcon(getContext());
                // The theme's indicator shares the icon's bounds and is painted over the selected
                // icon only.
                if (i == selectedIndex && indicatorIcon != null) {
                    indicatorIcon.setBounds(iconBounds);
                    indicatorIcon.draw(canvas);
                }
                canvas.translate(iconBounds.width(), 0);
            }
        }
        canvas.restore();
    }

    private void drawBackground(Canvas canvas) {
        if (barBackground != null) {
            barBackground.setBounds(0, 0, getWidth(), getHeight());
            barBackground.draw(canvas);
        } else {
            // drawColor uses SRC_OVER by default, so a transparent color leaves the canvas
            // unchanged. The bar shows whatever lies behind it.
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onComplete() {
        Theme theme = ThemeManager.getInstance().getTheme(getContext());
        keyboardDownIcon = theme.getDrawable(Theme.ICON_MENU_KBDOWN);
        barBackground = theme.getDrawable(Theme.IMAGE_MENU_BAR);
        invalidate();
    }
}
