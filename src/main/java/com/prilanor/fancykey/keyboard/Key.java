/*
 * Describes one keyboard key built from a layout XML element. Its labels, type, action and repeat
 * limit come from styled attributes, its size comes from a Metric, and its origin is set later by
 * the layout. Predicates on type, action and label let callers treat digit, comma, @ and repeating
 * keys differently, and distanceSquared ranks keys against a touch point.
 */
package com.prilanor.fancykey.keyboard;

import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.google.gson.Gson;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;

/**
 * A key item on a keyboard.
 */
public class Key {

    /**
     * Label to display.
     */
    private CharSequence label;

    /**
     * Hint label to display on the key in conjunction with the label.
     */
    private CharSequence hint;

    /**
     * Label for long press.
     */
    private CharSequence longPressLabel;

    /**
     * Popup label.
     */
    private CharSequence popupLabel;
    /**
     * Alt-label.
     */
    private CharSequence altLabel;

    /**
     * Key type.
     */
    private int keyType;

    /**
     * Limit for repeats.
     */
    private int repeatLimit;

    /**
     * Action of the key.
     */
    private int action;

    /* Dimensions. */
    private int width;

    private int height;

    private int x;

    private int y;


    /**
     * Expects the parser to be positioned on a key element; the TypedArray is recycled at the end,
     * so every attribute must be read before that point.
     */
    public Key(XmlResourceParser parser, Metric m, int keyHeight, int model_row) {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        TypedArray array = FancyKeyApplication.getAppContext().getResources()
                .obtainAttributes(attrs, R.styleable.key);
        // A fraction attribute is resolved against the keyboard width, so 10% of 1080 gives 108;
        // when the attribute is absent, the Metric's key width is used.
        this.width = (int) array.getFraction(8 /*keyWidth*/,
                m.getKeyboardWidth(), m.getKeyboardWidth(), m.getKeyWidth());
        // Height comes from the Metric, so every key built with one Metric has the same height.
        this.height = m.getKeyHeight();
        this.label = array.getText(0);
        this.hint = array.getText(4);
        this.longPressLabel = array.getText(5);
        this.popupLabel = array.getText(6);
        this.altLabel = array.getText(7);
        // Defaults: a missing type gives 1 (a text key), a missing repeat limit gives 10, and a
        // missing action gives 0.
        this.keyType = array.getInt(1, 1);
        this.repeatLimit = array.getInt(3, 10);
        this.action = array.getInt(2, 0);
        array.recycle();
    }

    public void setOrigin(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getAction() {
        return action;
    }

    public boolean isRepeatable() {
        return keyType == 2;
    }

    public boolean isTextKey() {
        return keyType == 1;
    }

    public boolean isSpecialAction() {
        return action == 3;
    }

    public boolean isNonDigitLabel() {
        if (!isTextKey()) {
            return false;
        }
        // An empty label is treated as '*', so it counts as a non-digit and never as a digit.
        char c = label.length() == 0 ? '*' : label.charAt(0);
        return c < '0' || c > '9';
    }

    public boolean isDigitLabel() {
        if (!isTextKey()) {
            return false;
        }
        char c = label.length() == 0 ? '*' : label.charAt(0);
        return c >= '0' && c <= '9';
    }

    public boolean isRepeatingSpecial() {
        return isRepeatable() && action == 5;
    }

    /**
     * Unlike isAtKey this does not require a text key; it needs only a comma label plus a
     * long-press label.
     */
    public boolean isCommaKey() {
        return longPressLabel != null && TextUtils.equals(label, ",");
    }

    public boolean isAtKey() {
        return isTextKey() && TextUtils.equals(label, "@");
    }

    /**
     * Distance from the point to the key's rectangle, which is zero anywhere inside it. With x=0
     * and width 100, px=130 gives |130 - 0 - 50| - 50 = 30 horizontally, while px=70 gives 0.
     * Returning the square avoids a square root when comparing keys.
     */
    public int distanceSquared(int px, int py) {
        int dx = Math.max(Math.abs(px - x - width / 2) - width / 2, 0);
        int dy = Math.max(Math.abs(py - y - height / 2) - height / 2, 0);
        return dx * dx + dy * dy;
    }

    public CharSequence getLabel() {
        return label;
    }

    public void setLabel(CharSequence label) {
        this.label = label;
    }

    public int getKeyType() {
        return keyType;
    }

    public int getRepeatLimit() {
        return repeatLimit;
    }

    public CharSequence getHint() {
        return hint;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
    }

    public CharSequence getLongPressLabel() {
        return longPressLabel;
    }

    public boolean hasPopup() {
        return (popupLabel != null && popupLabel.length() > 0) ||
                (altLabel != null && altLabel.length() > 0);
    }

    public CharSequence getPopupLabel() {
        return popupLabel;
    }

    public CharSequence getAltLabel() {
        return altLabel;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Key key = (Key) o;
        // Equality covers every field including position, so the same key at another origin is a
        // different key; hashCode mixes the same fields to stay consistent.
        return keyType == key.keyType &&
                action == key.action &&
                repeatLimit == key.repeatLimit &&
                width == key.width &&
                height == key.height &&
                x == key.x &&
                y == key.y &&
                (label != null ? label.equals(key.label) : key.label == null) &&
                (hint != null ? hint.equals(key.hint) : key.hint == null) &&
                (longPressLabel != null ? longPressLabel.equals(key.longPressLabel) : key.longPressLabel == null) &&
                (popupLabel != null ? popupLabel.equals(key.popupLabel) : key.popupLabel == null) &&
                (altLabel != null ? altLabel.equals(key.altLabel) : key.altLabel == null);
    }

    @Override
    public int hashCode() {
        int result = label != null ? label.hashCode() : 0;
        result = 31 * result + keyType;
        result = 31 * result + action;
        result = 31 * result + repeatLimit;
        result = 31 * result + (hint != null ? hint.hashCode() : 0);
        result = 31 * result + (longPressLabel != null ? longPressLabel.hashCode() : 0);
        result = 31 * result + (popupLabel != null ? popupLabel.hashCode() : 0);
        result = 31 * result + (altLabel != null ? altLabel.hashCode() : 0);
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + x;
        result = 31 * result + y;
        return result;
    }

    @Override
    public String toString() {
        // Serialises the fields to JSON through Gson, so adding a field changes this output.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
