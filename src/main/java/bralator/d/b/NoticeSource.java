package bralator.d.b;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import bralator.f.MessageListener;
import bralator.model.Notice;

/**
 * 新通知来源. Source of the notices the lock screen shows; listeners get each new one.
 */
public class NoticeSource {

    private final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

    private Notice notice = null;

    /** The latest notice; null until one has arrived. */
    public Notice getNotice() {
        return notice;
    }

    public void addMessageListener(MessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }
}
