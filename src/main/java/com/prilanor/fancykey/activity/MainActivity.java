/*
 * Hosts the keyboard app's home screen, which switches between a theme store and a settings panel
 * from the bottom bar. The theme side is a ViewPager of four tabs whose fragments are created
 * lazily and cached in fields, so the pager adapter, the page listener and the intent router all
 * act on the same instances. On creation it runs first-launch routing, start-ad and rating checks,
 * and update and new-resource prompts, then routes the launch intent. Deep links and extras
 * resolve a theme name against a cached list of ThemeMeta rows and open the download dialog for
 * it. Dialogs hidden in onPause are shown again in onResume through pending flags.
 */
package com.prilanor.fancykey.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.fancykey.AppConfig;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.activity.customization.CustomThemeActivity;
import com.prilanor.fancykey.activity.settings.PreferenceActivity;
import com.prilanor.fancykey.activity.settings.SoundVibrationActivity;
import com.prilanor.fancykey.customization.BackgroundMeta;
import com.prilanor.fancykey.customization.ButtonMeta;
import com.prilanor.fancykey.customization.FontMeta;
import com.prilanor.fancykey.customization.MetaData;
import com.prilanor.fancykey.customization.SoundMeta;
import com.prilanor.fancykey.customization.SwipeMeta;
import com.prilanor.fancykey.customization.TapEffectMeta;
import com.prilanor.fancykey.dialog.CommonDialog;
import com.prilanor.fancykey.dialog.EnableDialog;
import com.prilanor.fancykey.dialog.LoadingDialog;
import com.prilanor.fancykey.dialog.LocalThemeDialog;
import com.prilanor.fancykey.dialog.RateDialogContentView;
import com.prilanor.fancykey.dialog.ThemeDownloadDialog;
import com.prilanor.fancykey.fragments.language.LanguageActivity;
import com.prilanor.fancykey.fragments.themestore.CategoryThemeFragment;
import com.prilanor.fancykey.fragments.themestore.HotThemeFragment;
import com.prilanor.fancykey.fragments.themestore.MineThemeFragment;
import com.prilanor.fancykey.fragments.themestore.NewThemeFragment;
import com.prilanor.fancykey.iap.IapManager;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.themes.ThemeMeta;
import com.prilanor.fancykey.util.AppHelper;
import com.prilanor.fancykey.util.CacheUtils;
import com.prilanor.fancykey.util.SocialLinker;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.views.RobotoTextView;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.rey.material.app.SimpleDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * Registers itself as a listener on the usage preferences so that changes to the log flag refresh
 * the store tabs and the ad icon while the screen is alive.
 */
