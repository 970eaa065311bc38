/*
 * Shows the result after a customized theme is exported, with a toolbar, a native ad and a
 * follow-us image, and then returns to MainActivity on MineThemeFragment with the exported theme
 * name. Leaving by back or by the home arrow first tries an interstitial ad. If none is created,
 * or show() returns false, openMineThemes runs at once; otherwise it runs from the interstitial's
 * onReady callback. The native ad is reloaded on each resume unless isFkLogEnabled hides its
 * container.
 */
package com.prilanor.fancykey.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.prilanor.adstrategy.interstitial.InterstitialAdBase;
import com.prilanor.adstrategy.interstitial.InterstitialAdFactory;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.util.SocialLinker;
import com.prilanor.fancykey.views.RobotoTextView;

public class SaveThemeResultActivity extends BaseActivity {
    @BindView(R.id.set_theme_active)
    RobotoTextView setThemeActive;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ad_layout)
    ViewGroup adLayout;
    @BindView(R.id.no_ad)
    SimpleDraweeView followUs;

    /**
     * Taken from the "customizeThemeName" extra and passed back as "exportThemeName"; it is null
     * when the extra is absent.
     */
    private String themeName;
    private NativeAdPlacement adPlacement;
    private NativeAdRenderer adHelper;
    /**
     * Replaced on every showInterstitialAd call, so it holds the latest interstitial.
     */
    private InterstitialAdBase interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_theme_result);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setElevation(0.0F);
        }
        themeName = getIntent().getStringExtra("customizeThemeName");
        adPlacement = AdConfigManager.getInstance().getPlacement("SaveThemeResult");
        adHelper = new NativeAdRenderer();
        adHelper.setContext(SaveThemeResultActivity.this)
                .bindViews(adLayout)
                .setLayoutRes(R.layout.ad_set_theme);

        followUs.setImageURI("res:///2130837797");
        followUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialLinker.getInstance(SaveThemeResultActivity.this).openSocial(0, new SocialLinker.Callback() {
                    @Override
                    public void onSuccess(int type) {

                    }

                    @Override
                    public void onResult(int shareType, int requestCode) {

                    }
                });
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!UsageDataStore.getInstance().isFkLogEnabled()){
            adLayout.setVisibility(View.VISIBLE);
            // With the flag set, the container is hidden and no load is requested.
            loadAd();
        }else{
            adLayout.setVisibility(View.GONE);
        }
    }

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

    /**
     * Starts MainActivity with three extras (the target fragment, an export-finished flag and the
     * theme name) and then finishes this screen.
     */
    private void openMineThemes() {
        Intent intent = new Intent(SaveThemeResultActivity.this, MainActivity.class);
        intent.putExtra("to_fragment", "MineThemeFragment");
        intent.putExtra("is export finish?", true);
        intent.putExtra("exportThemeName", themeName);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the key before the interstitial check.
        super.onBackPressed();
        if (!showInterstitialAd()) {
            openMineThemes();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // For the home arrow the choice is made first; then super.onBackPressed runs, and the
            // item also goes to the superclass handler.
            if (!showInterstitialAd()) {
                openMineThemes();
            }
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adPlacement != null){
            adPlacement.recycle();
        }
    }

    /**
     * Creates the "InterstitialAd" interstitial with a callback that opens the mine-themes screen
     * when it is ready. Returns false when the factory gives null; otherwise returns what show()
     * reports. When the result is false, the caller opens the mine-themes screen itself.
     */
    private boolean showInterstitialAd() {
        interstitialAd = InterstitialAdFactory.create("InterstitialAd", new InterstitialAdFactory.LoadedCallback() {
            @Override public void onReady() {
                openMineThemes();
            }
        });
        if (interstitialAd == null) {
            return false;
        } else {
            return interstitialAd.show();
        }
    }
}
