/*
 * Binds AdItem entries as native ad slots, each loaded through the shared NativeAdPlacement. A
 * holder remembers the AdItem it last loaded for, so rebinding the same item does not start
 * another load. The asynchronous callbacks render only while the holder still shows that item. The
 * layout also holds a no_ad image whose click opens a social link through SocialLinker.
 */
package com.prilanor.fancykey.view.theme.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.adstrategy.AdLoadListener;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.NativeAdRenderer;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.fragments.themestore.AdItem;
import com.prilanor.fancykey.util.SocialLinker;

public class MyThemeAdAdapter extends me.drakeet.multitype.ItemViewBinder<AdItem, MyThemeAdAdapter.AdViewHolder> {

    /**
     * Taken from the parent in each onCreateViewHolder call. The holder's click handler casts it
     * to Activity, so the list must live in one.
     */
    private Context context;
    private NativeAdPlacement adPlacement;

    public MyThemeAdAdapter(NativeAdPlacement adPlacement) {
        this.adPlacement = adPlacement;
    }

    @NonNull
    @Override
    protected AdViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.provider_my_theme_ad, parent, false);
        context = parent.getContext();
        return new AdViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull AdViewHolder holder, @NonNull AdItem theme) {
        // Compares by identity, so only a different AdItem instance starts a new load.
        if (theme != holder.currentTheme) {
            holder.currentTheme = theme;

            // A fresh renderer for each load draws into the holder's root view, using
            // container_top_ad as the ad layout.
            final NativeAdRenderer renderer = new NativeAdRenderer();
            final AdViewHolder boundHolder = holder;
            final AdItem boundTheme = theme;
            renderer.setContext(context).bindViews(holder.adContainer)
                    .setLayoutRes(R.layout.container_top_ad);

            // The loading state stays until one of the callbacks arrives.
            renderer.showLoading();
            adPlacement.load(new AdLoadListener() {
                @Override
                public void onAdFailed(Throwable throwable) {
                    // If the holder was rebound to another AdItem in the meantime, this stale
                    // result is dropped so it cannot overwrite the newer slot.
                    if (boundHolder.currentTheme == boundTheme) renderer.showNoAd();
                }

                @Override
                public void onAdLoaded(AdWrapper wrapper) {
                    if (boundHolder.currentTheme == boundTheme) renderer.setNativeAd(wrapper, adPlacement);
                }

                @Override
                public void onAdClicked() {
                    //Ignored
                }
            });
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup adContainer;
        private SimpleDraweeView noAdView;

        /**
         * Null until the first bind, so the first bind of any item always loads.
         */
        private AdItem currentTheme;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root view doubles as the ad container.
            adContainer = (ViewGroup) itemView;
            noAdView = (SimpleDraweeView) itemView.findViewById(R.id.no_ad);
            noAdView.setImageURI("res:///2130837797");
            noAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens network 0. Both callbacks only log the outcome.
                    SocialLinker.getInstance((Activity)context).openSocial(0, new SocialLinker.Callback() {
                        @Override
                        public void onSuccess(int network) {
                            com.orhanobut.logger.Logger.d((Object) ("onFollowUsFinished : " + network));
                        }

                        @Override
                        public void onResult(int network, int errorCode) {
                            com.orhanobut.logger.Logger.e("" + errorCode);
                        }
                    });
                }
            });
        }

    }
}
