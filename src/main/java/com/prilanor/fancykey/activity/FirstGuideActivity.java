/*
 * Runs a one-time animated intro on a full-screen screen, then opens the theme editor when the go
 * button is tapped. onViewReady measures the layout first, and each setup method then builds a
 * ValueAnimator that writes the margins, size, scale or alpha of one bound view. playAnimations
 * puts them in a single AnimatorSet that starts them together, and each animator's own start delay
 * staggers the sequence. The setup methods read and write shared fields (screen center, photo
 * size, end margins), so the order of calls in onViewReady matters. onDestroy cancels the set and
 * stops the ripple.
 */
package com.prilanor.fancykey.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.base.TemplateActivity;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.themeedit.ThemeEditorActivity;
import com.skyfishjy.library.RippleBackground;

public class FirstGuideActivity extends TemplateActivity {

	@BindView(R.id.guide_icon_img)
	ImageView guideIconImg;
	@BindView(R.id.guide_app_name_text)
	TextView guideAppNameText;
	@BindView(R.id.guide_go_btn)
	ImageView guideGoBtn;
	@BindView(R.id.guide_photo_4)
	ImageView guidePhoto4;
	@BindView(R.id.guide_photo_3)
	ImageView guidePhoto3;
	@BindView(R.id.guide_photo_2)
	ImageView guidePhoto2;
	@BindView(R.id.guide_photo_1)
	ImageView guidePhoto1;
	@BindView(R.id.guide_ripple_bg)
	RippleBackground guideRipple;
	@BindView(R.id.guide_text)
	TextView guideText;
	
	/**
	 * Holds the intro animators. They all start at once; each child's own start delay, counted
	 * from the set's start, spaces them out.
	 */
	private AnimatorSet animatorSet = new AnimatorSet();
	
	private ValueAnimator iconMoveAnimator;
	private ValueAnimator iconScaleAnimator;
	private ValueAnimator appNameFadeAnimator;
	private ValueAnimator goBtnScaleAnimator;
	private ValueAnimator photo1Animator;
	private ValueAnimator photo2Animator;
	private ValueAnimator photo3Animator;
	private ValueAnimator photo4Animator;
	private ValueAnimator photo1ShakeAnimator;
	private ValueAnimator photo2ShakeAnimator;
	private ValueAnimator photo3ShakeAnimator;
	private ValueAnimator photo4ShakeAnimator;
	private ValueAnimator textScaleAnimator;
	
	/**
	 * Icon top margin read from the layout before any animation, used as the start of the icon's
	 * slide.
	 */
	private int iconOriginalTop;
	/**
	 * Pixels the icon slides down, computed in setupIconAnimation.
	 */
	private int iconMoveDistance; // px
	
	/**
	 * Point every photo grows out of: the horizontal middle of the screen and the vertical middle
	 * of the ripple view.
	 */
	private int centerX;
	private int centerY;
	
	/**
	 * Final size of each photo in pixels, computed in initLayoutMetrics.
	 */
	private int photoWidth;
	private int photoHeight;
	/**
	 * Width divided by height of a photo; photoHeight = photoWidth / this value.
	 */
	private final float photoAspectRatio = 1.3217391f;
	
	private int photo1MarginTop;
	private int photo1MarginLeft;
	
	private int photo2MarginTop;
	private int photo2MarginLeft;
	
	private int photo3MarginTop;
	private int photo3MarginLeft;
	
	private int photo4EndTop;
	private int photo4EndLeft;
	
	/**
	 * Horizontal gap in dp between the two photo columns, subtracted once from the usable row
	 * width.
	 */
	private final float spacingDp = 6;
	/**
	 * Vertical gap in dp added below the first photo row to place the second row.
	 */
	private final float offsetDp = 9;
	
	private int guideTextBottomMargin;

	/**
	 * Intent extra name set to true when this screen opens the theme editor.
	 */
	private final String firstGuideKey = "first_guide";
	
