/*
 * Wraps an InputConnection and keeps a local copy of the text committed through it (typedText)
 * plus a tracked cursor position, so suffix checks and deletions can run without querying the
 * editor. Committed text is passed through the current FontCache font unless the text so far looks
 * like a URL or follows '#' or '@'. Deletions and composing regions look for either the raw or the
 * converted form at the end of typedText. updateConnection and updateSelection resync cursor and
 * selection state from the editor, while commitText and deleteChars move the cursor by the number
 * of chars added or removed.
 */
package com.prilanor.fancykey.input;

import android.view.KeyEvent;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.prilanor.fancykey.keyboard.FontCache;

public class InputTextBuffer {

    private final int unsetValue = -1;
    private InputConnection inputConnection;
    private StringBuilder typedText = new StringBuilder();
    private String composingText;
    private int composingStart, composingEnd;
    private int cursorPosition = -1;
    private boolean selecting = false;

    public InputTextBuffer(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }

    public void updateConnection(InputConnection inputConnection) {
        // A null connection is ignored, so the old one stays. A collapsed selection sets the
        // tracked cursor, while a range only sets selecting and leaves the cursor as it was.
        if (inputConnection != null) {
            this.inputConnection = inputConnection;
            // Flags 0 asks for a one-time snapshot; a null result leaves all state unchanged.
            ExtractedText extractedText = this.inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
            if (extractedText != null) {
                int start = extractedText.selectionStart;
                int end = extractedText.selectionEnd;
                if (start != end) {
                    selecting = true;
                } else {
                    cursorPosition = start;
                    selecting = false;
                }
            }
        }
    }

    public boolean isConnected() {
        return inputConnection != null;
    }

    public boolean hasSelection() {
        return selecting;
    }

    public void clearComposingRegion() {
        // Marks the range stored by the last range selection in updateSelection as composing, then
        // commits an empty string over it, which removes that text from the editor.
        inputConnection.setComposingRegion(composingStart, composingEnd);
        inputConnection.commitText("", 1);
        selecting = false;
    }

    private boolean isCursorAt(int pos) {
        return cursorPosition == pos;
    }


