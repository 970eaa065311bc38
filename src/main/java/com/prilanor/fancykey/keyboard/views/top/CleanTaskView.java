/*
 * Top-bar card inviting the user to clean memory: a gradient progress bar plus a text built from
 * MemoryUsageInfo, with show and dismiss requests passed to a TopViewActionHandler. Both the task
 * and the handler are null-checked, so without them the card still animates but shows no usage
 * figure and cannot show or dismiss its container. On attach the bar and text slide in, then the
 * close button fades in and the progress animates to the usage fraction. Tapping the bar opens
 * RamCleanActivity and dismisses the card half a second later; tapping close dismisses at once and
 * logs it.
 */
package com.prilanor.fancykey.keyboard.views.top;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.activity.ramclean.RamCleanActivity;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.concurrent.TimeUnit;

public class CleanTaskView extends FrameLayout {

    @BindView(R.id.top_close)
    ImageView adClose;

    @BindView(R.id.top_close_container)
    ViewGroup adCloseContainer;

    @BindView(R.id.top_clean)
    ImageView adClean;

    @BindView(R.id.text_clean)
    TextView cleanText;
    @BindView(R.id.progress)
    GradientProgressView gradientProgressView;
    TopViewActionHandler actionHandler;
    MemoryUsageInfo cleanTask;

    /**
     * Time of the previous bar tap in milliseconds; it is updated on every tap, whether or not
     * that tap opened the activity.
     */
    private long lastClickTime;// 上次点击的时间

    /**
     * Pending delayed dismiss; disposed on detach so its callback does not run for a detached
     * card.
     */
    private Disposable disposable;


    public CleanTaskView(@NonNull Context context) {
        super(context);
        inflate(getContext(), R.layout.top_clean_task, this);
        ButterKnife.bind(this);
    }

    /**
     * The bar and the close button share this handler; the binding class wires both ids to it.
     */
    @OnClick({R.id.progress, R.id.top_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.progress:
                startCleaning();
                break;
            case R.id.top_close:
                notifyDismiss();
                EventTracker.getInstance().logDismissCleanTask();
                break;
        }
    }

    /**
     * 开始清理内存
     */
    private void startCleaning() {
        // Refreshes the text and restarts the progress animation from 0 up to the usage fraction
        // before the cleaning screen opens.
        if (cleanTask != null) {
            cleanText.setText(cleanTask.getDisplayText());
            gradientProgressView.setProgress(cleanTask.getUsageFraction());
        }

        openRamCleanActivity();

        // 延迟 500ms 后在主线程关闭顶部视图
        disposable = Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
            }
        }).delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action() {
                    @Override
                    public void run() throws Exception {
                        notifyDismiss();
                    }
                }
        );
    }

    private void notifyDismiss() {
        if (actionHandler != null) {
            actionHandler.onDismiss();
        }
    }

    private void openRamCleanActivity() {
        long now = System.currentTimeMillis();
        // Example: taps at 1000 and 1300 ms open the activity once; a third tap at 1900 opens it
        // again because 1900 - 1300 = 600 > 500.
        if (now - lastClickTime > 500) {
            RamCleanActivity.start(getContext());
        }
        lastClickTime = now;
    }


    public void setTopViewActionHandler(TopViewActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    public void setCleanTask(MemoryUsageInfo cleanTask) {
        this.cleanTask = cleanTask;
    }


    /**
     * Asks the container to make itself visible, then logs the impression.
     */
    public void showTask() {
        if (actionHandler !=null) {
            actionHandler.onShow();
        }
        EventTracker.getInstance().logShowCleanTask();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        // Captures the starting offset the layout gave the bar; the update listener scales it down
        // to zero, e.g. 300 px becomes 150 px at fraction 0.5, and the text uses the same offset.
        final int startTranslation = (int) gradientProgressView.getTranslationX();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();
                gradientProgressView.setTranslationX((1 - animatedFraction) * startTranslation);
                cleanText.setTranslationX((1 - animatedFraction) * startTranslation);
            }
        });
        animator.setDuration(800);
        animator.setInterpolator(new LinearInterpolator());
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(adCloseContainer, "alpha", 0.0f, 1f);
        animator2.setDuration(200);
        // Only after the slide ends does the clean icon become opaque, the close container fade in
        // over 200 ms, and the real usage get shown.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                adClean.setAlpha(1.0f);
                animator2.start();
                if (cleanTask != null) {
                    gradientProgressView.setProgress(cleanTask.getUsageFraction());
                    cleanText.setText(cleanTask.getDisplayText());
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null until the bar has been tapped at least once.
        if (disposable != null) {
            disposable.dispose();
        }
    }


}
