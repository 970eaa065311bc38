// Stand-in for the maker's native input engine (JNI library not shipped): the engine's answer to
// one edit. The caller deletes deleteString before the cursor and then inserts insertString.
package com.prilanor.fkinputengineandroid.fkinputengine;

public class InputResponse {
    public String insertString = "";
    public String deleteString = "";
    /** True when the engine replaced the typed word by a correction (or expanded a shortcut). */
    public boolean autoCorrection;
    /** True when a backspace undid the last auto-correction. */
    public boolean deleteReversion;
}