    /**
     * Returns true only when the cursor has collapsed at a position other than the tracked one,
     * which it then stores. A range selection records its bounds for clearComposingRegion and ends
     * composing; a cursor that did not move returns false.
     */
    public boolean updateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd) {
        boolean textUnchanged = false;
        if (newSelStart != newSelEnd) {
            selecting = true;
            composingStart = newSelStart;
            composingEnd = newSelEnd;
            finishComposing();
        } else if (!isCursorAt(newSelStart)) {
            cursorPosition = newSelStart;
            selecting = false;
            textUnchanged = true;
        } else {
            selecting = false;
            textUnchanged = false;
        }
        return textUnchanged;
    }

    public String getTextBeforeCursor() {
        if (inputConnection == null) {
            return "";
        }
        // Reads at most 512 chars; flags 0 gives plain text without styles.
        CharSequence cs = inputConnection.getTextBeforeCursor(512, 0);
        return cs == null ? "" : cs.toString();

    }

    public void setTypedText(String typedText) {
        this.typedText.setLength(0);
        this.typedText.append(typedText);
    }

    public String getTextAfterCursor() {
        // Uses the same 512-char limit as getTextBeforeCursor, and a null result from the editor
        // becomes an empty string.
        CharSequence cs = inputConnection.getTextAfterCursor(512, 0);
        return cs == null ? "" : cs.toString();

    }

    public void setComposingText(String text) {
        // If typedText ends with the font-converted form rather than the raw text, the converted
        // form is used so the region covers what was really committed.
        if (!org.apache.commons.lang3.StringUtils.endsWith(typedText, text)) {
            String converted = FontCache.getInstance().getCurrentFont().convert(text.toString());
            if (org.apache.commons.lang3.StringUtils.endsWith(typedText, converted)) {
                text = converted;
            }
        }
        // The region is the last text.length() chars before the tracked cursor: a cursor at 10
        // with text "abc" marks 7 to 10.
        inputConnection.setComposingRegion(cursorPosition - text.length(), cursorPosition);
        composingText = text;

    }

    public String getTypedText() {
        return typedText.toString();
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    public boolean finishComposing() {
        composingText = "";
        return inputConnection.finishComposingText();
    }

    public boolean commitText(CharSequence text, boolean useFont, int newCursorPosition) {
        // Conversion is skipped when isAtSeparator is true, so URLs and #/@ tags keep their raw
        // chars. typedText and the cursor advance by the converted length in chars, which may
        // differ from the raw input.
        if (!isAtSeparator() && useFont) {
            text = FontCache.getInstance().getCurrentFont().convert(text.toString());
        }
        typedText.append(text);
        cursorPosition += text.length();
        return inputConnection.commitText(text, newCursorPosition);
    }

    /**
     * Scans back to the last space or listed punctuation char and returns true only if that char
     * is '#' or '@'; with no such char, or any other one, the result is false. "hi #tag" gives
     * true, "a b" gives false, and URL-like text returns true before the scan.
     */
    public boolean isAtSeparator() {
        boolean atSep = false;
        if (looksLikeUrl(typedText)) {
            return true;
        }

        Character c;
        for (int i = typedText.length() - 1; i >= 0; i--) {
            c = typedText.charAt(i);
            if (c != ' ' && "~`!@#$%^&*()_=+{[}]\\|;:\",<.>/?".indexOf(c) == -1) {
                continue;
            }
            if (c == '#' || c == '@') return true;
            return atSep;
        }
        return atSep;
    }


    public boolean beginBatch() {
        return inputConnection.beginBatchEdit();
    }

    public boolean endBatch() {
        return inputConnection.endBatchEdit();
    }

    /**
     * Tries the raw suffix first, then the font-converted one. Counts are in code points, so a
     * surrogate pair is deleted as one step. If neither is a suffix of typedText, nothing is
     * deleted and false is returned.
     */
    public boolean deleteTextBefore(String toDelete) {
        boolean ends = typedText.toString().endsWith(toDelete);
        if (!ends) {
            String converted = FontCache.getInstance().getCurrentFont().convert(toDelete);
            if (typedText.toString().endsWith(converted)) {
                ends = deleteChars(converted.codePointCount(0, converted.length()));
            }
        } else {
            ends = deleteChars(toDelete.codePointCount(0, toDelete.length()));
        }
        return ends;
    }

    /**
     * Walks back num code points from the end of typedText, counting the chars they occupy in
     * zone. The local copy is truncated, the cursor moves back by zone but not below 0, and the
     * editor gets zone single-char deletions. Example: "a" followed by one 2-char emoji, with num
     * 1, gives endIndex 1 and zone 2.
     */
    public boolean deleteChars(int num) {
        int endIndex = typedText.length();
        int zone = 0;
        // a surrogate pair at the end counts as one character
        for (int i = 0; i < num; i++) {
            if (endIndex >= 2 && Character.charCount(typedText.codePointAt(endIndex - 2)) == 2) {
                endIndex -= 2;
                zone += 2;
            } else {
                endIndex -= 1;
                zone += 1;
            }
        }
        // endIndex drops below 0 when num exceeds the chars left, so the length is clamped.
        typedText.setLength(Math.max(0, endIndex));
        cursorPosition = cursorPosition - zone;
        cursorPosition = Math.max(0, cursorPosition);


        for (int i = 0; i < zone; i++) {
            inputConnection.deleteSurroundingText(1, 0);
        }
        return endIndex < 0;
    }

    public boolean commitCorrection(CorrectionInfo info) {
        return inputConnection.commitCorrection(info);
    }

    boolean sendKeyEvent(KeyEvent event) {
        return inputConnection.sendKeyEvent(event);
    }

    boolean performContextMenuAction(int id) {
        return inputConnection.performContextMenuAction(id);
    }


    CharSequence getSelectedText(int flags) {
        return inputConnection.getSelectedText(flags);
    }

    boolean performEditorAction(int editorAction) {
        return inputConnection.performEditorAction(editorAction);
    }

    /**
     * Scans back from the end over the contiguous run of chars between '.' and 'z'. Any char
     * outside that range stops the scan, and any exception yields false.
     */
    private boolean looksLikeUrl(CharSequence candidate) {
        boolean looksLikeUrl = false;

        try {
            int length = candidate.length();

            if (length == 0) {
                return looksLikeUrl;
            }

            int point = 0;
            boolean foundSlash = false;
            boolean foundDot = false;
            int slashCount = 0;
            int wCount = 0;
            int i = length;

            for (; i > 0; i = Character.offsetByCodePoints(candidate, i, -1)) {
                point = Character.codePointBefore(candidate, i);
                if (point >= '.' && point <= 'z') {
                    if (46 == point) {
                        foundDot = true;
                    }

                    if (47 == point) {
                        foundSlash = true;
                        ++slashCount;
                        if (2 == slashCount) {
                            return true;
                        }
                    } else {
                        slashCount = 0;
                    }

                    if (119 == point) {
                        ++wCount;
                    } else {
                        wCount = 0;
                    }
                } else {
                    break;
                }
            }

            if (wCount >= 3 && foundDot) {
                return true;
            }

            // A single leading slash counts when the span reaches the start of the text or was
            // stopped by whitespace, e.g. "go /home".
            if (1 == slashCount && (0 == i || Character.isWhitespace(point))) {
                return true;
            }

            // Otherwise a dot and a slash anywhere in the span are enough, e.g. "a.b/c".
            if (foundDot && foundSlash) {
                looksLikeUrl = true;
            }
        } catch (Exception ignored) {
        }

        return looksLikeUrl;
    }
}
