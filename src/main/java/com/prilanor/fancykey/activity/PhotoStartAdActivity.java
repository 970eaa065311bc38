/*
 * Full-screen start ad that loads the OpenApp native placement into adLayout behind a randomly
 * coloured loading indicator. It closes itself when the ad is clicked, when the close button is
 * pressed, or shortly after a load failure. The close button appears only after a 2000 ms delay,
 * and finishAfterAdFailure reads that visibility to decide whether to exit at once or wait another
 * 2000 ms. A second placement, firstPageTopAd, is only preloaded here; both placements are
 * recycled in onDestroy.
 */
package com.prilanor.fancykey.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.AdLoadListener;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.NativeAdRenderer;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.SystemUtils;
import com.wang.avi.AVLoadingIndicatorView;

public class PhotoStartAdActivity extends BaseActivity {
    @BindView(R.id.ad_layout)
    ViewGroup adLayout;
    @BindView(R.id.close_btn)
    TextView closeView;
    private NativeAdRenderer adContainer;
    private NativeAdPlacement openAppAd;
    private NativeAdPlacement topAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_start_ad);
        ButterKnife.bind(this);

        topAd = AdConfigManager.getInstance().getPlacement("firstPageTopAd");
        // Preloads the top placement; nothing in this class displays it.
        topAd.loadAds();

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The close control stays hidden for the first two seconds after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeView.setVisibility(View.VISIBLE);
            }
        }, 2000);


        openAppAd = AdConfigManager.getInstance().getPlacement("OpenApp");
        // Without an OpenApp placement the screen closes at once; topAd has already been fetched,
        // so onDestroy still recycles it.
        if (openAppAd == null) {
            finish();
            return;
        }
        adContainer = new NativeAdRenderer();
        adContainer.setContext(this).bindViews(adLayout).setLayoutRes(R.layout.container_start_ad);

        applyRandomLoadingStyle();
        adContainer.showLoading();
        openAppAd.load(new AdLoadListener() {
            @Override
            public void onAdLoaded(AdWrapper adWrapper) {
                adContainer.setNativeAd(adWrapper, openAppAd);

                // Runs after setNativeAd so the lookup sees the rendered ad; the image gets a new
                // hierarchy with 4 dp rounded corners, converted to pixels by SystemUtils.
                SimpleDraweeView image = (SimpleDraweeView) adContainer.getAdContainer().findViewById(R.id.ad_image);
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setCornersRadius((float) SystemUtils.dpToPx(4.0F));
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
                hierarchy.setRoundingParams(roundingParams);
                image.setHierarchy(hierarchy);
            }

            @Override
            public void onAdFailed(Throwable throwable) {
                finishAfterAdFailure();
            }

            @Override
            public void onAdClicked() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each placement is recycled only if it was fetched non-null.
        if (openAppAd != null) openAppAd.recycle();
        if (topAd != null) topAd.recycle();
    }

    /**
     * Example: a failure at 500 ms, before the close button shows, finishes at about 2500 ms; a
     * failure at 3000 ms finishes immediately.
     */
    private void finishAfterAdFailure() {
        if (closeView.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        }
    }

    private void applyRandomLoadingStyle() {
        // The loading view is cast to AVLoadingIndicatorView, so the loading layout must supply
        // that type; with no loading view nothing is styled.
        if (adContainer.getLoadingView() != null) {
            AVLoadingIndicatorView loadingView = (AVLoadingIndicatorView) adContainer.getLoadingView();

            // Math.random()*100 truncates to 0..99, and modulo 3 picks the colour: 0.47 gives 47,
            // and 47 % 3 = 2 gives blue. Red gets 34 of the 100 values, green and blue 33 each.
            switch ((int) (Math.random() * 100) % 3) {
                case 0:
                    adLayout.setBackgroundResource(R.drawable.bg_red);
                    loadingView.setIndicatorColor(getResources().getColor(R.color.loading_red));
                    break;
                case 1:
                    adLayout.setBackgroundResource(R.drawable.bg_green);
                    loadingView.setIndicatorColor(getResources().getColor(R.color.loading_green));
                    break;
                case 2:
                    adLayout.setBackgroundResource(R.drawable.bg_blue);
                    loadingView.setIndicatorColor(getResources().getColor(R.color.loading_blue));
                    break;
            }
        }
    }
}
