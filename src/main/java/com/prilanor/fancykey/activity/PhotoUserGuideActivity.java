/*
 * Guides the user through two steps: enabling this keyboard's input method in system settings,
 * then choosing it as the current input method. updateStepState reads both conditions from
 * SystemUtils on every resume and on each local activateAction broadcast. It then sets the check
 * marks and buttons and animates the card for the pending step; once both conditions hold, it
 * records success and moves on to PhotoMainActivity. The two cards share firstStepAnimator and
 * secondStepAnimator, which each click stops before it plays a press animation. Opening settings
 * sets returningFromSettings and starts a polling timer that brings this screen back once the
 * method is enabled.
 */
package com.prilanor.fancykey.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.bus.EventBus;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.prilanor.fancykey.themeedit.ThemeEditorActivity;
import com.prilanor.fancykey.util.BitmapUtils;
import com.prilanor.fancykey.util.SystemUtils;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoUserGuideActivity extends BaseActivity {

  @BindView(R.id.guide_first_btn) Button firstButton;
  @BindView(R.id.guide_second_btn) Button secondButton;
  @BindView(R.id.guide_first_ok) ImageView firstStepDone;
  @BindView(R.id.guide_second_ok) ImageView secondStepDone;
  @BindView(R.id.guide_first_rl) View firstStepView;
  @BindView(R.id.guide_second_rl) View secondStepView;
  @BindView(R.id.keyboard_blur_bg) ImageView keyboardBlurBg;
  @BindView(R.id.keyboard_preview_img) ImageView keyboardPreviewImg;
  @BindView(R.id.keyboard_shade) View keyboardShade;
  /**
   * Non-null only while a disclaimer built by showDisclaimerDialog is held; its dismiss listener
   * sets it back to null.
   */
  private Dialog disclaimerDialog = null;
  private BroadcastReceiver stepReceiver;
  /**
   * Built on the first call to showResumeDialog and reused on later calls.
   */
  private DialogFragment resumeDialog = null;
  /**
   * Polls every 200 ms after settings open; it is set to null by its own task when that task stops
   * it.
   */
  private Timer pollTimer;
  /**
   * True until the first button is clicked, so only the first display slides the first card in;
   * later refreshes only bounce it.
   */
  private boolean autoPlayFirstStep = true;
  private Animator secondStepAnimator;
  private Animator firstStepAnimator;
  /**
   * Set by openInputMethodSettings and read once by updateStepState, so the resume dialog appears
   * only on the first refresh after coming back from settings while the method is still disabled.
   */
  private boolean returningFromSettings = false;
  /**
   * Extra key put on the PhotoMainActivity intent with the value true.
   */
  private final String themeEditorKey = "theme_editor";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_photo_user_guide);
    ButterKnife.bind(this);
    // The receiver is registered here and unregistered in onDestroy, so step changes are received
    // for the whole life of the screen.
    registerStepReceiver();
    loadBlurBackground();

    //logger
    EventTracker.getInstance().logEnterGuide();
  }

  /**
   * Holds the background subscription so onDestroy can dispose it if the sticky bitmap arrives
   * after the screen is gone.
   */
  private CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Takes the most recent Bitmap posted as sticky on the event bus, shows an unblurred copy as the
   * keyboard preview, and blurs it off the main thread for the backdrop behind the cards.
   */
  private void loadBlurBackground(){
    disposables.add(EventBus.getInstance()
        .observeSticky(Bitmap.class)
        .map(new Function<Bitmap, Bitmap>() {
          @Override public  Bitmap apply(@NonNull Bitmap bitmap) {
            // A mutable copy is shown and blurred, leaving the posted bitmap untouched. This runs
            // on the io thread, so the copy is handed to the view on the main thread.
            final Bitmap backgroundBitmap = bitmap.copy(bitmap.getConfig(), true);
            keyboardPreviewImg.post(new Runnable() {
              @Override public void run() {
                keyboardPreviewImg.setImageBitmap(backgroundBitmap);
              }
            });
            return BitmapUtils.blurBitmap(PhotoUserGuideActivity.this,20,backgroundBitmap);
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Bitmap>() {
          @Override public void accept(@NonNull Bitmap blurBitmap) {
            // Runs on the main thread; the blurred image fills the backdrop and the shade view is
            // tinted over it.
            keyboardBlurBg.setImageBitmap(blurBitmap);
            keyboardShade.setBackgroundColor(Color.argb(1647, 15, 15, 15));
          }
        }));
  }

  private void registerStepReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(FancyKeyboardService.activateAction);
    // The receiver is attached through LocalBroadcastManager, so only broadcasts sent through that
    // manager in this process reach it.
    filter.setPriority(Integer.MAX_VALUE);

    stepReceiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        updateStepState();
      }
    };

    LocalBroadcastManager.getInstance(this).registerReceiver(stepReceiver, filter);
  }

  /**
   * Also serves as the broadcast callback, so it must be safe to call repeatedly. For example,
   * enabled but not current: the first check shows, the first button is disabled, the second
   * button gets the normal background, and the second card slides in.
   */
  private void updateStepState() {
    boolean imeEnabled = SystemUtils.isImeEnabled();
    firstStepDone.setVisibility(imeEnabled ? View.VISIBLE : View.INVISIBLE);
    firstButton.setEnabled(!imeEnabled);
    firstButton.setBackgroundResource(imeEnabled ? R.drawable.guide_btn_press : R.drawable.user_guide_btn);
    firstButton.setTextColor(ContextCompat.getColor(this, R.color.white));

    boolean imeDefault = SystemUtils.isImeDefault();
    secondStepDone.setVisibility(imeDefault ? View.VISIBLE : View.INVISIBLE);
    secondButton.setEnabled(!imeDefault);
    // The second button looks pressed both when its step is done and when step one is not done
    // yet.
    secondButton.setBackgroundResource((imeDefault || !imeEnabled) ? R.drawable.guide_btn_press : R.drawable.user_guide_btn);
    secondButton.setTextColor(ContextCompat.getColor(this, R.color.white));

    // Both done: nothing is left to guide, so the flow moves on.
    if (imeEnabled && imeDefault) {
      openPhotoMainActivity();
    } else if (imeEnabled) {
      // A first card shifted right only needs hiding; otherwise it is brought behind the second
      // card and any bounce on it is stopped first.
      if (firstStepView.getTranslationX() > 0) {
        firstStepView.setVisibility(View.INVISIBLE);
        playSecondStepAnimation();
      } else {
        secondStepView.setVisibility(View.VISIBLE);
        secondStepView.bringToFront();

        if (firstStepAnimator != null && firstStepAnimator.isRunning()) {
          firstStepAnimator.cancel();
        }
        firstStepView.setVisibility(View.INVISIBLE);
        playSecondStepAnimation();
      }
    } else {
      firstStepView.setVisibility(View.VISIBLE);
      secondStepView.setVisibility(View.INVISIBLE);
      firstStepView.bringToFront();

      // Stops the endlessly repeating bounce so a new animator does not fight the old one over
      // translationY.
      if (firstStepAnimator != null && firstStepAnimator.isRunning()) {
        firstStepAnimator.cancel();
      }
      if (autoPlayFirstStep) {
        AnimatorSet temp = new AnimatorSet();
        Animator slideIn = createSlideInAnimator(firstStepView);
        Animator bounce = createBounceAnimator(firstStepView);
        temp.playSequentially(slideIn, bounce);
        firstStepAnimator = temp;
        firstStepAnimator.start();
      } else {
        // Not auto-playing means the user already clicked the first button; a pending return from
        // settings with the method still disabled shows the resume prompt once.
        if (returningFromSettings) {
          showResumeDialog();
          returningFromSettings = false;
        }

        // Puts back the card that the click animation slid 500 dp off to the left before bouncing
        // it again.
        firstStepView.setTranslationX(0);
        AnimatorSet temp = new AnimatorSet();
        Animator bounce = createBounceAnimator(firstStepView);
        temp.play(bounce);
        firstStepAnimator = temp;
        firstStepAnimator.start();
      }
    }
  }

  /**
   * Cancels any previous second-card animation before replacing it; the card is made visible only
   * once the slide starts.
   */
  private void playSecondStepAnimation() {
    AnimatorSet temp = new AnimatorSet();
    Animator slideIn = createSlideInAnimator(secondStepView);
    Animator bounce = createBounceAnimator(secondStepView);
    temp.playSequentially(slideIn, bounce);

    temp.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        secondStepView.setVisibility(View.VISIBLE);
      }
    });

    if (secondStepAnimator != null && secondStepAnimator.isRunning()) {
      secondStepAnimator.cancel();
    }
    secondStepAnimator = temp;
    secondStepAnimator.start();
  }

  /**
   * Slides from the current horizontal offset back to 0 over 350 ms. The view is disabled for the
   * duration and re-enabled in onAnimationEnd, which also runs when the slide is cancelled.
   */
  private Animator createSlideInAnimator(final View view) {
    view.setEnabled(false);
    ObjectAnimator slideIn =
        ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), 0);
    slideIn.setInterpolator(new LinearInterpolator());
    slideIn.setDuration(350);

    slideIn.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.setEnabled(true);
      }
    });

    return slideIn;
  }

  /**
   * Seven keyframes split the 1500 ms cycle into six 250 ms segments: still, up 15 px, down, up,
   * down, still. It repeats forever, so any set that contains it never ends by itself and has to
   * be stopped.
   */
  private Animator createBounceAnimator(View view) {
    ObjectAnimator bounce =
        ObjectAnimator.ofFloat(view, "translationY", 0, 0, -15, 0, -15, 0, 0);
    bounce.setDuration(1500);
    bounce.setRepeatCount(ValueAnimator.INFINITE);
    bounce.setInterpolator(new LinearInterpolator());
    return bounce;
  }

  /**
   * First brings translationY back to 0 in 50 ms, cancelling any bounce offset, then scales over
   * 150 ms from the current scale through 1 to 1.1. A card already at 1.1 therefore dips to 1
   * before growing again. The scale is not reset afterwards.
   */
  private Animator createPressAnimator(final View view) {
    ValueAnimator press = ValueAnimator.ofFloat(view.getScaleX(), 1, 1.1f);
    press.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator value) {
        view.setScaleX((Float) value.getAnimatedValue());
        view.setScaleY((Float) value.getAnimatedValue());
      }
    });
    ObjectAnimator slideOut =
        ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), 0);

    press.setInterpolator(new AccelerateInterpolator());
    press.setDuration(150);
    slideOut.setInterpolator(new LinearInterpolator());
    slideOut.setDuration(50);

    AnimatorSet temp = new AnimatorSet();
    temp.playSequentially(slideOut, press);

    return temp;
  }

  /**
   * Moves the card from its current offset to -500 dp, converted to pixels, over 300 ms, which
   * takes it off the left side of the screen.
   */
  private Animator createSlideOutAnimator(final View view) {
    ObjectAnimator slideOut =
        ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), SystemUtils.dpToPx(-500));
    slideOut.setInterpolator(new LinearInterpolator());
    slideOut.setDuration(300);

    AnimatorSet temp = new AnimatorSet();
    temp.play(slideOut);

    return temp;
  }

  private void openPhotoMainActivity() {
    // The success flag and log are written on the io thread; navigation waits for that to finish
    // and runs on the main thread.
    Completable.fromAction(new Action() {
      @Override public void run() {
        UsageDataStore.getInstance().setKeyboardActivationSuccess();
        EventTracker.getInstance().logDoneGuide();
      }
    }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action() {
          @Override public void run() {
            // Closes any ThemeEditorActivity or FirstGuideActivity still alive, so that leaving
            // PhotoMainActivity does not return into the setup flow.
            for (WeakReference<Activity> aref : FancyKeyApplication.getActivityReferences()) {
              if (aref.get() != null) {
                if (aref.get() instanceof ThemeEditorActivity) {
                  aref.get().finish();
                }
                if (aref.get() instanceof FirstGuideActivity) {
                  aref.get().finish();
                }
              }
            }
            startActivity(
                new Intent(PhotoUserGuideActivity.this, PhotoMainActivity.class).putExtra(themeEditorKey,
                    true));
            finish();
          }
        });
  }

    /**
     * Stops the bounce first so the press starts from the current offset. After the press and
     * slide-out, a first-time user sees the disclaimer, whose confirm button opens settings.
     * Otherwise settings open directly.
     */
    @OnClick(R.id.guide_first_btn) void clickEnableKeyboard() {
    if (firstStepAnimator != null && firstStepAnimator.isRunning()) {
      // end() snaps the animated properties to their final values before the press animator reads
      // the card's current translation and scale.
      firstStepAnimator.end();
      firstStepAnimator.cancel();
    }

    AnimatorSet temp = new AnimatorSet();
    Animator press = createPressAnimator(firstStepView);
    Animator slideOut = createSlideOutAnimator(firstStepView);
    temp.playSequentially(press, slideOut);
    firstStepAnimator = temp;
    firstStepAnimator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // When the disclaimer was just shown, its confirm button opens settings instead, so
        // nothing more happens here.
        if (!showDisclaimerDialog()) {
          if (!openInputMethodSettings()) {
            Toast.makeText(PhotoUserGuideActivity.this,
                getString(R.string.photo_guide_manual_enable_toast), Toast.LENGTH_LONG).show();
          }
          EventTracker.getInstance().logKeyboardEnabled();
        }
      }
    });
    firstStepAnimator.start();
    // Later refreshes of step one only bounce the card in place and may show the resume prompt.
    autoPlayFirstStep = false;
  }

  private void showResumeDialog() {
    if (resumeDialog == null) {
      // The positive action reopens input method settings, which again sets returningFromSettings
      // and starts polling.
      SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Simple_Light) {
        @Override public void onPositiveActionClicked(DialogFragment fragment) {
          super.onPositiveActionClicked(fragment);

          if (!openInputMethodSettings()) {
            Toast.makeText(PhotoUserGuideActivity.this,
                getString(R.string.photo_guide_manual_enable_toast), Toast.LENGTH_LONG).show();
          }
          EventTracker.getInstance().logResumePrivacyConfirm();
        }
      };

      SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.photo_app_name));
      // Colors the whole title in the primary color.
      sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.primary)), 0, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

      builder.message(getString(R.string.disclaimer_resume_text_content))
          .title(sb)
          .positiveAction(getString(R.string.photo_disclaimer_resume_text_ok));

      resumeDialog = DialogFragment.newInstance(builder);
    }

    // Any exception from showing the fragment is reported to Crashlytics instead of ending the
    // activity.
    try {
      resumeDialog.show(getSupportFragmentManager(), null);
    } catch (Exception e) {
      Crashlytics.logException(e);
    }

    EventTracker.getInstance().logResumePrivacyShow();
  }

  /**
   * Returns true only when it has just shown the disclaimer. The caller then leaves opening
   * settings to its confirm button.
   */
  private boolean showDisclaimerDialog() {
    boolean isDisclaimerKnown = UsageDataStore.getInstance().isPrivacyKnown();
    // When a disclaimer is already held, it is not rebuilt and false is returned.
    boolean needShowDialog = !isDisclaimerKnown;

    if (disclaimerDialog == null && needShowDialog) {
      disclaimerDialog = new Dialog(this);
      Window window = disclaimerDialog.getWindow();
      if (window != null) {
        // Window features have to be requested before setContentView adds the content, which is
        // why this runs first.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.guide_dialog);
      }
      disclaimerDialog.setContentView(R.layout.photo_dialog_disclaimer);
      TextView disclaimerConfirm = (TextView) disclaimerDialog.findViewById(R.id.disclaimer_confirm);
      disclaimerConfirm.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          disclaimerDialog.dismiss();
          UsageDataStore.getInstance().setPrivacyKnown(true);

          if (!openInputMethodSettings()) {
            Toast.makeText(PhotoUserGuideActivity.this,
                getString(R.string.photo_guide_manual_enable_toast), Toast.LENGTH_LONG).show();
          }
          EventTracker.getInstance().logKeyboardEnabled();
        }
      });

      // Only the confirm button marks the privacy notice as known and opens settings; back and
      // the dismiss in onPause or onDestroy do not.
      disclaimerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override public void onDismiss(DialogInterface dialog) {
          // Clearing the reference lets a later click build and show a fresh dialog.
          disclaimerDialog = null;
        }
      });

      disclaimerDialog.show();

      return true;
    }

    return false;
  }

  /**
   * Stops the second card's bounce, plays the press, and opens the system input method picker when
   * the press ends. The activation event is logged at click time, before any choice is made.
   */
  @OnClick(R.id.guide_second_btn) void clickActivateKeyboard() {
    if (secondStepAnimator != null && secondStepAnimator.isRunning()) {
      secondStepAnimator.end();
      secondStepAnimator.cancel();
    }

    Animator press = createPressAnimator(secondStepView);
    press.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        InputMethodManager imeManager =
            (InputMethodManager) PhotoUserGuideActivity.this.getSystemService(INPUT_METHOD_SERVICE);
        imeManager.showInputMethodPicker();
      }
    });

    secondStepAnimator = press;
    secondStepAnimator.start();
    EventTracker.getInstance().logKeyboardActivated();
  }

  private boolean openInputMethodSettings() {
    // Set before either launch is attempted, so even a failed attempt leaves it true for the next
    // refresh.
    returningFromSettings = true;
    try {
      Intent intent = new Intent();
      intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
      startActivity(intent);
      overridePendingTransition(R.anim.guide_right_in, R.anim.guide_left_off);
    } catch (Exception e) {
      try {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.android.settings",
            "com.android.settings.LanguageSettings"));
        startActivity(intent);
      } catch (Exception ex) {
        return false;
      }
    }

    // Only one poller runs at a time; repeated calls while it is active do not add more.
    if (pollTimer == null) {
      pollTimer = new Timer();
      pollTimer.schedule(new TimerTask() {

        private int ticks = 0;

        @Override public void run() {
          // Runs on the timer's own thread. Once the method is enabled, this screen is started
          // again so the user returns to it from settings, and polling stops.
          if (SystemUtils.isImeEnabled()) {
            Intent intent = new Intent(PhotoUserGuideActivity.this, PhotoUserGuideActivity.class);
            startActivity(intent);
            pollTimer.cancel();
            pollTimer = null;
          }

          int seconds = (ticks * 200) / 1000;
          // Integer division: seconds exceeds 120 first when ticks reaches 605, about 121.5 s
          // after scheduling given the 500 ms initial delay. The null check skips the case where
          // the enabled branch above already stopped the timer.
          if (seconds > 120 && pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
          }
          ticks++;
        }
      }, 500, 200);
    }

    return true;
  }

  @Override protected void onDestroy() {
    // Releases everything this screen started so that no dialog, subscription, animator or timer
    // task outlives it.
    if (disclaimerDialog != null) {
      disclaimerDialog.dismiss();
    }
    disposables.dispose();
    if (firstStepAnimator != null) {
      firstStepAnimator.cancel();
    }
    if (secondStepAnimator != null) {
      secondStepAnimator.cancel();
    }
    Timer timer = pollTimer;
    if (timer != null) {
      timer.cancel();
    }
    super.onDestroy();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(stepReceiver);
  }

  /**
   * Refreshes the steps on every return, including from settings or the picker, because the
   * broadcast is not relied on alone.
   */
  @Override protected void onResume() {
    super.onResume();
    updateStepState();
  }

  /**
   * Left empty, so the back key does not leave the guide.
   */
  @Override public void onBackPressed() {
  }

  /**
   * Dialogs close when the screen leaves the foreground, without counting as a confirm.
   */
  @Override protected void onPause() {
    if (disclaimerDialog != null) {
      disclaimerDialog.dismiss();
    }
    if (resumeDialog != null) {
      resumeDialog.dismiss();
    }
    super.onPause();
  }
}
