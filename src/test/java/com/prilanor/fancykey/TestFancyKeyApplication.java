package com.prilanor.fancykey;

import com.facebook.FacebookSdk;
import com.facebook.soloader.SoLoader;

import org.robolectric.Shadows;

/**
 * The app's Application under Robolectric: the JVM host has no native library folder, so Fresco's
 * SoLoader is put in test mode, and the Facebook SDK is started as the init provider of its
 * library manifest does on a device, before the app starts as usual. The host is a device
 * without Google Play services: their advertising-id service can't be bound.
 */
public class TestFancyKeyApplication extends FancyKeyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        FacebookSdk.sdkInitialize(this);
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
