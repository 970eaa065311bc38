/*
 * Shows a result screen with a toolbar, a native ad for the "DownloadThemeResult" placement and a
 * follow-us image that opens a social link. Leaving by back or by the home arrow starts
 * InputTestActivity and finishes this screen. The ad is reloaded on every resume unless
 * isFkLogEnabled is set, in which case its container is hidden. onCreate also starts loading ads
 * for the "InputTest" placement.
 */
package com.prilanor.fancykey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.AdLoadListener;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.NativeAdRenderer;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.util.SocialLinker;

public class ResultActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ad_layout)
    ViewGroup adLayout;
    @BindView(R.id.no_ad)
    SimpleDraweeView followUs;

    public static String FROM_OTHER_APP_KEY = "fromOtherApp";
    private NativeAdPlacement adPlacement;
    private NativeAdRenderer adHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // The toolbar is adjusted only when an action bar exists: it gets an up arrow, no title
        // and zero elevation.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setElevation(0.0F);
        }

        // getPlacement may return null, which loadAd and onDestroy check; the renderer is bound to
        // adLayout either way.
        adPlacement = AdConfigManager.getInstance().getPlacement("DownloadThemeResult");
        adHelper = new NativeAdRenderer();
        adHelper.setContext(this)
                .bindViews(adLayout)
                .setLayoutRes(R.layout.ad_set_theme);

        followUs.setImageURI("res:///2130837797");
        followUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks are empty, so the outcome of opening the link is ignored.
                SocialLinker.getInstance(ResultActivity.this).openSocial(0, new SocialLinker.Callback() {
                    @Override
                    public void onSuccess(int type) {

                    }

                    @Override
                    public void onResult(int shareType, int requestCode) {

                    }
                });
            }
        });

        NativeAdPlacement inputTestPlacement = AdConfigManager.getInstance().getPlacement("InputTest");
        // Only the load request is made; the returned ads are not used by this screen.
        if (inputTestPlacement != null) {
            inputTestPlacement.loadAds();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the ad is requested again whenever the screen returns to the
        // front. With the flag set, the container is hidden and no request is made.
        if(!UsageDataStore.getInstance().isFkLogEnabled()) {
            adLayout.setVisibility(View.VISIBLE);
            loadAd();
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null placement skips loading and leaves the container as it is. A failed load switches the
     * renderer to its no-ad state.
     */
    private void loadAd() {
        if(adPlacement != null){
            adPlacement.load(new AdLoadListener() {
                @Override
                public void onAdLoaded(AdWrapper adWrapper) {
                    adHelper.setNativeAd(adWrapper, adPlacement);
                }

                @Override
                public void onAdFailed(Throwable throwable) {
                    adHelper.showNoAd();
                }

                @Override
                public void onAdClicked() {
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back and the home arrow both lead to InputTestActivity rather than to whatever screen
        // was below.
        startActivity(new Intent(this, InputTestActivity.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, InputTestActivity.class));
            finish();
        }
        // The home item still goes on to the superclass handler after finishing.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Recycles the placement only when one was obtained.
        super.onDestroy();
        if(adPlacement != null){
            adPlacement.recycle();
        }
    }

}