public class MainActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Resolved once in onCreate and used as the text shadow color for resource names in the
     * new-resource dialog.
     */
    protected int halfGreyColor;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.magic_indicator)
    MagicIndicator magicIndicator;
    /**
     * Set by onCreate from showStartAdIfNeeded and reset in every onPause.
     */
    private boolean startAdShown;
    private boolean rateDialogShown;
    private CommonDialog newVersionDialog;
    private CommonDialog newResourceDialog;
    private ThemeDownloadDialog themeDownloadDialog;
    private AlertDialog ratingDialog;
    private LocalThemeDialog localThemeDialog;
    private LoadingDialog loadingDialog;
    @BindView(R.id.ad_iv)
    ImageView adIv;

    /**
     * Multiply filters cycled by an item's position when a new resource has no icon; seven
     * entries, so the eighth item reuses the first.
     */
    private int[] tagColors = {-11058721, -41121, -18681, -2304, -8396993, -11554817, -12623873};
    /**
     * The three pending flags record whether a dialog was showing when onPause dismissed it, so
     * onResume shows it again.
     */
    private boolean newResourceDialogPending = false;
    private boolean newVersionDialogPending = false;
    private boolean rateDialogPending = false;
    /**
     * Filled from a deep link's "name" query and consumed by loadPendingTheme; cleared only once a
     * matching theme is found.
     */
    private String pendingThemeName;
    /**
     * Filled from the "show_theme_dialog" extra in onResume and consumed by openPendingTheme.
     */
    private String pendingDialogThemeName;
    private List<String> tabTitles = new ArrayList<>();
    /**
     * The four tab fragments are created on demand by ThemeTabAdapter or handleIntent and kept
     * here, so each tab keeps one instance across pager rebuilds.
     */
    private NewThemeFragment newThemeFragment;
    private HotThemeFragment hotThemeFragment;
    private CategoryThemeFragment categoryThemeFragment;
    private MineThemeFragment mineThemeFragment;
    /**
     * Cache of every ThemeMeta row; loadThemes fills it only while it is empty.
     */
    private List<ThemeMeta> themeMetas = new ArrayList<>();
    @BindView(R.id.manage_shortcut)
    View manageShortcutView;
    @BindView(R.id.themes_tv)
    RobotoTextView themesButton;
    @BindView(R.id.setting_tv)
    RobotoTextView settingsButton;
    @BindView(R.id.title_tv)
    RobotoTextView titleTv;
    @BindView(R.id.theme_layout)
    View themeLayout;
    @BindView(R.id.settings_layout)
    View settingsLayout;
    @BindView(R.id.sound_vibration)
    View soundVibrationView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The listener is registered before the first-launch branch, and onDestroy unregisters it
        // on both paths.
        super.onCreate(savedInstanceState);

        UsageDataStore.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);
        // An empty cached price triggers a fresh in-app price query.
        if(UsageDataStore.getInstance().getFancykeyPlusPrice().equals("")){
            IapManager.queryPrice();
        }
        // On first launch the user guide opens and this activity finishes, so no layout is set and
        // every bound view stays null.
        if(UsageDataStore.getInstance().isFirstLaunch()){
            startActivity(new Intent(this, UserGuideActivity.class));
            supportFinishAfterTransition();
        }else {
            // The first-entry time is stamped only once, and before showStartAdIfNeeded, which
            // reads it to hold back the start ad.
            if (UsageDataStore.getInstance().getFirstEnterMainActivityTime() == 0) {
                UsageDataStore.getInstance().setFirstEnterMainActivityTime(System.currentTimeMillis());
            }
            startAdShown = showStartAdIfNeeded();
            halfGreyColor = ContextCompat.getColor(this, R.color.half_grey);
            setContentView(R.layout.activity_main);
            ButterKnife.bind(this);
            // With the log flag on, the start-ad icon stays hidden; onSharedPreferenceChanged
            // keeps it in step later.
            if (UsageDataStore.getInstance().isFkLogEnabled()) {
                adIv.setVisibility(View.GONE);
            }
            adIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, StartAdActivity.class);
                    startActivity(intent);
                    // Stamping the click time feeds the same interval check that
                    // showStartAdIfNeeded uses.
                    UsageDataStore.getInstance().setTimestamp("start_ad_time");
                    EventTracker.getInstance().logClickStartAdIcon();
                }
            });
            loadInterstitialAd();

            initTabTitles();
            setupTabs();
            // The open count goes up before checkRateDialog reads it, so that check sees the count
            // that includes this launch.
            UsageDataStore.getInstance().incrementOpenCount();
            rateDialogShown = checkRateDialog();

            checkNewGifVersion();
            // The themes panel is selected before handleIntent, so an intent routed to settings
            // still wins.
            goThemes();
            handleIntent(getIntent());
            EventTracker.getInstance().logLaunchContainingActivity();
            updateDailyStats();
            updateManageShortcut();
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch with new extras or a deep link is routed the same way as in onCreate.
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (newResourceDialog != null && newResourceDialogPending) {
            newResourceDialogPending = false;
            newResourceDialog.show();
        }
        if (newVersionDialog != null && newVersionDialogPending) {
            newVersionDialogPending = false;
            newVersionDialog.show();
        }
        // The extra is overwritten with an empty string after it is read, so later resumes do not
        // reopen the same theme.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("show_theme_dialog"))) {
            String door = getIntent().getStringExtra("show_theme_dialog");
            getIntent().putExtra("show_theme_dialog", "");
            if (door != null) {
                pendingDialogThemeName = door;
                loadThemes();
                openPendingTheme(themeMetas);
            }
        }
        if (ratingDialog != null && rateDialogPending) {
            rateDialogPending = false;
            ratingDialog.show();
        }
        // isSoundVibrationHidden is passed straight through; a true value hides the entry.
        setSoundVibrationVisible(UserSettings.getInstance().isSoundVibrationHidden());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing this flag means the start ad counts as shown only for the pass that first
        // showed it.
        startAdShown = false;
        if (newResourceDialog != null) {
            // isShowing is read before dismiss, so the flag reflects whether the dialog was
            // visible at the moment of pausing.
            newResourceDialogPending = newResourceDialog.isShowing();
            newResourceDialog.dismiss();
        }
        if (newVersionDialog != null) {
            newVersionDialogPending = newVersionDialog.isShowing();
            newVersionDialog.dismiss();
        }
        if (ratingDialog != null) {
            rateDialogPending = ratingDialog.isShowing();
            ratingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (themeDownloadDialog != null) {
            themeDownloadDialog.dismiss();
        }
        if (localThemeDialog != null) {
            localThemeDialog.dismiss();
        }
        // Drops Fresco's in-memory image caches and clears input method references to this
        // activity's views on the way out.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
        clearInputMethodViews(this);
        // Resets the static launch counter kept on CustomThemeActivity.
        CustomThemeActivity.launchCount = 0;
        UsageDataStore.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back first returns from settings to themes, then from any other tab to the first tab,
        // and only then leaves the activity.
        if(settingsLayout.getVisibility() == View.VISIBLE){
            goThemes();
        }else if(viewPager.getCurrentItem() != 0){
            viewPager.setCurrentItem(0);
        }else {
            super.onBackPressed();
        }
    }

    private void setSoundVibrationVisible(boolean vibrateVisible) {
        // True maps to GONE, so the argument means "hidden" rather than what the parameter name
        // suggests.
        int visibilty = vibrateVisible?View.GONE:View.VISIBLE;
        soundVibrationView.setVisibility(visibilty);
    }

    private void loadInterstitialAd(){
        // The placement can be null when the ad configuration has no "InterstitialAd" entry, in
        // which case nothing is loaded.
        NativeAdPlacement nativeAdPlacement = AdConfigManager.getInstance().getPlacement("InterstitialAd");
        if(nativeAdPlacement!=null){
            nativeAdPlacement.loadAds();
        }
    }

    /**
     * The tab order here fixes the page indices 0 to 3 that onPageSelected, handleIntent and the
     * back button depend on.
     */
    private void initTabTitles() {
        tabTitles.add(getString(R.string.new_tag));
        tabTitles.add(getString(R.string.hot_tag));
        tabTitles.add(getString(R.string.category_tag));
        tabTitles.add(getString(R.string.mine_tag));
    }

    private void setupTabs() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Tab widths come from the shorter screen side, so rotation does not change them.
                // With a 1080 px short side the base is 270, tabs 0 and 1 get 270*7/8 = 236, tab 2
                // gets 270*10/8 = 337 and tab 3 stays 270, for 1079 px in total.
                int w = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
                int width = w / 4;
                switch (i) {
                    case 0://new
                    case 1://hot
                        width = width * 7 / 8;
                        break;
                    case 2://category
                        width = width * 10 / 8;
                        break;
                }

                titleView.setWidth(width);
                titleView.setGravity(Gravity.CENTER);
                titleView.setText(tabTitles.get(i));
                titleView.setAllCaps(true);
                titleView.setNormalColor(getResources().getColor(R.color.indicator_light_color));
                titleView.setSelectedColor(Color.WHITE);
                titleView.setTextSize(14);
                // Tapping a title moves the pager to that index, which in turn fires
                // onPageSelected.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(i);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // MODE_EXACTLY makes the underline a fixed 16 dp wide, whatever the width of its
                // tab.
                indicator.setLineWidth(SystemUtils.dpToPx(16));
                indicator.setColors(getResources().getColor(R.color.indicator_line_color));

                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        viewPager.setAdapter(new ThemeTabAdapter(getSupportFragmentManager()));
        // A limit of 4 with four tabs keeps every page's fragment alive while the user swipes.
        viewPager.setOffscreenPageLimit(4);
        // Binds the indicator to the pager so page scrolls move the underline and title colors.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        if(newThemeFragment != null) {
                            newThemeFragment.refreshData();
                        }
                        break;
                    case 1:
                        if(hotThemeFragment != null){
                            hotThemeFragment.refreshData();
                        }
                        break;
                    case 2:
                        if(categoryThemeFragment != null){
                            categoryThemeFragment.refreshData();
                        }
                        break;
                    case 3:
                        if(mineThemeFragment != null){
                            mineThemeFragment.reloadThemes();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * Fragments are supplied from the activity's cached fields through getFragmentForTab, keyed by
     * tab title instead of position.
     */
    class ThemeTabAdapter extends FragmentPagerAdapter{

        public ThemeTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The same cached instance can come back here after the pager is rebuilt; if it is
            // still attached, it is removed with a state-loss-tolerant commit before being
            // returned.
            Fragment fragment =  getFragmentForTab(tabTitles.get(position));
            if (fragment.isAdded()) {
                // detach an already added fragment before handing it to the pager again
                fragment.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

            }
            return fragment;
        }

        /**
         * Titles are compared with the same string resources initTabTitles used, so each title
         * maps to one cached fragment. A reused Mine fragment is also told to reload its themes.
         */
        private Fragment getFragmentForTab(String tabTitle) {
            Fragment fragment = null;
            if(TextUtils.equals(tabTitle, getString(R.string.new_tag))){
                if(newThemeFragment == null){
                    newThemeFragment = new NewThemeFragment();
                }
                fragment = newThemeFragment;

            }else if(TextUtils.equals(tabTitle, getString(R.string.hot_tag))){
                if(hotThemeFragment == null){
                    hotThemeFragment = new HotThemeFragment();
                }
                fragment = hotThemeFragment;

            }else if(TextUtils.equals(tabTitle, getString(R.string.category_tag))){
                if(categoryThemeFragment == null){
                    categoryThemeFragment = new CategoryThemeFragment();
                }
                fragment = categoryThemeFragment;

            }else if(TextUtils.equals(tabTitle, getString(R.string.mine_tag))){
                if(mineThemeFragment == null){
                    mineThemeFragment = new MineThemeFragment();
                }else {
                    mineThemeFragment.reloadThemes();
                }
                fragment = mineThemeFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }
    }

    /**
     * Routes the intent in three independent steps: the "to_fragment" extra picks a panel or tab,
     * data URI queries queue a theme or show new resources, and a "themeApk_name" extra opens
     * downloads. Any of them may apply to the same intent.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("to_fragment")) {
                switch (intent.getStringExtra("to_fragment")) {
                    case "settings":
                        goSettings();
                        break;
                    case "NewThemeFragment":
                        viewPager.setCurrentItem(0);
                        break;
                    case "HotThemeFragment":
                        viewPager.setCurrentItem(1);
                        break;
                    case "CategoryThemeFragment":
                        viewPager.setCurrentItem(2);
                        break;
                    case "MineThemeFragment":
                        // When the Mine tab is already current, the pager is not moved and the
                        // reload is called directly, because the page listener would not run for
                        // it.
                        if(viewPager.getCurrentItem() == 3 && mineThemeFragment != null){
                            mineThemeFragment.reloadThemes();
                        }else {
                            viewPager.setCurrentItem(3);
                        }

                        // After an export finishes, the exported theme is selected by name. The
                        // fragment is created first if the pager has not made it yet.
                        if (intent.getBooleanExtra("is export finish?", false)) {
                            if(mineThemeFragment == null){
                                mineThemeFragment = new MineThemeFragment();
                                mineThemeFragment.reloadThemes();
                            }
                            mineThemeFragment.selectThemeByName(intent.getStringExtra("exportThemeName"));
                        }

                        break;
                }
            }

            Uri uri = intent.getData();

            if (uri != null){
                if (!TextUtils.isEmpty(uri.getQueryParameter("name"))) {
                    // The "name" query is kept in pendingThemeName and resolved against the cached
                    // theme list, with the 500 ms debounce in loadPendingTheme turned on.
                    pendingThemeName = uri.getQueryParameter("name");
                    loadThemes();
                    loadPendingTheme(themeMetas, true);
                }
                if (!TextUtils.isEmpty(uri.getQueryParameter("type"))) {
                    showNewResourceDialog();
                }

            }

            String apkName = intent.getStringExtra("themeApk_name");
            if (!TextUtils.isEmpty(apkName)) {
                loadThemes();
                // Every ThemeMeta whose name equals the extra opens the download dialog; the
                // dialog is shared, so the last match is the one left on screen.
                for (ThemeMeta meta : themeMetas) {
                    if(TextUtils.equals(apkName, meta.getName())){
                        downloadTheme(meta);
                    }
                }
            }

        }
    }



    /**
     * Returns whether the start ad was launched. It is skipped when the log flag is on, or when
     * CacheUtils.isRecent reports either the first-entry time or the last start-ad time within the
     * configured "startAdIntervalTime". Because onCreate stamps the first-entry time just before
     * this runs, the first check sees a fresh time on the first visit.
     */
    private boolean showStartAdIfNeeded() {
        boolean show = false;

        if (!UsageDataStore.getInstance().isFkLogEnabled()
                && !(CacheUtils.isRecent(UsageDataStore.getInstance().getFirstEnterMainActivityTime(), AppConfig.getInstance().getInt("startAdIntervalTime"))
                || CacheUtils.isRecent(UsageDataStore.getInstance().getTimestamp("start_ad_time"), AppConfig.getInstance().getInt("startAdIntervalTime")))) {
            Intent intent = getIntent();
            // A missing extra counts as permission to show; only an explicit false
            // showShowStartAd=false blocks the ad.
            if (intent == null || !intent.hasExtra("showStartAd") || intent.getBooleanExtra("showStartAd", true)) {
                show = true;
                Intent intent1 = new Intent(this, StartAdActivity.class);
                startActivity(intent1);
                UsageDataStore.getInstance().setTimestamp("start_ad_time");
            }

        }
        return show;
    }

    /**
     * Never prompts on devices whose brand is "Amazon". The first prompt waits until ten minutes
     * after install (10*60*1000 ms). After that it prompts when the open count plus one is a
     * multiple of "androidShowRateDialogPeriodNew", or when the count is exactly 4. For example,
     * with a period of 5 the counts 4, 9 and 14 prompt.
     */
    private boolean checkRateDialog() {
        boolean shown = false;
        if (!android.os.Build.BRAND.equals("Amazon")) {
            if (!UsageDataStore.getInstance().isFirstRateApp()) {
                if (isInstalledFor(10 * 60 * 1000)) {
                    showRateDialog();
                    // The first-rate flag is set only when the dialog is actually queued, so an
                    // early launch inside the ten minutes tries again next time.
                    UsageDataStore.getInstance().setFirstRateApp();
                    shown = true;
                }
            } else {
                int openCount = UsageDataStore.getInstance().getOpenCount();
                if ((openCount + 1) % AppConfig.getInstance().getInt("androidShowRateDialogPeriodNew") == 0 || openCount == 4) {
                    showRateDialog();
                    shown = true;
                }
            }
        }
        return shown;
    }

    /**
     * The argument is compared with milliseconds elapsed since the package's firstInstallTime, so
     * callers pass milliseconds.
     */
    private boolean isInstalledFor(final long minutes) {
        final long period = System.currentTimeMillis() - SystemUtils.getPackageInfo(this).firstInstallTime;
        return period > minutes;

    }

    private void showRateDialog() {
        // Nothing is shown once the user has pressed the rate button; the dialog is built once and
        // reused for later prompts.
        if(!UsageDataStore.getInstance().isRatedApp()) {
            if (ratingDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.rate5stars, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UsageDataStore.getInstance().setRatedApp();
                        AppHelper.openAppInMarket(MainActivity.this);
                        dialog.dismiss();
                    }
                });
                builder.setView(new RateDialogContentView(this));

                ratingDialog = builder.create();
            }

            // Shown after a 500 ms timer delivered on the main thread; a failure to show, such as
            // the window no longer being valid, is logged instead of thrown.
            Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) {
                    try {
                        ratingDialog.show();
                        EventTracker.getInstance().logShowRateDialog("Normal");
                    } catch (Exception e) {
                        com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
                    }
                }
            });
        }
    }



    /**
     * Queries every ThemeMeta row only while the cache is empty; after the first non-empty load
     * the same list is reused.
     */
    public void loadThemes() {
        if (themeMetas.isEmpty()) {
            themeMetas = SQLite.select().from(ThemeMeta.class).queryList();
        }
    }

    /**
     * Despite its name, this checks only whether this keyboard is the default input method, and
     * shows the enable prompt when it is not.
     */
    public boolean isNetworkAvailableOrPrompt() {
        boolean enable = true;
        if (!SystemUtils.isImeDefault()) {
            enable = false;
            showEnableDialog();
        }
        return enable;
    }

    // shows the local theme dialog with its preview and actions
    public void showLocalThemeDialog(final ThemeMeta meta) {
        if (localThemeDialog == null) {
            localThemeDialog = new LocalThemeDialog(this);
        }
        // The share button state depends on whether this theme is the one in use, and the delete
        // button state on whether it is a built-in default.
        localThemeDialog.updateShareButton(TextUtils.equals(UserSettings.getInstance().getCurrentTheme(), meta.getName()));
        localThemeDialog.updateDeleteButton(meta.isDefault());
        localThemeDialog.showWithPreview(meta.getPreviewURL());
        localThemeDialog.bindShareAction(this, meta, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localThemeDialog.dismiss();
                // Both the share and edit actions validate the theme's files first; an invalid
                // theme is handed to showThemeError, which deletes it.
                if (ThemeManager.getInstance().validateTheme(meta.getName())) {
                    ThemeManager.getInstance().setDefaultTheme(meta.getName());
                } else {
                    showThemeError(meta);
                }
            }
        });

        localThemeDialog.setDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localThemeDialog.dismiss();
                ThemeManager.getInstance().deleteTheme(meta.getName());
            }
        });

        localThemeDialog.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localThemeDialog.dismiss();
                if (ThemeManager.getInstance().validateTheme(meta.getName())) {
                    // Names starting with "custom_" open the editor in type 1; all other themes
                    // open in type 2.
                    int themeType = 2;
                    if (meta.getName().startsWith("custom_")) {
                        themeType = 1;
                    }

                    Intent intent = new Intent(MainActivity.this, CustomThemeActivity.class);
                    intent.putExtra("themeType", themeType);
                    intent.putExtra(MineThemeFragment.editThemeNameExtra, meta.getName());
                    startActivity(intent);
                } else {
                    showThemeError(meta);
                }
            }
        });

    }

    /**
     * Deletes the broken theme before showing the message, so the theme is gone even if the dialog
     * fails to show. A show failure is logged and reported to Crashlytics.
     */
    public void showThemeError(ThemeMeta meta) {
        if (meta != null) {
            ThemeManager.getInstance().deleteTheme(meta.getName());
            SimpleDialog.Builder builder = new SimpleDialog.Builder();
            builder.message(getString(R.string.theme_error_message)).positiveAction(getString(R.string.ok));
            try {
                com.rey.material.app.DialogFragment.newInstance(builder).show(getSupportFragmentManager(), null);
            } catch (Exception e) {
                com.orhanobut.logger.Logger.e("e: " + e.getLocalizedMessage());
                Crashlytics.logException(e);
            }
        }
    }


    /**
     * One download dialog is created lazily and retargeted for each theme; calling this again
     * replaces the theme it shows.
     */
    public void downloadTheme(ThemeMeta meta) {
        if (themeDownloadDialog == null) {
            themeDownloadDialog = new ThemeDownloadDialog(this);
        }
        themeDownloadDialog.setTheme(meta);
        themeDownloadDialog.show();
    }

    private void checkNewGifVersion() {
        // Prompts for an update when the remote "newGIFVersionCode" is above the installed version
        // code.
        if (AppConfig.getInstance().getInt("newGIFVersionCode") > AppHelper.getVersionCode(this)) {
            showNewVersionDialog();
        }
    }

    /**
     * Built once with a single "update now" button at index 0, which opens the store listing; any
     * other index just dismisses.
     */
    private void showNewVersionDialog() {
        if (newVersionDialog == null) {

            newVersionDialog = new CommonDialog(this, null);
            newVersionDialog.setTitle(getResources().getString(R.string.new_version_dialog_title));
            newVersionDialog.setContent(AppConfig.getInstance().getString("newGIFVersionUpdateMessage"));
            newVersionDialog.addButton(getResources().getString(R.string.new_version_update_now), CommonDialog.ButtonStyle.SOLID);
            newVersionDialog.setButtonClickListener(new CommonDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int buttonIndex) {
                    if(buttonIndex == 0){
                        AppHelper.openAppInMarket(MainActivity.this);
                    }else {
                        newVersionDialog.dismiss();
                    }
                }
            });
        }

        Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                try {
                    newVersionDialog.show();
                } catch (Exception e) {
                    com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * Rebuilds the dialog on every call, dismissing a visible older one first. It lists up to four
     * new items, taken from six resource tables in a fixed order.
     */
    private void showNewResourceDialog() {
        if (newResourceDialog != null && newResourceDialog.isShowing()) {
            newResourceDialog.dismiss();
        }
        newResourceDialog = new CommonDialog(this, null);
        newResourceDialog.setContent(getString(R.string.new_resource_push_messages));
        LinearLayout contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);

        //fetch new resource
        final List newMetaDatas = new ArrayList<>();
        int index = -1; //0为background;  1为keyButton; 2为keyFont; 3为tapEffect; 4为swipeEffect; 5为sound.
        for (BackgroundMeta metaData : SQLite.select().from(BackgroundMeta.class).queryList()) {
            if (metaData.isNew()) {
                if(index == -1) index = 0;
                newMetaDatas.add(metaData);
            }
        }

        if (newMetaDatas.size() < 4) {
            for (ButtonMeta metaData : SQLite.select().from(ButtonMeta.class).queryList()) {
                if (metaData.isNew()) {
                    if(index == -1) index = 1;
                    newMetaDatas.add(metaData);
                }
            }
        }

        if (newMetaDatas.size() < 4) {
            for (FontMeta metaData : SQLite.select().from(FontMeta.class).queryList()) {
                if (metaData.isNew()) {
                    if(index == -1) index = 2;
                    newMetaDatas.add(metaData);
                }
            }
        }

        if (newMetaDatas.size() < 4) {
            for (TapEffectMeta metaData : SQLite.select().from(TapEffectMeta.class).queryList()) {
                if (metaData.isNew()) {
                    if(index == -1) index = 3;
                    newMetaDatas.add(metaData);
                }
            }
        }

        if (newMetaDatas.size() < 4) {
            for (SwipeMeta metaData : SQLite.select().from(SwipeMeta.class).queryList()) {
                if (metaData.isNew()) {
                    if(index == -1) index = 4;
                    newMetaDatas.add(metaData);
                }
            }
        }

        if (newMetaDatas.size() < 4) {
            for (SoundMeta metaData : SQLite.select().from(SoundMeta.class).queryList()) {
                if (metaData.isNew()) {
                    if(index == -1) index = 5;
                    newMetaDatas.add(metaData);
                }
            }
        }

        // The tag records the first table that had any new item, or -1 when none did; it is passed
        // to the custom-theme screen so that it can open on that category.
        final int tag = index;

        if (!newMetaDatas.isEmpty()) {
            LinearLayout resourceContainer = new LinearLayout(this);
            resourceContainer.setOrientation(LinearLayout.HORIZONTAL);

            List<MetaData> subList = newMetaDatas;
            if (newMetaDatas.size() > 4) {
                subList = newMetaDatas.subList(0, 4);
            }
            for (MetaData metaData : subList) {
                View resourceView = LayoutInflater.from(this).inflate(R.layout.dialog_new_resource_item, resourceContainer, false);
                RobotoTextView resourceNameView = (RobotoTextView) resourceView.findViewById(R.id.resource_name);
                SimpleDraweeView iconView = (SimpleDraweeView) resourceView.findViewById(R.id.resource_icon);
                // An item without an icon shows its display name over a shared background, tinted
                // by its index in the full list modulo the seven colors. An item with an icon
                // clears any earlier filter.
                if (TextUtils.isEmpty(metaData.getIconURL())) {
                    resourceNameView.setVisibility(View.VISIBLE);
                    resourceNameView.setText(metaData.getDisplayName());
                    resourceNameView.setShadowLayer(1, 0, SystemUtils.dpToPx(1), halfGreyColor);
                    iconView.setImageURI(Uri.parse("res:///" + R.drawable.bg_new_theme_item));
                    iconView.getHierarchy().setActualImageColorFilter(new PorterDuffColorFilter(tagColors[newMetaDatas.indexOf(metaData) % tagColors.length], PorterDuff.Mode.MULTIPLY));
                } else {
                    resourceNameView.setVisibility(View.GONE);
                    iconView.setImageURI(metaData.getIconURL());
                    iconView.getHierarchy().setActualImageColorFilter((ColorFilter) null);
                }
                resourceContainer.addView(resourceView);
            }
            contentView.addView(resourceContainer);
        }
        // The custom content view replaces the default only when at least one item row was added.
        if (contentView.getChildCount() > 0) {
            newResourceDialog.setContentView(contentView);
        }

        newResourceDialog.addButton(getResources().getString(R.string.create_customize_theme), CommonDialog.ButtonStyle.SOLID);
        newResourceDialog.setButtonClickListener(new CommonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int buttonIndex) {
                // Button 0 opens the theme editor with the tag. Every button press, including that
                // one, dismisses the dialog.
                if(buttonIndex == 0){
                    Intent intent = new Intent(MainActivity.this, CustomThemeActivity.class);
                    intent.putExtra("tag", tag);
                    startActivity(intent);
                }

                newResourceDialog.dismiss();
            }
        });

        // The delayed show runs through a Handler created on the calling thread, which is the main
        // thread in handleIntent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                newResourceDialog.show();
            }
        }, 500);
    }

    private void updateManageShortcut() {
        // The shortcut entry is shown only when some activity can handle the user dictionary
        // settings intent, so the tap in manageShortcut has a target.
        boolean isManageVisible = new Intent(Settings.ACTION_USER_DICTIONARY_SETTINGS).resolveActivity(FancyKeyApplication.getAppContext().getPackageManager()) != null;
        if (isManageVisible) {
            manageShortcutView.setVisibility(View.VISIBLE);
        } else {
            manageShortcutView.setVisibility(View.GONE);
        }
    }


