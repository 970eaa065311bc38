package com.prilanor.fancykey.engine;

import com.prilanor.fancykey.input.InputEngine;

/**
 * User-dictionary words from outside the typing path (contact names). Each word is handed to the
 * input engine, which learns it as a user word; words added before the engine has loaded are kept
 * by the engine until a dictionary loads.
 */
public class WordEngine {
    private static WordEngine instance = new WordEngine();

    public static WordEngine getInstance() {
        return instance;
    }

    public boolean addWord(String word, boolean isGoodWord) {
        return InputEngine.getInstance().learnWord(word, isGoodWord);
    }
}
