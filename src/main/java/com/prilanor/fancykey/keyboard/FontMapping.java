/*
 * Holds one font's code, name and character table, and rewrites text through that table while
 * FontCache reports fonts enabled.
 */
package com.prilanor.fancykey.keyboard;

import com.crashlytics.android.Crashlytics;

import java.util.Map;

public class FontMapping {
    private String name;
    private int code;
    private Map<String, String> map;
    private StringBuilder builder;

    public FontMapping(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public void clearMap() {
        this.map = null;
        this.builder = null;
    }

    public String convert(String str) {
        if (str == null) {
            return "";
        }
        if (code == -1) { // none selected
            return str;
        }
        if (!FontCache.getInstance().isEnabled()) {
            return str;
        }
        if (builder == null) {
            builder = new StringBuilder();
        }
        // Each UTF-16 char is looked up as a one-character string and is either replaced by its
        // mapped text or kept, so "ab" with a→x gives "xb".
        builder.delete(0, builder.length());
        char[] inputArr = str.toCharArray();
        // If the map was never loaded or has been cleared, map.get throws; the catch logs the
        // error and returns the input unchanged.
        try {
            for (char c : inputArr) {
                String transformedString = map.get(c + "");
                builder.append(transformedString == null ? c
                        : transformedString);
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
            return str;
        }
        return builder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Two mappings are equal when their codes match, whatever their names or maps.
        return obj instanceof FontMapping && ((FontMapping) obj).getCode() == code;
    }
}
