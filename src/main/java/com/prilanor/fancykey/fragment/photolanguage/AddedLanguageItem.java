/*
 * Wraps a downloaded language so the list adapter routes it to the added-language row binder.
 */
package com.prilanor.fancykey.fragment.photolanguage;

import com.prilanor.fancykey.language.LanguageMeta;

public class AddedLanguageItem {
    public AddedLanguageItem(LanguageMeta language) {
        this.language = language;
    }
    LanguageMeta language;
}
