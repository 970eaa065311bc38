/*
 * Draws a themed shortcut panel over the keyboard and switches among three children: the inflated
 * shortcut layout, a settings view built on first use and a font list built on first use. hideAll
 * hides all three before one of them is shown. Button clicks open app screens in
 * PhotoMainActivity, share text, pick a language through a dialog over the keyboard window, or
 * start resizing. showAdPanel can load a native ad whose icon and title replace the recommendation
 * tile, and getAnimationSet makes that tile pulse and bounce. Colors come from the current theme
 * at construction and again whenever ThemeManager calls onComplete while the panel is attached;
 * release clears bindings, the ad and the handlers.
 */
package com.prilanor.fancykey.keyboard.panels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.orhanobut.logger.Logger;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.AdLoadListener;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.NativeAdViewBinder;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.activity.PhotoMainActivity;
import com.prilanor.fancykey.keyboard.DialogActionListener;
import com.prilanor.fancykey.keyboard.DialogRequestHandler;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.prilanor.fancykey.keyboard.Resettable;
import com.prilanor.fancykey.keyboard.menu.MenuActionListener;
import com.prilanor.fancykey.keyboard.views.FontListView;
import com.prilanor.fancykey.keyboard.views.InputView;
import com.prilanor.fancykey.keyboard.views.SettingView;
import com.prilanor.fancykey.language.LanguageManager;
import com.prilanor.fancykey.language.LanguageMeta;
import com.prilanor.fancykey.resize.KeyboardResizer;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ImageUtils;
import com.prilanor.fancykey.util.ShareUtils;
import com.prilanor.fancykey.util.ViewSetters;

import java.util.List;

/**
 * Panel laid over the keyboard with shortcut buttons (theme, font, language, settings, resize...)
 * and an ad slot.
 */
@SuppressLint("ViewConstructor")
public class FancyPanel extends FrameLayout implements ThemeCallback {

  /**
   * The inflated shortcut layout. It is added as a child next to settingView and panelView rather
   * than replacing them, so visibility alone decides which one shows.
   */
  private ViewGroup rootView;

  private SettingView settingView;
  private FontListView panelView;
  /**
   * Handed to the font list only when that list is first created, so it must be set before the
   * first font button click to reach it.
   */
  private MenuActionListener inputViewActionListener;
  private DialogRequestHandler keyboardDialogHandler;
  private Resettable imeActionHandler;

  @BindViews({R.id.btn_theme, R.id.btn_font, R.id.btn_emoji_style, R.id.btn_share,
      R.id.btn_language, R.id.btn_setting, R.id.btn_resize})
  TextView[] btnSettings;
  @BindViews({R.id.tv_theme, R.id.tv_font, R.id.tv_emoji_style, R.id.tv_share,
      R.id.tv_languages, R.id.tv_adv_setting, R.id.tv_resize, R.id.tv_recommend_theme})
  TextView[] tvLabels;
  @BindView(R.id.iv_recommend_theme)
  SimpleDraweeView recommendTheme;
  @BindView(R.id.tv_recommend_theme)
  TextView tvRecommendTheme;
  @BindView(R.id.ad_wrap)
  LinearLayout adWrap;
  @BindView(R.id.place_holder)
  LinearLayout holder;
  @BindView(R.id.ad_container)
  FrameLayout adContainer;
  NativeAdPlacement adPlacement;

  private Unbinder unbinder;
  private int textColor;
  /**
   * Needed for resizing; startResize does nothing once release has set it to null.
   */
  private InputView inputView;

  public FancyPanel(Context context, InputView inputView) {
    super(context);
    this.inputView = inputView;
    initView(context);
  }

  public void setInputViewActionListener(MenuActionListener inputViewActionListener) {
    this.inputViewActionListener = inputViewActionListener;
  }

  public void setKeyboardDialogHandler(DialogRequestHandler keyboardDialogHandler) {
    this.keyboardDialogHandler = keyboardDialogHandler;
  }

  public void setImeActionHandler(Resettable imeActionHandler) {
    this.imeActionHandler = imeActionHandler;
  }

