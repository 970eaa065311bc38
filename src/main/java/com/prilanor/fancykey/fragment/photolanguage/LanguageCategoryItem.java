/*
 * Holds a section header title for the language list adapter.
 */
package com.prilanor.fancykey.fragment.photolanguage;

public class LanguageCategoryItem {
    public LanguageCategoryItem(String title) {
        this.title = title;
    }
    String title;
}
