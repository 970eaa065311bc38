/*
 * Builds a grid of Key objects from an XML layout resource and places each key using the Metric,
 * so the grid can be drawn, hit-tested and exported to the input engine. A layout is chosen either
 * by name or by a row type. Whenever the layout or the metric changes, loadLayout rebuilds the
 * rows list from that resource. Every reader method walks that same list. Rows may be included or
 * skipped depending on how many languages are enabled.
 */
package com.prilanor.fancykey.keyboard;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.annotation.NonNull;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.language.LanguageManager;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fkinputengineandroid.fkinputengine.KeyData;

import java.util.ArrayList;
import java.util.List;

public class KeyboardLayout {
    /**
     * The outer list holds rows from top to bottom and each inner list holds keys from left to
     * right; loadLayout replaces the whole structure on each call.
     */
    private List<List<Key>> rows;

    private Metric metric;
    /**
     * Kept so reload can re-parse the same resource, and so the layout checks below can compare
     * against it.
     */
    private int layoutResId;

    public KeyboardLayout(Context context, String layoutName, Metric metric) {
        // Example: "Qwerty(US)" becomes "layout_qwertyus", which is looked up as an xml resource
        // in the app's own package.
        String resName = layoutResName(layoutName);
        this.layoutResId = context.getResources().getIdentifier(resName, "xml", context.getPackageName());

        this.metric = metric;

        loadLayout(context, layoutResId);
    }

    /**
     * Type 1 selects the emoji row resource and type 2 the number row resource before parsing.
     */
    public KeyboardLayout(Context context, int type, Metric metric) {
        this.metric = metric;
        if (type == 1) {
            layoutResId = R.xml.layout_emoji_row;
        } else if (type == 2) {
            layoutResId = R.xml.layout_number_row;
        }
        loadLayout(context, layoutResId);
    }

    /**
     * Keeps the current resource and re-parses it, so every key origin and size is recomputed for
     * the new metric.
     */
    public void reload(Context context, @NonNull Metric metric) {
        this.metric = metric;
        loadLayout(context, layoutResId);
    }

    /**
     * Uses the same type selection as the type constructor, applied to an existing instance; the
     * rows are rebuilt immediately.
     */
    public void switchRowMode(Context context, int type) {
        if (type == 1) {
            layoutResId = R.xml.layout_emoji_row;
        } else if (type == 2) {
            layoutResId = R.xml.layout_number_row;
        }
        loadLayout(context, layoutResId);
    }

