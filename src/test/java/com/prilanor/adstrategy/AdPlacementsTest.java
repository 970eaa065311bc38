/*
 * Robolectric tests of the app's ad placements while no ad network answers. The two start-ad
 * screens close themselves only after their close button shows. An interstitial load fails with a
 * timeout, yet the theme-activation broadcast still leads to ResultActivity. With
 * setFkLogEnabled(true) the start screen builds no Rx observable. A banner handed out again after
 * loading is shown again, and a tap on a placement's banner is logged under the placement's name.
 * Tests that change global state (Rx hooks, the log flag, the EventTracker singleton) restore it
 * in finally blocks, since all tests share one JVM.
 */
package com.prilanor.adstrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.activity.PhotoStartAdActivity;
import com.prilanor.fancykey.activity.ResultActivity;
import com.prilanor.fancykey.activity.StartAdActivity;

import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ad placements from the bundled ads_config.json (the config server can't be reached), with
 * every ad network offline: no source fills, and the screens and callers go on without an ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementsTest {

    @Test
    public void startAdScreensShowLoadingThenCloseThemselvesWhenNoAdFills() throws Exception {
        // Both start-ad screens must behave alike, so one loop checks each with the same steps.
        for (Class<? extends Activity> type : Arrays.asList(StartAdActivity.class, PhotoStartAdActivity.class)) {
            // Taken before the activity is built, so the 2000 ms check below counts from creation.
            long created = SystemClock.uptimeMillis();
            // setup() creates, starts and resumes the screen, which begins its ad requests.
            Activity activity = Robolectric.buildActivity(type).setup().get();
            View loading = activity.findViewById(R.id.ad_loading);
            View close = activity.findViewById(R.id.close_btn);
            assertEquals(type.getSimpleName(), View.VISIBLE, loading.getVisibility());

            // The clock moves with real time while the sources fail one after another.
            assertTrue(type.getSimpleName() + " still open", runUntil(activity::isFinishing));
            // Never closed before its close button shows, 2000 ms after creation.
            assertEquals(View.VISIBLE, close.getVisibility());
            // Example: created at 1000 ms of looper time, finished at 3400 ms, gives 2400, which
            // passes.
            assertTrue(SystemClock.uptimeMillis() - created >= 2000);
        }
    }

    @Test
    public void interstitialPlacementFailsAndThemeActivationGoesOnToTheResultScreen() throws Exception {
        // A one-slot array lets the anonymous listener hand its failure back to the test.
        final Throwable[] failure = new Throwable[1];
        NativeAdPlacement placement = AdConfigManager.getInstance().getPlacement("InterstitialAd");
        placement.load(new AdLoadListener() {
            @Override public void onAdLoaded(AdWrapper wrapper) { }
            @Override public void onAdFailed(Throwable e) { failure[0] = e; }
            @Override public void onAdClicked() { }
        });
        // Failures come only as the looper's clock moves, so runUntil drives it for up to 30 s.
        assertTrue("no failure reported", runUntil(() -> failure[0] != null));
        // AdMob, the last source, sends its request and no answer comes within the placement's timeout.
        assertTrue(String.valueOf(failure[0]), failure[0] instanceof TimeoutException);
        // After the failure the placement must hold no ad that a later caller could show.
        assertTrue(placement.getLoadedAds().isEmpty());

        // What an official-theme app sends once its theme is installed.
        Application app = RuntimeEnvironment.getApplication();
        // setPackage makes the broadcast explicit, so it reaches the app's own registered
        // receiver.
        app.sendBroadcast(new Intent("com.prilanor.fancykey.setthemeactive").setPackage(app.getPackageName()));
        // Runs the receiver and the activity start it posts on the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        // Taken from the application's shadow, because the start comes from a receiver, not an
        // activity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withPlusNoPlacementLoads() throws Exception {
        // Counts every Observable assembled while the hook below is installed.
        final AtomicInteger assembled = new AtomicInteger();
        UsageDataStore.getInstance().setFkLogEnabled(true);
        // The hook returns each observable unchanged, so it only counts and alters no behaviour.
        RxJavaPlugins.setOnObservableAssembly(observable -> {
            assembled.incrementAndGet();
            return observable;
        });
        try {
            // Loads "firstPageTopAd" ahead and asks "OpenApp" for an ad.
            Activity activity = Robolectric.buildActivity(PhotoStartAdActivity.class).setup().get();
            // Runs everything the screen posted while starting, so any deferred load would be
            // counted too.
            shadowOf(Looper.getMainLooper()).idle();

            // Zero means no Rx chain was built, so no placement began loading.
            assertEquals("ad loads started", 0, assembled.get());
            assertFalse(activity.isFinishing());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_loading).getVisibility());
        } finally {
            // Resetting the Rx plugins and the flag keeps the next test in this JVM on the
            // defaults.
            RxJavaPlugins.reset();
            UsageDataStore.getInstance().setFkLogEnabled(false);
        }
    }

    @Test
    public void sameBannerDeliveredAgainAfterLoadingIsShownAgain() {
        // A plain activity gives the renderer a context without any ad-screen logic of its own.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.view_ad_themeflow, null);
        NativeAdRenderer renderer = new NativeAdRenderer().setContext(activity).bindViews(root);
        AdWrapper banner = new AdWrapper(new AdView(activity, "banner", AdSize.BANNER_HEIGHT_50));
        NativeAdPlacement placement = AdConfigManager.getInstance().getPlacement("ThemeFlow");
        // The first delivery shows the banner; the steps below check a second delivery of the same
        // object.
        renderer.setNativeAd(banner, placement);

        // The slot shows its loading state, then the placement hands out the same banner again.
        renderer.showLoading();
        // The same wrapper again must still end the loading state rather than be skipped as
        // already shown.
        renderer.setNativeAd(banner, placement);
        assertEquals(View.GONE, renderer.getLoadingView().getVisibility());
        assertEquals(View.VISIBLE, renderer.getAdContainer().getVisibility());
    }

    @Test
    public void aClickOnAnAdHeldByAPlacementIsLoggedAsAClick() {
        // Collects SHOW_ and CLICK_ entries in call order, so a wrong or extra event fails the
        // list equality.
        final List<String> events = new ArrayList<>();
        EventTracker tracker = EventTracker.getInstance();
        // The singleton field is replaced by reflection so the placement's logging calls reach
        // this recorder.
        ReflectionHelpers.setStaticField(EventTracker.class, "instance", new EventTracker() {
            @Override public void logShow(String adName, String type) { events.add("SHOW_" + adName); }
            @Override public void logClick(String adName, String type) { events.add("CLICK_" + adName); }
        });
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AdWrapper banner = new AdWrapper(new AdView(activity, "banner", AdSize.BANNER_HEIGHT_50));
            // The placement becomes the banner's listener, as when it holds a loaded ad.
            banner.setListener(AdConfigManager.getInstance().getPlacement("ThemeFlow"));
            // What the renderer does when the user taps the ad.
            banner.getListener().onNativeAdClick(banner);
            assertEquals(Arrays.asList("CLICK_ThemeFlow"), events);
        } finally {
            // Puts the real tracker back even when an assertion fails.
            ReflectionHelpers.setStaticField(EventTracker.class, "instance", tracker);
        }
    }

    /** Runs the main looper, its clock kept in step with real time, until done or 30 s have passed. */
    private static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // The limit uses wall-clock time, because the fake looper clock moves only when the loop
        // advances it.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The real pause lets work on other threads progress between looper steps.
            Thread.sleep(10);
            // Each pass moves the looper 10 ms; at most about 3000 passes fit within the 30 s
            // limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checked once more, so a condition met on the last pass still counts as success.
        return done.getAsBoolean();
    }
}
