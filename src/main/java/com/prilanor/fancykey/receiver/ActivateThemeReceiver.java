/*
 * Handles two app broadcasts, each by requesting an interstitial ad from the factory and acting on
 * the factory's ready callback. The theme-activation action ends in ResultActivity being opened,
 * and the open-ad action ends in every activity being finished.
 */
package com.prilanor.fancykey.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prilanor.adstrategy.interstitial.InterstitialAdBase;
import com.prilanor.adstrategy.interstitial.InterstitialAdFactory;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.activity.ResultActivity;

public class ActivateThemeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), "com.prilanor.fancykey.setthemeactive")) {
            // The callback is given to the factory at creation time, so ResultActivity opens when
            // the factory calls onReady.
            InterstitialAdBase interstitialAd = InterstitialAdFactory.create("InterstitialAd", new InterstitialAdFactory.LoadedCallback() {
                @Override
                public void onReady() {
                    Intent it = new Intent(context, ResultActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // receiver context, not from an activity.
                    it.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK));
                    context.startActivity(it);
                }
            });
            // When the factory returns null, the result screen is opened right away, so it is
            // reached with or without an ad.
            if (interstitialAd != null) {
                interstitialAd.show();
            } else {
                Intent it = new Intent(context, ResultActivity.class);
                it.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK));
                context.startActivity(it);
            }
        } else if (TextUtils.equals(intent.getAction(), "com.prilanor.fancykey.openAd")) {
            InterstitialAdBase interstitialAd = InterstitialAdFactory.create("InterstitialAd", new InterstitialAdFactory.LoadedCallback() {
                @Override
                public void onReady() {
                    FancyKeyApplication.finishAllActivities();
                }
            });
            // For this action a null ad means nothing happens, and the activities are finished
            // only from the ready callback.
            if (interstitialAd != null) {
                interstitialAd.show();
            }
        }
    }
}
