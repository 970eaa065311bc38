/*
 * Loads a list of metadata objects of one model class. It first reports what the database holds,
 * or the model's default resources if the table is empty. It then fetches from the cloud when
 * asked to, when the last successful fetch is older than the model's update interval, or when
 * there is nothing to show. A successful fetch appends the defaults the fetched list lacks
 * (matched by name), stores a new request timestamp, and passes the result to ResourceSync
 * together with the caller's callback. The timestamp key comes from the model's runtime class, so
 * each model class keeps its own schedule.
 */
package com.prilanor.fancykey.customization;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.parse.ParseException;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.callback.DataCallback;
import com.prilanor.fancykey.cloud.CloudMetaLoader;
import com.prilanor.fancykey.orm.ResourceSync;
import com.prilanor.fancykey.util.CacheUtils;

import java.util.List;

public class MetaDataLoader<T extends MetaData> {
    private T meta;
    private String metaClassName;
    private String requestKey;
    private Class<T> metaClass;

    public MetaDataLoader(T meta) {
        this.meta = meta;
        // toString of a Class gives "class " plus its full name, so requestKey looks like "class
        // X.meta.request".
        metaClassName = meta.getClass().toString();
        requestKey = metaClassName + ".meta.request";
        metaClass = (Class<T>) meta.getClass();
    }

    public void load(@Nullable DataCallback<T> callback) {
        loadOrRefresh(callback, false);
    }

    /** first try on cache, then refresh if needed */
    public void loadOrRefresh(@Nullable final DataCallback<T> callback,
                              boolean forceReresh) {
        // With no callback the method returns at once, so no database read and no refresh take
        // place.
        if (callback == null) return;
        // Kept as a final local so the fetch callback can hand it to mergeByName.
        final List<T> existing = com.raizlabs.android.dbflow.sql.language.SQLite
                .select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0]).from(metaClass).queryList();
        List<T> cachedMetas =
                com.raizlabs.android.dbflow.sql.language.SQLite
                        .select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0]).from(metaClass).queryList();
        List<T> outList;
        // The callback hears about stored rows, or the defaults, right away, before any network
        // work starts.
        if (!cachedMetas.isEmpty()) {
            outList = cachedMetas;
            callback.onLoaded(outList);
        } else {
            outList = meta.getDefaultRes();
            callback.onLoaded(outList);
        }

        /** cache not recent, refresh */
        if (forceReresh || !CacheUtils.isRecent(
                UsageDataStore.getInstance().getTimestamp(requestKey),
                meta.getUpdateInterval()) || outList.isEmpty()) {
            meta.fetch(new CloudMetaLoader.LoadCallback<T>() {
                @Override
                public void onSuccess(final List<T> objects) {
                    // Merges in place into the fetched list, so the list synced below includes the
                    // defaults the cloud did not return. The timestamp is stored only after a
                    // success, so a failed fetch is tried again on the next call.
                    mergeByName(objects, meta.getDefaultRes(), existing);
                    /** set timestamp */
                    UsageDataStore.getInstance().setTimestamp(requestKey);
                    ResourceSync
                            .syncWithDatabase(objects, callback, metaClass);
                }

                @Override
                public void onError(ParseException e) {
                    // A null exception leads to no callback at all.
                    if (e != null) {
                        callback.onCleared();
                    }
                }
            });
        }
    }

    /** appends to left the entries of right whose names left lacks; matched entries are removed from right */
    private void mergeByName(List<T> left, List<T> right, List<T> existing) {
        if (left != null && right != null) {
            for (T leftMeta : left) {
                for (T rightMeta : right) {
                    if (TextUtils.equals(leftMeta.name, rightMeta.name)) {
                        // The loop breaks right after the removal, so the loop over right never
                        // continues past the change; each left entry removes at most one match.
                        // For example, left [A,B] and right [B,C] give left [A,B,C] and right [C].
                        right.remove(rightMeta);
                        break;
                    }
                }
            }

            left.addAll(right);
        }
    }
}
