/*
 * Charge sources, plus the plug strings that Battery maps onto them.
 */
package bralator.model;

/**
 * 充电方式的描述，包括AC输入与USB输入
 */
public enum ChargeWay {
    USB, AC, NOKNOW;

    public static final String USB_WAY = "USB";
    public static final String AC_WAY = "AC";
    public static final String NOKNOW_WAY = "UNKNOWN";


}
