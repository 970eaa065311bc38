/*
 * Dialog for a locally installed theme, with a set-or-share button, edit and delete buttons, and
 * an area that shows either a native ad or a preview image. The constructor inflates and binds the
 * layout, fetches the "ThemeFlow" placement and puts the renderer into its loading state. It also
 * sizes the content to 90% of the screen width. showWithPreview shows the dialog and then fills
 * that area with an ad or, when there is no placement or loading fails, with a Fresco preview.
 * dismiss recycles the placement. Callers switch the button labels with the update methods and
 * attach the click actions with bindShareAction and the setters.
 */
package com.prilanor.fancykey.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.AdLoadListener;
import com.prilanor.adstrategy.AdWrapper;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.adstrategy.NativeAdRenderer;
import com.prilanor.adstrategy.interstitial.InterstitialAdBase;
import com.prilanor.adstrategy.interstitial.InterstitialAdFactory;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.activity.InputTestActivity;
import com.prilanor.fancykey.themes.ThemeMeta;
import com.prilanor.fancykey.util.ShareUtils;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.views.RobotoTextView;

public class LocalThemeDialog extends Dialog {

    @BindView(R.id.ad_layout)
    ViewGroup adLayout;
    @BindView(R.id.set_tv)
    RobotoTextView setThemeTv;
    @BindView(R.id.edit_tv)
    RobotoTextView editThemeTv;
    @BindView(R.id.trash_tv)
    RobotoTextView deleteThemeTv;
    /**
     * Bound to id no_ad; it shows the theme preview whenever no ad is rendered.
     */
    @BindView(R.id.no_ad)
    SimpleDraweeView previewView;

    private NativeAdRenderer adHelper;
    /**
     * May be null when the config has no "ThemeFlow" placement; showWithPreview and dismiss check
     * for that.
     */
    private NativeAdPlacement adPlacement;

