/*
 * Process-wide entry point to the lock screen's data. Notice reads and message listeners go to a
 * notice source, battery reads and listeners to a battery monitor, and observers to an observer
 * list. The battery monitor exists only after init is called with a context. Before that, the
 * battery methods only make a logger call, and getBattery returns null. The instance is created
 * lazily with double-checked locking.
 */
package bralator.h;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

import bralator.a.CacheStore;
import bralator.b.Observer;
import bralator.c.ObserverList;
import bralator.d.a.ConfigStore;
import bralator.d.b.NoticeSource;
import bralator.e.Logger;
import bralator.f.BatteryListener;
import bralator.f.MessageListener;
import bralator.g.BatteryExtra;
import bralator.g.BatteryMonitor;
import bralator.i.Registry;
import bralator.model.Battery;
import bralator.model.DeviceInfo;
import bralator.model.Notice;

/**
 * 提供锁屏信息管理（锁屏上显示的各种信息）
 */
public class LockScreenManager {

    /**
     * volatile ensures a thread that sees the field non-null outside the lock also sees a fully
     * constructed object.
     */
    private static volatile LockScreenManager instance = null;

    /**
     * 标记处
     */
    private final String tag = "LockScreenManager";

    /**
     * 设备信息
     */
    public DeviceInfo info = null;

    /**
     * 当前状态标签
     */
    public String label = null;

    /**
     * 当前状态的索引
     */
    public int index = -1;

    /**
     * 新通知来源
     */
    private NoticeSource messageSource = new NoticeSource();

    /**
     * 电池信息监听
     */
    private BatteryMonitor batteryMonitor = null;

    /**
     * 电池相应属性
     */
    private BatteryExtra batteryState = null;

    /**
     * 监听锁屏消息
     */
    private ObserverList observers = new ObserverList();

    private Context context = null;
    private ConfigStore config = null;
    private Registry registry = null;
    private CacheStore store = null;
    private boolean ready = false;

    private LockScreenManager() {
    }

    public static LockScreenManager getInstance() {
        if (instance == null) {
            synchronized (LockScreenManager.class) {
                if (instance == null) {
                    instance = new LockScreenManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gives the battery monitor the context it reads and listens to the battery with.
     */
    public void init(Context context) {
        this.context = context;
        // Every call creates a new monitor that registers its own receiver; listeners added before
        // a later call stay on the earlier monitor.
        batteryMonitor = new BatteryMonitor(context);
    }

    /**
     * Returns null until a notice has arrived.
     */
    public Notice getNotice() {
        return messageSource != null ? messageSource.getNotice() : null;
    }

    public void addMessageListener(MessageListener listener) {
        messageSource.addMessageListener(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        messageSource.removeMessageListener(listener);
    }

    public void addBatteryListener(BatteryListener listener) {
        // Before init there is no monitor, so the listener is not kept and only a logger call is
        // made.
        if (batteryMonitor == null) {
            Logger.getInstance().log(tag, "addListenerBatteryMsg mBatteryListenerImpl == null");
        } else {
            batteryMonitor.addListener(listener);
        }
    }

    public void removeBatteryListener(BatteryListener listener) {
        if (batteryMonitor == null) {
            Logger.getInstance().log(tag, "addListenerBatteryMsg mBatteryListenerImpl == null");
        } else {
            batteryMonitor.removeListener(listener);
        }
    }

    public Battery getBattery() {
        Battery battery = null;
        if (batteryMonitor == null) {
            Logger.getInstance().log(tag, "gainBatteryInitMsg mBatteryListenerImpl == null ");
        } else {
            battery = batteryMonitor.getBattery();
        }
        return battery;
    }

    public void addObserver(Observer observer) {
        observers.addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        observers.removeObserver(observer);
    }

    /**
     * Entries are weak references, so get on any of them may return null once its observer has
     * been garbage collected.
     */
    public List<WeakReference<Observer>> getObservers() {
        return observers.getObservers();
    }
}
