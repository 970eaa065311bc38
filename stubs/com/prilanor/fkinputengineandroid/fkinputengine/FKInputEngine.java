// Stand-in for the maker's native input engine (its JNI library is not shipped with the sources).
// It keeps the native bridge's shape, static calls on a long handle, and does the work in plain
// Java: it follows the text before the cursor, ranks completions and corrections from the
// language's word list (<dictName>.dat, one "word<TAB>frequency" per line), auto-corrects a word
// when a separator follows it, undoes that correction on the next backspace, learns user words,
// shortcuts and word pairs (saved to <dictName>.user beside the word list) and decodes gestures
// from the key geometry.
package com.prilanor.fkinputengineandroid.fkinputengine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FKInputEngine {
    /** Characters that end a word; whitespace and control characters end it too. */
    private static final String SEPARATORS = "~`!@#$%^&*()_=+{[}]\\|;:\",<.>/?";
    private static final int MAX_SUGGESTIONS = 5;
    /** Score added per time the user chose or learned a word. */
    private static final int USER_WEIGHT = 2000;
    private static final int SWIPE_SAMPLES = 32;

    private static final Map<Long, Engine> engines = new HashMap<>();
    private static long nextHandle = 1;
    /** Words learned while no engine was loaded (handle 0); the next loaded dictionary takes them. */
    private static final Map<String, String> pendingWords = new HashMap<>();

    private static class Word {
        String text;
        int frequency;
        int userCount;

        Word(String text, int frequency) {
            this.text = text;
            this.frequency = frequency;
        }

        int score() {
            return frequency + userCount * USER_WEIGHT;
        }
    }

    private static class Candidate {
        Word word;
        double rank;

        Candidate(Word word, double rank) {
            this.word = word;
            this.rank = rank;
        }
    }

    private static class Engine {
        String language = "";
        String dictPath;
        boolean tenKeyMode;
        boolean autoCapitalization = true;
        boolean autoCorrection = true;
        boolean forceUpper;
        /** Lower-cased word to entry, sorted so that a prefix is a key range. */
        TreeMap<String, Word> words = new TreeMap<>();
        Set<String> deleted = new HashSet<>();
        /** Typed words whose correction the user undid; they are not corrected again. */
        Set<String> kept = new HashSet<>();
        Map<String, String> shortcuts = new HashMap<>();
        Map<String, Map<String, Integer>> pairs = new HashMap<>();
        StringBuilder context = new StringBuilder();
        KeyData[] keys = new KeyData[0];
        List<TouchPoint> swipe = new ArrayList<>();
        /** The last auto-correction: typed word, replacement and separator, until another edit. */
        String[] lastCorrection;
    }

    //region Engine life cycle

    public static synchronized long initEngine(int tenKeyMode) {
        Engine engine = new Engine();
        engine.tenKeyMode = tenKeyMode == 1;
        long handle = nextHandle++;
        engines.put(handle, engine);
        return handle;
    }

    public static synchronized void setLanguage(long handle, String language) {
        Engine e = engines.get(handle);
        if (e != null && language != null) {
            e.language = language;
        }
    }

    /**
     * Reads dictPath/<language>.dat and the user file beside it. False when the word list is
     * missing or unreadable.
     */
    public static synchronized boolean loadDict(long handle, String dictPath) {
        Engine e = engines.get(handle);
        if (e == null || dictPath == null) {
            return false;
        }
        e.dictPath = dictPath;
        File dictFile = new File(dictPath, e.language + ".dat");
        if (!dictFile.isFile()) {
            return false;
        }
        try {
            for (String line : readLines(dictFile)) {
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\t");
                int frequency = parts.length > 1 ? parseInt(parts[1]) : 1;
                putWord(e, parts[0].trim(), frequency);
            }
            File userFile = new File(dictPath, e.language + ".user");
            if (userFile.isFile()) {
                for (String line : readLines(userFile)) {
                    String[] parts = line.split("\t");
                    if (parts[0].equals("w") && parts.length > 2) {
                        learn(e, parts[1], parseInt(parts[2]));
                    } else if (parts[0].equals("x") && parts.length > 1) {
                        e.deleted.add(parts[1]);
                    } else if (parts[0].equals("b") && parts.length > 3) {
                        addPair(e, parts[1], parts[2], parseInt(parts[3]));
                    }
                }
            }
        } catch (IOException ex) {
            return false;
        }
        for (Map.Entry<String, String> pending : pendingWords.entrySet()) {
            if (pending.getValue() != null) {
                learn(e, pending.getValue(), 1);
            } else {
                forget(e, pending.getKey());
            }
        }
        pendingWords.clear();
        return true;
    }

    /** Writes the learned words, the deleted words and the word pairs to the user file. */
    public static synchronized void saveData(long handle) {
        Engine e = engines.get(handle);
        if (e == null || e.dictPath == null) {
            return;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(
                    new FileOutputStream(new File(e.dictPath, e.language + ".user")), "UTF-8");
            for (Word word : e.words.values()) {
                if (word.userCount > 0) {
                    writer.write("w\t" + word.text + "\t" + word.userCount + "\n");
                }
            }
            for (String word : e.deleted) {
                writer.write("x\t" + word + "\n");
            }
            for (Map.Entry<String, Map<String, Integer>> pair : e.pairs.entrySet()) {
                for (Map.Entry<String, Integer> next : pair.getValue().entrySet()) {
                    writer.write("b\t" + pair.getKey() + "\t" + next.getKey() + "\t" + next.getValue() + "\n");
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static synchronized void destroyEngine(long handle) {
        engines.remove(handle);
    }

    //endregion

    //region Settings and dictionary edits

    public static synchronized void setAutoCapitalizationEnabled(long handle, boolean enabled) {
        Engine e = engines.get(handle);
        if (e != null) {
            e.autoCapitalization = enabled;
        }
    }

    public static synchronized void setAutoCorrectionEnabled(long handle, boolean enabled) {
        Engine e = engines.get(handle);
        if (e != null) {
            e.autoCorrection = enabled;
        }
    }

    public static synchronized void forceUpperCapitalization(long handle, boolean enabled) {
        Engine e = engines.get(handle);
        if (e != null) {
            e.forceUpper = enabled;
        }
    }

    public static synchronized void set10KeyMode(long handle, boolean enabled) {
        Engine e = engines.get(handle);
        if (e != null) {
            e.tenKeyMode = enabled;
        }
    }

    public static synchronized void setKeyBoardData(long handle, KeyData[] keys, int width, int height) {
        Engine e = engines.get(handle);
        if (e != null && keys != null) {
            List<KeyData> valid = new ArrayList<>();
            for (KeyData key : keys) {
                if (key != null) {
                    valid.add(key);
                }
            }
            e.keys = valid.toArray(new KeyData[valid.size()]);
        }
    }

    /** A shortcut typed as a word is replaced by its text when a separator follows. */
    public static synchronized boolean addShortcut(long handle, String shortcut, String word) {
        Engine e = engines.get(handle);
        if (e == null || isEmpty(shortcut) || isEmpty(word)) {
            return false;
        }
        e.shortcuts.put(shortcut.toLowerCase(Locale.ROOT), word);
        return true;
    }

    /**
     * A good word is added, or counted once more; a bad one is dropped from the suggestions.
     * Several words (a contact name) are learned one by one. Without an engine the word waits
     * for the next loaded dictionary.
     */
    public static synchronized boolean learnUserWord(long handle, String text, boolean isGoodWord) {
        if (isEmpty(text)) {
            return false;
        }
        Engine e = engines.get(handle);
        boolean learned = false;
        for (String word : text.trim().split("\\s+")) {
            if (!hasLetter(word)) {
                continue;
            }
            if (e == null) {
                pendingWords.put(word.toLowerCase(Locale.ROOT), isGoodWord ? word : null);
            } else if (isGoodWord) {
                learn(e, word, 1);
            } else {
                forget(e, word);
            }
            learned = true;
        }
        return learned;
    }

    public static synchronized void deleteDictWord(long handle, String word) {
        Engine e = engines.get(handle);
        if (e != null && !isEmpty(word)) {
            forget(e, word);
        }
    }

    //endregion

    //region Text input

    public static synchronized void setInputContext(long handle, String text) {
        Engine e = engines.get(handle);
        if (e != null) {
            e.context.setLength(0);
            e.context.append(text == null ? "" : text);
            e.lastCorrection = null;
        }
    }

    /** The whole text before the cursor when length is negative, else its last length chars. */
    public static synchronized String getContextText(long handle, int length) {
        Engine e = engines.get(handle);
        if (e == null) {
            return "";
        }
        if (length < 0 || length >= e.context.length()) {
            return e.context.toString();
        }
        return e.context.substring(e.context.length() - length);
    }

    public static synchronized String getCurrentWord(long handle) {
        Engine e = engines.get(handle);
        return e == null ? "" : currentWord(e);
    }

    /**
     * True at the start of the text, after a new line, or after a sentence end followed by a
     * space.
     */
    public static synchronized boolean isStartOfSentence(long handle) {
        Engine e = engines.get(handle);
        return e != null && startOfSentence(e.context);
    }

    public static synchronized void inputString(long handle, String text, boolean triggerAutoCompletion) {
        Engine e = engines.get(handle);
        if (e != null && text != null) {
            e.context.append(text);
            e.lastCorrection = null;
        }
    }

    /**
     * A word character is appended. A separator ends the current word: a shortcut is expanded, and
     * with auto-correction on an unknown word is replaced by its best correction.
     */
    public static synchronized void inputCharacter(long handle, String character, TouchPoint touchPoint,
                                                   InputResponse response) {
        Engine e = engines.get(handle);
        response.insertString = character;
        response.deleteString = "";
        response.autoCorrection = false;
        if (e == null || isEmpty(character)) {
            return;
        }
        e.lastCorrection = null;
        String word = currentWord(e);
        if (isWordChar(character.charAt(0)) || word.length() == 0) {
            e.context.append(character);
            return;
        }
        String replacement = e.shortcuts.get(word.toLowerCase(Locale.ROOT));
        if (replacement == null && e.autoCorrection) {
            replacement = correction(e, word);
        }
        String finished = replacement != null ? replacement : word;
        remember(e, finished);
        if (replacement != null && !replacement.equals(word)) {
            e.context.setLength(e.context.length() - word.length());
            e.context.append(replacement).append(character);
            response.deleteString = word;
            response.insertString = replacement + character;
            response.autoCorrection = true;
            e.lastCorrection = new String[]{word, replacement, character};
        } else {
            e.context.append(character);
        }
    }

    /**
     * Right after an auto-correction, a backspace with autoCompletion set brings the typed word
     * back (deleteReversion); otherwise one character goes.
     */
    public static synchronized void deleteCharacter(long handle, boolean autoCompletion, InputResponse response) {
        Engine e = engines.get(handle);
        response.insertString = "";
        response.deleteString = "";
        response.deleteReversion = false;
        if (e == null || e.context.length() == 0) {
            return;
        }
        String[] last = e.lastCorrection;
        e.lastCorrection = null;
        if (autoCompletion && last != null && e.context.toString().endsWith(last[1] + last[2])) {
            e.context.setLength(e.context.length() - last[1].length() - last[2].length());
            e.context.append(last[0]);
            e.kept.add(last[0].toLowerCase(Locale.ROOT));
            response.deleteReversion = true;
            response.deleteString = last[1];
            response.insertString = last[0];
            return;
        }
        int end = e.context.length();
        int start = e.context.offsetByCodePoints(end, -1);
        response.deleteString = e.context.substring(start);
        e.context.setLength(start);
    }

    public static synchronized void deleteCurrentWord(long handle, InputResponse response) {
        Engine e = engines.get(handle);
        response.insertString = "";
        response.deleteString = "";
        if (e != null) {
            String word = currentWord(e);
            e.context.setLength(e.context.length() - word.length());
            e.lastCorrection = null;
            response.deleteString = word;
        }
    }

    /** The current word is replaced by the suggestion and a space. */
    public static synchronized void inputSuggestion(long handle, Suggestion suggestion, InputResponse response) {
        Engine e = engines.get(handle);
        response.insertString = "";
        response.deleteString = "";
        if (e == null || suggestion == null || suggestion.suggestionString == null) {
            return;
        }
        String word = currentWord(e);
        String text = suggestion.suggestionString + " ";
        remember(e, suggestion.suggestionString);
        e.context.setLength(e.context.length() - word.length());
        e.context.append(text);
        e.lastCorrection = null;
        response.deleteString = word;
        response.insertString = text;
    }

    //endregion

    //region Suggestions

    /**
     * For a word being typed: the typed word itself when it is unknown (type 0), the best
     * correction (type 2), then completions and other close words (type 1). After a space:
     * predictions from learned word pairs, then the most frequent words.
     */
    public static synchronized Suggestion[] getSuggestions(long handle) {
        Engine e = engines.get(handle);
        if (e == null) {
            return new Suggestion[0];
        }
        List<Suggestion> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        String word = currentWord(e);
        if (word.length() == 0) {
            for (Word next : predictions(e)) {
                add(result, seen, next.text, 1);
            }
            boolean capitalize = e.autoCapitalization && startOfSentence(e.context);
            for (Suggestion s : result) {
                s.suggestionString = capitalize ? capitalize(s.suggestionString) : s.suggestionString;
            }
        } else {
            String lower = word.toLowerCase(Locale.ROOT);
            Word known = find(e, lower);
            if (known == null) {
                add(result, seen, word, 0);
            }
            String correction = correction(e, word);
            if (correction != null) {
                add(result, seen, correction, 2);
            }
            if (known != null) {
                add(result, seen, withCase(word, known.text), 1);
            }
            for (Word completion : completions(e, lower)) {
                add(result, seen, withCase(word, completion.text), 1);
            }
            for (Candidate close : closeWords(e, word)) {
                add(result, seen, withCase(word, close.word.text), 1);
            }
        }
        if (e.forceUpper) {
            for (Suggestion s : result) {
                s.suggestionString = s.suggestionString.toUpperCase(Locale.ROOT);
            }
        }
        return result.toArray(new Suggestion[result.size()]);
    }

    public static synchronized void beginSwipeSession(long handle) {
        Engine e = engines.get(handle);
        if (e != null) {
            e.swipe.clear();
        }
    }

    public static synchronized void appendSwipePoints(long handle, TouchPoint[] points) {
        Engine e = engines.get(handle);
        if (e != null && points != null) {
            for (TouchPoint point : points) {
                if (point != null) {
                    e.swipe.add(new TouchPoint(point.x, point.y));
                }
            }
        }
    }

    /**
     * Words whose key path (letter key centres joined up) is closest to the drawn path, weighed
     * by frequency; best first. The first and last letters must lie near the path's ends.
     */
    public static synchronized Suggestion[] endSwipeSession(long handle) {
        Engine e = engines.get(handle);
        if (e == null || e.swipe.size() < 2) {
            return new Suggestion[0];
        }
        Map<Character, float[]> centres = keyCentres(e);
        float keySize = keySize(e);
        if (centres.isEmpty() || keySize <= 0) {
            return new Suggestion[0];
        }
        float[][] drawn = resample(e.swipe, SWIPE_SAMPLES);
        TouchPoint first = e.swipe.get(0);
        TouchPoint last = e.swipe.get(e.swipe.size() - 1);
        List<Candidate> candidates = new ArrayList<>();
        for (Word word : e.words.values()) {
            String text = word.text.toLowerCase(Locale.ROOT);
            if (text.length() < 2 || e.deleted.contains(text)) {
                continue;
            }
            List<TouchPoint> path = new ArrayList<>();
            boolean typeable = true;
            for (int i = 0; i < text.length() && typeable; i++) {
                float[] c = centres.get(text.charAt(i));
                if (c == null) {
                    typeable = false;
                } else {
                    path.add(new TouchPoint(c[0], c[1]));
                }
            }
            if (!typeable || distance(path.get(0), first) > keySize * 1.5f
                    || distance(path.get(path.size() - 1), last) > keySize * 1.5f) {
                continue;
            }
            float[][] ideal = resample(path, SWIPE_SAMPLES);
            double total = 0;
            for (int i = 0; i < SWIPE_SAMPLES; i++) {
                total += Math.hypot(ideal[i][0] - drawn[i][0], ideal[i][1] - drawn[i][1]);
            }
            double shape = total / SWIPE_SAMPLES / keySize;
            candidates.add(new Candidate(word, Math.log(word.score() + 1) * 0.3 - shape * 4));
        }
        sort(candidates);
        List<Suggestion> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Candidate candidate : candidates) {
            add(result, seen, candidate.word.text, 1);
        }
        return result.toArray(new Suggestion[result.size()]);
    }

    //endregion

    //region Internals

    private static boolean isWordChar(char c) {
        return c > ' ' && SEPARATORS.indexOf(c) == -1;
    }

    private static String currentWord(Engine e) {
        int i = e.context.length();
        while (i > 0 && isWordChar(e.context.charAt(i - 1))) {
            i--;
        }
        return e.context.substring(i);
    }

    /** The word before the current one, when only spaces lie between them. */
    private static String previousWord(Engine e) {
        int end = e.context.length() - currentWord(e).length();
        while (end > 0 && e.context.charAt(end - 1) == ' ') {
            end--;
        }
        int start = end;
        while (start > 0 && isWordChar(e.context.charAt(start - 1))) {
            start--;
        }
        return e.context.substring(start, end).toLowerCase(Locale.ROOT);
    }

    private static boolean startOfSentence(CharSequence context) {
        int i = context.length();
        if (i > 0 && context.charAt(i - 1) == '\n') {
            return true;
        }
        boolean spaced = false;
        while (i > 0 && context.charAt(i - 1) == ' ') {
            i--;
            spaced = true;
        }
        if (i == 0) {
            return true;
        }
        char c = context.charAt(i - 1);
        return spaced && (c == '.' || c == '!' || c == '?' || c == '\n');
    }

    private static Word find(Engine e, String lower) {
        Word word = e.words.get(lower);
        return word == null || e.deleted.contains(lower) ? null : word;
    }

    private static void putWord(Engine e, String text, int frequency) {
        if (text.length() == 0) {
            return;
        }
        String key = text.toLowerCase(Locale.ROOT);
        Word old = e.words.get(key);
        if (old == null || old.frequency < frequency) {
            Word word = new Word(text, frequency);
            word.userCount = old == null ? 0 : old.userCount;
            e.words.put(key, word);
        }
    }

    private static void learn(Engine e, String text, int count) {
        String key = text.toLowerCase(Locale.ROOT);
        e.deleted.remove(key);
        Word word = e.words.get(key);
        if (word == null) {
            word = new Word(text, 0);
            e.words.put(key, word);
        }
        word.userCount += Math.max(count, 1);
    }

    private static void forget(Engine e, String text) {
        String key = text.toLowerCase(Locale.ROOT);
        Word word = e.words.get(key);
        if (word != null && word.frequency == 0) {
            e.words.remove(key);
        } else {
            e.deleted.add(key);
        }
    }

    /** A finished known word counts once more after the word before it. */
    private static void remember(Engine e, String finished) {
        String lower = finished.toLowerCase(Locale.ROOT);
        if (find(e, lower) == null) {
            return;
        }
        String previous = previousWord(e);
        if (previous.length() > 0 && find(e, previous) != null) {
            addPair(e, previous, lower, 1);
        }
    }

    private static void addPair(Engine e, String first, String second, int count) {
        Map<String, Integer> next = e.pairs.get(first);
        if (next == null) {
            next = new HashMap<>();
            e.pairs.put(first, next);
        }
        Integer old = next.get(second);
        next.put(second, (old == null ? 0 : old) + count);
    }

    private static List<Word> predictions(Engine e) {
        List<Candidate> candidates = new ArrayList<>();
        String previous = previousWord(e);
        Map<String, Integer> next = e.pairs.get(previous);
        if (next != null) {
            for (Map.Entry<String, Integer> entry : next.entrySet()) {
                Word word = find(e, entry.getKey());
                if (word != null) {
                    candidates.add(new Candidate(word, 1e9 + entry.getValue()));
                }
            }
        }
        for (Word word : e.words.values()) {
            String key = word.text.toLowerCase(Locale.ROOT);
            if (!e.deleted.contains(key) && !key.equals(previous)) {
                candidates.add(new Candidate(word, word.score()));
            }
        }
        sort(candidates);
        List<Word> result = new ArrayList<>();
        for (int i = 0; i < candidates.size() && result.size() < 3; i++) {
            if (!result.contains(candidates.get(i).word)) {
                result.add(candidates.get(i).word);
            }
        }
        return result;
    }

    /** Known words starting with the typed letters, by score. */
    private static List<Word> completions(Engine e, String lower) {
        List<Candidate> candidates = new ArrayList<>();
        for (Map.Entry<String, Word> entry : e.words.subMap(lower, false, lower + Character.MAX_VALUE, false).entrySet()) {
            if (!e.deleted.contains(entry.getKey())) {
                candidates.add(new Candidate(entry.getValue(), entry.getValue().score()));
            }
        }
        sort(candidates);
        List<Word> result = new ArrayList<>();
        for (int i = 0; i < candidates.size() && i < MAX_SUGGESTIONS; i++) {
            result.add(candidates.get(i).word);
        }
        return result;
    }

    /** Known words within the typing-error distance of the typed word, best first. */
    private static List<Candidate> closeWords(Engine e, String typed) {
        String lower = typed.toLowerCase(Locale.ROOT);
        double limit = lower.length() <= 2 ? 0.5 : lower.length() <= 4 ? 1 : 2;
        Map<Character, float[]> centres = keyCentres(e);
        float keySize = keySize(e);
        List<Candidate> candidates = new ArrayList<>();
        for (Map.Entry<String, Word> entry : e.words.entrySet()) {
            String key = entry.getKey();
            if (key.equals(lower) || e.deleted.contains(key) || Math.abs(key.length() - lower.length()) > limit) {
                continue;
            }
            double distance = editDistance(lower, key, centres, keySize);
            if (distance <= limit) {
                Word word = entry.getValue();
                candidates.add(new Candidate(word, Math.log(word.score() + 1) - 3 * distance));
            }
        }
        sort(candidates);
        return candidates;
    }

    /**
     * The replacement for a finished word, or null when it should stay: known words keep their
     * letters (only their stored capitals come back, "i" gives "I"); words with digits, words
     * the user kept and one-letter words stay.
     */
    private static String correction(Engine e, String typed) {
        String lower = typed.toLowerCase(Locale.ROOT);
        Word known = find(e, lower);
        if (known != null) {
            return !known.text.equals(typed) && typed.equals(lower) ? known.text : null;
        }
        if (typed.length() < 2 || e.kept.contains(lower) || !hasLetter(typed)) {
            return null;
        }
        for (int i = 0; i < typed.length(); i++) {
            if (Character.isDigit(typed.charAt(i))) {
                return null;
            }
        }
        List<Candidate> close = closeWords(e, typed);
        return close.isEmpty() ? null : withCase(typed, close.get(0).word.text);
    }

    /**
     * Damerau-Levenshtein distance where replacing a letter by one on a neighbouring key costs
     * half.
     */
    private static double editDistance(String a, String b, Map<Character, float[]> centres, float keySize) {
        double[][] d = new double[a.length() + 1][b.length() + 1];
        for (int i = 0; i <= a.length(); i++) {
            d[i][0] = i;
        }
        for (int j = 0; j <= b.length(); j++) {
            d[0][j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            for (int j = 1; j <= b.length(); j++) {
                char ca = a.charAt(i - 1);
                char cb = b.charAt(j - 1);
                double substitution = ca == cb ? 0 : neighbours(ca, cb, centres, keySize) ? 0.5 : 1;
                double best = Math.min(d[i - 1][j] + 1, Math.min(d[i][j - 1] + 1, d[i - 1][j - 1] + substitution));
                if (i > 1 && j > 1 && ca == b.charAt(j - 2) && a.charAt(i - 2) == cb) {
                    best = Math.min(best, d[i - 2][j - 2] + 1);
                }
                d[i][j] = best;
            }
        }
        return d[a.length()][b.length()];
    }

    private static boolean neighbours(char a, char b, Map<Character, float[]> centres, float keySize) {
        float[] ca = centres.get(a);
        float[] cb = centres.get(b);
        return ca != null && cb != null && Math.hypot(ca[0] - cb[0], ca[1] - cb[1]) <= keySize * 1.5f;
    }

    private static Map<Character, float[]> keyCentres(Engine e) {
        Map<Character, float[]> centres = new HashMap<>();
        for (KeyData key : e.keys) {
            char c = Character.toLowerCase((char) key.codePoint);
            if (Character.isLetter(c) && !centres.containsKey(c)) {
                centres.put(c, new float[]{key.x + key.width / 2f, key.y + key.height / 2f});
            }
        }
        return centres;
    }

    private static float keySize(Engine e) {
        for (KeyData key : e.keys) {
            if (Character.isLetter((char) key.codePoint)) {
                return Math.max(key.width, 1);
            }
        }
        return 0;
    }

    private static float distance(TouchPoint a, TouchPoint b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** count points spaced evenly along the polyline. */
    private static float[][] resample(List<TouchPoint> points, int count) {
        float[][] result = new float[count][2];
        float length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += distance(points.get(i - 1), points.get(i));
        }
        float step = length / (count - 1);
        int segment = 1;
        float walked = 0;
        for (int n = 0; n < count; n++) {
            float target = step * n;
            while (segment < points.size() - 1
                    && walked + distance(points.get(segment - 1), points.get(segment)) < target) {
                walked += distance(points.get(segment - 1), points.get(segment));
                segment++;
            }
            TouchPoint a = points.get(Math.max(segment - 1, 0));
            TouchPoint b = points.get(Math.min(segment, points.size() - 1));
            float span = distance(a, b);
            float t = span == 0 ? 0 : Math.min(1, Math.max(0, (target - walked) / span));
            result[n][0] = a.x + (b.x - a.x) * t;
            result[n][1] = a.y + (b.y - a.y) * t;
        }
        return result;
    }

    private static void sort(List<Candidate> candidates) {
        Collections.sort(candidates, new Comparator<Candidate>() {
            @Override
            public int compare(Candidate a, Candidate b) {
                return Double.compare(b.rank, a.rank);
            }
        });
    }

    private static void add(List<Suggestion> result, Set<String> seen, String text, int type) {
        if (result.size() < MAX_SUGGESTIONS && seen.add(text)) {
            result.add(new Suggestion(text, type));
        }
    }

    /** The candidate in the typed word's case: all capitals stay capitals, a capital stays. */
    private static String withCase(String typed, String candidate) {
        if (typed.length() > 1 && typed.equals(typed.toUpperCase(Locale.ROOT)) && hasLetter(typed)) {
            return candidate.toUpperCase(Locale.ROOT);
        }
        if (Character.isUpperCase(typed.charAt(0))) {
            return capitalize(candidate);
        }
        return candidate;
    }

    private static String capitalize(String text) {
        return text.isEmpty() ? text : text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1);
    }

    private static boolean hasLetter(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetter(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException ex) {
            return 1;
        }
    }

    private static List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        return lines;
    }

    //endregion
}
