/*
 * Renders one ad at a time into a host layout and switches that layout among loading, no-ad and ad
 * states. A caller wires it with setContext, bindViews and setLayoutRes, then calls setNativeAd,
 * which hides the status views, stores the wrapper and placement, and dispatches on the wrapper's
 * ad type to one render method. Each native render method inflates layoutRes, fills whichever
 * title, icon, image, body and call-to-action views the layout contains, and registers clickable
 * views according to the placement's click level. The current wrapper, placement and shimmer
 * layout are shared fields, so the latest setNativeAd call decides what the render methods and
 * startShimmer read.
 */
package com.prilanor.adstrategy;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zalrara.pluto.facebook.AdAgent;
import com.mopub.nativeads.StaticNativeAd;
import com.prilanor.fancykey.EventTracker;
import com.taltevel.ads.formats.VShimmerLayout;
import com.zendanex.adsdk.ad.AdItem;
import com.zendanex.adsdk.ad.AdListener2;

import java.util.ArrayList;

/**
 * Works as a view manager as well as a render
 */
public class NativeAdRenderer {
    /**
     * Layout inflated afresh by each native render method; it must be set before setNativeAd,
     * since the int field otherwise stays 0.
     */
    @LayoutRes
    private int layoutRes;

    private Context context;
    /**
     * Wrapper from the last rendering setNativeAd call, compared by reference to skip re-rendering
     * the same object, and read by startShimmer for isAvailable.
     */
    private AdWrapper nativeAdItem;
    /**
     * Placement that supplies the click level, the AdChoices size and gravity, and receives the
     * impression callback after a Google ad is rendered.
     */
    private NativeAdPlacement placement;

    /**
     * Status views found by bindViews; either may be null when the bound layout lacks its id, and
     * each use checks for that.
     */
    private View loadingView;
    private View noAdView;
    /**
     * Parent for the rendered ad; every render method clears its children before adding new ones.
     */
    private ViewGroup adContainer;

    /**
     * Set only when the inflated root is a VShimmerLayout and reset to null otherwise, so a
     * shimmer from an earlier ad's root is never restarted.
     */
    private VShimmerLayout shimmerLayout;


    /**
     * Returns this so the setup calls can be chained.
     */
    public NativeAdRenderer setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Looks up the three views by id under rootAdView; a missing id leaves its field null. This
     * must run before setNativeAd, which throws while the container is null.
     */
    public NativeAdRenderer bindViews(ViewGroup rootAdView) {
        adContainer = (ViewGroup) rootAdView.findViewById(R.id.ad_container);
        loadingView = rootAdView.findViewById(com.prilanor.fancykey.R.id.ad_loading);
        noAdView = rootAdView.findViewById(com.prilanor.fancykey.R.id.no_ad);
        return this;
    }