/***************************************************************************
 *
 *                Event Handler
 *
 **************************************************************************/
    @OnClick(R.id.customize)
    void goCustom() {
        // Creating a theme requires the keyboard to be the default input method. Outside log mode,
        // reaching the configured "customizedThemeCount" shows the limit dialog instead of the
        // editor. The click is logged in both of those cases.
        if (isNetworkAvailableOrPrompt()) {
            if (!UsageDataStore.getInstance().isFkLogEnabled() && ThemeManager.getInstance().countCustomThemes() >= AppConfig.getInstance().getInt("customizedThemeCount")) {
                showCustomizeLimitDialog();
            } else {
                startActivity(new Intent(MainActivity.this, CustomThemeActivity.class));
            }
            EventTracker.getInstance().logClickCreateCustomize();
        }
    }

    private void showCustomizeLimitDialog() {
        final CommonDialog dialog = new CommonDialog(this, null);
        dialog.setContent(getString(R.string.customize_theme_limits_content));
        dialog.setAllCaps(false);
        dialog.addButton(getString(R.string.get_fancykey_plus), CommonDialog.ButtonStyle.SOLID);
        dialog.addButton(getString(R.string.delete_customize_theme), CommonDialog.ButtonStyle.STROKE);
        // Button 0 leads to the upgrade screen; the other button opens the Mine tab, where custom
        // themes can be deleted.
        dialog.setButtonClickListener(new CommonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int buttonIndex) {
                dialog.dismiss();
                if(buttonIndex == 0) {
                    startActivity(new Intent(MainActivity.this, FancykeyPlusActivity.class));
                }else {
                    viewPager.setCurrentItem(3);
                }
            }
        });
        dialog.show();
    }



    @OnClick(R.id.setting_tv)
    void goSettings() {
        // The visibility guard makes repeated taps no-ops. setCompoundDrawables draws with the
        // drawable's own bounds, so the bounds are set from its minimum size first.
        if(settingsLayout.getVisibility() != View.VISIBLE) {
            settingsLayout.setVisibility(View.VISIBLE);
            themeLayout.setVisibility(View.GONE);
            titleTv.setText(getString(R.string.setting_adv));
            Drawable drawable = getResources().getDrawable(R.drawable.tabbar_icon_setting_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            settingsButton.setCompoundDrawables(null, drawable, null, null);
            settingsButton.setTextColor(getResources().getColor(R.color.indicator_line_color));


            Drawable drawable1 = getResources().getDrawable(R.drawable.tabbar_icon_themes_normal);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            themesButton.setCompoundDrawables(null, drawable1, null, null);
            themesButton.setTextColor(getResources().getColor(R.color.bottom_text));
        }

    }

    @OnClick(R.id.themes_tv)
    void goThemes() {
        // Mirrors goSettings: it shows the theme layout and swaps which bottom button carries the
        // selected icon and color.
        if(themeLayout.getVisibility() != View.VISIBLE) {
            settingsLayout.setVisibility(View.GONE);
            themeLayout.setVisibility(View.VISIBLE);
            titleTv.setText(getString(R.string.theme_setting));

            Drawable drawable = getResources().getDrawable(R.drawable.tabbar_icon_setting_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            settingsButton.setCompoundDrawables(null, drawable, null, null);
            settingsButton.setTextColor(getResources().getColor(R.color.bottom_text));

            Drawable drawable1 = getResources().getDrawable(R.drawable.tabbar_icon_themes_selected);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            themesButton.setCompoundDrawables(null, drawable1, null, null);
            themesButton.setTextColor(getResources().getColor(R.color.indicator_line_color));
        }
    }

    /**
     * Settings click events
     */
    @OnClick(R.id.get_fancy_plus)
    void getFancyPlus() {
        startActivity(new Intent(MainActivity.this, FancykeyPlusActivity.class));
    }


    @OnClick(R.id.language_layout)
    void goLanguage() {
        startActivity(new Intent(MainActivity.this, LanguageActivity.class));
    }

    @OnClick(R.id.preferences)
    void goPreferences() {
        startActivity(new Intent(MainActivity.this, PreferenceActivity.class));
    }


    @OnClick(R.id.sound_vibration)
    void goSoundVibration() {
        startActivity(new Intent(this, SoundVibrationActivity.class));
    }

    @OnClick(R.id.manage_shortcut)
    void manageShortcut() {
        startActivity(new Intent(Settings.ACTION_USER_DICTIONARY_SETTINGS));
    }

    @OnClick(R.id.feed_back)
    void feedBack() {
        AppHelper.sendFeedbackEmail(this);
    }

    @OnClick(R.id.rate_us)
    void rateUs() {
        AppHelper.openAppInMarket(MainActivity.this);
    }

    @OnClick(R.id.social_media)
    void followUs() {
        // Opens social target 0; both result callbacks are left empty.
        SocialLinker.getInstance(this).openSocial(0, new SocialLinker.Callback() {
            @Override
            public void onResult(int type, int result) {

            }

            @Override
            public void onSuccess(int type) {

            }
        });
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts only to the log-flag key, and only after the views were bound, since adIv stays
        // null on the first-launch path. The three remote store tabs reload because the flag
        // affects their content, and the ad icon follows the flag.
        if ("TAG_IS_FK_LOG".equals(key) && adIv != null) {
            if(categoryThemeFragment != null){
                categoryThemeFragment.loadThemes();
            }
            if(hotThemeFragment != null){
                hotThemeFragment.loadThemes();
            }
            if(newThemeFragment != null){
                newThemeFragment.loadThemes();
            }
            if (UsageDataStore.getInstance().isFkLogEnabled()) {
                adIv.setVisibility(View.GONE);
            } else {
                adIv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs once per calendar day: the stored "yyyyMMdd" string is compared with today's, and on a
     * change it records the new date and logs the days elapsed since the first app entry.
     */
    private void updateDailyStats() {
        UsageDataStore ds = UsageDataStore.getInstance();
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String todayStr = format.format(date);
        if (!ds.getTodayDateEnterMainActivity().equals(todayStr)) {
            ds.setTodayDateEnterMainActivity(todayStr);
            long dayCount = SystemUtils.daysBetween(UsageDataStore.getInstance().getFirstEnterAppDateTime(), todayStr);
            EventTracker.getInstance().logOpenMainDaysSinceFirstEnter(dayCount);
        }
    }

    /**
     * 打开theme,弹出dialog 进行下载
     * */
    private void loadPendingTheme(List<ThemeMeta> themeMetas, boolean checkTime) {
        // With checkTime on, a call within 500 ms of the last stored open time returns at once, so
        // repeated deep-link deliveries open one dialog.
        if (checkTime){
            long lastTime = UsageDataStore.getInstance().getLastOpenThemeTime(0);
            if (System.currentTimeMillis() - lastTime < 500) {
                return;
            } else {
                UsageDataStore.getInstance().setLastOpenThemeTime(System.currentTimeMillis());
            }
        }

        // The loading dialog is shown only when it is first created; later calls reuse it without
        // showing it, and it is dismissed before this method returns in either case.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.show();
        }
        if (!TextUtils.isEmpty(pendingThemeName) && themeMetas != null && !themeMetas.isEmpty()) {
            ThemeMeta switchedMeta = null;
            // The loop does not stop at the first match, so the last theme with the pending name
            // is the one downloaded.
            for (ThemeMeta meta : themeMetas) {
                if (TextUtils.equals(meta.getName(), pendingThemeName)) {
                    switchedMeta = meta;
                }
            }
            if (switchedMeta != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                downloadTheme(switchedMeta);
                // The pending name is cleared only after a match, so an unknown name stays queued.
                pendingThemeName = null;
            }
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void openPendingTheme(List<ThemeMeta> themeMetas) {
        // Same lookup as loadPendingTheme, but with no debounce or loading dialog, and it uses the
        // dialog-specific pending name.
        if (!TextUtils.isEmpty(pendingDialogThemeName) && themeMetas != null && !themeMetas.isEmpty()) {
            ThemeMeta switchedMeta = null;
            for (ThemeMeta meta : themeMetas) {
                if (TextUtils.equals(meta.getName(), pendingDialogThemeName)) {
                    switchedMeta = meta;
                }
            }
            if (switchedMeta != null) {
                downloadTheme(switchedMeta);
                pendingDialogThemeName = null;
            }
        }
    }

    //活动销毁时清除输入法焦点
    public static void clearInputMethodViews(Context context) {
        if (context == null) {
            return;
        }
        // Without an input method service there are no references to clear.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        // These private InputMethodManager fields are read by reflection and set to null when they
        // point at a view of this context. A field that is missing on a platform version throws,
        // and the catch moves on to the next field.
        String[] declaredFilelds = new String[] {
                "mCurRootView",
                "mServedView",
                "mNextServedView",
        };

        for (String filedName : declaredFilelds) {
            try {
                Field declaredField = inputMethodManager.getClass().getDeclaredField(filedName);
                if (!declaredField.isAccessible()) {
                    declaredField.setAccessible(true);
                }
                Object obj = declaredField.get(inputMethodManager);
                if (obj != null && obj instanceof View) {
                    // A view from another context stops the whole loop, so the fields after it are
                    // left unchecked.
                    if (((View) obj).getContext() != context) {
                        break;
                    } else {
                        declaredField.set(inputMethodManager, null);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Prompts the user to enable or select this keyboard; it is used by
     * isNetworkAvailableOrPrompt.
     */
    void showEnableDialog() {
        new EnableDialog(this).show();
    }
}
