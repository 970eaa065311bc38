/*
 * Shows a memory-cleaning screen. Each resume before cleaning runs the cleaner, starts the radar
 * and rocket loops, and after a 500 ms delay plays one chained animation: radar spin, then rocket
 * launch with the radar fading, then rocket fade, then ripple. cleaningStarted records that the
 * chain has begun so that later resumes skip the whole sequence. A native ad from the "CleanAd"
 * placement slides up from the bottom unless the usage store's log flag is on. onPause cancels a
 * pending clean completion, and onDestroy stops loops and animators and releases the ad.
 */
package com.prilanor.fancykey.activity.ramclean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.AdLoadListener;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.NativeAdRenderer;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.activity.settings.PreferenceActivity;
import com.prilanor.fancykey.util.SocialLinker;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.concurrent.TimeUnit;

public class RamCleanActivity extends AppCompatActivity {

    @BindView(R.id.clean_setting)
    TextView cleanSetting;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.rippleView)
    RippleView rippleView;
    @BindView(R.id.scanView)
    RadarScanView scanView;
    @BindView(R.id.rocketView)
    RocketView rocketView;
    @BindView(R.id.cleanContainer)
    View container;
    @BindView(R.id.ad_layout)
    ViewGroup adLayout;
    @BindView(R.id.cancel)
    View adClose;
    @BindView(R.id.no_ad)
    SimpleDraweeView followUs;

    private RamCleaner cleaner;

    private Disposable cleanDisposable;
    /**
     * Set to true only after the chain has started. Until then every onResume runs the cleaner
     * again and restarts the loops.
     */
    private boolean cleaningStarted = false;
    Unbinder unbinder;
    private NativeAdPlacement adPlacement;
    private NativeAdRenderer adBuilder;
    private AnimatorSet animatorSet;
    /**
     * Refers to the same object as animatorSet once the chain starts, and onDestroy cancels both.
     */
    private Animator runningAnimator;


    public static void start(Context context) {
        Intent intent = new Intent(context, RamCleanActivity.class);
        // NEW_TASK is needed when the caller's context is not an Activity, for example a service
        // or input method.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        EventTracker.getInstance().logEnterCleanActivity();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ram_clean);

        unbinder = ButterKnife.bind(this);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fancykey-android.ttf");
        cleanSetting.setTypeface(typeface);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        cleaner = new RamCleaner();

        //--------------------ad   ---------------------------------------------

        adPlacement = AdConfigManager.getInstance().getPlacement("CleanAd");
        // adPlacement can be null if no placement is configured, which is why loadAd and onDestroy
        // check it before use. The renderer draws into adLayout using the ad_set_theme layout.
        adBuilder = new NativeAdRenderer();

        adBuilder.setContext(this)
                .bindViews(adLayout)
                .setLayoutRes(R.layout.ad_set_theme);

        followUs.setImageURI("res:///2130837797");
        followUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks are empty, so the result of opening the social link has no effect
                // on this screen.
                SocialLinker.getInstance(RamCleanActivity.this).openSocial(0, new SocialLinker.Callback() {
                    @Override
                    public void onResult(int result, int source) {

                    }

                    @Override
                    public void onSuccess(int source) {

                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loops and animators are stopped before unbind, because unbind sets the bound view fields
        // to null and later checks would find nothing to stop.
        if (scanView != null && scanView.isRunning()) {
            scanView.stop();
        }
        if (rocketView != null && rocketView.isRunning()) {
            rocketView.stop();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (runningAnimator != null) {
            runningAnimator.cancel();
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (adPlacement != null) {
            adPlacement.recycle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // There is no subscribeOn, so cleanMemory runs on the subscribing main thread as soon as
        // this subscribes. Only the completion is delayed 500ms and delivered on the main thread.
        // This is skipped once the clean animation has begun.
        if (!cleaningStarted) {
            // The disposable is kept so onPause can cancel it. If the screen pauses within the 500
            // ms delay, the chain never starts and cleaningStarted stays false, so the next resume
            // cleans again.
            cleanDisposable = Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    cleaner.cleanMemory(RamCleanActivity.this);
                }
            }).delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                @Override
                public void run() throws Exception {
                    startCleanAnimation();
                }
            });
        }

        // The radar and rocket loop only as a waiting state before the chain starts. The isRunning
        // checks stop a second resume from starting a duplicate radar handler chain.
        if (!cleaningStarted && scanView != null && rocketView != null) {
            if (!scanView.isRunning())
                scanView.start();
            if (!rocketView.isRunning())
                rocketView.start();
        }

        // The ad is requested again on every resume while the log flag is off.
        if (!UsageDataStore.getInstance().isFkLogEnabled()) {
            adLayout.setVisibility(View.VISIBLE);
            loadAd();
        } else
            adLayout.setVisibility(View.GONE);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (cleanDisposable != null)
            cleanDisposable.dispose();
    }


    @OnClick({R.id.clean_close, R.id.clean_setting})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_close:
                EventTracker.getInstance().logExitCleanActivity();
                finish();
                break;
            // Settings opens with CLEAR_TOP and the keyboard_ad_tag extra, and this screen
            // finishes so that back does not return to it.
            case R.id.clean_setting:
                Intent intent = new Intent(this, PreferenceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("keyboard_ad_tag", true);
                startActivity(intent);
                finish();
                break;
        }
    }

    private void loadAd() {
        if (adPlacement != null) {
            adPlacement.load(new AdLoadListener() {
                @Override
                public void onAdFailed(Throwable e) {
                    adBuilder.showNoAd();
                }

                @Override
                public void onAdLoaded(AdWrapper ad) {
                    adBuilder.setNativeAd(ad,adPlacement);
                    // The layout is pushed down by its own height, then slides back to 0 over 500
                    // ms. If the layout has not been measured yet, its height is 0 and it simply
                    // appears in place.
                    adLayout.setTranslationY(adLayout.getHeight());
                    createSlideUpAnimator(adLayout).start();
                    adClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (adLayout != null)
                                adLayout.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onAdClicked() {
                    // Clicking the ad closes the cleaning screen.
                    finish();
                }
            });
        }
    }


    /**
     * playSequentially chains scan, then rocket set, then rocket fade, then ripple set, and
     * playTogether makes the scan fade start with the rocket set. The order is: the radar spins
     * for 3600 ms, then the rocket launches while the radar shrinks away, then the rocket fades
     * out, and then the ripple plays. The rocket and ripple sets come from their views and are
     * played inside this set.
     */
    private void startCleanAnimation() {
        animatorSet = new AnimatorSet();
        final int animateDuration = 3600;


        Animator scanAnimator = createScanAnimator(scanView, animateDuration);
        Animator scanFadeAnimator = createScanFadeAnimator();
        scanFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (scanView != null) {
                    if (scanView.isRunning())
                        scanView.stop();
                    scanView.setVisibility(View.GONE);
                }
            }
        });
        AnimatorSet rocketAnimatorSet = rocketView.getAnimatorSet();

        Animator rocketFadeAnimator = createFadeAnimator(rocketView);

        rocketFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (rocketView == null || rippleView == null)
                    return;
                // The rocket is swapped for the ripple as the rocket fade ends, just before the
                // ripple set begins.
                rocketView.setVisibility(View.GONE);
                rippleView.setVisibility(View.VISIBLE);
            }
        });
        AnimatorSet rippleAnimatorSet = rippleView.getAnimatorSet();
        animatorSet.playSequentially(scanAnimator, rocketAnimatorSet, rocketFadeAnimator, rippleAnimatorSet);
        animatorSet.playTogether(rocketAnimatorSet, scanFadeAnimator);
        runningAnimator = animatorSet;
        animatorSet.start();
        // This is set only here, so a pause before the delayed completion leaves it false.
        cleaningStarted = true;
    }


    private Animator createScanAnimator(final View view, long duration) {
        // The total angle scales with duration: 3600 ms gives 2880 degrees, which is 8 full turns.
        // The keyframes land at 720 degrees at one third and 2160 at two thirds (integer
        // division). Each keyframe's interpolator shapes the interval leading to it, so the spin
        // speeds up, holds steady, then slows to a stop.
        int angle = (int) (duration * 0.8f);
        Keyframe keyframe0 = Keyframe.ofFloat(0f, 0f);

        Keyframe keyframe1 = Keyframe.ofFloat(0.33f, angle / 4);
        keyframe1.setInterpolator(new AccelerateInterpolator());

        Keyframe keyframe2 = Keyframe.ofFloat(0.66f, angle * 3 / 4);
        keyframe2.setInterpolator(new LinearInterpolator());

        Keyframe keyframe3 = Keyframe.ofFloat(1f, angle);
        keyframe3.setInterpolator(new DecelerateInterpolator());
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe("rotation", keyframe0, keyframe1, keyframe2, keyframe3);
        // The animator has no target, and "rotation" only names the value. The update listener
        // applies it to the view.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(holder);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float rotation = (float) valueAnimator.getAnimatedValue("rotation");
                view.setRotation(rotation);
            }
        });

        animator.setDuration(duration);


        return animator;
    }

    private Animator createScanFadeAnimator() {
        AnimatorSet set = newAnimatorSet();
        // Start values are captured now, before the spin runs. Because the spin is a whole 2880
        // degrees, the captured rotation matches where the spin visually ends, so adding 150
        // degrees continues without a jump. The scale rises to 1.1 and then shrinks to 0.
        set.playTogether(
                ObjectAnimator.ofFloat(scanView, "alpha", scanView.getAlpha(), 0f),
                ObjectAnimator.ofFloat(scanView, "scaleX", 1.0f, 1.1f, 1f, 0.3f, 0f),
                ObjectAnimator.ofFloat(scanView, "scaleY", 1.0f, 1.1f, 1f, 0.3f, 0f),
                ObjectAnimator.ofFloat(scanView, "rotation", scanView.getRotation(), scanView.getRotation() + 150));
        return set;
    }


    private Animator createFadeAnimator(View view) {
        AnimatorSet set = newAnimatorSet();
        set.play(ObjectAnimator.ofFloat(
                view,
                "alpha", 1, 0
        ));
        return set;

    }

    /**
     * The start offset is the view's height at the time of the call, not at the time of playback.
     */
    private Animator createSlideUpAnimator(View v) {
        AnimatorSet set = newAnimatorSet();
        set.play(
                ObjectAnimator.ofFloat(
                        v,
                        "translationY",
                        v.getHeight(),
                        0
                )
        );
        return set;
    }


    /**
     * setDuration on an AnimatorSet is applied to every child, so all sets built here run their
     * children for 500 ms with linear timing.
     */
    private AnimatorSet newAnimatorSet() {
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.setInterpolator(new LinearInterpolator());
        return set;
    }

}
