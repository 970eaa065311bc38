/*
 * Shows the saved-theme screen with a native ad for the "SaveThemeResult" placement and a
 * follow-us image. The back key and the back icon both post two event-bus messages and finish. The
 * placement is fetched only if isFkLogEnabled is false at creation. onResume checks the flag again
 * to either show a loading state and load the ad, or show the no-ad state.
 */
package com.prilanor.fancykey.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.bus.EventBus;
import com.prilanor.fancykey.util.SocialLinker;

public class SaveThemeActivity extends BaseActivity {

    private NativeAdPlacement adPlacement;
    private NativeAdRenderer adHelper;

    @BindView(R.id.ad_layout)
    ViewGroup parentView;
    @BindView(R.id.no_ad)
    SimpleDraweeView followUs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_save_theme);
        ButterKnife.bind(this);
        // With the flag set at creation, adPlacement stays null, so loadAd does nothing even if
        // the flag is clear by resume.
        if(!UsageDataStore.getInstance().isFkLogEnabled()){
            initAdPlacement();
        }
        // The renderer is always built, because onResume uses it in both branches.
        initAdHelper();
        setupFollowUs();
    }

    private void initAdPlacement() {
        adPlacement = AdConfigManager.getInstance().getPlacement("SaveThemeResult");
    }

    private void initAdHelper() {
        adHelper = new NativeAdRenderer();
        adHelper.setContext(SaveThemeActivity.this)
                .bindViews(parentView)
                .setLayoutRes(R.layout.container_save_theme);
    }

    private void setupFollowUs() {
        followUs.setImageURI("res:///2130837797");
        followUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialLinker.getInstance(SaveThemeActivity.this).openSocial(0, new SocialLinker.Callback() {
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
    protected void onResume() {
        super.onResume();
        if(!UsageDataStore.getInstance().isFkLogEnabled()){
            parentView.setVisibility(View.VISIBLE);
            // The loading state stays until the load callback replaces it with the ad or with the
            // no-ad state.
            adHelper.showLoading();
            loadAd();
        }else{
            adHelper.showNoAd();
        }
    }

    private void loadAd() {
        if(adPlacement != null){
            adPlacement.load(new AdLoadListener() {
                @Override
                public void onAdLoaded(AdWrapper adWrapper) {
                    adHelper.setNativeAd(adWrapper,adPlacement);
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
        // Posts the same events as the back icon; back's finish runs after the superclass has
        // handled the key.
        back();
    }

    @OnClick(R.id.result_back_icon)
    void back(){
        // Posted in this order: first the theme-list update, then the request to open the input
        // activity.
        EventBus.getInstance().post("main_activity_update_theme_list");
        EventBus.getInstance().post("main_activity_open_input_activity");
        finish();
    }

}
