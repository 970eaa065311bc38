/*
 * Shows AdItem entries of a multi-type list as ad cells, filling each one with a native ad loaded
 * through the shared NativeAdPlacement. createViewHolder stores the parent's context in a field,
 * and bindAd later hands that context to each renderer, so a holder must be created before any
 * bind. The holder's boundItem ties each asynchronous load to the item that started it, so a late
 * reply cannot draw into a cell that now shows another item. A failed load is reported to the
 * OnAdFailedListener with the item it was for. The cell's no-ad button opens a social link when
 * the context is an Activity.
 */
package com.prilanor.fancykey.fragments.themestore;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.adstrategy.AdLoadListener;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.NativeAdRenderer;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.SocialLinker;

public class AdAdapter
    extends me.drakeet.multitype.ItemViewBinder<AdItem, AdAdapter.AdViewHolder> {

  /**
   * One placement serves every load this binder starts, and the renderer also receives it when an
   * ad arrives.
   */
  private NativeAdPlacement adPlacement;
  /**
   * Set only in createViewHolder, from the parent of the most recently created holder, and null
   * until then.
   */
  private Context context;
  /**
   * May be null; bindAd checks it before each call.
   */
  private OnAdFailedListener failListener;

  public AdAdapter(OnAdFailedListener listener, NativeAdPlacement adPlacement) {
    this.adPlacement = adPlacement;
    this.failListener = listener;
  }

  @Override
  protected void onBindViewHolder(@NonNull AdViewHolder holder,
      @NonNull AdItem ad) {
    bindAd(holder, ad);
  }

  @NonNull
  protected AdViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    return createViewHolder(inflater, parent);
  }

  @NonNull
  protected AdViewHolder createViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Kept for bindAd, which runs later and needs a context to configure the renderer.
    context = parent.getContext();
    View itemView = inflater.inflate(R.layout.view_ad_themeflow, parent, false);
    return new AdViewHolder(context, itemView);
  }

  /**
   * Items are compared by reference, so binding the same AdItem instance to the holder again keeps
   * what is shown. A different instance replaces boundItem and starts a fresh load with a new
   * renderer.
   */
  protected void bindAd(@NonNull final AdViewHolder holder, @NonNull final AdItem item) {
    // an ad is loaded only once for each item bound to the holder
    if (item != holder.boundItem) {
      // Each load gets its own renderer, so a late callback from an earlier load still goes to its
      // own renderer and is stopped only by the boundItem check below.
      final NativeAdRenderer renderer = new NativeAdRenderer();
      renderer.setContext(context).bindViews(holder.root).setLayoutRes(R.layout.ad_themeflow);

      // Recorded before load is called, so a callback that arrives synchronously already sees this
      // item as current.
      holder.boundItem = item;
      renderer.showLoading();
      adPlacement.load(new AdLoadListener() {
        @Override
        public void onAdLoaded(AdWrapper ad) {
          // Draws only while the holder is still bound to the item that made this request.
          if (holder.boundItem == item) {
            renderer.setNativeAd(ad, adPlacement);
          }
        }

        @Override
        public void onAdFailed(Throwable e) {
          // The item is passed so the listener can tell which list entry failed; nothing else
          // happens here on failure.
          if (failListener != null) {
            failListener.onAdFailed(item);
          }
        }

        @Override
        public void onAdClicked() {

        }
      });
    }
  }

  public static class AdViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView image;
    public SimpleDraweeView icon;
    public TextView titleView;
    public TextView bodyView;
    public ViewGroup root, adContainer;
    public View loadingView;

    public TextView ctaView;

    public SimpleDraweeView noAdButton;
    /**
     * Package-private record of the item whose ad this holder currently shows; it is null until
     * the first bind.
     */
    AdItem boundItem;

    public AdViewHolder(final Context context, View itemView) {
      super(itemView);
      // The whole cell is cast to ViewGroup, so the layout's root must be a ViewGroup; the
      // renderer binds against this root.
      root = ((ViewGroup) itemView);
      image = (SimpleDraweeView) itemView.findViewById(R.id.ad_image);
      icon = (SimpleDraweeView) itemView.findViewById(R.id.ad_icon);
      titleView = (TextView) itemView.findViewById(R.id.ad_title);
      bodyView = (TextView) itemView.findViewById(R.id.ad_body);
      adContainer = (ViewGroup) itemView.findViewById(R.id.ad_container);
      loadingView = itemView.findViewById(R.id.loading);
      ctaView = (TextView) itemView.findViewById(R.id.ad_cta);
      noAdButton = (SimpleDraweeView) itemView.findViewById(R.id.no_ad);
      noAdButton.setImageURI("res:///2130837797");
      noAdButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Opening the social link needs an Activity, so with any other context a click does
          // nothing.
          if (context instanceof Activity) {
            SocialLinker.getInstance((Activity) context).openSocial(0, new SocialLinker.Callback() {
              @Override
              public void onSuccess(int way) {
              }

              @Override
              public void onResult(int way, int result) {

              }
            });
          }
        }
      });
    }
  }
}
