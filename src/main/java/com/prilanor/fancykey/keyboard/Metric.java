/*
 * Holds keyboard geometry in pixels and derives key, support-row and whole input-view sizes from
 * it. Factories build a Metric from resource defaults (for the current or a given orientation),
 * from explicit heights, or from the user's saved per-orientation Metric with a default fallback.
 * The height getters add the number and emoji support rows and, when UsageDataStore reports the
 * keyboard on top, the ad height; they read those settings on each call. setInputMethodHeight
 * reverses that sum. Metric is Parcelable so it can be passed around or stored as one value.
 */
package com.prilanor.fancykey.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;

public class Metric implements Parcelable {

    /**
     * Required by Parcelable; rebuilds a Metric through the protected Parcel constructor.
     */
    public static final Creator<Metric> CREATOR = new Creator<Metric>() {
        @Override
        public Metric createFromParcel(Parcel in) {
            return new Metric(in);
        }

        @Override
        public Metric[] newArray(int size) {
            return new Metric[size];
        }
    };
    /**
     * Copied through parcels and into support-row metrics; only positionX has a setter.
     */
    private int positionX = 0;
    private int positionY = 0;
    private int keyboardWidth;
    private int keyboardHeight;

    private int toolMenuHeight;
    /**
     * Fractions of keyboardWidth or keyboardHeight, each stored as a resource integer divided by
     * 100.
     */
    private float keyWidthFraction;
    private float keyHeightFraction;
    private float supportRowHeightFraction;

    public Metric() {

    }

    /**
     * Fields must be read in the same order and with the same types that writeToParcel writes
     * them, or every later value shifts.
     */
    protected Metric(Parcel in) {
        positionX = in.readInt();
        positionY = in.readInt();
        keyboardWidth = in.readInt();
        keyboardHeight = in.readInt();
        toolMenuHeight = in.readInt();
        keyWidthFraction = in.readFloat();
        keyHeightFraction = in.readFloat();
        supportRowHeightFraction = in.readFloat();
    }

