/*
 * Turns selector-panel commands into calls on a KeyboardInputController. Cursor moves send a DOWN
 * then UP event for a D-pad key code. Shift selection is split in two: startShiftSelect sends only
 * a shift DOWN and endShiftSelect only the matching UP, so any arrow presses sent between them
 * arrive while shift is down. Clipboard commands go through context-menu ids and deletion through
 * the controller's delete handler. The query methods let the caller decide whether a move or
 * action applies.
 */
package com.prilanor.fancykey.keyboard.views.selector;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.prilanor.fancykey.input.KeyboardInputController;

public class SelectionActions {
    private KeyboardInputController connection;

    public SelectionActions(KeyboardInputController connection) {
        this.connection = connection;
    }


    void moveUp() {
        sendKeyPress(KeyEvent.KEYCODE_DPAD_UP);
    }

    void moveDown() {
        sendKeyPress(KeyEvent.KEYCODE_DPAD_DOWN);
    }

    void moveRight() {
        sendKeyPress(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    void moveLeft() {
        sendKeyPress(KeyEvent.KEYCODE_DPAD_LEFT);
    }


    void startShiftSelect() {
        connection.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
    }

    void endShiftSelect() {
        connection.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
    }



    void deleteText() {
        connection.handleDeleteRevert();
    }

    void cutText() {
        performContextAction(android.R.id.cut);
    }

    void pasteText() {
        performContextAction(android.R.id.paste);
    }

    void copyText() {
        performContextAction(android.R.id.copy);
    }

    void selectAllText() {
        performContextAction(android.R.id.selectAll);
    }

    boolean hasSelectedText() {
        // A null result and an empty one both count as no selection.
        final CharSequence selectedText = connection.getSelectedText(1);
        return selectedText != null && selectedText.length() != 0;
    }

    //region Private methods
    private void sendKeyPress(int keyCode) {
        // Both halves of the stroke are sent; a DOWN alone would leave the key reported as held.
        connection.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        connection.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }


    private void performContextAction(int id) {
        connection.performContextMenu(id);
    }
    //endregion


    //region Boolean Checks
    boolean isTextBeforeCursorEmpty() {
        // TextUtils.isEmpty treats null as empty, so a null result from the controller also counts
        // as nothing before the cursor.
        return TextUtils.isEmpty(connection.getTextBeforeCursor());
    }

    boolean isTextAfterCursorEmpty() {
        return TextUtils.isEmpty(connection.getTextAfterCursor());
    }
    //endregion
}
