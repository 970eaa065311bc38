/*
 * Holds only a nested enum listing lock screen style cells.
 */
package bralator.model;

/**
 * 页面显示元素
 */
public class LockScreenStyleElement {

    public enum LockScreenStyleCell {
        COMMON_STYLE, CHARGE_STYLE, UNKNOWN
    }
}