    /**
     * Orientation comes from the current configuration; the overload below takes it as an argument
     * and is otherwise the same.
     */
    public static Metric standardMetric(Context context) {
        Metric m = new Metric();
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = context.getResources().getConfiguration();
        boolean isPortrait = conf.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            m.keyboardHeight = (int) res.getDimension(R.dimen.default_keyboard_height_portrait);
        } else {
            m.keyboardHeight = (int) res.getDimension(R.dimen.default_keyboard_height_landscape);
        }
        m.toolMenuHeight = (int) res.getDimension(R.dimen.default_toolbar_height);
        m.keyboardWidth = dm.widthPixels;
        // A resource value of 25 becomes 0.25, so a keyboard 1080 pixels wide gets keys 270 pixels
        // wide.
        m.keyWidthFraction = (float) res.getInteger(R.integer.key_width_fraction) * 1.0f / 100;
        m.keyHeightFraction = (float) res.getInteger(R.integer.key_height_fraction) * 1.0f / 100;
        m.supportRowHeightFraction = (float) res.getInteger(R.integer.support_row_height_fraction) * 1.0f / 100;
        return m;
    }

    public static Metric standardMetric(Context context, boolean isPortrait) {
        Metric m = new Metric();
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        if (isPortrait) {
            m.keyboardHeight = (int) res.getDimension(R.dimen.default_keyboard_height_portrait);
        } else {
            m.keyboardHeight = (int) res.getDimension(R.dimen.default_keyboard_height_landscape);
        }
        m.toolMenuHeight = (int) res.getDimension(R.dimen.default_toolbar_height);
        m.keyboardWidth = dm.widthPixels;
        m.keyWidthFraction = (float) res.getInteger(R.integer.key_width_fraction) * 1.0f / 100;
        m.keyHeightFraction = (float) res.getInteger(R.integer.key_height_fraction) * 1.0f / 100;
        m.supportRowHeightFraction = (float) res.getInteger(R.integer.support_row_height_fraction) * 1.0f / 100;
        return m;
    }

    /**
     * Heights are taken as given; width and fractions still come from the display and the
     * resources.
     */
    public static Metric customMetric(Context context, int keyboardHeight, int toolMenuHeight) {
        Metric m = new Metric();
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        m.keyboardHeight = keyboardHeight;
        m.toolMenuHeight = toolMenuHeight;
        m.keyboardWidth = dm.widthPixels;
        m.keyWidthFraction = (float) res.getInteger(R.integer.key_width_fraction) * 1.0f / 100;
        m.keyHeightFraction = (float) res.getInteger(R.integer.key_height_fraction) * 1.0f / 100;
        m.supportRowHeightFraction = (float) res.getInteger(R.integer.support_row_height_fraction) * 1.0f / 100;
        return m;
    }

    /**
     * Shorthand for the support-row geometry of the default keyboard.
     */
    public static Metric numberRowMetric(Context context) {
        return standardMetric(context).getSupportRowMetric();
    }

    /**
     * The saved Metric for the current orientation is used when there is one; resource defaults
     * are used only when none is stored.
     */
    public static Metric userMetric(Context context) {
        Metric m;
        boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            m = UserSettings.getInstance().getProtrialMetric();
        } else {
            m = UserSettings.getInstance().getLandMetric();
        }
        if (m == null) {
            m = standardMetric(context);
        }
        return m;
    }

    public static Metric userMetric(Context context, boolean isPortrait) {
        Metric m;
        if (isPortrait) {
            m = UserSettings.getInstance().getProtrialMetric();
        } else {
            m = UserSettings.getInstance().getLandMetric();
        }
        if (m == null) {
            m = standardMetric(context, isPortrait);
        }
        return m;
    }

    /**
     * 由原始4行键盘的高度获取完整IME的高度
     *
     * @param context        context
     * @param originBoardSqe 原始4行键盘的高度
     * @return IME的高度
     */
    public static int convert4rowsKeyboardToImeHeight(Context context, int originBoardSqe) {
        // Computes the same sum as getInputMethodHeight for an arbitrary four-row height, rounding
        // once at the end instead of per row. With fraction 0.25 and both rows on the ratio is
        // 1.5, so 800 becomes 1200 plus the toolbar, plus the ad height when the keyboard is on
        // top.
        float supportRowHeightFraction = (float) context.getResources().getInteger(R.integer.support_row_height_fraction) * 1.0f / 100;
        int toolMenuHeight = (int) context.getResources().getDimension(R.dimen.default_toolbar_height);
        int supportLineColCount = 0;
        if (UserSettings.getInstance().isNumberRowEnabled() && UserSettings.getInstance().isEmojiRowEnabled()) {
            supportLineColCount = 2;
        } else if (UserSettings.getInstance().isNumberRowEnabled() || UserSettings.getInstance().isEmojiRowEnabled()) {
            supportLineColCount = 1;
        }
        float ratio = 1 + supportRowHeightFraction * (supportLineColCount);
        int keyboardHeight = originBoardSqe;
        int inputViewHeight = (int) (keyboardHeight * ratio + toolMenuHeight);
        if (UsageDataStore.getInstance().isKeyboardTop()) {
            inputViewHeight += FancyKeyApplication.getAppContext().getResources().getDimension(R.dimen.keyboard_ad_height);
        }
        return inputViewHeight;
    }

    public int getPositionX() {
        return positionX;
    }

    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public int getKeyboardWidth() {
        return keyboardWidth;
    }

    public void setKeyboardWidth(int keyboardWidth) {
        this.keyboardWidth = keyboardWidth;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    /**
     * Makes a Metric whose whole keyboard is one support row. keyHeightFraction 1 makes a key as
     * tall as the row, and supportRowHeightFraction 1 makes that Metric's own support row the same
     * height. Width, position and toolbar height are copied.
     */
    public Metric getSupportRowMetric() {
        Metric m = new Metric();
        m.positionX = this.positionX;
        m.positionY = this.positionY;
        m.keyboardWidth = this.keyboardWidth;
        m.toolMenuHeight = this.toolMenuHeight;
        m.keyHeightFraction = 1;
        m.keyWidthFraction = this.keyWidthFraction;
        m.supportRowHeightFraction = 1;
        m.keyboardHeight = getSupportRowHeight();
        return m;
    }

    /**
     * Truncates toward zero, so 1080 × 0.09 = 97.2 gives 97.
     */
    public int getKeyWidth() {
        return (int) (keyboardWidth * keyWidthFraction);
    }

    public int getKeyHeight() {
        return (int) (keyboardHeight * keyHeightFraction);
    }

    public int getInputMethodWidth() {
        return keyboardWidth;
    }

    /**
     * The support-row count is 0, 1 or 2, depending on the number and emoji settings. With
     * keyboardHeight 720, fraction 0.25 and one row enabled, the result is 720 + 180 + the toolbar
     * height, plus the ad height when the keyboard is on top.
     */
    public int getInputMethodHeight() {
        int supportLineColCount = 0;
        boolean isNumberRowEnabled = UserSettings.getInstance().isNumberRowEnabled();
        boolean isEmojiRowEnabled = UserSettings.getInstance().isEmojiRowEnabled();
        if (isNumberRowEnabled && isEmojiRowEnabled) {
            supportLineColCount = 2;
        } else if (isEmojiRowEnabled || isNumberRowEnabled) {
            supportLineColCount = 1;
        }
        int keyboardRelatedHeight = keyboardHeight + getSupportRowHeight() * supportLineColCount;
        if (UsageDataStore.getInstance().isKeyboardTop()) { // to check is ad keyboard
            // The float ad height is added to an int with +=, which truncates the sum back to an
            // int.
            keyboardRelatedHeight += FancyKeyApplication.getAppContext().getResources().getDimension(R.dimen.keyboard_ad_height);
        }
        return keyboardRelatedHeight + toolMenuHeight;
    }

    /**
     * Same as getInputMethodHeight but without the ad height.
     */
    public int getImeBackgroundHeight() {
        int supportLineColCount = 0;
        boolean isNumberRowEnabled = UserSettings.getInstance().isNumberRowEnabled();
        boolean isEmojiRowEnabled = UserSettings.getInstance().isEmojiRowEnabled();
        if (isNumberRowEnabled && isEmojiRowEnabled) {
            supportLineColCount = 2;
        } else if (isEmojiRowEnabled || isNumberRowEnabled) {
            supportLineColCount = 1;
        }
        int keyboardRelatedHeight = keyboardHeight + getSupportRowHeight() * supportLineColCount;
        return keyboardRelatedHeight + toolMenuHeight;
    }

    /**
     * Reverses getInputMethodHeight: it removes the toolbar and ad heights, then divides by 1 plus
     * the row fraction for each enabled row. With 1000, toolbar 100, no ad and one row at 0.25,
     * 900 / 1.25 gives 720, and 720 + 180 + 100 gives back 1000, though truncation can lose a
     * pixel. The row settings read here decide the split, so a later toggle changes what the
     * getters return.
     */
    public void setInputMethodHeight(int inputMethodHeight) {
        int inputMethodHeightMinusToolMenuHeight = inputMethodHeight - toolMenuHeight;
        if (UsageDataStore.getInstance().isKeyboardTop()) { // to check is ad keyboard
            inputMethodHeightMinusToolMenuHeight -= FancyKeyApplication.getAppContext().getResources().getDimension(R.dimen.keyboard_ad_height);
        }
        int supportLineColCount = 0;
        boolean isNumberRowEnabled = UserSettings.getInstance().isNumberRowEnabled();
        boolean isEmojiRowEnabled = UserSettings.getInstance().isEmojiRowEnabled();
        if (isNumberRowEnabled && isEmojiRowEnabled) {
            supportLineColCount = 2;
        } else if (isEmojiRowEnabled || isNumberRowEnabled) {
            supportLineColCount = 1;
        }
        float ratio = 1 + supportRowHeightFraction * supportLineColCount;
        keyboardHeight = (int) (inputMethodHeightMinusToolMenuHeight / ratio);
    }

    public int getSupportRowHeight() {
        return (int) (keyboardHeight * supportRowHeightFraction);
    }

    /**
     * Adds one row fraction when either support row is enabled, so enabling both still adds only
     * one fraction; the toolbar is not included.
     */
    public int getKeyboardTotalHeight() {
        float ratio = UserSettings.getInstance().isNumberRowEnabled() || UserSettings.getInstance().isEmojiRowEnabled() ? 1 + supportRowHeightFraction : 1;
        return (int) (keyboardHeight * ratio);
    }

    public int getToolMenuHeight() {
        return toolMenuHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the parcel layout that Metric(Parcel) reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(positionX);
        dest.writeInt(positionY);
        dest.writeInt(keyboardWidth);
        dest.writeInt(keyboardHeight);
        dest.writeInt(toolMenuHeight);
        dest.writeFloat(keyWidthFraction);
        dest.writeFloat(keyHeightFraction);
        dest.writeFloat(supportRowHeightFraction);
    }
}
