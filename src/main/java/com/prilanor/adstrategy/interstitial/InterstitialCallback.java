/*
 * Events an interstitial adapter reports: load success or failure, display, click and dismissal.
 */
package com.prilanor.adstrategy.interstitial;

public interface InterstitialCallback {

    void onLoaded();

    void onDismissed();

    void onClicked();

    void onDisplayed();

    void onFailed();
}
