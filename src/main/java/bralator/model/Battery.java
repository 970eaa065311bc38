/*
 * Battery snapshot built from raw level, scale and plug text. The constructor derives an integer
 * percentage, maps the plug text to a ChargeWay, records the creation time and classifies the
 * level into a ChargeType.
 */
package bralator.model;

/**
 * 电池状态
 */
public class Battery {

    public Battery(String plug, int level, int scale) {
        this.level = level;
        this.scale = scale;
        // A zero scale gives 0 percent instead of dividing by zero; otherwise the division
        // truncates, e.g. level 57 of scale 200 gives 5700 / 200 = 28.
        if (scale == 0) {
            this.percent = 0;
        } else {
            this.percent = level * 100 / scale;
        }
        // plug must be non-null, since equals is called on it.
        if (plug.equals(ChargeWay.USB_WAY)) {
            chargeWay = ChargeWay.USB;
        } else if (plug.equals(ChargeWay.AC_WAY)) {
            chargeWay = ChargeWay.AC;
        } else {
            chargeWay = ChargeWay.NOKNOW;
        }
        timestamp = System.currentTimeMillis();
        updateChargeType();
    }

    /**
     * 创建时的时间戳
     */
    public long timestamp = 0;

    /**
     * 充电的方式
     */
    public ChargeWay chargeWay = ChargeWay.AC;

    /**
     * 当前电量
     */
    public int level = 0;

    /**
     * 电量总量
     */
    public int scale = -1;

    /**
     * 当前充电状态，速充，续航，充满
     */
    public ChargeType chargeType = ChargeType.SPEED;

    /**
     * 当前充电状态
     */
    public int status = 0;

    /**
     * 电量百分比
     */
    public int percent = 0;

    @Override
    public String toString() {
        return level + "|" + scale + "|" + chargeType.name() + "|" + status;
    }

    /**
     * 获得电池的充电状态信息
     */
    private void updateChargeType() {
        // Thresholds test the raw level, not percent; a level below 0 or above 100 matches no
        // branch and keeps SPEED.
        if ((level >= 0) && (level < 80)) {
            chargeType = ChargeType.SPEED;
        } else if ((level >= 80) && (level < 100)) {
            chargeType = ChargeType.CONTINUE;
        } else if (level == 100) {
            chargeType = ChargeType.COMPLETE;
        }
    }

    public enum ChargeType {
        SPEED, CONTINUE, COMPLETE
    }
}
