// Stand-in for the maker's native input engine (JNI library not shipped): one candidate word.
// suggestionType: 0 the typed word itself, 1 a completion or prediction, 2 a correction.
package com.prilanor.fkinputengineandroid.fkinputengine;

public class Suggestion {
    public String suggestionString;
    public int suggestionType;
    public boolean shouldAutoCommit;

    public Suggestion() {
    }

    public Suggestion(String suggestionString, int suggestionType) {
        this.suggestionString = suggestionString;
        this.suggestionType = suggestionType;
    }

    public void setSuggestionString(String suggestionString) {
        this.suggestionString = suggestionString;
    }
}
