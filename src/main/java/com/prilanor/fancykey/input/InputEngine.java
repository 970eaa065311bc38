/*
 * Process-wide wrapper around the native FKInputEngine, holding the single engine handle that
 * every call passes through. initialize creates the engine, sets its language and loads the
 * dictionary, and destroy releases it and clears the handle. Typing, deletion and suggestion calls
 * that produce output allocate an InputResponse for the native call to fill and return it to the
 * caller. Swipe input must run beginSwipe, then any number of appendSwipePoints calls, then
 * endSwipe to get suggestions.
 */
package com.prilanor.fancykey.input;

import com.prilanor.fkinputengineandroid.fkinputengine.FKInputEngine;
import com.prilanor.fkinputengineandroid.fkinputengine.InputResponse;
import com.prilanor.fkinputengineandroid.fkinputengine.KeyData;
import com.prilanor.fkinputengineandroid.fkinputengine.Suggestion;
import com.prilanor.fkinputengineandroid.fkinputengine.TouchPoint;

/**
 * Package of interface of FKInputEngine
 */
public class InputEngine {
    /**
     * Mode flag values; nothing in this class reads them.
     */
    public  static int MODE_OFF =0;
    public  static int MODE_ON = 1;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static InputEngine instance = new InputEngine();
    /**
     * Native engine handle; 0 means no engine exists.
     */
    private  long engineHandle = 0;

    public static InputEngine getInstance() {

        return instance;
    }

    public boolean isEngineReady() {
        return engineHandle != 0;
    }

    /**
     * Returns false when the engine cannot be created or the dictionary fails to load; in the
     * latter case the handle stays set, so isEngineReady still reports true.
     */
    public boolean initialize(String dictPath, String language, int dictEnable)
    {
        boolean b = false;
        engineHandle = FKInputEngine.initEngine(dictEnable);
        if (engineHandle != 0) {
            FKInputEngine.setLanguage(engineHandle, language);
            b = FKInputEngine.loadDict(engineHandle, dictPath);
        }
        return b;
    }

    /**
     * Passes the current handle through as is, including 0 when no engine exists.
     */
    public void saveData()
    {
        FKInputEngine.saveData(engineHandle);
    }

    public void destroy()
    {
        FKInputEngine.destroyEngine(engineHandle);
        // Cleared so isEngineReady reports false after destruction.
        engineHandle = 0;
    }

    public boolean addShortcut(String shortcut, String word)
    {
        return FKInputEngine.addShortcut(engineHandle, shortcut, word);
    }

    public boolean learnWord(String word, boolean isGoodWord)
    {
        return FKInputEngine.learnUserWord(engineHandle, word, isGoodWord);
    }

    public void setAutoCapitalization(boolean enabled) {
        FKInputEngine.setAutoCapitalizationEnabled(engineHandle, enabled);
    }

    public void setAutoCorrection(boolean enabled){
        FKInputEngine.setAutoCorrectionEnabled(engineHandle, enabled);
    }

    public void setForceUpperCapitalization(boolean enabled){
        FKInputEngine.forceUpperCapitalization(engineHandle, enabled);
    }

    public void setKeyboardData(KeyData[] keys, int screenWidth, int screenHeight) {
        FKInputEngine.setKeyBoardData(engineHandle,keys, screenWidth, screenHeight);
    }

    /**
     * Starts a swipe session that appendSwipePoints feeds and endSwipe closes.
     */
    public void beginSwipe() {
        FKInputEngine.beginSwipeSession(engineHandle);
    }

    public void appendSwipePoints(TouchPoint[] points){
        FKInputEngine.appendSwipePoints(engineHandle, points);
    }

    /**
     * Ends the swipe session and returns the engine's suggestions for the gathered points.
     */
    public Suggestion[] endSwipe() {
        return FKInputEngine.endSwipeSession(engineHandle);
    }

    public Suggestion[] getSuggestions() {
        return FKInputEngine.getSuggestions(engineHandle);
    }

    /**
     * The native call writes its result into the response object created here; the character is
     * passed as a one-character string.
     */
    public InputResponse inputCharacter(char ch, TouchPoint touchPoint) {
        InputResponse inputResponse = new InputResponse();
        FKInputEngine.inputCharacter(engineHandle, String.valueOf(ch), touchPoint, inputResponse);
        return inputResponse;
    }

    public String getCurrentWord() {
        return FKInputEngine.getCurrentWord(engineHandle);
    }

    public String getContextText() {
        // Passes -1 as the engine's second argument.
        return FKInputEngine.getContextText(engineHandle, -1);
    }

    /**
     * Commits the chosen suggestion, filling a fresh response the same way inputCharacter does.
     */
    public InputResponse inputSuggestion(Suggestion suggestion) {
        InputResponse inputResponse = new InputResponse();
        FKInputEngine.inputSuggestion(engineHandle, suggestion, inputResponse);
        return inputResponse;
    }

    public boolean isStartOfSentence() {
        return FKInputEngine.isStartOfSentence(engineHandle);
    }

    public InputResponse deleteCharacter(boolean autoCompletion) {
        InputResponse inputResponse = new InputResponse();
        FKInputEngine.deleteCharacter(engineHandle, autoCompletion, inputResponse);
        return inputResponse;
    }

    public void inputString(String word, boolean isTriggerAutoCompletion) {
        FKInputEngine.inputString(engineHandle, word, isTriggerAutoCompletion);
    }

    public void deleteCurrentWord() {
        String currentWord = getCurrentWord();
        // The native delete runs only when a current word exists; its filled response is
        // discarded, so callers get no result.
        if (currentWord.length() > 0) {
            InputResponse inputResponse = new InputResponse();
            FKInputEngine.deleteCurrentWord(engineHandle, inputResponse);
        }
    }

    public void setInputContext(String textBeforeCursor) {
        FKInputEngine.setInputContext(engineHandle, textBeforeCursor);
    }

    public void deleteDictWord(String word) {
        FKInputEngine.deleteDictWord(engineHandle, word);
    }

    /**
     * Returns true whatever the engine does.
     */
    public boolean set10KeyMode(boolean is10KeyMode) {

        FKInputEngine.set10KeyMode(engineHandle, is10KeyMode);
        return true;
    }
}
