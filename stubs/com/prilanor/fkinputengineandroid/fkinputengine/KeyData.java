// Stand-in for the maker's native input engine (JNI library not shipped): geometry of one key,
// used for touch proximity and gesture decoding.
package com.prilanor.fkinputengineandroid.fkinputengine;

public class KeyData {
    public int codePoint;
    public int x;
    public int y;
    public int width;
    public int height;
    public int lineNumber;
    public boolean checkProximity;
}