  private void initView(Context context) {
    setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    // Inflated without attaching so ButterKnife can bind against it and the theme colors can be
    // applied before it is added at the end.
    rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_fancy, this, false);
    unbinder = ButterKnife.bind(this, rootView);
    onComplete();
    addView(rootView);
  }

  @Override
  public void onComplete() {
    // The theme's setting text color is cached, because showAdPanel and loadRecommendImage reuse
    // it for the recommendation label.
    textColor = ThemeManager.getInstance().getTheme(getContext()).getColor("Setting_Text_Color_Key");
    Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/fancykey-android.ttf");
    // One color serves as the background of the ad container and the buttons, and as the text
    // color of the buttons and labels.
    ButterKnife.apply(adContainer, ViewSetters.backgroundColorSetter(), textColor);
    ButterKnife.apply(tvLabels, ViewSetters.textColorSetter(), textColor);

    ButterKnife.apply(btnSettings, ViewSetters.backgroundColorSetter(), textColor);
    ButterKnife.apply(btnSettings, ViewSetters.textColorSetter(), textColor);
    ButterKnife.apply(btnSettings, ViewSetters.typefaceSetter(), typeFace);

  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Theme changes reach onComplete only between attach and detach.
    ThemeManager.getInstance().addListener(this, getContext());
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    ThemeManager.getInstance().removeListener(this);
  }

  public void showAdPanel() {
    // Hides every child first; the layout is rebuilt only if the root is missing.
    hideAll();
    if (rootView == null) {
      initView(getContext());
    }
    // Shows a packaged default image and label on the recommendation tile; a loaded ad later
    // replaces both.
    recommendTheme.setImageURI(Uri.parse("res:///2130837816"));
    recommendTheme.setAnimation(getAnimationSet());
    tvRecommendTheme.setText(getResources().getString(R.string.setting_ad));
    tvRecommendTheme.setTextColor(textColor);
    recommendTheme.startAnimation(getAnimationSet());
    // An ad is requested only when this store flag is off; otherwise the placeholder takes the ad
    // slot.
    if (!UsageDataStore.getInstance().isFkLogEnabled()) {
      setAdVisible(true);
      adPlacement = AdConfigManager.getInstance().getPlacement("FancyIcon");
      // On success the ad is rendered into adContainer, and its icon and its title, with trailing
      // punctuation stripped, replace the tile. Failures and clicks are ignored here.
      adPlacement.load(new AdLoadListener() {
        @Override
        public void onAdLoaded(AdWrapper adWrapper) {
          new NativeAdViewBinder().withContainer(adContainer).bind(adWrapper, adPlacement);
          loadRecommendImage(adWrapper.getIconUrl(), ImageUtils.stripTrailingPunctuation(adWrapper.getTitle()));
        }
        @Override
        public void onAdFailed(Throwable throwable) {
        }
        @Override
        public void onAdClicked() {
        }
      });
    } else {
      setAdVisible(false);
    }
    rootView.setVisibility(VISIBLE);
  }

  /**
   * holder and adWrap are kept mutually exclusive, so exactly one of them is visible.
   */
  private void setAdVisible(boolean isVisible) {
    if (isVisible) {
      holder.setVisibility(GONE);
      adWrap.setVisibility(VISIBLE);
    } else {
      holder.setVisibility(VISIBLE);
      adWrap.setVisibility(GONE);
    }
  }

  @OnClick({R.id.btn_theme, R.id.btn_font, R.id.btn_emoji_style, R.id.btn_share,
      R.id.btn_language, R.id.btn_setting, R.id.btn_resize, R.id.iv_recommend_theme})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_theme:
        // Resets the keyboard service before opening the theme screen. The new-task flag is
        // required because the activity is started from a non-activity context, and clear-top
        // brings an existing PhotoMainActivity to the front.
        FancyKeyboardService.getInstance().reset();
        Intent tIntent = new Intent(getContext(), PhotoMainActivity.class);
        tIntent.putExtra("to_fragment", "OfficialThemeFragment");
        tIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(tIntent);
        break;
      case R.id.btn_font:
        showFontPanel();
        break;
      case R.id.btn_emoji_style:
        // This reset goes through the optional handler, while the theme case calls the service
        // singleton directly.
        if (imeActionHandler != null) {
          imeActionHandler.reset();
        }
        Intent lfIntent = new Intent(getContext(), PhotoMainActivity.class);
        lfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        lfIntent.putExtra("showStartAd", false);
        lfIntent.putExtra("to_fragment", "SettingsFragment");
        lfIntent.putExtra("show_emoji_tag", true);
        getContext().startActivity(lfIntent);
        break;
      case R.id.btn_share:
        ShareUtils.shareTextToChooser(getContext(), "FancyPanel");
        break;
      case R.id.btn_language:
        showLanguageDialog();
        break;
      case R.id.btn_setting:
        showSettings();
        EventTracker.getInstance().logEnterKeyboardSettings();
        break;
      case R.id.btn_resize:
        startResize();
        break;
      default:
        Logger.e("unhandled click in FancyPanel id : %d", view.getId());
    }
  }

  public void showSettings() {
    hideAll();
    // Built and attached only on first use; later calls just make it visible again.
    if (settingView == null) {
      createSettingView(getContext());
      attachView(settingView);
      settingView.setParent(this);
    }
    settingView.setVisibility(VISIBLE);
  }

  public void showLanguageDialog() {
    LanguageManager languageManager = LanguageManager.getInstance();
    final List<LanguageMeta> languages = languageManager.getEnabledLanguages();

    String[] dialogItems = new String[languages.size()];
    // Defaults to the first entry when no enabled language is current, and the last match wins if
    // several are. For example, with three languages where the second is current, selected is 1.
    int selected = 0;
    for (int i = 0; i < languages.size(); i++) {
      dialogItems[i] = languages.get(i).getLabel();
      if (languageManager.isCurrentLanguage(languages.get(i))) {
        selected = i;
      }
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CommonAlertDialog);
    builder.setTitle(getContext().getResources().getString(R.string.change_language));
    builder.setSingleChoiceItems(dialogItems, selected, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which indexes the same list that filled the items, so the tapped label maps straight to
        // its LanguageMeta.
        FancyKeyboardService.getInstance().setLanguage(languages.get(which));
      }
    });
    builder.setPositiveButton(getContext().getResources().getString(R.string.more_language), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(getContext(), PhotoMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("showStartAd", false);
        intent.putExtra("to_fragment", "LanguageFragment");
        getContext().startActivity(intent);
      }
    });
    AlertDialog dialog = builder.create();

    // Places the dialog on this view's window through its token and the attached-dialog type, and
    // FLAG_ALT_FOCUSABLE_IM changes how the dialog interacts with the input method. If any step
    // throws, the error is logged and the dialog is still shown.
    try {
      Window window = dialog.getWindow();
      WindowManager.LayoutParams lp = window.getAttributes();
      lp.token = getWindowToken();
      lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
      window.setAttributes(lp);
      window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    } catch (Exception e) {
      Logger.e(e.toString());
    }
    dialog.show();
  }

  public void startResize() {
    // Does nothing unless an input view is still held and the panel is attached. With resizing
    // enabled, a dialog is requested through keyboardDialogHandler, which must already be set
    // because it is used without a null check; otherwise the input view enters resize mode
    // directly.
    if (inputView != null && ViewCompat.isAttachedToWindow(this)) {
      if (KeyboardResizer.isResizeEnabled(getContext())) {
        //创建调整键盘大小的dialog
        keyboardDialogHandler.requestDialog(6, new DialogActionListener() {
          @Override
          public void onPositive() {
          }

          @Override
          public void onNegative() {
          }

          @Override
          public void onCancel() {
          }
        });
      } else {
        inputView.setResizeMode(true);
      }
    }
  }

  private void createSettingView(Context context) {
    settingView = new SettingView(context);
  }

  private void createDialogView(Context context) {
    panelView = new FontListView(context);
    panelView.setInputViewActionListener(inputViewActionListener);
  }

  /**
   * Removes the view from any parent other than rootView, then adds it to this panel if it has no
   * parent; a view already inside rootView is left where it is.
   */
  private void attachView(@NonNull View animationView) {
    if (animationView.getParent() != rootView && animationView.getParent() instanceof ViewGroup) {
      ((ViewGroup) animationView.getParent()).removeView(animationView);
    }
    if (animationView.getParent() == null) {
      FancyPanel.this.addView(animationView);
    }
  }

  /**
   * The null checks cover children that have not been built yet, so this can run before the
   * settings view or font list exists.
   */
  private void hideAll() {
    if (rootView != null) {
      rootView.setVisibility(GONE);
    }
    if (settingView != null) {
      settingView.setVisibility(GONE);
    }
    if (panelView != null) {
      panelView.setVisibility(GONE);
    }
  }

  private void showFontPanel() {
    hideAll();
    if (panelView == null) {
      createDialogView(getContext());
      attachView(panelView);
    }
    panelView.setVisibility(VISIBLE);
    // Runs on every show, not only when the list is first created.
    panelView.refreshFonts();
  }

  @Override
  protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
  }

  /**
   * The title is set at once, while the image loads asynchronously through a Fresco controller
   * whose onFinalImageSet restarts the tile animation. The null checks matter because release
   * unbinds these fields, and an ad can finish loading after that.
   */
  private void loadRecommendImage(String url, final String title) {

    BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
      @Override
      public void onFailure(String id, Throwable throwable) {
        super.onFailure(id, throwable);
      }

      @Override
      public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);
        if (recommendTheme != null) {
          recommendTheme.setAnimation(getAnimationSet());
          recommendTheme.startAnimation(getAnimationSet());
        }
      }

      @Override
      public void onSubmit(String id, Object callerContext) {
        super.onSubmit(id, callerContext);
      }
    };

    if (tvRecommendTheme != null) {
      tvRecommendTheme.setText(title);
      tvRecommendTheme.setTextColor(textColor);
    }
    if (recommendTheme != null) {
      AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
          .setControllerListener(listener)
          .setUri(url)
          .build();
      recommendTheme.setController(controller);
    }
  }

  /**
   * Each call builds a new set, and passing false keeps each child animation's own interpolator
   * instead of sharing one. The pulse scales the view to 110% about its bottom center from 500 ms
   * to 2700 ms; the loom lifts it by up to 10% of its own height from 850 ms to 2300 ms.
   */
  public static AnimationSet getAnimationSet() {
    AnimationSet set = new AnimationSet(false);
    //设置放大动画的插值器
    Interpolator pulseInterpolator = new Interpolator() {
      @Override
      public float getInterpolation(float input) {
        // Eases the scale up over the first 12% of the time, holds it, and eases it back over the
        // last 12%. With 2200 ms each ramp takes 264 ms, and inputs 0.06 and 0.94 both give 0.5.
        float x = 1;
        if (input <= 0.12f) {
          x = easeInOutCubic(input, 0, 1, 0.12f);
        } else if (input >= 0.88f) {
          x = easeInOutCubic(input - 0.88f, 1, -1, 0.12f);
        }
        return x;
      }
    };

    Animation pulseAnim = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
    pulseAnim.setStartOffset(500L);
    pulseAnim.setDuration(2200L);
    pulseAnim.setInterpolator(pulseInterpolator);
    set.addAnimation(pulseAnim);

    // two up-and-down bounces in each half of the animation
    Interpolator loomInterpolator = new Interpolator() {

      @Override
      public float getInterpolation(float input) {
        // Folding by 0.5 repeats one pattern in both halves: four 0.09 segments rise to 1, fall to
        // 0, rise and fall again, and 0.36 to 0.5 rests at 0. For example, input 0.59 folds to
        // 0.09 and gives about 1.
        input %= 0.5f;

        float y = 0;

        if (input <= 0.09f) {
          y = easeInOutCubic(input, 0, 1, 0.09f);
        } else if (input <= 0.18f) {
          y = easeInOutCubic(input - 0.09f, 1, -1, 0.09f);
        } else if (input <= 0.27f) {
          y = easeInOutCubic(input - 0.18f, 0, 1, 0.09f);
        } else if (input <= 0.36f) {
          y = easeInOutCubic(input - 0.27f, 1, -1, 0.09f);
        }
        return y;
      }
    };
    Animation loomAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, -0.1f);
    loomAnim.setStartOffset(850L);
    loomAnim.setDuration(1450L);
    loomAnim.setInterpolator(loomInterpolator);

    set.addAnimation(loomAnim);
    return set;
  }

  /**
   * Scales time into halves of duration; the first half follows change/2·t³ and the second
   * change/2·((t−2)³+2), both offset by startValue. For example, with currentTime 0.03, duration
   * 0.12 and change 1, t becomes 0.5 and the result is 0.0625.
   */
  private static float easeInOutCubic(float currentTime, float startValue, float change, float duration) {
    if ((currentTime /= duration / 2) < 1) return change / 2 * currentTime * currentTime * currentTime + startValue;
    return change / 2 * ((currentTime -= 2) * currentTime * currentTime + 2) + startValue;
  }

  /**
   * Call this only once: unbinder is not cleared, so a second call makes unbind throw. Unbinding
   * sets the bound view fields to null, after which the null checks in loadRecommendImage skip
   * images that arrive late.
   */
  public void release() {
    inputView = null;
    if (unbinder != null) {
      unbinder.unbind();
    }
    if (adPlacement != null) {
      adPlacement.recycle();
    }
    if (recommendTheme != null) {
      recommendTheme.setController(null);
    }

    inputViewActionListener = null;
    keyboardDialogHandler = null;
    imeActionHandler = null;
  }
}
