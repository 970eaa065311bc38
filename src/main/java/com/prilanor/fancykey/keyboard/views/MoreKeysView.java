/*
 * Shows a popup grid of alternative labels for a long-pressed key and tracks which cell a moving
 * finger points at. show picks the key's label string and splits it into cells in one or two rows.
 * It then places the popup above the key, clamped to the screen, and preselects a cell. Later
 * touch points go to updateSelection, and getMoreKey returns the chosen text. The inner adapter
 * draws the cells from the shared keys array, selectedIndex, key size and text size, and show
 * calls updateStyle first so padding and colours follow the current theme.
 */
package com.prilanor.fancykey.keyboard.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilanor.fancykey.keyboard.Key;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.util.ViewUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * A view for more options for keys.
 */
public class MoreKeysView extends GridView {
    private PopupWindow popup;
    /**
     * Position of the anchor view in its window, filled by show and reused by updateSelection to
     * turn key-relative points into window coordinates.
     */
    private int[] windowLocation = new int[2];
    private String[] keys;
    private int keyWidth;
    private int keyHeight;
    private ShapeDrawable background;
    /**
     * Index into keys of the highlighted cell; -1 until show runs.
     */
    private int selectedIndex = -1;
    private int columns = 0;
    private int rows = 0;
    /**
     * The pointer that opened the popup, exposed through getPointerId.
     */
    private int pointerId;
    private int textSize;
    /**
     * Top-left corner of the popup in window coordinates after clamping, which updateSelection
     * uses for hit tests.
     */
    private int popupX;
    private int popupY;

    public MoreKeysView(Context context) {
        super(context);
        initView();
    }

    public void initView() {
        float[] radius = {10, 10, 10, 10, 10, 10, 10, 10};
        background = new ShapeDrawable(new RoundRectShape(radius, null, null));
        setAdapter(new MoreKeysAdapter());

        popup = new PopupWindow(getContext());
        popup.setContentView(this);
        popup.setBackgroundDrawable(null);
        // Not touchable, so the popup itself receives no touches and the selection moves only
        // through updateSelection.
        popup.setTouchable(false);
    }

    /**
     * Padding of the themed background, raised to at least 12dp top and bottom and 8dp left and
     * right; it sizes the popup and offsets hit tests.
     */
    private Rect padding = new Rect();

    public void updateStyle() {
        Theme theme = ThemeManager.getInstance().getTheme(getContext());
        // The cast assumes this theme drawable is a nine-patch; when it is null, padding keeps its
        // previous values and no background is applied.
        NinePatchDrawable bg = (NinePatchDrawable) theme.getDrawable("kb_hint");
        if (bg != null) {
            bg.getPadding(padding);
            int pxTop = SystemUtils.dpToPx(12);
            if (padding.top < pxTop) {
                padding.top = Math.max(padding.top, pxTop);
            }
            if (padding.bottom < pxTop) {
                padding.bottom = Math.max(padding.bottom, pxTop);
            }
            int px = SystemUtils.dpToPx(8);
            if (padding.left < px) {
                padding.left = Math.max(padding.left, px);
            }
            if (padding.right < px) {
                padding.right = Math.max(padding.right, px);
            }
            ViewUtils.applyDrawable(this, bg);
        }

        background.getPaint().setColor(theme.getColor("Long_Pressed_Selected_Color_Key"));
        textSize = SystemUtils.dpToPx(theme.getFontAttribute().getSize());
    }

    /**
     * True for a comma-separated list; a lone "," has length 1 and is treated as a
     * single-character label.
     */
    private boolean containsComma(String s) {
        return s.contains(",") && s.length() > 1;
    }

