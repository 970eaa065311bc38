/*
 * Shows an options dialog for one of the user's saved themes, with an animated preview, set, share
 * and delete actions, and a native ad slot. setThemeData must run before the dialog is shown,
 * since onCreate reads the preview URL and show reads the theme name. onCreate inflates and binds
 * the views and builds the ad renderer. onStart then loads ads into it or shows its no-ad state,
 * and onStop recycles the placement that onStart obtained. The three click handlers only hand the
 * theme to the callbacks or the share helper.
 */
package com.prilanor.fancykey.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.AdLoadListener;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.NativeAdRenderer;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.util.ShareUtils;
import com.prilanor.fancykey.themes.ThemeMeta;

/**
 * The context is kept because adjustWindow casts it to Activity, so the dialog must be built with
 * an Activity.
 */
public class EditMyThemeDialog extends Dialog {

  @BindView(R.id.edit_linear)
  LinearLayout editContainer;
  @BindView(R.id.no_ad)
  SimpleDraweeView noAdView;

  private View contentView;
  private Context context;

  /**
   * Obtained in loadPreviewAd, read by its load callback and recycled in releaseAdPlacement. It
   * stays null until onStart loads ads.
   */
  private NativeAdPlacement adPlacement;
  private NativeAdRenderer adFlow;
  @BindView(R.id.set_icon)
  ViewGroup setIcon;
  @BindView(R.id.share_icon)
  ViewGroup shareIcon;
  @BindView(R.id.delete_icon)
  ViewGroup deleteIcon;
  @BindView(R.id.delete_icon_iv)
  ImageView deleteIconIV;
  @BindView(R.id.delete_tv)
  TextView deleteTV;
  @BindView(R.id.top_view_container)
  RelativeLayout topContainer;


  private ThemeMeta theme;
  private ThemeMetaCallback deleteListener;
  private ThemeMetaListener setListener;

  private static final String TAG = EditMyThemeDialog.class.getSimpleName();


  public EditMyThemeDialog(@NonNull Context context) {
    super(context, R.style.PhotoThemeDownloadDialog);
    this.context = context;
  }

  public void setThemeData(ThemeMeta theme, ThemeMetaCallback deleteListener, ThemeMetaListener setListener) {
    this.theme = theme;
    this.deleteListener = deleteListener;
    this.setListener = setListener;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.onCreate(savedInstanceState);
    contentView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_my_theme, null);
    this.setContentView(contentView);
    // Binding must follow setContentView and come before any bound field is used below or in show.
    ButterKnife.bind(this, contentView);
    adjustWindow();
    // Autoplay lets an animated preview image run without further calls.
    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                  .setUri(theme.getPreviewURL()).setAutoPlayAnimations(true).build();
    noAdView.setController(controller);
    setupAd(contentView);
  }

  @Override protected void onStart() {
    super.onStart();

    // When isFkLogEnabled returns true, no ad is requested and the renderer set up in onCreate
    // goes straight to its no-ad state.
    if (!UsageDataStore.getInstance().isFkLogEnabled()) {
      loadPreviewAd();
      loadInputTestAd();
    } else {
      adFlow.showNoAd();
    }
  }

  @Override protected void onStop() {
    super.onStop();
    // The placement is recycled on every stop, and a reopened dialog fetches a new one in onStart.
    releaseAdPlacement();
  }

  @Override public void show() {
    // The delete views are touched only after super.show, because the first show is what runs
    // onCreate and binds them.
    super.show();
    /*set current theme Delete button text and background disable*/
    if (theme.getName().equals(UserSettings.getInstance().getCurrentTheme())) {
      deleteIconIV.setImageResource(R.drawable.icon_delete_disable);
      deleteTV.setTextColor(getContext().getResources().getColor(R.color.theme_txt_color_18));
      deleteIcon.setClickable(false);
    }
  }

  private void releaseAdPlacement() {
    if (adPlacement != null) {
      adPlacement.recycle();
    }
  }

  private void setupAd(View contentView) {
    adFlow = new NativeAdRenderer()
                 .setContext(this.context)
                 .setLayoutRes(R.layout.container_themeflow_ad)
                 .bindViews((ViewGroup) contentView);
    // Shows the loading state until an ad arrives or fails.
    adFlow.showLoading();
  }

  private void loadPreviewAd() {
    adPlacement = AdConfigManager.getInstance().getPlacement("theme_preview");
    adPlacement.load(new AdLoadListener() {
      @Override public void onAdLoaded(AdWrapper ad) {
        adFlow.setNativeAd(ad, adPlacement);
      }

      @Override public void onAdFailed(Throwable throwable) {
        adFlow.showNoAd();
      }

      @Override public void onAdClicked() {

      }
    });
  }

  /**
   * Only asks the InputTest placement to load; nothing here displays its ads.
   */
  private void loadInputTestAd() {
    NativeAdPlacement inputTestPlacement = AdConfigManager.getInstance().getPlacement("InputTest");
    if (inputTestPlacement != null) {
      inputTestPlacement.loadAds();
    }
  }

  private void adjustWindow() {
    Window window = getWindow();
    WindowManager wm = ((Activity)context).getWindowManager();
    WindowManager.LayoutParams lp = window.getAttributes();
    window.setGravity(Gravity.CENTER);

    /* width adjustment ratio */
    lp.width = (int) ((wm.getDefaultDisplay().getWidth()) * 0.9);
    window.setAttributes(lp);
  }

  @OnClick(R.id.set_icon)
  void setTheme() {
    if (theme != null && setListener != null) {
      setListener.onThemeMeta(theme);
    }
  }

  @OnClick(R.id.share_icon)
  void shareTheme() {
    if (theme != null) {
      // The dialog closes before the share dialog opens, and TAG is passed to the share helper.
      this.dismiss();
      ShareUtils.showThemeShareDialog(context, theme, TAG);
    }
  }

  @OnClick(R.id.delete_icon)
  void deleteTheme() {
    if (theme != null && deleteListener != null) {
      deleteListener.accept(theme);
    }
  }
}
