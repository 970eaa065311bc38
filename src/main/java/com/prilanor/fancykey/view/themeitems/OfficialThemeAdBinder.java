/*
 * Fills ad rows in the multi-type theme list with native ads from the placement given at
 * construction. createViewHolder stores the parent's context in a field that loadAd and the image
 * click handler use later, so a holder has to be created before any bind. Binding a holder to a
 * different AdItem shows a loading state and requests an ad, then renders the ad when it arrives.
 * Failures are passed to the OnAdFailedListener along with the item. Each holder remembers its
 * last AdItem, so rebinding the same item starts no new request.
 */
package com.prilanor.fancykey.view.themeitems;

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
import com.prilanor.fancykey.fragments.themestore.OnAdFailedListener;
import com.prilanor.fancykey.util.SocialLinker;

public class OfficialThemeAdBinder extends me.drakeet.multitype.ItemViewBinder {

    private NativeAdPlacement adPlacement;
    private OnAdFailedListener clickListener;
    private Context context;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        OfficialThemeAdBinder.this.loadAd((AdViewHolder) holder, (AdItem) item);

    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        return createViewHolder(layoutInflater, parent);
    }

    public OfficialThemeAdBinder(OnAdFailedListener clickListener, NativeAdPlacement placement) {
        super();
        this.adPlacement = placement;
        this.clickListener = clickListener;
    }

    @NonNull
    protected AdViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // This context is used by the renderer and by the image click handler, which casts it to
        // Activity. That cast throws if the parent's context is not an Activity.
        context = parent.getContext();
        View view = inflater.inflate(R.layout.provider_official_theme_ad, parent, false);
        return new AdViewHolder(view);
    }

    protected void loadAd(@NonNull final AdViewHolder holder, @NonNull final AdItem item) {
        // This is an identity comparison, so a distinct AdItem object always triggers a new load,
        // even if it holds the same data.
        if (item != holder.theme) {
            holder.theme = item;

            // A new renderer is built for each request, attached to the holder's root container
            // with the ad layout resource, so a late callback only touches its own renderer.
            final NativeAdRenderer nativeAdRenderer = new NativeAdRenderer().setContext(context).bindViews(holder.adContainer).setLayoutRes(R.layout.container_themeflow_ad);
            nativeAdRenderer.showLoading();
            adPlacement.load(new AdLoadListener() {
                @Override
                public void onAdFailed(Throwable e) {
                    // The listener is optional; without one, a failed load is dropped silently.
                    if (clickListener != null) {
                        clickListener.onAdFailed(item);
                    }
                }

                @Override
                public void onAdLoaded(AdWrapper adWrapper) {
                    // Drawn only while the holder still shows the item that made this request.
                    if (holder.theme == item) {
                        nativeAdRenderer.setNativeAd(adWrapper, adPlacement);
                    }
                }

                @Override
                public void onAdClicked() {
                }
            });
        }
    }

    /**
     * Holds the root container that ads are drawn into, the no_ad image set up at creation, and
     * the last bound AdItem. loadAd compares that AdItem to skip repeat requests, and the load
     * callback checks it before drawing.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup adContainer;
        private SimpleDraweeView adImage;
        private AdItem theme;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adContainer = (ViewGroup) itemView;
            adImage = (SimpleDraweeView) itemView.findViewById(R.id.no_ad);
            adImage.setImageURI("res:///2130837797");
            // Tapping the image calls openSocial with index 0 through SocialLinker, using
            // callbacks that ignore the result. The handler reads the binder's context field as it
            // stands at tap time.
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final SocialLinker socialLinker = SocialLinker.getInstance((Activity) context);
                    socialLinker.openSocial(0, new SocialLinker.Callback() {
                        @Override
                        public void onSuccess(int followCount) {
                        }

                        @Override
                        public void onResult(int followedCount, int totalCount) {
                        }
                    });
                }
            });
        }
    }

}
