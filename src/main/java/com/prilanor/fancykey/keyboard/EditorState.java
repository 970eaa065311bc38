package com.prilanor.fancykey.keyboard;

/**
 * What is known about the field being edited, set when input starts in it.
 */
public class EditorState {
    private static EditorState instance = new EditorState();

    /**
     * True for a plain text field: text class, no search action and no email, URI, password or
     * other special variation. Fancy fonts apply only in such a field.
     */
    private boolean plainTextField;

    public static EditorState getInstance() {
        return instance;
    }

    public boolean isPlainTextField() {
        return plainTextField;
    }

    public void setPlainTextField(boolean plainTextField) {
        this.plainTextField = plainTextField;
        FontCache.getInstance().setEnabled(plainTextField);
    }
}
