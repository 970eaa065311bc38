/*
 * Wraps a language that is not downloaded so the list adapter routes it to the download row
 * binder.
 */
package com.prilanor.fancykey.fragment.photolanguage;

import com.prilanor.fancykey.language.LanguageMeta;

public class AvailableLanguageItem {
    public AvailableLanguageItem(LanguageMeta language) {
        this.language = language;
    }
    LanguageMeta language;
}
