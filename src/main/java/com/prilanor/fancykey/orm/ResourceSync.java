/*
 * Merges a freshly fetched list of resources into the database on an io thread and reports back on
 * the main thread. Rows are matched by name, keeping first-seen time and clicked state for known
 * ones, and the callback gets the full list plus the ones that were not stored before.
 * isNewResource then uses those two fields to decide what to flag.
 */
package com.prilanor.fancykey.orm;

import android.support.annotation.Nullable;

import com.prilanor.fancykey.callback.DataCallback;
import com.prilanor.fancykey.util.CacheUtils;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResourceSync {

	/**
	 * All model classes share the database registered for ThemeSchema; rows in the table that
	 * aren't in the incoming list are left untouched.
	 */
	public static <T extends ResourceModel> void syncWithDatabase(final List<T> resources, @Nullable final DataCallback<T> callBack, final Class<T> modelClass) {
		Single.create(new SingleOnSubscribe<List<T>>() {
			@Override
			public void subscribe(final SingleEmitter<List<T>> observableEmitter) {
				final List<T> newResources = new ArrayList<>();

				// delete, insert
				FlowManager.getDatabase(ThemeSchema.class).executeTransaction(new ITransaction() {
					@Override
					public void execute(DatabaseWrapper databaseWrapper) {
						// Fetched once before any change, only to tell whether the table was empty
						// when the sync began.
						List<T> dbThemes = SQLite.select().from(modelClass).queryList();
						Property<String> nameP = new Property<>(modelClass, "name");
						for (T theme : resources) {
							T oldTheme = SQLite.select().from(modelClass).where(nameP.eq(theme.getName())).querySingle();
							if (oldTheme == null) {
								newResources.add(theme);
								theme.createdAt = new Date();
								theme.isClicked = false;
							} else {
								// A known resource keeps its stored createdAt and isClicked; the
								// old row is deleted and the incoming object saved in its place.
								theme.createdAt = oldTheme.createdAt;
								theme.isClicked = oldTheme.isClicked;
								oldTheme.delete();
							}

							// On a sync into an empty table every item is marked clicked, so
							// nothing shows as new on the first load, though such items are still
							// reported in newResources.
							if(dbThemes.size() == 0) {
								theme.isClicked = true;
							}

							theme.save(databaseWrapper);
						}
					}
				});
				observableEmitter.onSuccess(newResources);
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleObserver<List<T>>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onSuccess(List<T> t) {
						notifyCallback(t);
					}

					@Override
					public void onError(Throwable e) {
						// On failure the callback gets onCleared instead of onUpdated.
						if (callBack != null) {
							callBack.onCleared();
						}
					}

					private void notifyCallback(List t) {
						if (callBack != null) {
							callBack.onUpdated(resources, t);
						}
					}
				});
	}

    /**
     * whether it was created during the last 7 days and hasn't been clicked
     */
    public static <T extends ResourceModel> boolean isNewResource(T resource) {
        // 604800000 ms is 7 × 24 × 60 × 60 × 1000, seven days; createdAt must not be null.
        return !resource.isClicked &&
                CacheUtils.isRecent(resource.getCreatedAt().getTime(), 604800000);
    }
}
