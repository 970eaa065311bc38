/*
 * Gives the user a text field to try the keyboard in, with a native ad or a follow-us image below
 * it. onCreate binds the views and sets up the "InputTest" ad placement and its renderer. Each
 * onResume checks the input method state, loads an ad unless UsageDataStore reports FkLog enabled,
 * and logs an event. Tapping the background goes back, the arrow icon toggles the soft keyboard,
 * and onDestroy releases the placement and the enable dialog.
 */
package com.prilanor.fancykey.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.AdLoadListener;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.NativeAdRenderer;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.dialog.EnableDialog;
import com.prilanor.fancykey.util.SocialLinker;
import com.prilanor.fancykey.util.SystemUtils;
import com.rey.material.widget.Button;

public class InputTestActivity extends BaseActivity {
    @BindView(R.id.multi_ad)
    CardView adContainer;
    @BindView(R.id.cancel_button)
    Button cancleButton;
    @BindView(R.id.keyboard_up)
    ImageView keyboardup;
    @BindView(R.id.no_ad)
    SimpleDraweeView followUs;
    @BindView(R.id.ad_wrap)
    RelativeLayout adWrap;

    @BindView(R.id.input_ll)
    ViewGroup inputAdLayout;

    /**
     * Ad source for the "InputTest" slot; it loads on every resume and is recycled in onDestroy.
     */
    private NativeAdPlacement adPlacement;
    /**
     * Draws a loaded ad, or the no-ad state, into adContainer using the ad_inputtest layout.
     */
    private NativeAdRenderer adHelper;
    /**
     * The last enable dialog shown, kept so that a new one can replace it and onDestroy can
     * dismiss it.
     */
    private EnableDialog enableDialog;


    @BindView(R.id.inputTest_edittext)
    EditText testET;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_test);
        ButterKnife.bind(this);
        // Resizes the window when the soft keyboard opens, so the layout shrinks above the
        // keyboard instead of being drawn under it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The placement and renderer are set up once here, and onResume reuses both for every
        // load.
        adPlacement = AdConfigManager.getInstance().getPlacement("InputTest");
        adHelper = new NativeAdRenderer();
        adHelper.setContext(this).bindViews(adContainer).setLayoutRes(R.layout.ad_inputtest);

        keyboardup.setColorFilter(getResources().getColor(R.color.inputtest_hint));
        //hide action bar
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        followUs.setImageURI("res:///2130837797");
        followUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks are empty, so nothing here reacts to the result of opening the
                // link.
                SocialLinker.getInstance(InputTestActivity.this).openSocial(0, new SocialLinker.Callback() {
                    @Override
                    public void onSuccess(int id) {

                    }

                    @Override
                    public void onResult(int usageId, int resultId) {

                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the enable dialog comes back each time the user returns while
        // the keyboard is not both enabled and default. The previous one is dismissed first.
        if (!SystemUtils.isImeDefault() || !SystemUtils.isImeEnabled()) {
            if (enableDialog != null) {
                enableDialog.dismiss();
            }
            enableDialog = new EnableDialog(this);
            enableDialog.show();
        }
        // Ads appear only while FkLog is off; otherwise the ad area is set to GONE and takes no
        // space in the layout.
        if (!UsageDataStore.getInstance().isFkLogEnabled()) {
            //load ad
            adWrap.setVisibility(View.VISIBLE);
            // A new load request is made on every resume, not just the first.
            adPlacement.load(new AdLoadListener() {
                @Override
                public void onAdFailed(Throwable error) {
                    // On failure the renderer shows its no-ad state.
                    adHelper.showNoAd();
                }


                @Override
                public void onAdLoaded(AdWrapper ad) {
                    adHelper.setNativeAd(ad, adPlacement);
                }

                @Override
                public void onAdClicked() {

                }


            });
        } else {
            adWrap.setVisibility(View.GONE);
        }
        // Logged on every resume, including returns to the screen.
        EventTracker.getInstance().logInputTest();
    }

    /**
     * Tapping the background closes the screen through the base class's back handling; any
     * exception thrown there is caught and ignored.
     */
    @OnClick(R.id.input_test_bg)
    void quitActivity() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.keyboard_up)
    void showOrHideKeybaord() {
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, so
        // one button does both.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adPlacement != null) {
            adPlacement.recycle();
        }
        // Dismissing here keeps a showing dialog from outliving the activity's window.
        if (enableDialog != null) {
            enableDialog.dismiss();
        }
    }
}
