package bralator.f;

/**
 * 手机电量相关接口
 */
public interface BatteryListener {
}
