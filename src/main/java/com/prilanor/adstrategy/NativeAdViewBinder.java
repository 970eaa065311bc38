/*
 * Attaches one AdWrapper at a time to a container ViewGroup and chooses the SDK registration by
 * the wrapper's numeric ad type. withContainer must be called before bind. Binding the same
 * wrapper again does nothing, while a different wrapper becomes currentAd and is rendered. Each
 * renderer first removes an AdChoicesView left in the container.
 */
package com.prilanor.adstrategy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;
import com.zalrara.pluto.b.AdsdkFacade;
import com.zendanex.adsdk.ad.AdListener2;
import com.zendanex.adsdk.ad.AdsdkNativeAd;

public class NativeAdViewBinder {
    private ViewGroup container;
    private AdWrapper currentAd;
    private NativeAdPlacement placement;

    public NativeAdViewBinder withContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public void bind(AdWrapper wrapper, NativeAdPlacement placement) {
        if (container == null) {
            throw new RuntimeException("can not call setNativeAd before view set");
        }
        if (currentAd != wrapper) {
            container.setVisibility(View.VISIBLE);
            currentAd = wrapper;
            this.placement = placement;

            renderCurrentAd();
        }
    }

    private void renderCurrentAd() {
        // Only types 1, 3 and 4 render anything. Other codes, such as the interstitial and banner
        // types 5, 6 and 8, leave the container visible but unregistered.
        switch (currentAd.getAdType()) {
            case 1:
                renderFacebookAd();
                break;
            case 3:
                renderKikaAd();
                break;
            case 4:
                renderMopubAd();
                break;
        }
    }

    private void renderFacebookAd() {
        if (currentAd.getAd() instanceof NativeAd) {
            NativeAd ad = (NativeAd) currentAd.getAd();

            // Unregistering first lets the same ad be registered on this container again. The old
            // badge is removed before the new AdChoicesView is added, so this binder keeps at most
            // one in the container.
            ad.unregisterView();
            ad.registerViewForInteraction(container);
            removeAdChoices(container);
            AdChoicesView adchoiceView = new AdChoicesView(container.getContext(), ad, true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    placement.getAdChoiceSize(),
                    placement.getAdChoiceSize());
            params.gravity = placement.getAdChoiceLayout();
            container.addView(adchoiceView, params);
        }
    }

    private void renderKikaAd() {
        if (currentAd.getAd() instanceof AdsdkNativeAd) {
            final AdsdkNativeAd ad = (AdsdkNativeAd) currentAd.getAd();
            // Kept in a final local so the callback reports the wrapper bound now, even if
            // currentAd changes later.
            final AdWrapper wrapper = currentAd;

            removeAdChoices(container);

            AdsdkFacade.registerView(ad, container, new AdListener2.LoadCallback() {
                @Override
                public void onSuccess(String itemId) {
                    // Reported as a click on the wrapper bound here, which moves it out of its
                    // placement's pool.
                    if (wrapper.getListener()!=null){
                        wrapper.getListener().onNativeAdClick(wrapper);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    AdsdkFacade.unregisterView(ad);
                }
            });
        }
    }

    private void renderMopubAd() {
        if (currentAd.getAd() instanceof com.mopub.nativeads.NativeAd) {
            com.mopub.nativeads.NativeAd ad = (com.mopub.nativeads.NativeAd) currentAd.getAd();
            if (ad.getBaseNativeAd() instanceof StaticNativeAd) {
                removeAdChoices(container);

                // clear drops any earlier registration on the container before prepare registers
                // this ad.
                ad.clear(container);
                ad.prepare(container);
            }
        }
    }


    /**
     * Removes only the first AdChoicesView found; stopping right after the removal also avoids the
     * index shift that removeViewAt causes.
     */
    protected static void removeAdChoices(ViewGroup container) {
        if (container != null) {

            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) instanceof AdChoicesView) {
                    container.removeViewAt(i);
                    break;
                }
            }
        }
    }
}
