/*
 * Hosts a text field where the user tries out the keyboard, above an ad area or a follow-us image.
 * onCreate binds the views and prepares the ad renderer and the follow-us click. When the
 * "showResultActivity" extra is present, it marks the keyboard as pending and opens
 * PhotoResultActivity. Each onResume shows an EnableDialog if the input method is not both enabled
 * and default, loads a native ad unless isFkLogEnabled is true, and starts a one-second timer that
 * forces the keyboard up. The paused flag, set by onPause and cleared by onResume, is shared with
 * that timer so it does nothing once the screen has gone to the background.
 */
package com.prilanor.fancykey.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * 输入测试界面
 */
public class PhotoInputTestActivity extends BaseActivity {

    /**
     * Filled by the ButterKnife binding when onCreate calls ButterKnife.bind; they stay null
     * before that call.
     */
    @BindView(R.id.inputTest_edittext) EditText testET;
    @BindView(R.id.multi_ad)           CardView adContainer;
    @BindView(R.id.keyboard_up)        ImageView keyboardUp;
    @BindView(R.id.cancel_button)      Button cancelButton;
    @BindView(R.id.no_ad)              SimpleDraweeView followUs;
    @BindView(R.id.input_ad)           ViewGroup inputAdLayout;

    /**
     * Looked up under the key "InputTest" in onCreate, loaded on every resume and recycled in
     * onDestroy.
     */
    private NativeAdPlacement adPlacement;
    private NativeAdRenderer adViewBinder;
    private EnableDialog enableDialog;
    /**
     * Cleared in onResume and set in onPause; the delayed keyboard timer reads it to skip raising
     * the keyboard after the user has left.
     */
    private boolean paused    = false;
    /**
     * Set only in onCreate when the "showResultActivity" extra is present and never cleared in
     * this class, so from then on every resume raises the keyboard.
     */
    private boolean toPending = false; // 实现onResume里弹出键盘功能

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_input_test);
        // Must run before any bound field is used; setupAds and the color filter below both need
        // the views.
        ButterKnife.bind(this);

        // The window resizes when the soft keyboard opens, so the layout stays visible above it
        // rather than being covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        keyboardUp.setColorFilter(getResources().getColor(R.color.inputtest_hint));
        // Fetched here so that the load in onResume and the recycle in onDestroy both have it.
        adPlacement = AdConfigManager.getInstance().getPlacement("InputTest");
        setupAds();
        setupFollowUs();

        if (getActionBar() != null) getActionBar().hide(); // 隐藏title bar

        //需要弹出keyboard给予输入, 并打开结果页
        if (getIntent().getExtras() != null) {
            // Only the presence of the extra counts; its value is never read.
            if (getIntent().getExtras().get("showResultActivity") != null) {
                toPending = true;
                // On first creation the result screen opens on top right away. Because toPending
                // is set, the keyboard comes up here once the user returns.
                if (savedInstanceState == null) startActivity(new Intent(this, PhotoResultActivity.class));
            }
        }

       // StatusBarUtil paints the status bar white with an alpha of 100.
       com.jaeger.library.StatusBarUtil.setColor(this, this.getResources().getColor(R.color.white),100);//使用StatusBarUtil工具类设置状态栏颜色
    }

    /**
     * 初始化广告控件
     */
    private void setupAds(){
        // The renderer inflates container_input_test_ad into adContainer; it must exist before
        // onResume calls showNoAd or setNativeAd on it.
        adViewBinder = new NativeAdRenderer();
        adViewBinder.setContext(this).bindViews(adContainer).setLayoutRes(R.layout.container_input_test_ad);
    }

    /**
     * 初始化FollowUS
     */
    private void setupFollowUs(){
        followUs.setImageURI("res:///2130837797");
        followUs.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // A tap asks SocialLinker to open social id 0; both callback methods have empty
                // bodies, so this screen ignores the result.
                SocialLinker.getInstance(PhotoInputTestActivity.this).openSocial(0, new SocialLinker.Callback() {
                    @Override
                    public void onResult(int socialId, int resultCode) {

                    }

                    @Override public void onSuccess(int socialId) {

                    }
                });
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        paused = false;

        // Checked on every resume, so the dialog reappears each time the user comes back without
        // enabling and selecting the keyboard. The previous one is dismissed first.
        if (!SystemUtils.isImeDefault() || !SystemUtils.isImeEnabled()) {
            if (enableDialog != null) enableDialog.dismiss();
            enableDialog = new EnableDialog(this);
            enableDialog.show();

        }

        // After 1000 ms the timer emits once on the main thread, and the paused check inside
        // covers the case where the activity has been paused in the meantime.
        Observable.timer(1000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override public void accept(Object o) {
                // Observable.timer emits the value 0L, so the cast to Long holds.
                onDelayElapsed((Long) o);
            }

            public void onDelayElapsed(Long delay) {

                if (!paused) {
                    if (toPending) {
                        // Focus comes first so that the input method attaches to testET before
                        // showSoftInput is called.
                        testET.requestFocus();  // 弹出keyboard了
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
                        imm.showSoftInput(testET, InputMethodManager.SHOW_FORCED);
                    }
                }
            }
        });
        //广告或者FollowUs显示
        if(!UsageDataStore.getInstance().isFkLogEnabled()){
            inputAdLayout.setVisibility(View.VISIBLE);
            adPlacement.load(new AdLoadListener() {
                @Override
                public void onAdFailed(Throwable e) {
                    // On a failed load, the renderer switches to its no-ad state.
                    adViewBinder.showNoAd();
                }

                @Override
                public void onAdLoaded(AdWrapper adWrapper) {
                    adViewBinder.setNativeAd(adWrapper, adPlacement);
                }

                @Override
                public void onAdClicked() {

                }
            });
        }else{
            inputAdLayout.setVisibility(View.GONE);
        }

        // Logged on every resume, not only when the screen is first created.
        EventTracker.getInstance().logInputTest();
    }

    /**
     * Tapping the background acts like Back, and any exception thrown while handling it is
     * swallowed.
     */
    @OnClick(R.id.input_test_bg) void quitActivity() {
        try {
            super.onBackPressed();
        } catch (Exception e){

        }
    }

    @OnClick(R.id.keyboard_up) void showOrHideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @Override protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Releases the ad placement and dismisses any open dialog so that it does not outlive the
        // activity.
        if (adPlacement != null) adPlacement.recycle();
        if (enableDialog != null) enableDialog.dismiss();
    }
}