    /**
     * Checks if a key belongs to the layout by reference.
     *
     * @param key The key to be checked.
     * @return True if the key belongs to the layout.
     */
    public boolean containsKey(Key key) {
        for (int j = 0; j < rows.size(); j++) {
            List<Key> row = rows.get(j);
            for (Key k : row) {
                if (k == key) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isSymbolLayout() {
        return layoutResId == R.xml.layout_symbol;
    }

    public boolean isNumberLayout() {
        return layoutResId == R.xml.layout_number;
    }

    public boolean isPhoneLayout() {
        return layoutResId == R.xml.layout_phone;
    }

    public int getWidth() {
        return metric.getKeyboardWidth();
    }

    public int getHeight() {
        return metric.getKeyboardHeight();
    }

    /**
     * Keys are placed left to right starting at x 0, and rows top to bottom starting at
     * metric.getPositionY(), each row one key height below the previous one. A row is committed to
     * rows only when the next row tag begins or parsing ends, so the y advance and the rowIndex
     * increment happen at that point.
     */
    protected void loadLayout(Context context, int layoutResId) {
        XmlResourceParser parser = context.getResources().getXml(layoutResId);

        int y = metric.getPositionY();
        int rowIndex = 0;
        rows = new ArrayList<>();

        try {
            int event;
            boolean useAll = true;
            // useAll is true when more than one language is enabled; it decides which tagged rows
            // are skipped below.
            if (LanguageManager.getInstance().getEnabledLanguages().size() > 1) {
                useAll = true;
            } else {
                useAll = false;
            }

            List<Key> row = null;
            int keyIndex = -1;
            int x = 0;

            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event == XmlResourceParser.START_TAG) {
                    String tag = parser.getName();

                    // Key reads its own attributes from the parser at the current tag. Keys inside
                    // a skipped row see row == null and are dropped along with it.
                    if ("key".equals(tag) && row != null) {
                        keyIndex++;

                        Key key = new Key(parser, metric, rowIndex, keyIndex);
                        key.setOrigin(x, y);
                        x += key.getWidth();

                        row.add(key);
                    } else if ("row".equals(tag)) {
                        // A skipped row was set to null, so it is neither added nor given vertical
                        // space. With one language, a multiLanguage row followed by an untagged
                        // row leaves the untagged row at positionY with index 0.
                        if (row != null) {
                            y += metric.getKeyHeight();

                            rows.add(row);
                            rowIndex++;

                            keyIndex = -1;
                            x = 0;
                        }

                        row = new ArrayList<>();
                        // Only the first attribute is checked: "singleLanguage" rows are dropped
                        // when several languages are enabled, and "multiLanguage" rows are dropped
                        // when at most one is.
                        if (parser.getAttributeCount() > 0) {
                            if (parser.getAttributeValue(0).equals("singleLanguage") && useAll) {
                                row = null;
                            } else if (parser.getAttributeValue(0).equals("multiLanguage") && !useAll) {
                                row = null;
                            }
                        }
                    }
                }
            }

            if (row != null) {
                rows.add(row);
            }
        } catch (Exception ex) {
            // On a parse error, the rows committed so far remain and the row in progress is lost;
            // the parser is closed either way.
            SystemUtils.logException(ex);
        } finally {
            parser.close();
        }
    }

    /**
     * Makes two passes over the rows. The first counts qualifying keys so the array is sized
     * exactly, and the second fills the array in the same row and key order.
     */
    public KeyData[] toKeyDataArray() {
        // One slot per text key and per action-5 key.
        int total = 0;

        for (int j = 0; j < rows.size(); j++) {
            List<Key> row = rows.get(j);

            for (Key key : row) {
                if (key.isTextKey() || key.getAction() == 5) {
                    total++;
                }
            }
        }

        KeyData[] list = new KeyData[total];
        int index = 0;

        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
            List<Key> row = rows.get(rowIndex);

            for (Key key : row) {
                if (key.isTextKey() || key.getAction() == 5) {
                    KeyData data = new KeyData();

                    // Text keys contribute the first char of their label; action-5 keys are sent
                    // as a space.
                    if (key.isTextKey()) {
                        data.codePoint = key.getLabel().charAt(0);
                    } else {
                        data.codePoint = ' ';
                    }
                    data.x = key.getX();
                    data.y = key.getY();
                    data.width = key.getWidth();
                    data.height = key.getHeight();
                    // lineNumber is the row's index within this layout, so rows with no qualifying
                    // keys still use up an index.
                    data.lineNumber = rowIndex;
                    data.checkProximity = true;

                    list[index] = data;
                    index++;
                }
            }
        }

        return list;
    }

    public int getRowCount() {
        return rows.size();
    }

    public List<Key> getRow(int i) {
        return rows.get(i);
    }

    protected String layoutResName(String layoutName) {
        // Parentheses are removed before lowercasing.
        layoutName = org.apache.commons.lang3.StringUtils.replaceChars(layoutName, "()", "");
        return "layout_" + layoutName.toLowerCase();
    }

    /**
     * Finds position of the specified key in the matrix.
     *
     * @param key Key object to find position.
     * @return [row, column] or [0, 0] if not found.
     */
    public int[] findKeyPosition(Key key) {
        int[] position = new int[2];

        for (int i = 0; i < rows.size(); i++) {
            List<Key> row = rows.get(i);
            // The column counts only text keys, so a non-text key never matches and the result
            // stays [0, 0]. In a row [shift, q, w], the key w is at column 1.
            int column = -1;

            for (Key rowKey : row) {
                if (rowKey.isTextKey()) {
                    column++;
                } else {
                    continue;
                }

                if (rowKey == key) {
                    position[0] = i;
                    position[1] = column;
                    return position;
                }
            }
        }

        return position;
    }
}
