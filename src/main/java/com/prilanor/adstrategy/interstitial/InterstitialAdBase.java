/*
 * Common contract for interstitial adapters, used by loaders and InterstitialAdFactory: a source
 * label plus load, listener, show and destroy operations.
 */
package com.prilanor.adstrategy.interstitial;

public abstract class InterstitialAdBase {
    public String placementId = "";

    public String getPlacementId() {
        return placementId;
    }

    public abstract void load();

    public abstract void setListener(InterstitialCallback listener);

    public abstract boolean show();

    public abstract void destroy();
}
