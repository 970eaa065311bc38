package bralator.c;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import bralator.b.Observer;

/**
 * 锁屏页面列表. Holds the lock-screen pages weakly, so a destroyed page that was never removed
 * can still be collected.
 */
public class ObserverList {

    private final List<WeakReference<Observer>> observers = new ArrayList<WeakReference<Observer>>();

    /** A page already in the list is not added twice. */
    public synchronized void addObserver(Observer observer) {
        for (WeakReference<Observer> ref : observers) {
            if (ref.get() == observer) {
                return;
            }
        }
        observers.add(new WeakReference<Observer>(observer));
    }

    /** Removes the page, and any references already cleared. */
    public synchronized void removeObserver(Observer observer) {
        Iterator<WeakReference<Observer>> it = observers.iterator();
        while (it.hasNext()) {
            Observer o = it.next().get();
            if (o == null || o == observer) {
                it.remove();
            }
        }
    }

    /** A copy, so callers may finish pages (which remove themselves) while walking it. */
    public synchronized List<WeakReference<Observer>> getObservers() {
        return new ArrayList<WeakReference<Observer>>(observers);
    }
}