    public void show(View view, Key key, boolean forAltLabel, int pointerId) {
        updateStyle();
        this.pointerId = pointerId;
        selectedIndex = 0;
        keyWidth = key.getWidth();
        keyHeight = key.getHeight();
        // Uses the alt label or the popup label depending on forAltLabel, and falls back to the
        // other one when the first is empty.
        String s = java.util.Objects.toString(forAltLabel ? key.getAltLabel() : key.getPopupLabel(), null);
        if (s == null || s.length() == 0) {
            s = java.util.Objects.toString(forAltLabel ? key.getPopupLabel() : key.getAltLabel(), null);
        }
        // The reversed string is reversed back cell by cell below, so the first label item ends up
        // in the last cell; a leading comma here means a trailing comma in the label and is
        // dropped.
        StringBuffer tmp = new StringBuffer(s);
        s = tmp.reverse().toString();
        boolean hasComma = containsComma(s);
        int rowCount = 1;
        int columnCount = s.length();
        if (hasComma) {
            if (s.startsWith(",")) {
                s = s.substring(1, s.length());
            }
            columnCount = StringUtils.countMatches(s, ',') + 1;
        }

        // More than four cells makes two rows of half the count rounded up, e.g. 7 cells become 2
        // rows of (7+1)>>1 = 4, with one blank cell.
        if (columnCount > 4) {
            rowCount = 2;
        }
        if (columnCount > 4) {
            columnCount = (columnCount + 1) >> 1;
        }
        int count = rowCount * columnCount;
        columns = columnCount;
        rows = rowCount;

        keys = new String[count];
        // Cells start as a single space, which updateSelection treats as blank and refuses to
        // select.
        for (int i = 0; i < count; i++) {
            keys[i] = String.valueOf(' ');
        }

        // fill from the end so that empty cells stay at the front
        if (hasComma) {
            // Items of the reversed string are themselves reversed, so each is flipped back;
            // original item i lands in cell count-1-i, so "a,b,c" gives keys [c, b, a].
            String[] items = s.split(",");
            for (int i = 0; i < Math.min(keys.length, items.length); i++) {
                keys[count - i - 1] = new StringBuffer(items[items.length - i - 1]).reverse().toString();
            }
        } else {
            // Example: "abcdefg" in a 2x4 grid puts a in cell 7 down to g in cell 1, with cell 0
            // left blank.
            for (int i = 0; i < s.length(); i++) {
                keys[count - i - 1] = String.valueOf(s.charAt(s.length() - i - 1));
            }
        }
        setNumColumns(columnCount);

        // Popup size is the grid plus padding, centred over the key and directly above it; e.g. 3
        // cells of 100px with 16px side padding give width 332 and x = key.x - 116.
        int width = (columnCount * keyWidth) + padding.left + padding.right;
        int height = (rowCount * keyHeight) + padding.top + padding.bottom;
        popupX = key.getX() - (width - keyWidth) / 2;
        popupY = key.getY() - height;
        view.getLocationInWindow(windowLocation);
        popupX += windowLocation[0];
        popupY += windowLocation[1];
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int maxHeight = metrics.heightPixels;
        int maxWidth = metrics.widthPixels;
        // The right and bottom edges are clamped to the screen first, then left and top to 0, so a
        // popup wider than the screen keeps its left edge visible.
        if (popupX + width > maxWidth) {
            popupX = maxWidth - width;
        }
        if (popupY + height > maxHeight) {
            popupY = maxHeight - height;
        }
        popupX = Math.max(popupX, 0);
        popupY = Math.max(popupY, 0);

        popup.setWidth(width);
        popup.setHeight(height);
        popup.showAtLocation(view, Gravity.NO_GRAVITY, popupX, popupY);

        setPadding(padding.left, padding.top, padding.right, padding.bottom);
        // Must run after setWidth and setHeight, because updateSelection reads the popup size; the
        // key's top lies below the popup, so the row normally clamps to the last row, under the
        // key's centre column.
        updateSelection(key.getX() + key.getWidth() / 2, key.getY());
        // swap the key under the finger with the last key
        String tkey = keys[selectedIndex];
        keys[selectedIndex] = keys[keys.length - 1];
        keys[keys.length - 1] = tkey;

        MoreKeysAdapter adapter = (MoreKeysAdapter) getAdapter();
        adapter.notifyDataSetChanged();
    }

    public int getPointerId() {
        return pointerId;
    }

    /**
     * Clamps the window point into the content area and divides by key size; e.g. with
     * padding.left 16 and keyWidth 100, a point 250px right of the popup edge gives column
     * (250-16)/100 = 2.
     */
    public void updateSelection(int x, int y) {
        if (keys == null || keys.length == 0) {
            return;
        }
        x += windowLocation[0];
        y += windowLocation[1];
        int height = popup.getHeight() - padding.top - padding.bottom;
        int width = popup.getWidth() - padding.left - padding.right;
        int row = Math.min(Math.max(0, y - popupY - padding.top), height - 1) / keyHeight;
        int column = Math.min(Math.max(0, x - popupX - padding.left), width - 1) / keyWidth;
        row = Math.min(row, rows - 1);
        column = Math.min(column, columns - 1);
        int newIndex = selectedIndex;
        // Row-major index; a blank cell keeps the previous selection, and the grid redraws only
        // when the index changes.
        selectedIndex = row * columns + column;
        selectedIndex = Math.min(keys.length - 1, selectedIndex);
        selectedIndex = Math.max(0, selectedIndex);
        if (keys[selectedIndex].equals(" ")) {
            selectedIndex = newIndex;
        }
        selectedIndex = Math.min(keys.length - 1, selectedIndex);
        selectedIndex = Math.max(0, selectedIndex);
        if (newIndex != selectedIndex) {
            MoreKeysAdapter adapter = (MoreKeysAdapter) getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Valid only after show; before that keys is null and selectedIndex is -1.
     */
    public String getMoreKey() {
        return keys[selectedIndex];
    }

    public void dismiss() {
        popup.dismiss();
    }

    /**
     * getView builds a fresh TextView for every call without reusing convertView, and sizes each
     * cell to exactly one key.
     */
    class MoreKeysAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return keys == null ? 0 : keys.length;
        }

        @Override
        public Object getItem(int position) {
            return getKey(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getKey(int index) {
            return keys[index];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Theme theme = ThemeManager.getInstance().getTheme(getContext());
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new AbsListView.LayoutParams(keyWidth, keyHeight));

            float factor = 1f;
            // Multi-character entries are drawn at 70% of the theme font size.
            if (keys[position].length() > 1) {
                factor = 0.7f;
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize);
            textView.setGravity(Gravity.CENTER);
            textView.setText(keys[position]);
            // The highlighted cell gets the rounded selection background and the pressed text
            // colour.
            if (position == selectedIndex) {
                ViewUtils.applyDrawable(textView, background);
                textView.setTextColor(theme.getColor("Text_Pressed_Color_Key"));
            } else {
                textView.setTextColor(theme.getColor("Long_Pressed_Unselected_Text_Color_Key"));
            }
            return textView;
        }
    }
}