    public LocalThemeDialog(@NonNull Context context) {
        super(context, R.style.ThemeDownloadDialog);
        setCanceledOnTouchOutside(true);

        View rootView = View.inflate(context, R.layout.dialog_local_theme, null);
        // Fields must be bound here, before adLayout is handed to the renderer below.
        ButterKnife.bind(this, rootView);

        adPlacement = AdConfigManager.getInstance().getPlacement("ThemeFlow");
        adHelper = new NativeAdRenderer();
        adHelper.setContext(context).bindViews(adLayout).setLayoutRes(R.layout.ad_themeflow);
        adHelper.showLoading();

        // Width is 90% of the screen, truncated by the cast: a 1080 px screen gives 972 px. Height
        // wraps the content.
        setContentView(rootView, new ViewGroup.LayoutParams(
                (int) (SystemUtils.getScreenWidth(context) * 0.90),
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * disabled=true disables the button and swaps in the greyed trash icon. setBounds is needed
     * because setCompoundDrawables draws with the drawable's own bounds, which are set here from
     * its minimum size; the icon sits above the text.
     */
    public void updateDeleteButton(boolean disabled) {
        deleteThemeTv.setEnabled(!disabled);
        Drawable drawable = FancyKeyApplication.getAppContext().getResources().getDrawable(
                disabled ? R.drawable.icon_trash_disable : R.drawable.icon_trash);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        deleteThemeTv.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * share=true turns the set button into a share button, with the share label and icon; false
     * restores the set label and icon.
     */
    public void updateShareButton(boolean share) {
        if (share) {
            setThemeTv.setText(getContext().getString(R.string.setting_share));
        } else {
            setThemeTv.setText(getContext().getString(R.string.set));
        }
        Drawable drawable = FancyKeyApplication.getAppContext().getResources().getDrawable(
                share ? R.drawable.icon_set_share : R.drawable.icon_set);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        setThemeTv.setCompoundDrawables(null, drawable, null, null);
    }

    public void bindShareAction(final Activity activity, final ThemeMeta theme, final View.OnClickListener setThemeListener) {
        setThemeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decided at click time: the button shares only when this theme is already the
                // current one and an activity was given. Otherwise it takes the set path. theme
                // must be non-null here.
                if (TextUtils.equals(UserSettings.getInstance().getCurrentTheme(), theme.getName()) && activity != null) {
                    ShareUtils.shareImageViaChooser(activity, activity.getString(R.string.share_content), theme.getName());
                    dismiss();
                } else {
                    // Starts loading the "InputTest" placement's ads ahead of opening that screen,
                    // if the placement exists.
                    NativeAdPlacement inputTestPlacement = AdConfigManager.getInstance().getPlacement("InputTest");
                    if (inputTestPlacement != null) {
                        inputTestPlacement.loadAds();
                    }
                    // Opens InputTestActivity directly only when no interstitial was shown. When
                    // one is shown, the launch is left to the onReady callback in
                    // tryShowInterstitial.
                    if (!tryShowInterstitial()) {
                        getContext().startActivity(new Intent(getContext(), InputTestActivity.class));
                    }
                    // Runs after the screen launch, with the set button as the clicked view;
                    // setThemeListener must be non-null on this path.
                    setThemeListener.onClick(setThemeTv);
                }
            }
        });
    }

    public void setEditClickListener(View.OnClickListener listener) {
        editThemeTv.setOnClickListener(listener);
    }

    public void setDeleteClickListener(View.OnClickListener listener) {
        deleteThemeTv.setOnClickListener(listener);
    }

    /**
     * Shows the dialog first, then fills the ad area. With no placement, or when isFkLogEnabled is
     * true, the ad is skipped and the preview loads at once. Otherwise a loaded ad replaces the
     * loading state, and a failed load falls back to the preview at path.
     */
    public void showWithPreview(final String path) {
        super.show();
        if (adPlacement == null || UsageDataStore.getInstance().isFkLogEnabled()) {
            loadPreview(path);
            return;
        }
        adHelper.showLoading();
        adPlacement.load(new AdLoadListener() {
            @Override
            public void onAdLoaded(AdWrapper adWrapper) {
                adHelper.setNativeAd(adWrapper, adPlacement);
            }

            @Override
            public void onAdFailed(Throwable throwable) {
                loadPreview(path);
            }

            // Ad clicks need no handling here.
            @Override
            public void onAdClicked() {

            }
        });
    }

    /**
     * The URL goes to Fresco with animation autoplay on, so animated previews play. showNoAd then
     * switches the renderer out of its loading or ad state.
     */
    private void loadPreview(String previewUrl) {
        AbstractDraweeController draweeController =
                Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
                        .setUri(previewUrl).build();
        previewView.setController(draweeController);
        adHelper.showNoAd();
    }

    @Override
    public void dismiss() {
        // The placement is recycled after the dialog closes. This also happens on the share path,
        // which calls dismiss.
        super.dismiss();
        if (adPlacement != null) {
            adPlacement.recycle();
        }
    }

    /**
     * 尝试显示插页广告，如果存在并显示的话，返回true
     */
    public boolean tryShowInterstitial() {
        // Asks the factory for the "InterstitialAd" interstitial. It returns false when the
        // factory gives null, and otherwise whatever show reports. The onReady callback launches
        // InputTestActivity.
        InterstitialAdBase mInterstitialAd = InterstitialAdFactory.create("InterstitialAd",
                new InterstitialAdFactory.LoadedCallback() {
                    @Override
                    public void onReady() {
                        // Any exception from starting the activity is swallowed so it does not
                        // escape the ad callback.
                        try {
                            getContext().startActivity(new Intent(getContext(), InputTestActivity.class));
                        } catch (Exception e) {

                        }
                    }
                });
        if (mInterstitialAd == null) {
            return false;
        }
        return mInterstitialAd.show();
    }
}
