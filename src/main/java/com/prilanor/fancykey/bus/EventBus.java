/*
 * Process-wide event bus built on RxJava subjects, with two channels. post goes to a publish
 * subject, so subscribers see only events sent after they subscribe. postSticky also keeps the
 * last event of each class in a map. observeSticky replays that stored event first and then
 * follows later sticky posts of the type.
 */
package com.prilanor.fancykey.bus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.functions.Predicate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventBus {
    /**
     * toSerialized lets post be called from several threads without their onNext calls
     * interleaving.
     */
    private final Subject<Object> eventSubject = PublishSubject.create().toSerialized();
    private final Map<Class<?>, Object> cache = new ConcurrentHashMap<>();
    private final BehaviorSubject<Object> stickyEventSubject = BehaviorSubject.create();

    private static volatile EventBus instance;

    /**
     * Double-checked locking: instance is volatile, so a thread that sees it non-null sees a fully
     * built bus.
     */
    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }

        return instance;
    }

    public void post(Object event) {
        eventSubject.onNext(event);
    }

    public <T> Observable<T> observe(final Class<T> eventType) {
        return eventSubject.ofType(eventType);
    }

    public void postSticky(Object event) {
        // A null event throws NullPointerException here, before anything is emitted; a later event
        // of the same class replaces the stored one.
        cache.put(event.getClass(), event);
        stickyEventSubject.onNext(event);
    }

    public <T> Observable<T> observeSticky(final Class<T> eventType) {
        Object found = cache.get(eventType);
        // A list is posted as its own class, e.g. ArrayList, but observed as List.
        for (Object event : cache.values()) {
            // Because of the found == null check, the first match in the map's iteration order
            // wins, and a ConcurrentHashMap does not define that order.
            if (found == null && eventType.isInstance(event)) {
                found = event;
            }
        }
        final Object cached = found;
        Observable<T> live = stickyEventSubject.ofType(eventType);
        if (cached == null) {
            return live;
        }
        // The behavior subject replays its latest event on subscribe; if that event is the cached
        // one it is skipped so it is not delivered twice. Example: postSticky(a) then
        // observeSticky(A.class) yields a once, followed by later posts.
        return live.skipWhile(new Predicate<T>() {
            @Override
            public boolean test(T e) {
                return e == cached;
            }
        }).startWith(eventType.cast(cached));
    }
}
