/*
 * Walks the user through two steps: enabling this keyboard in the system input settings, then
 * choosing it as the current input method. refreshGuideState runs on every onResume and on each
 * local activateAction broadcast. It reads both states from SystemUtils, updates the buttons and
 * check marks, and animates whichever step card is pending; once both steps are done it records
 * success and opens MainActivity. Step one may first show a privacy disclaimer, then opens
 * settings and starts a timer that polls for the keyboard being enabled and brings this activity
 * back. Dialogs are dismissed in onPause, and onDestroy cancels the timer and animators and
 * unregisters the receiver.
 */
package com.prilanor.fancykey.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.prilanor.fancykey.util.SystemUtils;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

public class UserGuideActivity extends BaseActivity {

  @BindView(R.id.guide_slide_view) ImageView mSlideImages;
  @BindView(R.id.guide_first_btn) Button firstButton;
  @BindView(R.id.guide_second_btn) Button secondButton;
  @BindView(R.id.guide_first_ok) ImageView firstStepDone;
  @BindView(R.id.guide_second_ok) ImageView secondStepDone;
  @BindView(R.id.guide_first_rl) View firstStepView;
  @BindView(R.id.guide_second_rl) View secondStepView;
  /**
   * Non-null only while a disclaimer exists; its dismiss listener resets the field, so
   * showDisclaimerDialog builds a fresh one next time.
   */
  private Dialog disclaimerDialog = null;
  /**
   * Built on the first showing and reused for every later one.
   */
  private DialogFragment resumeDialog = null;
  /**
   * Holds the current animation for each step card. Each new animation replaces the field, so the
   * later isRunning and cancel checks act on the latest one.
   */
  private Animator firstStepAnimator, secondStepAnimator;
  /**
   * True until the first button is clicked; it selects slide-in plus bob for step one instead of
   * bob alone.
   */
  private boolean firstStepIdle = true;
  /**
   * Set whenever settings are opened. If step one is still pending on the next refresh, it shows
   * the resume dialog once and is then cleared.
   */
  private boolean returningFromSettings = false;
  /**
   * Polling timer started by openInputMethodSettings; null when none runs, which stops a second
   * call from starting another.
   */
  private Timer timer;
  private BroadcastReceiver statusReceiver;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_guide);
    ButterKnife.bind(this);

    registerStatusReceiver();
    EventTracker.getInstance().logEnterGuide();
  }

  /**
   * Uses LocalBroadcastManager, so only broadcasts sent through it within this process reach
   * refreshGuideState.
   */
  private void registerStatusReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(FancyKeyboardService.activateAction);
    intentFilter.setPriority(Integer.MAX_VALUE);

    statusReceiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        refreshGuideState();
      }
    };
    LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, intentFilter);
  }

  private void refreshGuideState() {
    boolean imeEnabled = SystemUtils.isImeEnabled();
    firstStepDone.setVisibility(imeEnabled ? View.VISIBLE : View.INVISIBLE);
    firstButton.setEnabled(!imeEnabled);
    firstButton.setBackgroundResource(
        imeEnabled ? R.drawable.guide_btn_bg_disable : R.drawable.guide_btn_bg_enable);
    firstButton.setTextColor(ContextCompat.getColor(this, R.color.guide_btn_enable_color));

    boolean imeDefault = SystemUtils.isImeDefault();
    secondStepDone.setVisibility(imeDefault ? View.VISIBLE : View.INVISIBLE);
    secondButton.setEnabled(!imeDefault);
    // The second button is drawn disabled while step one is pending, yet setEnabled above depends
    // only on imeDefault, so it still accepts clicks when the keyboard is not the default.
    secondButton.setBackgroundResource(
        (imeDefault || !imeEnabled) ? R.drawable.guide_btn_bg_disable
            : R.drawable.guide_btn_bg_enable);
    secondButton.setTextColor(ContextCompat.getColor(this, R.color.guide_btn_enable_color));

    if (imeEnabled && imeDefault) {
      finishGuide();
    } else if (imeEnabled) {
      // enabled but not default
      if (firstStepView.getTranslationX() > 0) {
        // top view sliding
        firstStepView.setVisibility(View.INVISIBLE);
        startSecondStepAnimation();
      } else {
        // The first card is not sliding, so the second card is shown and raised above it, and the
        // first card's running animation is stopped before it is hidden.
        secondStepView.setVisibility(View.VISIBLE);
        secondStepView.bringToFront();
        if (firstStepAnimator != null && firstStepAnimator.isRunning()) {
          firstStepAnimator.cancel();
        }
        firstStepView.setVisibility(View.INVISIBLE);
        startSecondStepAnimation();
      }
    } else {
      // not enabled
      firstStepView.setVisibility(View.VISIBLE);
      secondStepView.setVisibility(View.INVISIBLE);
      firstStepView.bringToFront();

      if (firstStepAnimator != null && firstStepAnimator.isRunning()) {
        firstStepAnimator.cancel();
      }
      // On first display the card slides in and then bobs. After a click it has slid out to a
      // negative offset, so a later refresh snaps it back to 0 and only bobs.
      if (firstStepIdle) {
        // first slide in animation
        AnimatorSet slideIn = new AnimatorSet();
        slideIn.playSequentially(slideInAnimation(firstStepView), bobAnimation(firstStepView));
        firstStepAnimator = slideIn;
        firstStepAnimator.start();
      } else {
        // Coming back from settings with the keyboard still not enabled offers the resume dialog
        // once per trip to settings.
        if (returningFromSettings) {
          if (!isFinishing()) {
            showResumeDialog();
          }
          returningFromSettings = false;
        }
        firstStepView.setTranslationX(0);
        AnimatorSet bobAnimatorSet = new AnimatorSet();
        bobAnimatorSet.play(bobAnimation(firstStepView));
        firstStepAnimator = bobAnimatorSet;
        firstStepAnimator.start();
      }
    }
  }

  /**
   * Any earlier step-two animation is cancelled before the new set replaces it. The card becomes
   * visible only when the new set actually starts.
   */
  private void startSecondStepAnimation() {
    AnimatorSet slideIn = new AnimatorSet();
    slideIn.playSequentially(slideInAnimation(secondStepView), bobAnimation(secondStepView));
    slideIn.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        secondStepView.setVisibility(View.VISIBLE);
      }
    });
    if (secondStepAnimator != null && secondStepAnimator.isRunning()) {
      secondStepAnimator.cancel();
    }
    secondStepAnimator = slideIn;
    secondStepAnimator.start();
  }

  /**
   * Slides target from its current horizontal offset back to 0 over 350 ms and keeps it disabled
   * meanwhile. onAnimationEnd also runs on cancel, so the target is re-enabled either way.
   */
  private Animator slideInAnimation(final View target) {
    target.setEnabled(false);
    ObjectAnimator translationX = ObjectAnimator.ofFloat(target, "translationX",
        target.getTranslationX(), 0);
    translationX.setInterpolator(new LinearInterpolator());
    translationX.setDuration(350);
    translationX.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        target.setEnabled(true);
      }
    });
    return translationX;
  }

  /**
   * Loops every 1500 ms. The seven keyframes sit 250 ms apart: a pause at 0, two lifts to -15 px
   * and back, then a final pause.
   */
  private Animator bobAnimation(View target) {
    ObjectAnimator translationY = ObjectAnimator.ofFloat(target, "translationY", 0, 0, -15, 0, -15, 0, 0);
    translationY.setDuration(1500);
    translationY.setRepeatCount(ValueAnimator.INFINITE);
    translationY.setInterpolator(new LinearInterpolator());
    return translationY;
  }

  /**
   * First returns target to translationY 0 in 50 ms, which undoes any bob offset. It then scales
   * the target from its current scale through 1 to 1.1 in 150 ms, and the 1.1 scale is left in
   * place afterwards.
   */
  private Animator pressAnimation(final View target) {
    ValueAnimator scale = ValueAnimator.ofFloat(target.getScaleX(), 1, 1.1f);
    scale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        target.setScaleX((float) animation.getAnimatedValue());
        target.setScaleY((float) animation.getAnimatedValue());
      }
    });
    ObjectAnimator translateY = ObjectAnimator.ofFloat(target, "translationY",
        target.getTranslationY(), 0);
    scale.setInterpolator(new AccelerateInterpolator());
    scale.setDuration(150);
    translateY.setInterpolator(new LinearInterpolator());
    translateY.setDuration(50);

    AnimatorSet pressDown = new AnimatorSet();
    pressDown.playSequentially(translateY, scale);
    return pressDown;
  }

  /**
   * Moves target to 500 dp left of its layout position in 300 ms, leaving step one's card off
   * screen with a negative translationX.
   */
  private Animator slideOutAnimation(View target) {
    ObjectAnimator translationX = ObjectAnimator.ofFloat(target, "translationX",
        target.getTranslationX(), SystemUtils.dpToPx(-500));
    translationX.setInterpolator(new LinearInterpolator());
    translationX.setDuration(300);

    AnimatorSet slideOut = new AnimatorSet();
    slideOut.play(translationX);
    return slideOut;
  }

  /**
   * The success flag and the log call run on the io scheduler, and finish runs on the main thread
   * once they complete. MainActivity is started at once without waiting for them.
   */
  private void finishGuide() {
    Completable.fromAction(new Action() {
      @Override public void run() {
        UsageDataStore.getInstance().setKeyboardActivationSuccess();
        EventTracker.getInstance().logDoneGuide();
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
      @Override public void run() {
        finish();
      }
    });
    startActivity(new Intent(this, MainActivity.class));
  }

  /**
   * Ending the running step-one animation applies its final values before cancel and the new
   * press-and-slide-out set replace it. The set's end listener then shows the disclaimer or opens
   * settings.
   */
  @OnClick(R.id.guide_first_btn) void clickEnableKeyboard() {
    if (firstStepAnimator != null && firstStepAnimator.isRunning()) {
      firstStepAnimator.end();
      firstStepAnimator.cancel();
    }
    AnimatorSet pressDown = new AnimatorSet();
    pressDown.playSequentially(pressAnimation(firstStepView), slideOutAnimation(firstStepView));
    firstStepAnimator = pressDown;
    firstStepAnimator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // When the disclaimer is shown, its confirm button opens settings. So this branch opens
        // them only if no disclaimer was shown.
        if (!isFinishing() && !showDisclaimerDialog()) {
          // no disclaimer shown, so open the system settings right away
          if (!openInputMethodSettings()) {
            // Both settings launches failed, so the user is asked to enable the keyboard by hand.
            Toast.makeText(UserGuideActivity.this, getString(R.string.guide_manual_enable_toast),
                Toast.LENGTH_LONG).show();
          }
          EventTracker.getInstance().logKeyboardEnabled();
        }
      }
    });
    firstStepAnimator.start();
    firstStepIdle = false;
  }

  /**
   * The positive action opens settings again, which sets returningFromSettings once more, so a
   * further return without the keyboard enabled shows this dialog again.
   */
  private void showResumeDialog() {
    if (resumeDialog == null) {
      SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Simple_Light) {
        @Override public void onPositiveActionClicked(DialogFragment dialogFragment) {
          super.onPositiveActionClicked(dialogFragment);
          if (!openInputMethodSettings()) {
            Toast.makeText(UserGuideActivity.this, getString(R.string.guide_manual_enable_toast),
                Toast.LENGTH_LONG).show();
          }
          EventTracker.getInstance().logResumePrivacyConfirm();
        }
      };
      SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.disclaimer_resume_text_title));
      sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.primary)), 0,
          sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

      builder.message(getString(R.string.disclaimer_resume_text_content))
          .title(sb)
          .positiveAction(getString(R.string.disclaimer_resume_text_ok));

      resumeDialog = DialogFragment.newInstance(builder);
    }

    // Showing a DialogFragment can throw, for example after the activity state is saved. The
    // exception is sent to Crashlytics instead of crashing, and the show event is logged either
    // way.
    try {
      resumeDialog.show(getSupportFragmentManager(), null);
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
    EventTracker.getInstance().logResumePrivacyShow();
  }

  /**
   * Returns true only when it builds and shows a new disclaimer, which needs privacy not yet
   * accepted and no disclaimer already held. In every other case it returns false, and the caller
   * opens settings itself.
   */
  private boolean showDisclaimerDialog() {
    boolean disclaimerDisplayed = false;
    boolean needDisclaimer = !UsageDataStore.getInstance().isPrivacyKnown();
    if (disclaimerDialog == null && needDisclaimer) {
      disclaimerDisplayed = true;

      disclaimerDialog = new Dialog(this);
      Window window = disclaimerDialog.getWindow();
      if (window != null) {
        // requestFeature must run before setContentView, which is why the window is set up first.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.guide_dialog);
      }

      disclaimerDialog.setContentView(R.layout.dialog_disclaimer);
      ((Button) disclaimerDialog.findViewById(R.id.disclaimer_confirm)).setOnClickListener(
          new View.OnClickListener() {
            @Override public void onClick(View v) {
              disclaimerDialog.dismiss();
              UsageDataStore.getInstance().setPrivacyKnown(true);
              if (!openInputMethodSettings()) {
                Toast.makeText(UserGuideActivity.this, getString(R.string.guide_manual_enable_toast),
                    Toast.LENGTH_LONG).show();
              }
              EventTracker.getInstance().logKeyboardEnabled();
            }
          });
      // Any dismissal runs this listener: the confirm button, back, or the dismiss calls in
      // onPause and onDestroy. Only the confirm button marks privacy as known and opens settings.
      disclaimerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override public void onDismiss(DialogInterface dialog) {
          disclaimerDialog = null;
        }
      });

      disclaimerDialog.show();
    }

    return disclaimerDisplayed;
  }

  /**
   * Plays the press animation on the second card and opens the system input method picker when it
   * ends. The event is logged at click time, before the picker appears.
   */
  @OnClick(R.id.guide_second_btn) void clickActivateKeyboard() {
    if (secondStepAnimator != null && secondStepAnimator.isRunning()) {
      secondStepAnimator.end();
      secondStepAnimator.cancel();
    }
    secondStepAnimator = pressAnimation(secondStepView);
    secondStepAnimator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showInputMethodPicker();
      }
    });
    secondStepAnimator.start();
    EventTracker.getInstance().logKeyboardActivated();
  }

  /**
   * Tries the standard input method settings action first, then the LanguageSettings screen of the
   * settings package. It returns false only when both launches throw, and only a successful launch
   * reaches the polling step.
   */
  private boolean openInputMethodSettings() {
    returningFromSettings = true;
    try {
      Intent imeSettingsIntent = new Intent();
      imeSettingsIntent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
      startActivity(imeSettingsIntent);
      overridePendingTransition(R.anim.guide_right_in, R.anim.guide_left_off);
    } catch (Exception e) {
      try {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.android.settings",
            "com.android.settings.LanguageSettings"));
        startActivity(intent);
      } catch (Exception ee) {
        return false;
      }
    }
    if (timer == null) {
      // poll every 200 ms, for about two minutes, until the keyboard gets enabled
      timer = new Timer();
      timer.schedule(new TimerTask() {
        private int ticks = 0;

        @Override public void run() {
          if (SystemUtils.isImeEnabled()) {
            // Once the keyboard is enabled, the timer thread starts this activity again to bring
            // the guide back, and polling stops.
            Intent intent = new Intent(UserGuideActivity.this, UserGuideActivity.class);
            startActivity(intent);
            timer.cancel();
            timer = null;
          }
          // ticks counts runs after the first one at 500 ms, and integer division turns ticks*200
          // ms into whole seconds. At tick 605, 121000/1000 = 121 > 120, so polling stops.
          if ((ticks * 200) / 1000 > 120) {
            // The enabled branch above may already have cancelled and cleared the timer in this
            // same run.
            if (timer != null) {
              timer.cancel();
              timer = null;
            }
          }
          ticks++;
        }
      }, 500, 200);
    }
    return true;
  }

  @Override protected void onDestroy() {
    if (disclaimerDialog != null) {
      disclaimerDialog.dismiss();
    }
    if (resumeDialog != null) {
      resumeDialog.dismiss();
    }
    // The field is copied to a local because the timer thread may null it between the check and
    // the cancel.
    Timer pollTimer = timer;
    if (pollTimer != null) {
      pollTimer.cancel();
    }
    if (firstStepAnimator != null) {
      firstStepAnimator.cancel();
    }
    if (secondStepAnimator != null) {
      secondStepAnimator.cancel();
    }

    super.onDestroy();

    // Pairs with the registration made in onCreate, so each creation has exactly one removal.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
  }

  /**
   * Each return to the screen, including from settings or the picker, re-evaluates both steps.
   */
  @Override protected void onResume() {
    super.onResume();
    refreshGuideState();
  }

  @Override protected void onPause() {
    // Dismissing here runs the disclaimer's dismiss listener, which clears the field, so the next
    // click builds it anew.
    if (disclaimerDialog != null) {
      disclaimerDialog.dismiss();
    }
    if (resumeDialog != null) {
      resumeDialog.dismiss();
    }
    super.onPause();
  }
}