	@Override
	protected void onPreCreate() {
		// Android only accepts requestWindowFeature before the content view is installed,
		// otherwise it throws, so the title bar is dropped in this pre-create hook.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_first_guide;
	}
	
	@Override
	protected void onViewReady(Bundle savedInstanceState) {
		// initLayoutMetrics must run before the setup calls because they read centerX, centerY and
		// the photo size. The shake setup must follow the photo setups, which fill in the photo
		// margin fields it reads.
		loadAd();
		initLayoutMetrics();
		setupIconAnimation();
		setupAppNameAnimation();
		setupGoButtonAnimation();
		setupPhoto1Animation();
		setupPhoto2Animation();
		setupPhoto3Animation();
		setupPhoto4Animation();
		setupPhotoShakeAnimations();
		setupTextScaleAnimation();
		playAnimations();
		// Delays the whole set by one second. The children's own delays are added on top of it.
		animatorSet.setStartDelay(1000);
		animatorSet.start();
	}
	
	/**
	 * Pops the guide text from scale 0 to 1 in 120 ms, 1000 ms into the set, after every photo has
	 * finished (the last ends at 480 + 760 = 1240... no earlier than 1240 ms is false; photo 4
	 * ends at 1240 ms, so the text appears while it is still growing).
	 */
	private void setupTextScaleAnimation() {
		textScaleAnimator = ValueAnimator.ofFloat(0, 1.0f);
		textScaleAnimator.setDuration(120);
		textScaleAnimator.setStartDelay(1000);
		textScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				guideText.setScaleX((float) animation.getAnimatedValue());
				guideText.setScaleY((float) animation.getAnimatedValue());
			}
		});
		textScaleAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				// The text becomes visible only when its animator starts, so it stays hidden
				// during the set's initial delay.
				guideText.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
	}
	
	private  void  loadAd(){
		// Asks the placement named "InterstitialAd" to load its ads while the intro plays.
		AdConfigManager.getInstance().getPlacement("InterstitialAd").loadAds();
	}
	
	private void initLayoutMetrics() {
		RelativeLayout.LayoutParams rippleParams = (RelativeLayout.LayoutParams) guideRipple.getLayoutParams();
		centerX = SystemUtils.getScreenWidth(this) / 2;
		// The ripple center sits half the ripple's width above its bottom margin. Example: screen
		// height 1920, bottomMargin 100, width 300 gives centerY = 1920 - 100 - 150 = 1670.
		centerY = SystemUtils.getScreenHeight(this) - rippleParams.bottomMargin - rippleParams.width / 2;

		photo1MarginTop = (int) getResources().getDimension(R.dimen.first_guide_photo_1_margin_top);
		photo1MarginLeft = (int) getResources().getDimension(R.dimen.first_guide_photo_1_margin_left);
		// Two photos plus the spacing fill the screen width between the side margins. Example:
		// width 1080, margin 30, 6 dp = 18 px gives (1080 - 60 - 18) / 2 = 501, and photoHeight =
		// (int) (501 / 1.3217391) = 379.
		photoWidth = (SystemUtils.getScreenWidth(this) - photo1MarginLeft * 2 - SystemUtils.dpToPx(spacingDp)) / 2;
		photoHeight = (int) (photoWidth / photoAspectRatio);
		RelativeLayout.LayoutParams guideTextParams = (RelativeLayout.LayoutParams) guideText.getLayoutParams();
		guideTextBottomMargin = guideTextParams.bottomMargin;
	}
	
	/**
	 * Each shake animator runs from one extreme to the other and back over 2 s and repeats without
	 * end. Photos 1 and 4 move opposite to photos 2 and 3, so neighbouring photos drift apart and
	 * together.
	 */
	private void setupPhotoShakeAnimations() {
		photo1ShakeAnimator = ValueAnimator.ofInt(-5, 5, -5);
		photo1ShakeAnimator.setDuration(2000);
		photo1ShakeAnimator.setRepeatCount(Animation.INFINITE);
		photo1ShakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) guidePhoto1.getLayoutParams());
				// Shifts both margins by the same amount, moving the photo diagonally up to 5 px
				// either way from the end position stored by its setup method.
				params.topMargin = photo1MarginTop - (int) animation.getAnimatedValue();
				params.leftMargin = photo1MarginLeft - (int) animation.getAnimatedValue();
				guidePhoto1.setLayoutParams(params);
			}
		});

		photo2ShakeAnimator = ValueAnimator.ofInt(5, -5, 5);
		photo2ShakeAnimator.setDuration(2000);
		photo2ShakeAnimator.setRepeatCount(Animation.INFINITE);
		photo2ShakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) guidePhoto2.getLayoutParams());
				params.topMargin = photo2MarginTop - (int) animation.getAnimatedValue();
				params.rightMargin = photo2MarginLeft - (int) animation.getAnimatedValue();
				guidePhoto2.setLayoutParams(params);
			}
		});

		photo3ShakeAnimator = ValueAnimator.ofInt(5, -5, 5);
		photo3ShakeAnimator.setDuration(2000);
		photo3ShakeAnimator.setRepeatCount(Animation.INFINITE);
		photo3ShakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) guidePhoto3.getLayoutParams());
				params.topMargin = photo3MarginTop - (int) animation.getAnimatedValue();
				params.leftMargin = photo3MarginLeft - (int) animation.getAnimatedValue();
				guidePhoto3.setLayoutParams(params);
			}
		});

		photo4ShakeAnimator = ValueAnimator.ofInt(-5, 5, -5);
		photo4ShakeAnimator.setDuration(2000);
		photo4ShakeAnimator.setRepeatCount(Animation.INFINITE);
		photo4ShakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) guidePhoto4.getLayoutParams());
				params.topMargin = photo4EndTop - (int) animation.getAnimatedValue();
				params.rightMargin = photo4EndLeft - (int) animation.getAnimatedValue();
				guidePhoto4.setLayoutParams(params);
			}
		});
	}

	private void setupPhoto4Animation() {
		// Photo 4 ends in the second row: the first-row top plus one photo height plus the row
		// gap.
		photo4EndTop = (int) getResources().getDimension(R.dimen.first_guide_photo_1_margin_top) + photoHeight + SystemUtils.dpToPx(offsetDp);
		photo4EndLeft = (int) getResources().getDimension(R.dimen.first_guide_photo_1_margin_left);

		final int deltaTopMargin = photo4EndTop - centerY;
		// Photo 4, like photo 2, is positioned through its right margin, so this delta runs from
		// centerX toward the side margin on the right edge.
		final int deltaRightMargin = photo4EndLeft - centerX;

		photo4Animator = ValueAnimator.ofFloat(0, 1.0f);
		photo4Animator.setDuration(760);
		photo4Animator.setStartDelay(480);
		photo4Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) guidePhoto4.getLayoutParams());
				// Linear path from the ripple center to the end slot. Example: centerY 1670, end
				// top 438 gives delta -1232, so at fraction 0.5 the top margin is 1670 - 616 =
				// 1054.
				params.topMargin = centerY + (int) (deltaTopMargin * animation.getAnimatedFraction());
				params.rightMargin = centerX + (int) (deltaRightMargin * animation.getAnimatedFraction());

				// The animated value runs 0 to 1, so the photo grows from nothing to full size
				// while it fades in through the same value.
				params.width = (int) ((float) animation.getAnimatedValue() * photoWidth);
				params.height = (int) ((float) animation.getAnimatedValue() * photoHeight);

				guidePhoto4.setLayoutParams(params);
				guidePhoto4.setAlpha((float) animation.getAnimatedValue());
			}
		});
		photo4Animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				// The photo is shown only when its delayed animator starts, so it does not appear
				// at full size before growing.
				guidePhoto4.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
	}

	private void setupPhoto3Animation() {
		// Photo 3 takes the same second-row top as photo 4 but is placed from the left edge.
		photo3MarginTop = (int) getResources().getDimension(R.dimen.first_guide_photo_1_margin_top) + photoHeight + SystemUtils.dpToPx(offsetDp);
		photo3MarginLeft = (int) getResources().getDimension(R.dimen.first_guide_photo_1_margin_left);

		final int deltaTopMargin = photo3MarginTop - centerY;
		final int deltaLeftMargin = photo3MarginLeft - centerX;
		// Logs the computed second-row top margin under the base class's tag.
		Log.e(className, "photo3EndMarginTop = " + photo3MarginTop);

		photo3Animator = ValueAnimator.ofFloat(0, 1.0f);
		photo3Animator.setDuration(760);
		photo3Animator.setStartDelay(400);
		photo3Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) guidePhoto3.getLayoutParams());
				params.topMargin = centerY + (int) (deltaTopMargin * animation.getAnimatedFraction());
				params.leftMargin = centerX + (int) (deltaLeftMargin * animation.getAnimatedFraction());

				params.width = (int) ((float) animation.getAnimatedValue() * photoWidth);
				params.height = (int) ((float) animation.getAnimatedValue() * photoHeight);

				guidePhoto3.setLayoutParams(params);
				guidePhoto3.setAlpha((float) animation.getAnimatedValue());
			}
		});
		photo3Animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				guidePhoto3.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
	}

	private void setupPhoto2Animation() {
		// Photo 2 shares photo 1's top and side margin values but is placed from the right edge,
		// giving the right-hand slot of the first row.
		photo2MarginTop = (int) getResources().getDimension(R.dimen.first_guide_photo_1_margin_top);
		photo2MarginLeft = (int) getResources().getDimension(R.dimen.first_guide_photo_1_margin_left);

		final int deltaTopMargin = photo2MarginTop - centerY;
		final int deltaRightMargin = photo2MarginLeft - centerX;

		photo2Animator = ValueAnimator.ofFloat(0, 1.0f);
		photo2Animator.setDuration(760);
		photo2Animator.setStartDelay(320);
		photo2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) guidePhoto2.getLayoutParams());
				params.topMargin = centerY + (int) (deltaTopMargin * animation.getAnimatedFraction());
				params.rightMargin = centerX + (int) (deltaRightMargin * animation.getAnimatedFraction());

				params.width = (int) ((float) animation.getAnimatedValue() * photoWidth);
				params.height = (int) ((float) animation.getAnimatedValue() * photoHeight);

				guidePhoto2.setLayoutParams(params);
				guidePhoto2.setAlpha((float) animation.getAnimatedValue());
			}
		});
		photo2Animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				guidePhoto2.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
	}


	private void setupPhoto1Animation() {
		// Uses photo1MarginTop and photo1MarginLeft read in initLayoutMetrics. Photos 1 to 4 start
		// 80 ms apart (240, 320, 400, 480).
		final int deltaTopMargin = photo1MarginTop - centerY;
		final int deltaLeftMargin = photo1MarginLeft - centerX;

		photo1Animator = ValueAnimator.ofFloat(0, 1.0f);
		photo1Animator.setDuration(760);
		photo1Animator.setStartDelay(240);
		photo1Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) guidePhoto1.getLayoutParams());
				params.topMargin = centerY + (int) (deltaTopMargin * animation.getAnimatedFraction());
				params.leftMargin = centerX + (int) (deltaLeftMargin * animation.getAnimatedFraction());

				params.width = (int) ((float) animation.getAnimatedValue() * photoWidth);
				params.height = (int) ((float) animation.getAnimatedValue() * photoHeight);

				guidePhoto1.setLayoutParams(params);
				guidePhoto1.setAlpha((float) animation.getAnimatedValue());
			}
		});
		photo1Animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				guidePhoto1.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
	}

	/**
	 * Grows the go button from 0 to full scale between 240 and 800 ms into the set.
	 */
	private void setupGoButtonAnimation() {
		goBtnScaleAnimator = ValueAnimator.ofFloat(0, 1.0f);
		goBtnScaleAnimator.setDuration(560);
		goBtnScaleAnimator.setStartDelay(240);
		goBtnScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				guideGoBtn.setScaleX((float) animation.getAnimatedValue());
				guideGoBtn.setScaleY((float) animation.getAnimatedValue());
			}
		});
		goBtnScaleAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				// The ripple view is shown as the button begins to grow, but its ripple only
				// starts once the button reaches full size.
				guideRipple.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				guideRipple.startRippleAnimation();
			}
		});
	}

	private void setupIconAnimation() {
		RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) guideIconImg.getLayoutParams());
		iconOriginalTop = params.topMargin;
		// Distance that moves the icon's center to the ripple's center, minus half the ripple
		// height. Example: centerY 1670, top 200, icon height 120, ripple height 300 gives 1670 -
		// 200 - 60 - 150 = 1260.
		iconMoveDistance = centerY - iconOriginalTop - (params.height / 2) - ((RelativeLayout.LayoutParams) guideRipple.getLayoutParams()).height / 2;
		iconMoveAnimator = ValueAnimator.ofFloat(1.0f, 0);
		iconMoveAnimator.setDuration(240);
		iconMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) guideIconImg.getLayoutParams());
				// getAnimatedFraction runs 0 to 1 even though the values run 1 to 0, so the icon
				// moves down by the full distance while the scale animator shrinks it to nothing.
				params.topMargin = iconOriginalTop + (int) (iconMoveDistance * animation.getAnimatedFraction());
				guideIconImg.setLayoutParams(params);
			}
		});
		iconScaleAnimator = ValueAnimator.ofFloat(1.0f, 0);
		iconScaleAnimator.setDuration(400);
		// Shrinking starts 120 ms in and lasts 400 ms, overlapping the 240 ms slide so the icon
		// shrinks as it travels and after it stops.
		iconScaleAnimator.setStartDelay(120);
		iconScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				guideIconImg.setScaleX((float) animation.getAnimatedValue());
				guideIconImg.setScaleY((float) animation.getAnimatedValue());
			}
		});
	}

	private void setupAppNameAnimation() {
		// Fades the app name out over the first 160 ms, while the icon starts moving.
		appNameFadeAnimator = ValueAnimator.ofFloat(1.0f, 0f);
		appNameFadeAnimator.setDuration(160);
		appNameFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				guideAppNameText.setAlpha((float) animation.getAnimatedValue());
			}
		});
	}

	private void playAnimations() {
		// Every animator is joined with the icon move, so all start together and their start
		// delays alone set the order. Every field referenced here must already be set by its setup
		// method.
		animatorSet.play(iconMoveAnimator).with(iconScaleAnimator).with(appNameFadeAnimator).with(goBtnScaleAnimator).with(photo1Animator).with(photo2Animator).with(photo3Animator).with(photo4Animator).with(textScaleAnimator);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the set stops any child still pending or running, so no update listener
		// writes to views after the screen is destroyed.
		animatorSet.cancel();
		guideRipple.stopRippleAnimation();
		animatorSet = null;
		guideRipple = null;
	}

	@OnClick(R.id.guide_go_btn)
	public void onViewClicked() {
		// Scene transition options exist only from API 21, so older devices start the editor with
		// a plain intent.
		if (Build.VERSION.SDK_INT >= 21) {
			startActivity(new Intent(this, ThemeEditorActivity.class).putExtra(firstGuideKey, true),
					ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
		} else {
			startActivity(new Intent(this, ThemeEditorActivity.class).putExtra(firstGuideKey, true));
		}
		// Runs after the editor has been requested, so the ripple view no longer takes input while
		// the screen stays behind it.
		guideRipple.setEnabled(false);
	}
	
}
