package com.prilanor.fancykey;

import com.facebook.FacebookSdk;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.facebook.soloader.SoLoader;
import com.prilanor.fancykey.keyboard.FontCache;
import com.prilanor.fancykey.themes.ThemeManager;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's Application under Robolectric: the JVM host has no native library folder, so Fresco's
 * SoLoader is put in test mode and libGDX loads no natives (its tap effects get no GL surface
 * here anyway), and the Facebook SDK is started as the init provider of its
 * library manifest does on a device, before the app starts as usual. The host is a device
 * without Google Play services: their advertising-id service can't be bound. All tests run in one
 * JVM, so singletons holding the previous test's state are dropped, as in a freshly started
 * process: the two preference stores (each test's app reads its own, empty, preference files),
 * the font cache (the font chosen in a previous test) and the theme manager (the themes found in
 * the previous test's files folder).
 */
public class TestFancyKeyApplication extends FancyKeyApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(UserSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(UsageDataStore.class, "instance", null);
        ReflectionHelpers.setStaticField(FontCache.class, "instance", null);
        ReflectionHelpers.setStaticField(ThemeManager.class, "instance", null);
        SoLoader.setInTestMode();
        GdxNativesLoader.disableNativesLoading = true;
        FacebookSdk.sdkInitialize(this);
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
