package com.prilanor.fancykey;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.fancykey.activity.chargelock.ChargeLockActivity;
import com.prilanor.fancykey.cloud.CloudMetaLoader;
import com.prilanor.fancykey.util.MemoryCacheParamsSupplier;
import com.prilanor.fancykey.orm.ThemeSchemaHolder;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.zalrara.pluto.facebook.AdAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import bralator.h.LockScreenManager;

/**
 * Application: holds the app context for the singletons, sets up image loading, the database,
 * Parse, remote config, analytics and the ad config, and keeps weak references to the open
 * activities so they can be finished together.
 */
public class FancyKeyApplication extends Application {

    private static Context appContext;
    private static final List<WeakReference<Activity>> activityReferences = new ArrayList<>();

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public static List<WeakReference<Activity>> getActivityReferences() {
        return activityReferences;
    }

    /**
     * Finishes every activity still open, e.g. before the keyboard shows in another app.
     */
    public static void finishAllActivities() {
        for (WeakReference<Activity> ref : new ArrayList<>(activityReferences)) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setBitmapMemoryCacheParamsSupplier(new MemoryCacheParamsSupplier(activityManager))
                .build();
        Fresco.initialize(this, config);

        FlowManager.init(new FlowConfig.Builder(this).addDatabaseHolder(ThemeSchemaHolder.class).build());

        // The loader's constructor configures Parse.
        CloudMetaLoader.getInstance();
        AppConfig.getInstance().refresh();

        EventTracker.getInstance().init(this);
        AdConfigManager.getInstance().init();
        AdAgent.init(this);

        // Day counts (SystemUtils.daysBetween) start from the first day the app ran.
        UsageDataStore store = UsageDataStore.getInstance();
        if ("defaultDateString".equals(store.getFirstEnterAppDateTime())) {
            store.setFirstEnterAppDateTime(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        }

        // The lock screen follows the battery; plugging in power opens it.
        LockScreenManager.getInstance().init(this);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startActivity(new Intent(context, ChargeLockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, new IntentFilter(Intent.ACTION_POWER_CONNECTED));

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityReferences.add(new WeakReference<>(activity));
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Iterator<WeakReference<Activity>> it = activityReferences.iterator();
                while (it.hasNext()) {
                    Activity a = it.next().get();
                    if (a == null || a == activity) {
                        it.remove();
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
