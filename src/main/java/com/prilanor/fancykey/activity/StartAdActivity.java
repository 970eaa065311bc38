/*
 * Shows a full-screen native ad from the "OpenApp" placement before the app continues. onCreate
 * binds views, reveals the close button after two seconds, then builds a NativeAdRenderer over
 * adLayout, tints its loading indicator at random and starts the load. A loaded ad goes to the
 * renderer, a click on the ad or on close finishes the activity, and a failed load finishes it
 * once the close button could be visible. onDestroy recycles the placement.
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

import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.AdLoadListener;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.NativeAdRenderer;
import com.prilanor.fancykey.R;
import com.wang.avi.AVLoadingIndicatorView;

public class StartAdActivity extends BaseActivity {

  @BindView(R.id.ad_layout) ViewGroup adLayout;
  @BindView(R.id.close_btn) TextView closeView;
  private NativeAdRenderer adDisplayer;
  private NativeAdPlacement adPlacement;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_start_ad);
    ButterKnife.bind(this);

    closeView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    // The close button becomes visible two seconds after creation, and finishWhenReady reads that
    // visibility as its sign that the delay has passed.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        closeView.setVisibility(View.VISIBLE);
      }
    }, 2000);

    adPlacement = AdConfigManager.getInstance().getPlacement("OpenApp");
    // With no placement configured there is nothing to load, so the activity ends before any
    // renderer is built.
    if (adPlacement == null) {
      finish();
      return;
    }
    adDisplayer = new NativeAdRenderer();
    adDisplayer.setContext(this).bindViews(adLayout).setLayoutRes(R.layout.ad_open_app);
    applyRandomLoadingColor();
    adDisplayer.showLoading();
    adPlacement.load(new AdLoadListener() {
      @Override public void onAdFailed(Throwable e) {
        finishWhenReady();
      }

      @Override public void onAdLoaded(AdWrapper adWrapper) {
        adDisplayer.setNativeAd(adWrapper, adPlacement);
      }

      @Override public void onAdClicked() {
        finish();
      }
    });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (adPlacement != null) {
      adPlacement.recycle();
    }
  }

  /**
   * A failure before the reveal waits a full two seconds more rather than just until the reveal. A
   * failure at 0.5 s therefore finishes at about 2.5 s, and the latest case is close to 4 s.
   */
  private void finishWhenReady() {
    if (closeView.getVisibility() == View.VISIBLE) {
      finish();
    } else {
      new Handler().postDelayed(new Runnable() {
        @Override public void run() {
          finish();
        }
      }, 2000);
    }
  }

  private void applyRandomLoadingColor() {
    if (adDisplayer.getLoadingView() != null) {
      // The cast relies on the renderer's loading view being an AVLoadingIndicatorView.
      AVLoadingIndicatorView avlv = (AVLoadingIndicatorView) adDisplayer.getLoadingView();
      // Math.random()*100 truncated gives 0 to 99, and the remainder picks one of three themes;
      // for example 57 % 3 = 0 selects red.
      int position = (int) (Math.random() * 100) % 3;

      switch (position) {
        case 0:
          adLayout.setBackgroundResource(R.drawable.bg_red);
          avlv.setIndicatorColor(getResources().getColor(R.color.loading_red));
          break;
        case 1:
          adLayout.setBackgroundResource(R.drawable.bg_green);
          avlv.setIndicatorColor(getResources().getColor(R.color.loading_green));
          break;
        case 2:
          adLayout.setBackgroundResource(R.drawable.bg_blue);
          avlv.setIndicatorColor(getResources().getColor(R.color.loading_blue));
          break;
      }
    }
  }
}
