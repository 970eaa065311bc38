/*
 * Runs the main screen: a toolbar, a navigation drawer and four pages held as fragments under
 * string tags, shown one at a time by hiding the current page and showing or adding the next.
 * onPreCreate may send the user to FirstGuideActivity and set redirected, in which case
 * onViewReady does nothing. Otherwise onViewReady builds the toolbar and drawer, shows
 * MyThemeFragment, logs the daily launch, acts on intent extras, decides whether to launch a start
 * ad, and subscribes to two bus events. onResume shows PhotoEnableDialog unless a start ad was
 * just launched. onDestroy dismisses that dialog and disposes the subscriptions.
 */
package com.prilanor.fancykey.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.AppConfig;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.base.TemplateActivity;
import com.prilanor.fancykey.bus.EventBus;
import com.prilanor.fancykey.fragment.MyThemeFragment;
import com.prilanor.fancykey.fragment.OfficialThemeFragment;
import com.prilanor.fancykey.fragment.photolanguage.LanguageFragment;
import com.prilanor.fancykey.fragments.SettingsFragment;
import com.prilanor.fancykey.iap.PurchaseManager;
import com.prilanor.fancykey.util.AppHelper;
import com.prilanor.fancykey.util.CacheUtils;
import com.prilanor.fancykey.util.FontUtils;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.view.PhotoEnableDialog;
import com.prilanor.fancykey.view.drawermenu.DrawerMenu;
import com.prilanor.fancykey.view.drawermenu.DrawerMenuAdapter;
import com.prilanor.fancykey.view.drawermenu.DrawerMenuItem;
import com.prilanor.fancykey.view.drawermenu.OnMenuItemClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoMainActivity extends TemplateActivity implements OnMenuItemClickListener {
    @BindView(R.id.drawer_layout)    DrawerLayout  mDrawerLayout;
    @BindView(R.id.drawer_menu)      DrawerMenu    drawerMenu;
    @BindView(R.id.toolbar)          Toolbar       toolbar;
    @BindView(R.id.official_theme_iv) ImageView    officialThemeIV;

    /**
     * Used as an intent extra key; its presence suppresses the start ad and the remove-ad screen,
     * and a true value also opens the input test screen.
     */
    private final String themeEditorTag = "theme_editor";

    private PhotoEnableDialog enableDialog;
    /**
     * The page currently shown, compared by tag so that switching to the same page adds nothing;
     * it is null until the first showFragment.
     */
    private Fragment         currentFragment;

    /**
     * True when onViewReady launched a start ad, so that the next onResume skips the enable dialog
     * once and then resets the flag.
     */
    private boolean              skipResume;
    private DrawerMenuAdapter    drawerAdapter;
    /**
     * Six rows: positions 0 to 3 are pages, while 4 (rate) and 5 (contact) only trigger actions.
     */
    private List<DrawerMenuItem> drawerItems;

    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set in onPreCreate when the activity redirects to the guide and finishes; onViewReady checks
     * it to skip all setup.
     */
    private boolean             redirected  = false;

    @Override protected int getLayoutResId() {
        return R.layout.activity_photo_main;
    }

    @Override protected void onViewReady(Bundle savedInstanceState) {
        if (redirected) return;

        setupToolbar();
        setupDrawer();

        // Has to follow setupDrawer, because getOrCreateFragment updates the drawer selection
        // through drawerItems and drawerAdapter.
        showFragment("MyThemeFragment");

        com.jaeger.library.StatusBarUtil.setColorForDrawerLayout(this, mDrawerLayout, this.getResources().getColor(R.color.white),100);//使用StatusBarUtil工具类设置状态栏颜色

        // 记录启动打开app的天数
        recordDailyLaunch();

        handleIntent(getIntent());
        // shouldShowStartAd both decides and posts the ad launch; its result is stored for the
        // first onResume.
        skipResume = shouldShowStartAd();

        // subscribe events
        subscribeEvents();

        if ((getIntent() != null) & !getIntent().hasExtra(themeEditorTag)) {
            showStartAdIfNeeded();
        }
    }

    private void showStartAdIfNeeded() {
        // Three conditions must all hold: isFkLogEnabled is false, the app has been installed for
        // more than 86,400,000 ms (one day), and the "show_remove_ad" flag is not yet set. Setting
        // the flag before starting the activity makes the screen appear only once.
        if (!UsageDataStore.getInstance().isFkLogEnabled() && isInstalledLongerThan(24 * 3600 * 1000) && !UsageDataStore
                .getInstance().getFlag("show_remove_ad")) {
            UsageDataStore.getInstance().setFlag("show_remove_ad");
            startActivity(new Intent(this, CameraKeyboardPlusActivity.class));
        }
    }

    /**
     * Both subscriptions watch the same String stream on the bus, each filtered to one event name
     * and delivered on the main thread. They are added to disposables so that onDestroy can end
     * them together.
     */
    private void subscribeEvents() {
        // subscribe update theme list event
        disposables.add(EventBus.getInstance()
                .observe(String.class)
                .filter(new Predicate<Object>() {
                    @Override public boolean test(@NonNull Object o) {
                        return isUpdateThemeListEvent((String) o);
                    }

                    public boolean isUpdateThemeListEvent(@NonNull String o) {
                        return TextUtils.equals(o, "main_activity_update_theme_list");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {

                    @Override
                    public void accept(@NonNull Object o) {
                        onUpdateThemeList((String) o);
                    }

                    public void onUpdateThemeList(@NonNull String event) {
                        // Only the my-theme page reacts; if another page is showing, the event is
                        // dropped.
                        if (currentFragment instanceof MyThemeFragment) {
                            ((MyThemeFragment) currentFragment).refresh(true);
                        }
                    }
                }));

        // subscribe open input activity event
        disposables.add(EventBus.getInstance().observe(String.class).filter(new Predicate<Object>() {
            @Override public boolean test(@NonNull Object o) {
                return isOpenInputEvent((String) o);
            }

            public boolean isOpenInputEvent(@NonNull String o) {
                return TextUtils.equals(o, "main_activity_open_input_activity");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {

            @Override
            public void accept(@NonNull Object o) {
                onOpenInputEvent((String) o);
            }

            public void onOpenInputEvent(@NonNull String event) {
                // Each matching event opens a new PhotoInputTestActivity.
                startActivity(new Intent(PhotoMainActivity.this, PhotoInputTestActivity.class));
            }
        }));
    }

    @Override protected void onResume() {
        super.onResume();
        // Example: when onViewReady launched the start ad, this first resume skips the dialog and
        // clears the flag, so the dialog appears when the user comes back from the ad.
        if (!skipResume) {
            showEnableDialogIfNeeded();
        } else {
            skipResume = false;
        }
    }

    private void showEnableDialogIfNeeded() {
        if (!SystemUtils.isImeEnabled() || !SystemUtils.isImeDefault()) {
            // Any earlier dialog is dismissed first so that repeated resumes do not stack dialogs.
            if (enableDialog != null) {
                enableDialog.dismiss();
            }
            enableDialog = new PhotoEnableDialog(PhotoMainActivity.this);
            enableDialog.show();
        }
    }

    @Override protected void onDestroy() {
        if (enableDialog != null) {
            enableDialog.dismiss();
            enableDialog = null;
        }
        // Disposing before super.onDestroy stops bus events from reaching the activity while it is
        // being torn down.
        disposables.dispose();
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The activity opens only for a true value, but a false value still counts as present for
        // the start-ad and remove-ad checks.
        if (intent.hasExtra(themeEditorTag)) {
            if (intent.getBooleanExtra(themeEditorTag, false)) {
                startActivity(new Intent(this, PhotoInputTestActivity.class));
            }
        }
        if (intent.hasExtra("to_fragment")) {
            String to_fragment = intent.getStringExtra("to_fragment");
            // A null or empty fragment name ends the handling, and the current page stays as it
            // is.
            if (TextUtils.isEmpty(to_fragment)) {
                return;
            }
            // The page onViewReady adds must be in place, or the switch can't hide it.
            getSupportFragmentManager().executePendingTransactions();
            switchFragment(to_fragment, intent.getExtras());
        }
    }

    @Override public void onBackPressed() {
        // Back first closes an open drawer. On the my-theme page it leaves the activity; on any
        // other page it returns to the my-theme page.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (currentFragment != null && TextUtils.equals(currentFragment.getTag(), "MyThemeFragment")) {
            try {
                super.onBackPressed();
            }catch (IllegalStateException e){
                supportFinishAfterTransition();
            }
        } else {
            showFragment("MyThemeFragment");
        }
    }

    @Override public void onItemClick(int position) {
        // Position values outside 0 to 5 do nothing except the drawer close below.
        switch (position) {
            case 0:
                showFragment("MyThemeFragment");
                break;
            case 1:
                showFragment("OfficialThemeFragment");
                break;
            case 2:
                showFragment("LanguageFragment");
                break;
            case 3:
                showFragment("SettingsFragment");
                break;
            case 4:
                AppHelper.openAppInMarket(this);
                break;
            case 5:
                AppHelper.sendFeedbackEmail(this);
                break;
        }

        // The drawer closes after 100 ms, for page items and action items alike.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        }, 100);
    }

    private void updateDrawerSelection(int position) {
        // The action rows never take a selection, so the current highlight stays.
        if (position == 4 || position == 5) return;
        // The bound size minus 2 equals 4, so only indexes 0 to 3 change. For position 2, item 2
        // is selected and items 0, 1 and 3 are cleared.
        for (int i = 0; i < drawerItems.size() - 2; i++) {
            if (i == position) {
                drawerItems.get(i).setSelected(true);
            } else {
                drawerItems.get(i).setSelected(false);
            }
        }
        drawerAdapter.setItems(drawerItems);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);

        officialThemeIV.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showFragment("OfficialThemeFragment");
                EventTracker.getInstance().logClickLocalThemeIcon();
            }
        });

        FontUtils.applyFont(toolbar, this, false);
    }

    private void setupDrawer() {
        // The two zeros are the open and close description string resources.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                0, 0) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        // syncState matches the toggle icon to the drawer state; the navigation icon is then
        // replaced with icon_menu.
        drawerToggle.syncState();
        mDrawerLayout.setDrawerListener(drawerToggle);

        toolbar.setNavigationIcon(R.drawable.icon_menu);

        // Must run before the adapter is built, since the adapter receives this same list object.
        buildDrawerItems();

        // navigation
        RecyclerView drawerRecycler = drawerMenu.getDrawerRecycler();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        drawerAdapter = new DrawerMenuAdapter(this, drawerItems);
        drawerRecycler.setLayoutManager(linearLayoutManager);
        drawerRecycler.setAdapter(drawerAdapter);
        drawerAdapter.setOnMenuItemClickListener(this);
    }

    private void buildDrawerItems() {
        drawerItems = new ArrayList<>();
        drawerItems.add(new DrawerMenuItem(R.drawable.icon_creation_drawer, R.string.my_creation_settings, 0, false));
        drawerItems.add(new DrawerMenuItem(R.drawable.icon_themes_drawer, R.string.theme_setting, 1, false));
        drawerItems.add(new DrawerMenuItem(R.drawable.icon_language_drawer, R.string.language_setting, 2, false));
        drawerItems.add(new DrawerMenuItem(R.drawable.icon_setting_drawer, R.string.other_setting, 3, false));
        drawerItems.add(new DrawerMenuItem(R.drawable.icon_rateus_drawer, R.string.rate_us, 4, false));
        drawerItems.add(new DrawerMenuItem(R.drawable.icon_mail_drawer, R.string.contact_us, 5, false));
    }

    private void showFragment(String tag) {
        switchFragment(tag, null);
    }

    private void switchFragment(String tag, Bundle args) {
        // Switching to the page already shown creates no transaction. New args are merged into its
        // existing bundle only when both are non-null.
        if (currentFragment != null && TextUtils.equals(currentFragment.getTag(), tag)) {
            if (currentFragment.getArguments() != null && args != null) {
                currentFragment.getArguments().putAll(args);
            }
            return;
        }
        try {
            // getOrCreateFragment also moves the drawer highlight. For an unknown tag it returns
            // null, the next dereference throws, and the catch below logs it with the page
            // unchanged, because nothing was committed.
            Fragment fragment = getOrCreateFragment(tag);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (args != null) {
                // Arguments can only be set on a fragment that has not been added yet.
                if (!fragment.isAdded()) {
                    // not added yet, pass the args
                    fragment.setArguments(args);
                } else {
                    // refresh fragment's arguments
                    fragment = getOrCreateFragment(tag);
                    if (fragment != null) {
                        if (fragment.getArguments() != null) {
                            fragment.getArguments().putAll(args);
                        }
                    } else {
                        return;
                    }
                }
            }

            // Pages are hidden rather than removed, so each keeps its state and is shown again on
            // return.
            if (currentFragment != null && currentFragment.isAdded()) {
                transaction.hide(currentFragment);
            }

            if (fragment.isAdded()) {
                transaction.show(fragment);
            } else {
                transaction.add(R.id.main_content, fragment, tag);
            }
            // commitAllowingStateLoss lets the switch run even after the state has been saved, at
            // the risk that the change is not restored.
            transaction.commitAllowingStateLoss();
            currentFragment = fragment;
            updateTitle(tag);

            // The official-theme toolbar icon is visible only on the my-theme page.
            if (TextUtils.equals(tag, "MyThemeFragment")) {
                officialThemeIV.setVisibility(View.VISIBLE);
            } else {
                officialThemeIV.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
    }

    private Fragment getOrCreateFragment(String fragmentName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An instance already held by the FragmentManager under this tag is reused, and a new one
        // is created only when none is found.
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);

        switch (fragmentName) {
            case "MyThemeFragment":
                if (fragment == null) {
                    fragment = new MyThemeFragment();
                }
                updateDrawerSelection(0);
                break;
            case "OfficialThemeFragment":
                if (fragment == null) {
                    fragment = new OfficialThemeFragment();
                }
                updateDrawerSelection(1);
                break;
            case "LanguageFragment":
                if (fragment == null) {
                    fragment = new LanguageFragment();
                }
                updateDrawerSelection(2);
                break;
            case "SettingsFragment":
                if (fragment == null) {
                    fragment = new SettingsFragment();
                }
                updateDrawerSelection(3);
                break;
        }

        return fragment;
    }

    public void updateTitle(String fragmentTag) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar == null) {
            return;
        }
        // An unknown tag leaves the title unchanged.
        switch (fragmentTag) {
            case "MyThemeFragment":
                supportActionBar.setTitle(R.string.my_creation_settings);
                break;
            case "OfficialThemeFragment":
                supportActionBar.setTitle(R.string.theme_setting);
                break;
            case "LanguageFragment":
                supportActionBar.setTitle(R.string.language_setting);
                break;
            case "SettingsFragment":
                supportActionBar.setTitle(R.string.other_setting);
                break;
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);

        // Each new intent refreshes the my-theme page when it is the current one, after the extras
        // have been handled.
        if (currentFragment instanceof MyThemeFragment) {
            ((MyThemeFragment) currentFragment).refresh(true);
        }
    }

    @Override protected void onPreCreate() {
        // Plan details are queried only while no price is stored.
        if (UsageDataStore.getInstance().getFancykeyPlusPrice().equals("")) {
            PurchaseManager.queryPlanDetails();
        }

        // A pending keyboard creation sends the user to FirstGuideActivity and finishes this one;
        // redirected then makes onViewReady skip setup.
        if (UsageDataStore.getInstance().isKeyboardCreatePending()) {
            startActivity(new Intent(this, FirstGuideActivity.class));
            supportFinishAfterTransition();
            redirected = true;
        }
    }

    /**
     * 是否显示开始广告页, 需要时打开广告页
     */
    private boolean shouldShowStartAd() {
        // Any of these rules the ad out: isFkLogEnabled is true, the first entry into the main
        // activity or the last start ad falls within startAdIntervalTime, the theme editor extra
        // is present, a keyboard creation is pending, or showStartAd is explicitly false. Example:
        // with showStartAd=false the inner test is true and is negated to false; with the extra
        // absent and nothing pending, the ad shows.
        boolean showAd;
        if (UsageDataStore.getInstance().isFkLogEnabled()) {
            showAd = false;
        } else {
            if (CacheUtils.isRecent(UsageDataStore.getInstance().getFirstEnterMainActivityTime(), AppConfig.getInstance
                    ().getInt("startAdIntervalTime"))) {
                showAd = false;
            } else if (CacheUtils.isRecent(UsageDataStore.getInstance().getTimestamp("start_ad_time"), AppConfig
                    .getInstance().getInt("startAdIntervalTime"))) {
                showAd = false;
            } else {
                Intent intent = getIntent();
                if (intent != null && intent.hasExtra(themeEditorTag)) {
                    showAd = false;
                } else {
                    showAd = !UsageDataStore.getInstance().isKeyboardCreatePending()
                            && !(intent != null && intent.hasExtra("showStartAd") && !intent.getBooleanExtra
                            ("showStartAd", true));
                }
            }
        }

        if (showAd) {
            // Posting lets onViewReady finish before the ad activity starts. The timestamp is
            // recorded at launch, so it starts the next interval.
            new Handler().post(new Runnable() {
                @Override public void run() {
                    Intent intent = new Intent(PhotoMainActivity.this, PhotoStartAdActivity.class);
                    startActivity(intent);
                    UsageDataStore.getInstance().setTimestamp("start_ad_time");
                }
            });
        }
        return showAd;
    }

    private boolean isInstalledLongerThan(long limitTime) {
        PackageInfo packageInfo = SystemUtils.getPackageInfo(this);
        // Compares elapsed milliseconds since the first install, for example 86,400,000 for one
        // day.
        return System.currentTimeMillis() - packageInfo.firstInstallTime > limitTime;
    }

    private void recordDailyLaunch() {
        UsageDataStore uds = UsageDataStore.getInstance();
        Date date = new Date();
        // Today's date as yyyyMMdd in the default time zone; comparing it with the stored value
        // makes the event log once per calendar day.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String today = format.format(date);
        if (!uds.getTodayDateEnterMainActivity().equals(today)) {
            uds.setTodayDateEnterMainActivity(today);
            // Counts the days from the stored first-app-entry date to today, and the result is
            // sent with the event.
            long daysSinceFirnstEnterFK = SystemUtils.daysBetween(UsageDataStore.getInstance()
                    .getFirstEnterAppDateTime(), today);
            EventTracker.getInstance().logOpenMainDaysSinceFirstEnter(daysSinceFirnstEnterFK);
        }
    }
}
