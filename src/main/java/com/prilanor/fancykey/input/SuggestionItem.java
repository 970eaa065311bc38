/*
 * Wraps an engine Suggestion, and the constructor picks a type code and display text from it once;
 * setters can override both later. The checks run in order, so a suggestionType of 0 wins over
 * shouldAutoCommit.
 */
package com.prilanor.fancykey.input;

import com.prilanor.fkinputengineandroid.fkinputengine.Suggestion;

public class SuggestionItem {

    private String text;
    private int type;
    private Suggestion suggestion;


    public SuggestionItem(Suggestion s) {
        // For suggestionType 0 the text is wrapped in double quotes, so hello becomes "hello".
        if (s.suggestionType == 0) {
            type = 1;
            text = String.format("\"%s\"", s.suggestionString);
        } else if (s.shouldAutoCommit) {
            type = 3;
            text = s.suggestionString;
        } else if (s.suggestionType == 2) {
            type = 7;
            text = s.suggestionString;
        } else {
            type = 2;
            text = s.suggestionString;
        }

        suggestion = s;
    }

    public Suggestion getSuggestion() {
        return suggestion;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