    /**
     * Chained setter; takes effect on the next render, not on an ad already shown.
     */
    public NativeAdRenderer setLayoutRes(@LayoutRes int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    /**
     * Does nothing unless a loading view was bound; then it hides the no-ad view and the container
     * so only the loading view shows.
     */
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            if (noAdView != null) {
                noAdView.setVisibility(View.GONE);
            }
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when a no-ad view was bound, hiding the loading view and container; the Google
     * render path also calls it when its ad view is not visible.
     */
    public void showNoAd() {
        if (noAdView != null) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            adContainer.setVisibility(View.GONE);
            noAdView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null until bindViews has found a view with the loading id.
     */
    public View getLoadingView() {
        return loadingView;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    /**
     * Entry point for showing an ad. Passing the same wrapper object twice renders once and only
     * re-shows the container; a new wrapper object replaces the fields and re-renders, even if it
     * wraps the same ad.
     */
    public void setNativeAd(AdWrapper nativeAd, NativeAdPlacement placement) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (noAdView != null && noAdView.getVisibility() == View.VISIBLE) {
            noAdView.setVisibility(View.GONE);
        }
        // The status views are hidden before this check, so a throw here still leaves them hidden.
        if (adContainer == null) {
            throw new RuntimeException("can not call setNativeAd before view set");
        }
        // The same wrapper is never rendered twice. The loading and no-ad views are still hidden
        // above before this return, and the container is shown again.
        if (this.nativeAdItem == nativeAd) {
            adContainer.setVisibility(View.VISIBLE);
            return;
        }

        adContainer.setVisibility(View.VISIBLE);

        // Both fields are set before dispatch because the render methods read them rather than
        // taking parameters.
        this.nativeAdItem = nativeAd;
        this.placement = placement;
        renderByType();
    }


    /**
     * Type codes other than the five handled leave the container visible with whatever it already
     * held, since nothing here clears it.
     */
    private void renderByType() {
        switch (nativeAdItem.getAdType()) {
            case 1: // Facebook native
                renderFacebookAd();
                break;
            case 2: // Google native
                renderGoogleAd();
                break;
            case 3: // Zendanex native
                renderZendanexAd();
                break;
            case 4: // MoPub native
                renderMopubAd();
                break;
            case 8: // banner AdView
                renderAdView();
                break;

        }
    }

    /**
     * Moves the wrapped banner into the container. When the banner reports GONE it is logged and a
     * fresh ad is requested from the ThemeFlow placement, but the gone banner is still added below
     * until that load returns.
     */
    private void renderAdView() {
        if (nativeAdItem.getAd() instanceof AdView && adContainer != null) {
            adContainer.removeAllViews();
            AdView ad = (AdView) this.nativeAdItem.getAd();

            Log.e("prilanor", "AdView is Gone?" + (ad.getVisibility() == View.GONE));
            if (ad.getVisibility() == View.GONE) {
                EventTracker.getInstance().logBannerAdViewIsGone();
                final NativeAdPlacement adPlacement = AdConfigManager.getInstance().getPlacement("ThemeFlow");
                // A successful load re-enters setNativeAd with the new wrapper and the ThemeFlow
                // placement, so the placement field switches to it; failures and clicks are
                // ignored here.
                adPlacement.load(new AdLoadListener() {
                    @Override
                    public void onAdFailed(Throwable error) {

                    }

                    @Override
                    public void onAdLoaded(AdWrapper nativeAd) {
                        setNativeAd(nativeAd, adPlacement);
                    }

                    @Override
                    public void onAdClicked() {

                    }
                });
            }
            // A view can have only one parent, so the banner is detached from any earlier
            // container before addView, which would otherwise throw.
            ViewGroup parentView = (ViewGroup) ad.getParent();
            if (parentView != null) {
                parentView.removeView(ad);
            }
            adContainer.addView(ad);
        }
    }

    /**
     * Clears the ad's registration to views from an earlier render before the new layout is
     * registered below.
     */
    private void renderFacebookAd() {
        if (nativeAdItem.getAd() instanceof NativeAd) {
            NativeAd ad = (NativeAd) nativeAdItem.getAd();
            ad.unregisterView();
            ArrayList<View> clickableViews = new ArrayList<>();

            // Inflating with attachToRoot false gives the root layout params from the container
            // while it is attached explicitly below.
            View adRoot = LayoutInflater.from(context).inflate(layoutRes, adContainer, false);
            // The shimmer field follows the newly inflated root, so a layout without
            // VShimmerLayout at its root disables shimmer for this ad.
            if (adRoot instanceof VShimmerLayout) {
                shimmerLayout = (VShimmerLayout) adRoot;
            } else {
                shimmerLayout = null;
            }
            if (adContainer != null) {
                adContainer.removeAllViews();
                //add parent to null in order to avoid has parent and crash.
                ViewGroup parent = (ViewGroup) adRoot.getParent();
                if (parent != null) {
                    parent.removeView(adRoot);
                }
                adContainer.addView(adRoot);
            }

            TextView adTitle = (TextView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_title);
            SimpleDraweeView adIcon = (SimpleDraweeView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_icon);
            SimpleDraweeView adImage = (SimpleDraweeView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_image);

            TextView adBody = (TextView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_body);
            TextView adCTA = (TextView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_cta);

            // Stopping before starting restarts the animation from its beginning; startShimmer
            // later reconfigures and starts it again if the ad is available.
            if (shimmerLayout != null) {
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.startShimmerAnimation();
            }

            if (adTitle != null) {
                adTitle.setText(ad.getAdTitle());
            }
            if (adIcon != null) {
                // Static helper of the Facebook NativeAd class that loads the image into the given
                // view.
                NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIcon);
            }
            if (adImage != null) {
                NativeAd.downloadAndDisplayImage(ad.getAdCoverImage(), adImage);
            }
            if (adBody != null) {
                adBody.setText(ad.getAdBody());
            }
            if (adCTA != null) {
                adCTA.setText(ad.getAdCallToAction());
            }

            // Level 1 registers every view the layout has, falling back to the whole container
            // when there are none. Level 2 registers the image and call-to-action views, passing
            // an empty list if both are absent. Level 3 registers only when a call-to-action view
            // exists. Any other level registers nothing.
            switch (placement.getClickLevel()) {
                case 1:
                    if (adTitle != null) {
                        clickableViews.add(adTitle);
                    }
                    if (adIcon != null) {
                        clickableViews.add(adIcon);
                    }

                    if (adImage != null) {
                        clickableViews.add(adImage);
                    }
                    if (adBody != null) {
                        clickableViews.add(adBody);
                    }
                    if (adCTA != null) {
                        clickableViews.add(adCTA);
                    }

                    //register all to adContainer
                    if (clickableViews.size() == 0) {
                        clickableViews.add(adContainer);
                    }

                    // Registration errors are sent to Crashlytics so the shimmer and AdChoices
                    // steps below still run.
                    try {
                        ad.registerViewForInteraction(adContainer, clickableViews);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    break;
                case 2:
                    if (adImage != null) {
                        clickableViews.add(adImage);
                    }
                    if (adCTA != null) {
                        clickableViews.add(adCTA);
                    }
                    try {
                        ad.registerViewForInteraction(adContainer, clickableViews);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    break;
                case 3:
                    if (adCTA != null) {
                        clickableViews.add(adCTA);
                        try {
                            ad.registerViewForInteraction(adContainer, clickableViews);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }

                    break;

            }

            // Runs before the AdChoices view is added, so the shimmer applies only to the inflated
            // root.
            startShimmer();
            // Add adChoice
            AdChoicesView adChoicesView = new AdChoicesView(adContainer.getContext(), ad, true);
            FrameLayout.LayoutParams adChoicesLayoutParams = new FrameLayout.LayoutParams(
                    placement.getAdChoiceSize(), placement.getAdChoiceSize());
            adChoicesLayoutParams.gravity = placement.getAdChoiceLayout();

            adContainer.addView(adChoicesView, adChoicesLayoutParams);

        }
    }

    /**
     * Nests the inflated root inside a NativeAppInstallAdView or NativeContentAdView, whose asset
     * setters tell the Google SDK which views carry the headline, image, call to action and so on.
     * For a Google ad of neither kind no view is added, yet the impression is still reported at
     * the end.
     */
    private void renderGoogleAd() {
        if (nativeAdItem.getAd() instanceof com.google.android.gms.ads.formats.NativeAd) {
            com.google.android.gms.ads.formats.NativeAd ad = (com.google.android.gms.ads.formats.NativeAd) nativeAdItem.getAd();

            removeChoicesView(adContainer);
            adContainer.removeAllViews();
            // The root is not added to the container directly; it goes inside the Google ad view
            // in the branch below.
            View adRoot = LayoutInflater.from(context)
                    .inflate(layoutRes, adContainer, false);
            if (adRoot instanceof VShimmerLayout) {
                shimmerLayout = (VShimmerLayout) adRoot;
            } else {
                shimmerLayout = null;
            }

            TextView adTitle = (TextView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_title);
            SimpleDraweeView adIcon = (SimpleDraweeView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_icon);
            SimpleDraweeView adImage = (SimpleDraweeView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_image);

            TextView adBody = (TextView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_body);
            TextView adCTA = (TextView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_cta);

            if (shimmerLayout != null) {
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.startShimmerAnimation();
            }

            // The whole install-ad branch sits in a try, so any exception is sent to Crashlytics
            // and control moves on to the impression report and shimmer.
            if (ad instanceof NativeAppInstallAd) {
                try {
                    NativeAppInstallAd installAd = (NativeAppInstallAd) ad;
                    NativeAppInstallAdView adView = new NativeAppInstallAdView(context);
                    adView.setClickable(false);
                    adView.setNativeAd(installAd);

                    //add to view
                    if (adRoot != null) {
                        ViewGroup parent = ((ViewGroup) adRoot.getParent());
                        if (parent != null) {
                            parent.removeView(adRoot);
                        }
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The container holds the Google ad view at full width and wrapped height,
                        // and the inflated root fills that view the same way.
                        adContainer.addView(adView, params);
                        adView.addView(adRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));


                        // An ad view that is not visible after attaching ends the render early,
                        // skipping the text, click registration, impression report and shimmer,
                        // and shows the no-ad view if one was bound.
                        if (adView.getVisibility() != View.VISIBLE) {
                            EventTracker.getInstance().logAdmobNativeViewGone();
                            showNoAd();
                            return;
                        }

                        if (adTitle != null) {
                            adTitle.setText(installAd.getHeadline());
                        }
                        // The icon is made visible first, then shown from its drawable, else from
                        // its URI, and hidden when the ad has neither or no icon at all.
                        if (adIcon != null) {
                            adIcon.setVisibility(View.VISIBLE);
                            if (installAd.getIcon() != null) {
                                if (installAd.getIcon().getDrawable() != null) {
                                    adIcon.setImageDrawable(installAd.getIcon().getDrawable());
                                } else if (installAd.getIcon().getUri() != null) {
                                    adIcon.setImageURI(installAd.getIcon().getUri());
                                } else {
                                    adIcon.setVisibility(View.GONE);
                                }
                            } else {
                                adIcon.setVisibility(View.GONE);
                            }
                        }
                        // Only the first image is used, preferring its drawable and otherwise
                        // loading its URI.
                        if (adImage != null && installAd.getImages() != null && installAd.getImages().size() > 0) {
                            if (installAd.getImages().get(0).getDrawable() != null) {
                                adImage.setImageDrawable(installAd.getImages().get(0).getDrawable());
                            } else {
                                adImage.setImageURI(installAd.getImages().get(0).getUri());
                            }
                        }
                        if (adBody != null) {
                            adBody.setText(installAd.getBody());
                        }
                        if (adCTA != null) {
                            adCTA.setText(installAd.getCallToAction());
                        }
                    }

                    // Assigns asset views by role: level 1 every view present, level 2 the image
                    // and call to action, level 3 only the call to action.
                    switch (placement.getClickLevel()) {
                        case 1:
                            if (adTitle != null) {
                                adView.setHeadlineView(adTitle);
                            }
                            if (adIcon != null) {
                                adView.setIconView(adIcon);
                            }
                            if (adImage != null) {
                                adView.setImageView(adImage);

                            }
                            if (adBody != null) {
                                adView.setBodyView(adBody);
                            }
                            if (adCTA != null) {
                                adView.setCallToActionView(adCTA);
                            }

                            break;
                        case 2:
                            if (adImage != null) {
                                adView.setImageView(adImage);

                            }
                            if (adCTA != null) {
                                adView.setCallToActionView(adCTA);
                            }
                            break;
                        case 3:
                            if (adCTA != null) {
                                adView.setCallToActionView(adCTA);
                            }
                            break;
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            } else if (ad instanceof NativeContentAd) {
                NativeContentAd contentAd = (NativeContentAd) ad;
                NativeContentAdView adView = new NativeContentAdView(context);
                adView.setClickable(false);
                adView.setNativeAd(contentAd);

                //add to view
                if (adRoot != null) {
                    ViewGroup parent = ((ViewGroup) adRoot.getParent());
                    if (parent != null) {
                        parent.removeView(adRoot);
                    }
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    adContainer.addView(adView, params);
                    adView.addView(adRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    if (adView.getVisibility() != View.VISIBLE) {
                        //忽略部分广告
                        EventTracker.getInstance().logAdmobNativeViewGone();
                        showNoAd();
                        return;
                    }
                    if (adTitle != null) {
                        adTitle.setText(contentAd.getHeadline());
                    }
                    if (adIcon != null) {
                        adIcon.setVisibility(View.VISIBLE);
                        // The logo is shown from its drawable, else its URI, and the view is
                        // hidden when neither exists.
                        if (contentAd.getLogo() != null) {
                            if (contentAd.getLogo().getDrawable() != null) {
                                adIcon.setImageDrawable(contentAd.getLogo().getDrawable());
                            } else if (contentAd.getLogo().getUri() != null) {
                                adIcon.setImageURI(contentAd.getLogo().getUri());
                            } else {
                                adIcon.setVisibility(View.GONE);
                            }
                        } else {
                            adIcon.setVisibility(View.GONE);
                        }
                    }
                    // Only the first image is used, preferring its drawable and otherwise loading
                    // its URI.
                    if (adImage != null && contentAd.getImages() != null && contentAd.getImages().size() > 0) {
                        if (contentAd.getImages().get(0).getDrawable() != null) {
                            adImage.setImageDrawable(contentAd.getImages().get(0).getDrawable());
                        } else {
                            adImage.setImageURI(contentAd.getImages().get(0).getUri());
                        }
                    }
                    if (adBody != null) {
                        adBody.setText(contentAd.getBody());
                    }
                    if (adCTA != null) {
                        adCTA.setText(contentAd.getCallToAction());
                    }
                }
                // Level 1 assigns every view present, with the icon view registered as the logo;
                // level 2 the image and call to action; level 3 only the call to action.
                switch (placement.getClickLevel()) {
                    case 1:
                        if (adTitle != null) {
                            adView.setHeadlineView(adTitle);
                        }
                        if (adIcon != null) {
                            adView.setLogoView(adIcon);
                        }
                        if (adImage != null) {
                            adView.setImageView(adImage);

                        }
                        if (adBody != null) {
                            adView.setBodyView(adBody);
                        }
                        if (adCTA != null) {
                            adView.setCallToActionView(adCTA);
                        }

                        break;
                    case 2:
                        if (adImage != null) {
                            adView.setImageView(adImage);

                        }
                        if (adCTA != null) {
                            adView.setCallToActionView(adCTA);
                        }
                        break;
                    case 3:
                        if (adCTA != null) {
                            adView.setCallToActionView(adCTA);
                        }
                        break;
                }
            }

            // Reached after either Google branch unless it returned early on a hidden ad view.
            placement.onNativeAdImpression(nativeAdItem);
            startShimmer();
        }


    }


    /**
     * Renders an AdItem ad and hands click tracking to AdAgent, removing any AdChoices view left
     * from an earlier render before clearing the container.
     */
    private void renderZendanexAd() {
        if (nativeAdItem.getAd() instanceof AdItem) {
            AdItem adItem = (AdItem) nativeAdItem.getAd();
            // Final copy of the wrapper for the anonymous callbacks below.
            final AdWrapper adWrapper = nativeAdItem;
            removeChoicesView(adContainer);

            // Inflated without attaching, then placed in the cleared container below.
            View adRoot = LayoutInflater.from(context).inflate(layoutRes, adContainer, false);
            if (adRoot instanceof VShimmerLayout) {
                shimmerLayout = (VShimmerLayout) adRoot;
            } else {
                shimmerLayout = null;
            }
            if (adContainer != null) {
                adContainer.removeAllViews();
                //add parent to null in order to avoid has parent and crash.
                ViewGroup parent = (ViewGroup) adRoot.getParent();
                if (parent != null) {
                    parent.removeView(adRoot);
                }
                adContainer.addView(adRoot);
            }

            TextView adTitle = (TextView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_title);
            SimpleDraweeView adIcon = (SimpleDraweeView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_icon);
            SimpleDraweeView adImage = (SimpleDraweeView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_image);

            TextView adBody = (TextView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_body);
            TextView adCTA = (TextView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_cta);

            if (shimmerLayout != null) {
                shimmerLayout.stopShimmerAnimation();
                shimmerLayout.startShimmerAnimation();
            }

            if (adTitle != null) {
                adTitle.setText(adItem.getTitle());
            }
            if (adIcon != null) {
                // The icon and image are loaded straight from the URL strings the AdItem provides.
                adIcon.setImageURI(adItem.getIconUrl());
            }
            if (adImage != null) {
                adImage.setImageURI(adItem.getImageUrl());
            }
            if (adBody != null) {
                adBody.setText(adItem.getBody());
            }
            if (adCTA != null) {
                adCTA.setText(adItem.getCallToAction());
            }

            // Levels 1 and 2 both register the whole container, while level 3 registers only the
            // call-to-action view; any other level registers nothing.
            switch (placement.getClickLevel()) {
                case 1:
                case 2:
                    // Both callbacks use the wrapper captured when they are registered, so a
                    // newer ad set before a callback fires is neither credited nor unregistered.
                    AdAgent.registerNativeAdView((AdItem) nativeAdItem.getAd(), adContainer, new AdListener2.LoadCallback() {
                        @Override
                        public void onSuccess(String s) {
                            if (adWrapper.getListener() != null) {
                                adWrapper.getListener().onNativeAdClick(adWrapper);
                            }
                        }

                        @Override
                        public void onFailure(String s) {
                            // A failure unregisters the ad from AdAgent.
                            AdAgent.unregisterNativeAdView((AdItem) adWrapper.getAd());
                        }
                    });


                    break;

                case 3:

                    // Registers the call-to-action view alone, so only it is wired for clicks.
                    AdAgent.registerNativeAdView((AdItem) nativeAdItem.getAd(), adCTA, new AdListener2.LoadCallback() {
                        @Override
                        public void onSuccess(String s) {
                            if (adWrapper.getListener() != null) {
                                adWrapper.getListener().onNativeAdClick(adWrapper);
                            }
                        }

                        @Override
                        public void onFailure(String s) {
                            AdAgent.unregisterNativeAdView((AdItem) adWrapper.getAd());
                        }
                    });
                    break;

            }
            // Restarts the shimmer with the shared settings when the ad is available.
            startShimmer();
        }
    }

    /**
     * Renders only MoPub ads whose base ad is a StaticNativeAd; other kinds return without
     * touching the container, so it keeps what an earlier render left.
     */
    private void renderMopubAd() {
        if (nativeAdItem.getAd() instanceof com.mopub.nativeads.NativeAd) {
            com.mopub.nativeads.NativeAd ad = (com.mopub.nativeads.NativeAd) nativeAdItem.getAd();
            // The title, text, image URLs and call to action are all read from this base ad.
            if (ad.getBaseNativeAd() instanceof StaticNativeAd) {
                StaticNativeAd baseNativeAd = (StaticNativeAd) ad.getBaseNativeAd();
                removeChoicesView(adContainer);
                View adRoot = LayoutInflater.from(context).inflate(layoutRes, adContainer, false);
                if (adRoot instanceof VShimmerLayout) {
                    shimmerLayout = (VShimmerLayout) adRoot;
                } else {
                    shimmerLayout = null;
                }
                if (adContainer != null) {
                    // The container is cleared and the fresh root attached before the asset views
                    // are looked up inside it.
                    adContainer.removeAllViews();
                    //add parent to null in order to avoid has parent and crash.
                    ViewGroup parent = (ViewGroup) adRoot.getParent();
                    if (parent != null) {
                        parent.removeView(adRoot);
                    }
                    adContainer.addView(adRoot);
                }
                TextView adTitle = (TextView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_title);
                SimpleDraweeView adIcon = (SimpleDraweeView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_icon);
                SimpleDraweeView adImage = (SimpleDraweeView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_image);

                TextView adBody = (TextView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_body);
                TextView adCTA = (TextView) adRoot.findViewById(com.prilanor.fancykey.R.id.ad_cta);

                if (shimmerLayout != null) {
                    shimmerLayout.stopShimmerAnimation();
                    shimmerLayout.startShimmerAnimation();
                }

                if (adTitle != null) {
                    adTitle.setText(baseNativeAd.getTitle());
                }
                if (adIcon != null) {
                    // The icon and main image are loaded straight from the URL strings of the base
                    // ad.
                    adIcon.setImageURI(baseNativeAd.getIconImageUrl());
                }
                if (adImage != null) {
                    adImage.setImageURI(baseNativeAd.getMainImageUrl());
                }
                if (adBody != null) {
                    adBody.setText(baseNativeAd.getText());
                }
                if (adCTA != null) {
                    adCTA.setText(baseNativeAd.getCallToAction());
                }
                // Each clear is paired with a prepare on the same view, so tracking set up by an
                // earlier render is cleared before it is set up again. Level 1 tracks the whole
                // container, level 2 the image and call-to-action views separately, level 3 only
                // the call to action; exceptions go to Crashlytics.
                try {
                    switch (placement.getClickLevel()) {
                        case 1:
                            ad.clear(adContainer);
                            ad.prepare(adContainer);
                            break;
                        case 2:
                            ad.clear(adImage);
                            ad.clear(adCTA);
                            ad.prepare(adImage);
                            ad.prepare(adCTA);

                            break;

                        case 3:
                            ad.clear(adCTA);
                            ad.prepare(adCTA);

                            break;

                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                startShimmer();
            }
        }

    }


    /**
     * Starts the shimmer only when the current root is a VShimmerLayout and the current wrapper
     * reports available, with a duration of 300 and a repeat delay of 1.
     */
    private void startShimmer() {
        if (shimmerLayout != null && nativeAdItem.isAvailable()) {
            shimmerLayout.setDuration(300);
            shimmerLayout.setRepeatDelay(1);
            shimmerLayout.startShimmerAnimation();
        }

    }

    /**
     * Removes only the first AdChoicesView among the container's direct children and stops;
     * breaking right after removeViewAt also avoids reading indices that shifted. With children
     * root and choices, index 1 is removed and the root stays.
     */
    protected static void removeChoicesView(ViewGroup adContainer) {
        if (adContainer != null) {
            for (int i = 0; i < adContainer.getChildCount(); i++) {
                View child = adContainer.getChildAt(i);
                if (child instanceof AdChoicesView) {
                    adContainer.removeViewAt(i);
                    break;
                }
            }
        }

    }
}
