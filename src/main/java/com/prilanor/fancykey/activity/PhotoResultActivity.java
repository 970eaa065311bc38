/*
 * Result screen that may show an interstitial on arrival, fills a native ad slot on each resume
 * unless a usage flag hides it, and offers a follow image that opens a social link. Leaving
 * through the back key or the back icon posts two string events on the shared EventBus before
 * finishing, so the main activity can refresh its theme list and open the input activity. The ad
 * placement is fetched once in onCreate, loaded in onResume and recycled in onDestroy.
 */
package com.prilanor.fancykey.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.AdLoadListener;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.NativeAdRenderer;
import com.prilanor.adstrategy.interstitial.InterstitialAdBase;
import com.prilanor.adstrategy.interstitial.InterstitialAdFactory;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.bus.EventBus;
import com.prilanor.fancykey.util.SocialLinker;

public class PhotoResultActivity extends BaseActivity {
    @BindView(R.id.ad_layout)
    ViewGroup adLayout;
    @BindView(R.id.no_ad)
    SimpleDraweeView followUs;
    @BindView(R.id.photo_result_linear)
    ViewGroup parentView;
    private NativeAdRenderer adContainer;

    private NativeAdPlacement resultAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_download_result);
        ButterKnife.bind(this);

        // Show an interstitial when the extra from ResultActivity is present
        if (getIntent().getExtras() != null && getIntent().getExtras().get(ResultActivity.FROM_OTHER_APP_KEY) != null) {
            InterstitialAdBase interstitialAd = InterstitialAdFactory.create("InterstitialAd", null);

            if (interstitialAd != null) {
                interstitialAd.show();
            }
        }

        // May be null; loadAd and onDestroy both check it before use.
        resultAd = AdConfigManager.getInstance().getPlacement("DownloadThemeResult");

        adContainer = new NativeAdRenderer();
        // The renderer is tied to parentView with container_result_ad as its layout, and the load
        // callbacks in loadAd feed it.
        adContainer.setContext(this).bindViews(parentView).setLayoutRes(R.layout.container_result_ad);

        followUs.setImageURI("res:///2130837797");
        followUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialLinker.getInstance(PhotoResultActivity.this).openSocial(0, new SocialLinker.Callback() {
                    @Override
                    public void onSuccess(int socialId) {
                    }

                    @Override
                    public void onResult(int socialId, int resultCode) {
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen starts a new load; when the flag is
        // set the slot is hidden and nothing is loaded.
        if (!UsageDataStore.getInstance().isFkLogEnabled()) {
            adLayout.setVisibility(View.VISIBLE);
            loadAd();
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    private void loadAd() {
        if (resultAd != null) {
            // On success the wrapper and its placement go to the renderer, on failure the renderer
            // shows its no-ad state, and clicks are ignored.
            resultAd.load(new AdLoadListener() {
                @Override
                public void onAdLoaded(AdWrapper adWrapper) {
                    adContainer.setNativeAd(adWrapper, resultAd);
                }

                @Override
                public void onAdFailed(Throwable throwable) {
                    adContainer.showNoAd();
                }

                @Override
                public void onAdClicked() {
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Posts the same two events as back(), after the default back handling.
        super.onBackPressed();
        EventBus.getInstance().post("main_activity_update_theme_list");
        EventBus.getInstance().post("main_activity_open_input_activity");

        finish();
    }

    @OnClick(R.id.result_back_icon)
    void back() {
        EventBus.getInstance().post("main_activity_update_theme_list");
        EventBus.getInstance().post("main_activity_open_input_activity");
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike back() and onBackPressed, the home button finishes without posting the update
        // events; the super result is returned either way.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the placement fetched in onCreate; skipped when the config returned none.
        if (resultAd != null) {
            resultAd.recycle();
        }
    }
}
