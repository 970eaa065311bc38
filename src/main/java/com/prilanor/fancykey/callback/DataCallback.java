/*
 * Generic listener that is told when a list of items is loaded, replaced by a new list, or
 * cleared.
 */
package com.prilanor.fancykey.callback;

import java.util.List;

public interface DataCallback<T> {
    void onLoaded(List<T> items);

    void onUpdated(List<T> oldItems, List<T> newItems);

    void onCleared();
}
