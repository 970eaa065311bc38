/*
 * Callback contract for receiving each newly parsed battery snapshot.
 */
package bralator.f;

import bralator.model.Battery;

/**
 * 手机电量相关接口
 */
public interface BatteryListener {

    public void onBatteryChanged(Battery battery);
}
