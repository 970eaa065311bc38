/*
 * Receives callbacks when an engine Suggestion is selected or merely highlighted.
 */
package com.prilanor.fancykey.keyboard;

import com.prilanor.fkinputengineandroid.fkinputengine.Suggestion;

public interface SuggestionListener {
    void onSuggestionSelected(Suggestion suggestion);
    void onSuggestionHighlighted(Suggestion suggestion);
}
