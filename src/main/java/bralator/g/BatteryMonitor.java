/*
 * Tracks the device battery by registering itself for battery-changed broadcasts in its
 * constructor. Each broadcast is turned into a Battery snapshot and pushed to every registered
 * listener. The latest snapshot sits in one field that the broadcast path and getBattery share.
 * When no broadcast has been parsed yet, getBattery reads the sticky broadcast instead.
 */
package bralator.g;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import bralator.f.BatteryListener;
import bralator.model.Battery;
import bralator.model.ChargeWay;

/**
 * 手机当前电池状态信息
 */
public class BatteryMonitor extends BroadcastReceiver {

    private Battery battery;

    private Context context;

    /**
     * Copy-on-write lets listeners be added or removed while onReceive is iterating, without
     * disturbing the loop in progress.
     */
    private List<BatteryListener> listeners = new CopyOnWriteArrayList<BatteryListener>();

    public BatteryMonitor(Context context) {
        this.context = context;
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Parsing runs first so listeners get the snapshot built from this intent; a null intent
        // leaves the previous snapshot, possibly null, in place.
        parseBattery(intent);
        for (BatteryListener listener : listeners) {
            listener.onBatteryChanged(battery);
        }
    }

    public void addListener(BatteryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BatteryListener listener) {
        listeners.remove(listener);
    }

    public Battery getBattery() {
        // The sticky intent is read only until the first broadcast arrives; onReceive keeps the
        // value fresh after that.
        if (battery == null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver subscribes nothing; it just returns the current sticky
            // battery intent, or null if there is none.
            Intent intent = this.context.registerReceiver(null, filter);
            parseBattery(intent);
        }
        return battery;
    }

    /**
     * Broadcast 广播传递过来的解析 intent
     *
     * @param intent
     */
    private void parseBattery(Intent intent) {
        if (intent != null) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);//剩余电量
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);//总电量
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            String plug;
            // Any plug value other than USB or AC, including 0 for running on battery, becomes the
            // unknown way.
            switch (chargePlug) {
                case BatteryManager.BATTERY_PLUGGED_USB:
                    plug = ChargeWay.USB_WAY;
                    break;
                case BatteryManager.BATTERY_PLUGGED_AC:
                    plug = ChargeWay.AC_WAY;
                    break;
                default:
                    plug = ChargeWay.NOKNOW_WAY;
                    break;
            }
            battery = new Battery(plug, level, scale);
        }
    }
}
