/*
 * Keeps one process-wide set of keyboard size limits and the user's current keyboard metric for
 * the orientation that was in effect at load time, and turns them into screen rectangles for the
 * resize UI. Only getInstance and refresh load these values, so after an orientation or display
 * change they stay stale until refresh runs. updateMetric changes the held Metric in place,
 * persistMetric stores it under the loaded orientation, and notifyListeners passes that same
 * object to each registered listener.
 */
package com.prilanor.fancykey.resize;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.keyboard.Metric;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.AppHelper;
import com.prilanor.fancykey.util.SystemUtils;

import java.util.HashSet;
import java.util.Set;

public class KeyboardResizer {

    private float screenWidth;
    private float widthPixels;
    private float heightPixels;
    private float inputMethodHeight;
    private Metric metric;
    private boolean isPortrait;
    private boolean hasExtraOffset;
    /**
     * Volatile so that the unlocked read in getInstance sees a fully loaded instance.
     */
    private static volatile KeyboardResizer instance = null;

    private float minHeight;

    private float minWidth;

    private KeyboardResizer() {
    }

    public static KeyboardResizer getInstance() {
        if (instance == null) {
            synchronized (KeyboardResizer.class) {
                if (instance == null) {
                    // Metrics are loaded into a local before it is published, so no thread can see
                    // an instance whose fields are still unset.
                    KeyboardResizer resizer = new KeyboardResizer();
                    resizer.loadMetrics(FancyKeyApplication.getAppContext());
                    instance = resizer;
                }
            }
        }
        return instance;
    }

    public static boolean isResizeEnabled(Context context) {
        return ThemeManager.getInstance().getTheme(context).getOption("resize_type");
    }

    /**
     * The singleton and its listener set stay the same, but a fresh Metric is assigned, so a
     * Metric obtained earlier from getMetric no longer receives updateMetric changes.
     */
    public void refresh() {
        if (instance != null) {
            instance.loadMetrics(FancyKeyApplication.getAppContext());
        }
    }

    private void loadMetrics(Context context) {
        Resources res = context.getResources();
        isPortrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        DisplayMetrics metrics = res.getDisplayMetrics();
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        Metric standardMetric = Metric.standardMetric(context);
        if (isPortrait) {
            minHeight = Metric.convert4rowsKeyboardToImeHeight(context, (int) res.getDimension(R.dimen.keyboard_min_height_portrait));
            // The shown-area height is the standard input-method height scaled by 1.25, or by 1.1
            // in landscape, so 600 px gives 750 px here.
            inputMethodHeight = standardMetric.getInputMethodHeight() * 1.25f;
            minWidth = res.getDimension(R.dimen.keyboard_min_width_portrait);
        } else {
            minHeight = Metric.convert4rowsKeyboardToImeHeight(context, (int) res.getDimension(R.dimen.keyboard_min_height_land));
            inputMethodHeight = standardMetric.getInputMethodHeight() * 1.1f;
            // In landscape the minimum width follows the screen: a 2000 px wide screen with a 300
            // px offset gives 1700.
            minWidth = metrics.widthPixels - res.getDimension(R.dimen.keyboard_min_width_land_offset);
        }
        metric = Metric.userMetric(context);
    }

    /**
     * A set, so adding the same listener twice registers it once; null is never added.
     */
    private Set<ResizeListener> listeners = new HashSet<>();

    public void notifyListeners() {
        for (ResizeListener listener : listeners) {
            listener.onMetricChanged(metric);
        }
    }

    void addListener(ResizeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    void removeListener(ResizeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public Rect getShownRect(int[] ints, int width, int height) {
        UserSettings settings = UserSettings.getInstance();
        boolean numberRowEnabled = settings.isNumberRowEnabled();
        boolean emojiRowEnabled = settings.isEmojiRowEnabled();
        // Each enabled support row adds one support-row height above the keyboard area.
        int numberRowH = numberRowEnabled ? metric.getSupportRowHeight() : 0;
        int emojiRowH = emojiRowEnabled ? metric.getSupportRowHeight() : 0;
        //portrait
        Rect rect = new Rect();
        if (isPortrait) {
            rect.left = 0;
            // The top sits above the keyboard and both rows: height 2000, inputMethodHeight 750
            // and two 100 px rows give 1050.
            rect.top = (int) (height - inputMethodHeight - numberRowH - emojiRowH);
            rect.right = width;
            rect.bottom = height;
        } else {//landscape
            if (hasExtraOffset) {
                AppHelper.getStatusBarHeight(FancyKeyApplication.getAppContext());
            }
            rect.left = 0;
            // Landscape ignores the width and height arguments, uses the stored screen size
            // instead and also subtracts the status bar height.
            rect.top = (int) (heightPixels - inputMethodHeight - numberRowH - emojiRowH - AppHelper.getStatusBarHeight(FancyKeyApplication.getAppContext()));
            rect.right = (int) widthPixels;
            rect.bottom = (int) heightPixels;
        }
        return rect;
    }

    /**
     * In landscape the top comes from ints[1], so callers must pass at least two elements there;
     * in portrait the bottom is pinned to height.
     */
    public Rect getKeyboardRect(int[] ints, int width, int height) {
        Rect rect = new Rect();
        if (isPortrait) {
            rect.left = metric.getPositionX();
            rect.top = height - metric.getInputMethodHeight();
            rect.right = metric.getPositionX() + metric.getKeyboardWidth();
            rect.bottom = height;
        } else {
            rect.left = metric.getPositionX();
            rect.top = ints[1];
            rect.right = metric.getPositionX() + metric.getKeyboardWidth();
            rect.bottom = ints[1] + metric.getInputMethodHeight();
        }
        return rect;
    }

    /**
     * The int casts truncate fractions, and the values are not checked against getMinWidth or
     * getMinHeight here.
     */
    public void updateMetric(float width, float height, float positionX, float bottom) {
        metric.setInputMethodHeight((int) height);
        metric.setKeyboardWidth((int) width);
        metric.setPositionX((int) positionX);
    }

    public Metric getMetric() {
        return metric;
    }

    /**
     * Uses the orientation captured by the last loadMetrics, not the current configuration.
     */
    public void persistMetric() {
        if (isPortrait) {
            UserSettings.getInstance().setProtrialMetric(metric);
        } else {
            UserSettings.getInstance().setLandMetric(metric);
        }
    }

    public float getMinHeight() {
        return minHeight;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public interface ResizeListener {
        /**
         * 45 dp converted to pixels once, when the interface is first initialized.
         */
        int DEFAULT_SIZE = SystemUtils.dpToPx(45f);

        void onMetricChanged(Metric metric);
    }
}
