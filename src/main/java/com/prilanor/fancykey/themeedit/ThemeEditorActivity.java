/*
 * Runs a keyboard theme editor with a preview keyboard, six category tabs (background, button,
 * font, tap effect, swipe, sound), a grid of choices and a pager of fine-tuning tools. Picking a
 * grid item goes through onMetaItemSelected and applyMeta, which either opens a download screen or
 * writes the item into the shared CustomTheme from ThemeManager, then rebuilds the tool tabs. Each
 * tab's item list is loaded once by MetaDataLoader and kept in metaCache, so returning to a tab
 * reuses it. Camera, gallery and resource-screen results all come back through onActivityResult,
 * which forwards them to a clipping screen. Saving first captures a portrait preview bitmap, then
 * writes the theme on a background thread and opens a result screen.
 */
package com.prilanor.fancykey.themeedit;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.crashlytics.android.Crashlytics;
import com.jaeger.library.StatusBarUtil;
import com.orhanobut.logger.Logger;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.activity.PhotoUserGuideActivity;
import com.prilanor.fancykey.activity.ResourceDownloadDialogActivity;
import com.prilanor.fancykey.activity.SaveThemeActivity;
import com.prilanor.fancykey.activity.customization.CategoryHeaderItem;
import com.prilanor.fancykey.base.TemplateActivity;
import com.prilanor.fancykey.bus.EventBus;
import com.prilanor.fancykey.callback.DataCallback;
import com.prilanor.fancykey.customization.BackgroundManager;
import com.prilanor.fancykey.customization.BackgroundMeta;
import com.prilanor.fancykey.customization.ButtonMeta;
import com.prilanor.fancykey.customization.ButtonStyleManager;
import com.prilanor.fancykey.customization.EffectManager;
import com.prilanor.fancykey.customization.FontManager;
import com.prilanor.fancykey.customization.FontMeta;
import com.prilanor.fancykey.customization.MetaData;
import com.prilanor.fancykey.customization.MetaDataLoader;
import com.prilanor.fancykey.customization.SoundManager;
import com.prilanor.fancykey.customization.SoundMeta;
import com.prilanor.fancykey.customization.SwipeEffectManager;
import com.prilanor.fancykey.customization.SwipeMeta;
import com.prilanor.fancykey.customization.TapEffectMeta;
import com.prilanor.fancykey.customization.ToolItem;
import com.prilanor.fancykey.dialog.DeterminateProgressDialog;
import com.prilanor.fancykey.download.HttpTaskManager;
import com.prilanor.fancykey.keyboard.panels.KeyboardPanel;
import com.prilanor.fancykey.themeedit.BgRes.BgResActivity;
import com.prilanor.fancykey.themeedit.BgRes.ClipBackgroundActivity;
import com.prilanor.fancykey.themeedit.guide.FriendsGuide;
import com.prilanor.fancykey.themeedit.binder.AlphaBarBinder;
import com.prilanor.fancykey.themeedit.binder.AlphaTag;
import com.prilanor.fancykey.themeedit.binder.BarColorBinder;
import com.prilanor.fancykey.themeedit.binder.BarColorTag;
import com.prilanor.fancykey.themeedit.binder.BlurBarBinder;
import com.prilanor.fancykey.themeedit.binder.BlurTag;
import com.prilanor.fancykey.themeedit.binder.CameraBinder;
import com.prilanor.fancykey.themeedit.binder.CameraTag;
import com.prilanor.fancykey.themeedit.binder.ChooseAgainBinder;
import com.prilanor.fancykey.themeedit.binder.ChooseAgainTag;
import com.prilanor.fancykey.themeedit.binder.GalleryBinder;
import com.prilanor.fancykey.themeedit.binder.GalleryTag;
import com.prilanor.fancykey.themeedit.binder.PhotoTypeHeaderBinder;
import com.prilanor.fancykey.themeedit.binder.ResourceBinder;
import com.prilanor.fancykey.themeedit.binder.ResourceItem;
import com.prilanor.fancykey.themeedit.binder.ToBgResBinder;
import com.prilanor.fancykey.themeedit.binder.ToBgResTag;
import com.prilanor.fancykey.themeedit.tool.CustomToolbarIndicator;
import com.prilanor.fancykey.themeedit.tool.ToolFragmentFactory;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.themes.ThemeUpdateListener;
import com.prilanor.fancykey.util.BitmapUtils;
import com.prilanor.fancykey.util.FontUtils;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.util.ToastUtils;
import com.prilanor.fancykey.view.CustomLandscapeKeyboardView;
import com.prilanor.fancykey.view.CustomProgressDialog;
import com.prilanor.fancykey.view.ThemeSaveDialog;
import com.prilanor.fancykey.view.TipTextView;
import com.prilanor.fancykey.views.NoScrollViewPager;
import com.prilanor.fancykey.views.SectorProgressView;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.wang.avi.AVLoadingIndicatorView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation makes the permissions library generate ThemeEditorActivityPermissionsDispatcher,
 * whose WithCheck methods gate openCamera and pickImage. Implementing Checkable2 lets components
 * that receive this activity ask, through check(), whether the preview is in portrait.
 */
@RuntimePermissions
public class ThemeEditorActivity extends TemplateActivity implements Checkable2 {

    @BindView(R.id.container)
    RelativeLayout mContainer;
    @BindView(R.id.theme_editor_activity_loading)
    AVLoadingIndicatorView mLoadingView;
    @BindView(R.id.custom_keyboard_progress_layout)
    LinearLayout progressLayout;
    @BindView(R.id.custom_keyboard_progress)
    SectorProgressView progressView;

    /**
     * Preview keyboard; its portrait flag decides which orientation a background is applied to
     * first, and saveTheme forces it to portrait before capturing.
     */
    @BindView(R.id.custom_keyboard_view)
    CustomLandscapeKeyboardView mCustomKeyboardView;
    @BindView(R.id.custom_keyboard_container)
    RelativeLayout mCustomKeyboardContainer;
    /**
     * Grid backed by itemList; its rows are the camera, gallery and resource tiles, the background
     * sub-tools, or resource items for the current tab.
     */
    @BindView(R.id.theme_editor_activity_editor_recycle)
    RecyclerView mEditorRecycle;
    @BindView(R.id.theme_editor_activity_editor_container)
    RelativeLayout mEditorContainer;
    @BindView(R.id.theme_editor_activity_background_item_btn)
    View mBackgroundItemBtn;
    @BindView(R.id.theme_editor_activity_button_item_btn)
    View mButtonItemBtn;
    @BindView(R.id.theme_editor_activity_font_item_btn)
    View mFontItemBtn;
    @BindView(R.id.theme_editor_activity_effect_item_btn)
    View mEffectItemBtn;
    @BindView(R.id.theme_editor_activity_swipe_item_btn)
    View mSwipeItemBtn;
    @BindView(R.id.theme_editor_activity_sound_item_btn)
    View mSoundItemBtn;
    @BindView(R.id.theme_editor_activity_customize_cancel)
    ImageView mCancelBtn;
    @BindView(R.id.theme_editor_activity_customize_save)
    ImageView mSaveBtn;
    @BindView(R.id.theme_editor_activity_portrait_btn)
    ImageView mPortraitBtn;
    @BindView(R.id.portrait_chosen_icon)
    ImageView mPortraitChosenImg;
    @BindView(R.id.theme_editor_activity_landscape_btn)
    ImageView mLandscapeBtn;
    @BindView(R.id.landscape_chosen_icon)
    ImageView mLandscapeChosenImg;
    /**
     * Shown after a tap effect is applied, and hidden when the keyboard reports a tap effect
     * shown, when a tab other than effect is selected, or when saving starts.
     */
    @BindView(R.id.custom_keyboard_click_tip_text)
    TipTextView clickTipText;

    //TOOL
    @BindView(R.id.tool_layout)
    LinearLayout mToolLayout;
    /**
     * Hosts the fragments built by ToolPagerAdapter for the item applied last; its parent
     * mToolLayout is hidden whenever there are no tools.
     */
    @BindView(R.id.custom_tool_viewpager)
    NoScrollViewPager mToolViewpager;
    @BindView(R.id.custom_tool_indicator_layout)
    FrameLayout mToolIndicatorLayout;
    @BindView(R.id.custom_tool_cancel_btn)
    ImageView mToolCancelBtn;
    /**
     * Recreated on every tool rebuild and bound to the pager's new adapter.
     */
    private CustomToolbarIndicator toolIndicator;
    /**
     * The adapter keeps a reference to itemList, so every show method clears and refills that same
     * list in place and then notifies, instead of handing the adapter a new list.
     */
    private MultiTypeAdapter itemAdapter;
    private Items itemList;
    /**
     * Snapshot of the preview keyboard taken in saveTheme; the previous bitmap is recycled before
     * each new capture and again in onDestroy.
     */
    private Bitmap previewBitmap;
    /**
     * Meta last applied, or the theme's meta for the tab just selected; buildToolItems compares a
     * newly applied meta against it to decide whether the tool pager must be rebuilt.
     */
    private MetaData currentMeta;
    private DialogFragment cancelDialog;
    private ThemeSaveDialog saveDialog;
    /**
     * Created once in initExportDialog and shown only while the theme is being written to storage.
     */
    private DeterminateProgressDialog exportDialog;
    private CustomProgressDialog loadingDialog;
    private Guide guideView;
    /**
     * Placement kept so onDestroy can recycle it; the other placements loaded in loadAds are not
     * held here.
     */
    private NativeAdPlacement nativeAd;

    //SIZE
    private final int spanCount = 15;

    //Main Tab
    private final int TAB_BACKGROUND = 0;
    private final int TAB_BUTTON = 1;
    private final int TAB_FONT = 2;
    private final int TAB_EFFECT = 3;
    private final int TAB_SWIPE = 4;
    private final int TAB_SOUND = 5;
    private int currentTab = TAB_BACKGROUND;
    /**
     * Maps a tab index to its loaded list; the mere presence of a key means the tab's list has
     * been loaded, so a tab whose load was cleared without data is loaded again on its next visit.
     */
    private HashMap<Integer, List> metaCache = new HashMap<>();

    //orientation
    public final String themeTypeKey = "themeType";
    public final String portraitKey = "isPortrait";

    /**
     * Pending tasks are cancelled before each applyMeta and on destroy, after which the field is
     * set to null.
     */
    private HttpTaskManager ticker = new HttpTaskManager(5);
    /**
     * These four listeners are created in initClickListeners and handed to the grid binders in
     * setupRecycler, so they must exist before setupRecycler runs.
     */
    private View.OnClickListener cameraClickListener;
    private View.OnClickListener pickImageClickListener;
    private View.OnClickListener mainItemClickListener;
    private View.OnClickListener bgResClickListener;

    private ToolPagerAdapter toolAdapter;
    private final int defaultTab = TAB_BACKGROUND;
    private final int secondaryTab = TAB_FONT;
    /**
     * Selects what the background tab shows: 0 gives the camera, gallery and resource tiles, while
     * 2, set by onNewIntent, gives the colour, alpha and blur tools.
     */
    private int themeMode = 0;
    /**
     * Single list reused across rebuilds: buildToolItems clears and refills it, and the new
     * ToolPagerAdapter receives this same reference.
     */
    private List<ToolItem> toolItems = new ArrayList<>();

    private final String firstGuideKey = "first_guide";
    /**
     * Set from the launch intent; together with guideDone it decides whether the guide overlay is
     * shown over the resource tile, which happens at most once per activity.
     */
    private boolean firstGuide = false;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Extra key carrying an image path from the resource screen (request 14) on to the clipping
     * screen.
     */
    private final String bmpPathKey = "bmp_path";
    /**
     * True while the download screen started by applyMeta (request 1001) is open; saving is
     * refused during that time and the flag clears when its result arrives.
     */
    private boolean downloading = false;
    private boolean guideDone = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_theme_editor;
    }

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
        applyTheme();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Needed so the transitions set in setupTransitions take effect on Lollipop and later.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
    }

    @Override
    protected void onViewReady(Bundle savedInstanceState) {
        initClickListeners();
        setupRecycler();
        initExportDialog();
        setKeyboardListeners();
        setClickListeners();
        loadAds();
        StatusBarUtil.setTranslucent(this, 0);
        parseIntentExtras();
        handleFirstGuide();
        loadBackgroundMetas();
        setupTransitions();
    }

    private void handleFirstGuide() {
        if (firstGuide) {
        }
    }

    /**
     * Dims the screen around the target view with rounded padding, adds the FriendsGuide component
     * and shows it. The overlay closes itself when touched, and on dismiss it opens the background
     * resource screen with request 14, just as tapping the tile would.
     */
    private void showGuideOverlay(View targetView) {
        GuideBuilder guideBuilder = new GuideBuilder();
        guideBuilder.setTargetView(targetView).setAlpha(150).setHighTargetCorner(20).setHighTargetPadding(10).setOverlayTarget(false).setAutoDismiss(true).setOutsideTouchable(false);
        guideBuilder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                // guideDone stops later rebinds of the resource tile from showing the guide again.
                if (firstGuide && !guideDone) {
                    guideDone = true;
                    guideView.dismiss();
                }
                // Runs on every dismiss, so closing the guide always leads into the resource
                // picker; the result is handled like any other request 14.
                startActivityForResult(new Intent(ThemeEditorActivity.this, BgResActivity.class),14);
            }
        });
        guideBuilder.addComponent(new FriendsGuide());
        guideView = guideBuilder.createGuide();
        guideView.setShouldCheckLocInWindow(false);
        guideView.show(this);
    }

    private void setupTransitions() {
        // Explode transition for entering and re-entering; older devices keep the default
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = TransitionInflater.from(this)
                    .inflateTransition(R.transition.explode);
            getWindow().setEnterTransition(transition);
            getWindow().setReenterTransition(transition);
        }
    }

    private void parseIntentExtras() {
        // firstGuide stays false when the extra is absent.
        if (getIntent() != null && getIntent().hasExtra(firstGuideKey)) {
            firstGuide = getIntent().getBooleanExtra(firstGuideKey, false);
        }
    }


    private void setClickListeners() {
        //cancel button & save button
        FontUtils.applyFont(mCancelBtn, this, true);
        FontUtils.applyFont(mSaveBtn, this, false);

        FontUtils.applyFont(mLandscapeBtn, this, false);
        FontUtils.applyFont(mPortraitBtn, this, false);

        FontUtils.applyFont(mToolLayout, this, false);
    }

    private void applyTheme() {
        // The cast assumes getTheme(this, true) returns a CustomTheme; any other type would throw
        // ClassCastException here, before the window is set up.
        CustomTheme themeColor = (CustomTheme) ThemeManager.getInstance().getTheme(this, true);//custom theme
        setThemeUpdateListener(themeColor);
    }

    private void initClickListeners() {
        cameraClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the generated dispatcher, so openCamera runs only once camera and
                // storage permissions are granted; otherwise the denial handlers show a toast.
                ThemeEditorActivityPermissionsDispatcher.openCameraWithCheck(ThemeEditorActivity.this);
            }
        };

        pickImageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeEditorActivityPermissionsDispatcher.pickImageWithCheck(ThemeEditorActivity.this);
            }
        };

        mainItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TAB_BACKGROUND is 0, the same value onEditItemClicked treats as main-tile mode,
                // so this switches the background tab back to the three source tiles.
                ThemeEditorActivity.this.themeMode = TAB_BACKGROUND;
                ThemeEditorActivity.this.showMainItems();
            }
        };

        bgResClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ThemeEditorActivity.this, BgResActivity.class),14);
            }
        };
    }

    @Override
    public boolean check() {
        return mCustomKeyboardView.isPortrait();
    }

    private void setupRecycler() {
        // One binder is registered per item class, so whatever is placed in itemList picks its row
        // layout from its class.
        itemList = new Items();
        itemAdapter = new MultiTypeAdapter(itemList);
        itemAdapter.register(CameraTag.class,
                new CameraBinder(cameraClickListener, this));
        itemAdapter.register(GalleryTag.class,
                new GalleryBinder(pickImageClickListener, this));
        itemAdapter.register(ToBgResTag.class,
                new ToBgResBinder(bgResClickListener, new ToBgResBinder.ViewCallback() {
                    @Override
                    public void accept(final View v) {
                        // Only on the first guided run and only until the guide has been shown.
                        // Posting defers the overlay until after the current layout pass, so the
                        // tile has its final bounds when the highlight is measured.
                        if (firstGuide && !guideDone) {
                            v.post(new Runnable() {
                                @Override
                                public void run() {
                                    showGuideOverlay(v);
                                }
                            });
                        }
                    }
                }, this));
        itemAdapter.register(ChooseAgainTag.class,
                new ChooseAgainBinder(mainItemClickListener, this));
        itemAdapter.register(AlphaTag.class,
                new AlphaBarBinder(this, this));
        itemAdapter.register(BarColorTag.class,
                new BarColorBinder(this));
        itemAdapter.register(BlurTag.class,
                new BlurBarBinder(this, this));

        itemAdapter.register(CategoryHeaderItem.class,
                new PhotoTypeHeaderBinder(this));
        itemAdapter.register(ResourceItem.class,
                new ResourceBinder(this,
                        new ResourceBinder.SelectedIndexProvider() {
                            // The provider returns the current tab index, which the binder
                            // receives as its selected index.
                            @Override
                            public int selectedIndex() {
                                return currentTab;
                            }
                        },
                        new ResourceBinder.ResourceClickListener() {
                            @Override
                            public void onItemClick(ResourceItem item) {
                                onMetaItemSelected(item);
                            }
                        },
                        new ResourceBinder.PortraitChecker() {
                            @Override
                            public boolean isPortrait() {
                                return mCustomKeyboardView.isPortrait();
                            }
                        }
                ));

        itemAdapter.setItems(itemList);
        mEditorRecycle.setAdapter(itemAdapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount,
                GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Spans out of 15 columns: camera, gallery and resource tiles take 5 each, so the
                // three fill one row; resource items take 3, so five share a row; headers and the
                // sub-tool bars take the full width.
                int type = itemAdapter.getItemViewType(position);
                if (type == itemAdapter.getTypePool().firstIndexOf(CameraTag.class)
                        || type == itemAdapter.getTypePool().firstIndexOf(GalleryTag.class)
                        || type == itemAdapter.getTypePool().firstIndexOf(ToBgResTag.class)) {
                    return 5;
                } else if (type == itemAdapter.getTypePool().firstIndexOf(ResourceItem.class)) {
                    return 3;
                } else {
                    return spanCount;
                }
            }
        });
        mEditorRecycle.setHasFixedSize(true);
        mEditorRecycle.setLayoutManager(gridLayoutManager);

        // The grid starts on the background tab in main-tile mode, which matches the initial
        // values of currentTab and themeMode.
        showMainItems();
    }

    private void onMetaItemSelected(ResourceItem item) {
        // Applied first, so a meta that still needs downloading opens the download screen before
        // the grid is redrawn.
        applyMeta(item.meta);
        if (!(item.meta instanceof ButtonMeta)) {
            // Button items skip this block, so their new flag is left as is; other items lose the
            // flag on their first selection, and the grid is redrawn so the change shows.
            if (item.meta.isNew()) {
                item.meta.setClicked(true);
            }
            itemAdapter.notifyDataSetChanged();
        }
    }

    private void loadAds() {
        // Requests ads ahead of time for three placements; only the InputTest placement is
        // null-checked, and only ResourceDownload is kept for recycling in onDestroy.
        nativeAd = AdConfigManager.getInstance().getPlacement("ResourceDownload");
        nativeAd.loadAds();
        NativeAdPlacement inputTestPlacement = AdConfigManager.getInstance().getPlacement("InputTest");
        if (inputTestPlacement != null) {
            inputTestPlacement.loadAds();
        }
        AdConfigManager.getInstance().getPlacement("SaveThemeResult").loadAds();
    }

    private void loadBackgroundMetas() {
        // The background list is only cached and posted through the app EventBus with postSticky;
        // it is never turned into grid rows in this class.
        new MetaDataLoader<>(new BackgroundMeta()).load(new DataCallback<BackgroundMeta>() {
            @Override
            public void onLoaded(List<BackgroundMeta> metas) {
                metaCache.put(TAB_BACKGROUND, metas);
                EventBus.getInstance().postSticky(metas);
            }

            @Override
            public void onUpdated(List<BackgroundMeta> newMetas, List<BackgroundMeta> oldMetas) {
                metaCache.put(TAB_BACKGROUND, newMetas);
                EventBus.getInstance().postSticky(newMetas);
            }

            @Override
            public void onCleared() {
                // When the loader reports its data cleared, a fresh load is started, unlike the
                // other tabs, which only hide the spinner.
                loadBackgroundMetas();
            }

        });
    }

    private void showMainItems() {
        // The three source tiles, each with span 5, so they fill one grid row.
        itemList.clear();
        itemList.add(new CameraTag());
        itemList.add(new GalleryTag());
        itemList.add(new ToBgResTag());
        itemAdapter.notifyDataSetChanged();
    }

    private void showSubItems() {
        itemList.clear();
        itemList.add(new ChooseAgainTag());
        itemList.add(new BarColorTag());
        itemList.add(new AlphaTag());
        // The blur control is added only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            itemList.add(new BlurTag());
        }
        itemAdapter.notifyDataSetChanged();
    }

    private void showMetaList(int tab, List<? extends MetaData> metas) {
        // Loaders call this from their callbacks, which may arrive after the user has moved to
        // another tab. The check keeps a late result from replacing the grid of the visible tab;
        // the data is still cached by the caller.
        if (currentTab == tab) {
            itemList.clear();
            // Built-in choices come first: one for font and swipe, two for effect and sound (none
            // and default), none for buttons. For example, a sound tab with 4 loaded sounds shows
            // 6 items, which at span 3 fill two rows.
            switch (tab) {
                case TAB_FONT:
                    itemList.add(new ResourceItem(new FontMeta(), "default"));
                    break;
                case TAB_EFFECT:
                    itemList.add(new ResourceItem(TapEffectMeta.getNoTapEffect(), "default"));
                    itemList.add(new ResourceItem(TapEffectMeta.getDefaultEffect(), "default"));
                    break;
                case TAB_SWIPE:
                    itemList.add(new ResourceItem(new SwipeMeta(), "default"));
                    break;
                case TAB_SOUND:
                    itemList.add(new ResourceItem(SoundMeta.getNoSound(), "default"));
                    itemList.add(new ResourceItem(SoundMeta.getDefaultSound(), "default"));
                    break;
            }

            for (MetaData meta : metas) {
                itemList.add(new ResourceItem(meta, "default"));
            }
            itemAdapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.theme_editor_activity_customize_cancel, R.id.theme_editor_activity_customize_save})
    public void onSaveCancelClicked(View v) {
        switch (v.getId()) {
            case R.id.theme_editor_activity_customize_cancel:
                confirmCancel();
                break;
            case R.id.theme_editor_activity_customize_save:
                // Saving while a download is open would capture the theme without the item being
                // fetched, so the user is told to wait.
                if (downloading) {
                    ToastUtils.showToastById(this, R.string.wait_download_finish);
                } else {
                    saveTheme();
                }
                break;
        }
    }

    @OnClick({R.id.theme_editor_activity_portrait_rlt, R.id.theme_editor_activity_landscape_rlt})
    public void onScanModeClicked(View v) {
        switch (v.getId()) {
            case R.id.theme_editor_activity_portrait_rlt:
                updateOrientationButtons(true);
                mCustomKeyboardView.switchMode(true);
                break;
            case R.id.theme_editor_activity_landscape_rlt:
                updateOrientationButtons(false);
                mCustomKeyboardView.switchMode(false);
                break;
        }
    }

    @OnClick({R.id.theme_editor_activity_background_item_btn, R.id.theme_editor_activity_button_item_btn,
            R.id.theme_editor_activity_font_item_btn, R.id.theme_editor_activity_effect_item_btn,
            R.id.theme_editor_activity_swipe_item_btn, R.id.theme_editor_activity_sound_item_btn
    })
    public void onEditItemClicked(View v) {
        switch (v.getId()) {
            case R.id.theme_editor_activity_background_item_btn:
                if (currentTab != TAB_BACKGROUND) {
                    currentTab = TAB_BACKGROUND;
                    updateTabButtons(currentTab);
                    // On the background tab the grid depends on themeMode: 0 gives the source
                    // tiles, any other value gives the sub-tools.
                    if (themeMode == 0) {
                        showMainItems();
                    } else {
                        showSubItems();
                    }
                    mToolLayout.setVisibility(View.GONE);
                    currentMeta = getCurrentMeta();
                }
                break;
            case R.id.theme_editor_activity_button_item_btn:
                if (currentTab != TAB_BUTTON) {
                    currentTab = TAB_BUTTON;
                    updateTabButtons(currentTab);
                    if (!metaCache.containsKey(currentTab)) {
                        loadButtonMetas();
                    } else {
                        showMetaList(TAB_BUTTON, metaCache.get(TAB_BUTTON));
                    }
                    mToolLayout.setVisibility(View.GONE);
                    currentMeta = getCurrentMeta();
                }
                break;
            case R.id.theme_editor_activity_font_item_btn:
                if (currentTab != TAB_FONT) {
                    currentTab = TAB_FONT;
                    updateTabButtons(currentTab);
                    if (!metaCache.containsKey(currentTab)) {
                        loadFontMetas();
                    } else {
                        showMetaList(TAB_FONT, metaCache.get(TAB_FONT));
                    }
                    mToolLayout.setVisibility(View.GONE);
                    currentMeta = getCurrentMeta();
                }
                break;
            case R.id.theme_editor_activity_effect_item_btn:
                if (currentTab != TAB_EFFECT) {
                    currentTab = TAB_EFFECT;
                    updateTabButtons(currentTab);
                    if (!metaCache.containsKey(currentTab)) {
                        loadTapEffectMetas();
                    } else {
                        showMetaList(TAB_EFFECT, metaCache.get(TAB_EFFECT));
                    }
                    mToolLayout.setVisibility(View.GONE);
                    currentMeta = getCurrentMeta();
                }
                break;
            case R.id.theme_editor_activity_swipe_item_btn:
                if (currentTab != TAB_SWIPE) {
                    currentTab = TAB_SWIPE;
                    updateTabButtons(currentTab);
                    if (!metaCache.containsKey(currentTab)) {
                        loadSwipeMetas();
                    } else {
                        showMetaList(TAB_SWIPE, metaCache.get(TAB_SWIPE));
                    }
                    mToolLayout.setVisibility(View.GONE);
                    currentMeta = getCurrentMeta();
                }
                break;
            case R.id.theme_editor_activity_sound_item_btn:
                if (currentTab != TAB_SOUND) {
                    currentTab = TAB_SOUND;
                    updateTabButtons(currentTab);
                    if (!metaCache.containsKey(currentTab)) {
                        loadSoundMetas();
                    } else {
                        showMetaList(TAB_SOUND, metaCache.get(TAB_SOUND));
                    }
                    mToolLayout.setVisibility(View.GONE);
                    currentMeta = getCurrentMeta();
                }
                break;
        }
    }

    @OnClick(R.id.custom_tool_cancel_btn)
    public void onToolCloseClick() {
        mToolLayout.setVisibility(View.GONE);
    }

    /**
     * The pattern shared by all per-tab loaders: show the inline spinner, cache the list under the
     * tab, then ask showMetaList to draw it. An update replaces the cached list with the new one.
     * A clear only hides the spinner and leaves no cache entry, so the next visit to the tab loads
     * again.
     */
    private void loadFontMetas() {
        showLoading();
        new MetaDataLoader<>(new FontMeta()).load(new DataCallback<FontMeta>() {
            @Override
            public void onLoaded(List<FontMeta> metaDatas) {
                metaCache.put(TAB_FONT, metaDatas);
                showMetaList(TAB_FONT, metaCache.get(TAB_FONT));
                hideLoading();
            }

            @Override
            public void onUpdated(List<FontMeta> newDatas, List<FontMeta> oldDatas) {
                metaCache.put(TAB_FONT, newDatas);
                showMetaList(TAB_FONT, metaCache.get(TAB_FONT));
                hideLoading();
            }

            @Override
            public void onCleared() {
                hideLoading();
            }
        });
    }

    /**
     * Same load, cache and show sequence as loadFontMetas, for button styles.
     */
    private void loadButtonMetas() {
        showLoading();
        new MetaDataLoader<>(new ButtonMeta()).load(new DataCallback<ButtonMeta>() {
            @Override
            public void onLoaded(List<ButtonMeta> metaDatas) {
                metaCache.put(TAB_BUTTON, metaDatas);
                showMetaList(TAB_BUTTON, metaCache.get(TAB_BUTTON));
                hideLoading();
            }

            @Override
            public void onUpdated(List<ButtonMeta> newData, List<ButtonMeta> oldData) {
                metaCache.put(TAB_BUTTON, newData);
                showMetaList(TAB_BUTTON, metaCache.get(TAB_BUTTON));
                hideLoading();
            }

            @Override
            public void onCleared() {
                hideLoading();
            }

        });
    }

    /**
     * Same sequence for tap effects; showMetaList adds the none and default effects in front.
     */
    private void loadTapEffectMetas() {
        showLoading();
        new MetaDataLoader<>(new TapEffectMeta()).load(new DataCallback<TapEffectMeta>() {
            @Override
            public void onLoaded(List<TapEffectMeta> metaDatas) {
                metaCache.put(TAB_EFFECT, metaDatas);
                showMetaList(TAB_EFFECT, metaCache.get(TAB_EFFECT));
                hideLoading();
            }

            @Override
            public void onUpdated(List<TapEffectMeta> newData, List<TapEffectMeta> oldData) {
                metaCache.put(TAB_EFFECT, newData);
                showMetaList(TAB_EFFECT, metaCache.get(TAB_EFFECT));
                hideLoading();
            }

            @Override
            public void onCleared() {
                hideLoading();
            }
        });
    }

    /**
     * Same sequence for swipe effects; showMetaList adds one default entry in front.
     */
    private void loadSwipeMetas() {
        showLoading();
        new MetaDataLoader<>(new SwipeMeta()).load(new DataCallback<SwipeMeta>() {
            @Override
            public void onLoaded(List<SwipeMeta> metaDatas) {
                metaCache.put(TAB_SWIPE, metaDatas);
                showMetaList(TAB_SWIPE, metaCache.get(TAB_SWIPE));
                hideLoading();
            }

            @Override
            public void onUpdated(List<SwipeMeta> newData, List<SwipeMeta> oldData) {
                metaCache.put(TAB_SWIPE, newData);
                showMetaList(TAB_SWIPE, metaCache.get(TAB_SWIPE));
                hideLoading();
            }

            @Override
            public void onCleared() {
                hideLoading();
            }
        });
    }

    /**
     * Same sequence for sounds; a cleared load is also logged before the spinner is hidden.
     */
    private void loadSoundMetas() {
        showLoading();
        new MetaDataLoader<>(new SoundMeta()).load(new DataCallback<SoundMeta>() {
            @Override
            public void onLoaded(List<SoundMeta> metaDatas) {
                metaCache.put(TAB_SOUND, metaDatas);
                showMetaList(TAB_SOUND, metaCache.get(TAB_SOUND));
                hideLoading();
            }

            @Override
            public void onUpdated(List<SoundMeta> newData, List<SoundMeta> oldData) {
                metaCache.put(TAB_SOUND, newData);
                showMetaList(TAB_SOUND, metaCache.get(TAB_SOUND));
                hideLoading();
            }

            @Override
            public void onCleared() {
                Logger.e(ThemeEditorActivity.this.className, "requestBgMeta onError");
                hideLoading();
            }
        });
    }


    private void applyMeta(MetaData meta) {
        // Pending tasks are cancelled first, so work started for an earlier selection does not
        // compete with this one.
        ticker.cancelAll();
        // A meta with no local copy and a download URL goes to the download screen, and is applied
        // when request 1001 returns. Any other meta, including one with no URL, is applied at
        // once, and listeners are notified so the preview redraws.
        if (!meta.exists() && !TextUtils.isEmpty(meta.getDownloadURL())) {
            Intent intent = new Intent(this, ResourceDownloadDialogActivity.class);
            intent.putExtra("resource_META", meta);
            startActivityForResult(intent, 1001);
            downloading = true;
        } else {
            applyMetaToTheme(meta);
            ThemeManager.getInstance().notifyListeners(this);
        }
    }

    private void applyMetaToTheme(MetaData meta) {
        // Each branch stores the meta in the theme and asks the matching manager to drop older
        // stored files. updateTool is true only when the meta's type matches the current tab, so a
        // download that finishes after a tab switch does not put its tools over another tab. A
        // meta of none of the six types leaves updateTool true.
        CustomTheme customTheme = (CustomTheme) ThemeManager.getInstance().getTheme(this);
        boolean updateTool = true;
        if (meta instanceof BackgroundMeta) {
            // A background is written for the current orientation and then for the opposite one,
            // so a single choice covers portrait and landscape.
            customTheme.setBackground((BackgroundMeta) meta, mCustomKeyboardView.isPortrait());
            customTheme.setBackground((BackgroundMeta) meta, !mCustomKeyboardView.isPortrait());
            BackgroundManager.getInstance().removeOldBackgrounds();
            // 0 is TAB_BACKGROUND; the literals in the following branches follow the same tab
            // numbering.
            updateTool = currentTab == 0;
        } else if (meta instanceof ButtonMeta) {
            customTheme.setButtonMeta((ButtonMeta) meta);
            ButtonStyleManager.getInstance().trimOldStyles();
            updateTool = currentTab == 1;
        } else if (meta instanceof FontMeta) {
            customTheme.setFont((FontMeta) meta);
            FontManager.getInstance().trimFontFiles();
            updateTool = currentTab == 2;
        } else if (meta instanceof TapEffectMeta) {
            customTheme.setTapEffect((TapEffectMeta) meta);
            EffectManager.getInstance().pruneOldEffects();
            updateTool = currentTab == 3;
            // Prompts the user to tap keys to see the effect; the keyboard's tap-effect listener
            // hides it again.
            clickTipText.setVisibility(View.VISIBLE);
        } else if (meta instanceof SwipeMeta) {
            customTheme.setSwipe((SwipeMeta) meta);
            SwipeEffectManager.getInstance().trimOldEffects();
            updateTool = currentTab == 4;
        } else if (meta instanceof SoundMeta) {
            customTheme.setSound((SoundMeta) meta);
            SoundManager.getInstance().trimOldSounds();
            updateTool = currentTab == 5;
        }
        if (updateTool) {
            // Runs before currentMeta is replaced, because buildToolItems compares the new meta
            // with the previous one.
            buildToolItems(currentTab, meta);
        }
        currentMeta = meta;
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Saves in two stages. The stream below forces portrait, captures the preview and opens the
     * save dialog. The dialog's onSave then writes the theme on an IO thread and, on success,
     * makes it the default theme and leaves for a result screen.
     */
    public void saveTheme() {
        clickTipText.setVisibility(View.GONE);
        // The dialog and its listener are created once and reused on every later save.
        if (saveDialog == null) {
            saveDialog = new ThemeSaveDialog(this);
            saveDialog.setListener(new ThemeSaveDialog.OnSaveListener() {
                @Override
                public void onSave() {
                    // The name is the decimal string of the current epoch milliseconds, taken when
                    // the user confirms; after saving, the default theme is set to "custom_"
                    // followed by this name.
                    final String themeName = System.currentTimeMillis() + "";
                    Single.create(new SingleOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(SingleEmitter<Boolean> emitter) {
                            try {
                                CustomTheme customTheme = (CustomTheme) ThemeManager.getInstance().getTheme(ThemeEditorActivity.this);
                                if (customTheme != null) {
                                    // The preview captured in the first stage is stored with the
                                    // theme when one exists.
                                    if (previewBitmap != null) {
                                        customTheme.setKeyboardPreviewBitmap(previewBitmap);
                                    }
                                    // A false return is turned into an error, so onError handles
                                    // failed writes and thrown exceptions alike.
                                    boolean saved = customTheme.save(themeName);
                                    if (!saved) {
                                        emitter.onError(new Throwable("saveFail"));
                                    } else {
                                        emitter.onSuccess(true);
                                    }
                                } else {
                                    emitter.onError(new Throwable("saveFail"));
                                }
                            } catch (Exception e) {
                                Logger.e(e.getLocalizedMessage());
                                Crashlytics.logException(e);
                                emitter.onError(e);
                            }

                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SingleObserver<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                    if (exportDialog != null && !exportDialog.isShowing()) {
                                        exportDialog.setMessage(getString(R.string.export_theme));
                                        exportDialog.show();
                                        saveDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onSuccess(Boolean isSaved) {
                                    // Records a successful creation only on the first guided run.
                                    if (firstGuide) {
                                        UsageDataStore.getInstance().setKeyboardCreateSuccess();
                                    }
                                    ThemeManager.getInstance().loadThemeNames();
                                    ThemeManager.getInstance().releaseCustomTheme();
                                    ThemeManager.getInstance().setDefaultTheme("custom_" + themeName);
                                    exportDialog.dismiss();
                                    // An unrestricted user goes to the photo guide screen, the
                                    // preview bitmap is posted after it, and this activity stays
                                    // open. Everyone else goes to the save result screen with the
                                    // theme name, and this activity finishes.
                                    if (UsageDataStore.getInstance().isUnrestricted()) {
                                        Intent intent = new Intent(ThemeEditorActivity.this, PhotoUserGuideActivity.class);
                                        ThemeEditorActivity.this.startActivity(intent);
                                        EventBus.getInstance().postSticky(previewBitmap);
                                    } else {
                                        Intent intent = new Intent(ThemeEditorActivity.this, SaveThemeActivity.class);
                                        intent.putExtra("customizeThemeName", themeName);
                                        ThemeEditorActivity.this.startActivity(intent);
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The editing theme is released here just as on success, and
                                    // the user stays on the editor with an error toast.
                                    ThemeManager.getInstance().releaseCustomTheme();
                                    if (exportDialog != null && exportDialog.isShowing()) {
                                        exportDialog.dismiss();
                                    }
                                    ToastUtils.showToastById(ThemeEditorActivity.this, R.string.save_theme_error);
                                }
                            });
                }

            });
        }
        // Observable.just and the flatMap run on the main thread because the subscribeOn nearest
        // the source decides where subscription happens. The timer then emits on RxJava's
        // computation scheduler, so the capture in map runs there, and observeOn returns the
        // result to the main thread for the dialogs.
        disposables.add(io.reactivex.Observable.just(mCustomKeyboardView.isPortrait())
                .flatMap(new Function<Boolean, io.reactivex.Observable<Long>>() {
                    @Override
                    public io.reactivex.Observable<Long> apply(Boolean isPortrait) {
                        io.reactivex.Observable<Long> obj;
                        // In landscape, a loading dialog covers the switch to portrait and the
                        // capture waits 800 ms for it to take effect. In portrait the zero-length
                        // timer goes straight to the capture, so the preview is always taken in
                        // portrait.
                        if (!isPortrait) {
                            showLoadingDialog();
                            findViewById(R.id.theme_editor_activity_portrait_rlt).performClick();
                            obj = io.reactivex.Observable.timer(800L,TimeUnit.MILLISECONDS);
                        } else {
                            obj = io.reactivex.Observable.timer(0L,TimeUnit.MILLISECONDS);
                        }
                        return obj;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, String>() {
                    @Override
                    public String apply(Long aLong) {
                        // The old bitmap is recycled before being replaced, so repeated saves do
                        // not keep earlier captures.
                        BitmapUtils.recycleBitmap(previewBitmap);
                        previewBitmap = BitmapUtils.captureView(mCustomKeyboardView, mCustomKeyboardView.getWidth(), mCustomKeyboardView.getHeight());
                        return "generate preview bmp finish";
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) {
                                // The preview is handed to the dialog after it is shown.
                                hideLoadingDialog();
                                saveDialog.show();
                                saveDialog.setPreviewBitmap(previewBitmap);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // Any failure while switching or capturing ends the loading dialog
                                // and shows the same error toast as a failed save.
                                hideLoadingDialog();
                                ToastUtils.showToastById(ThemeEditorActivity.this, R.string.save_theme_error);
                            }
                        }
                )
        );
    }

    /**
     * Rebuilds only when there is no current meta, the meta differs from the current one, or the
     * tools are hidden, so choosing the same item again while the tools are open keeps the pager
     * and its state. Each tool is a title plus a key that ToolFragmentFactory turns into a
     * fragment.
     */
    private void buildToolItems(int tab, MetaData meta) {
        if (currentMeta == null || !currentMeta.equals(meta) || mToolLayout.getVisibility() != View.VISIBLE) {
            toolItems.clear();
            switch (tab) {
                case TAB_BACKGROUND:
                    //no extra tools
                    break;
                case TAB_BUTTON:
                    // Button tools need the style file on disk: the bean is loaded, then one tool
                    // is added for each capability the style reports, in a fixed order. A button
                    // meta that does not exist yields no tools, which hides the layout.
                    if (meta.exists() && meta instanceof ButtonMeta) {
                        ButtonMeta buttonMeta = (ButtonMeta) meta;
                        buttonMeta.loadButtonBean();
                        if (buttonMeta.hasShapeItem()) {
                            toolItems.add(new ToolItem(getString(R.string.custom_shape), "ButtonShape"));
                        }
                        if (buttonMeta.hasColorItem()) {
                            toolItems.add(new ToolItem(getString(R.string.custom_color), "ButtonColor"));
                        }
                        if (buttonMeta.hasSizeItem()) {
                            toolItems.add(new ToolItem(getString(R.string.custom_size), "ButtonSize"));
                        }
                        if (buttonMeta.hasStrokeItem()) {
                            toolItems.add(new ToolItem(getString(R.string.custom_stroke), "ButtonStroke"));
                        }
                        if (buttonMeta.hasInnerShadowItem()) {
                            toolItems.add(new ToolItem(getString(R.string.custom_inner_shadow), "ButtonInnerShadow"));
                        }
                        if (buttonMeta.hasOuterShadowItem()) {
                            toolItems.add(new ToolItem(getString(R.string.custom_outer_shadow), "ButtonOuterShadow"));
                        }
                        if (buttonMeta.hasHighlightItem()) {
                            toolItems.add(new ToolItem(getString(R.string.custom_highlight), "ButtonHighlight"));
                        }
                        if (buttonMeta.hasGradientItem()) {
                            toolItems.add(new ToolItem(getString(R.string.custom_gradient), "ButtonGradient"));
                        }
                        if (buttonMeta.hasTextureItem()) {
                            toolItems.add(new ToolItem(getString(R.string.custom_texture), "ButtonTexture1"));
                        }
                        if (buttonMeta.hasOuterGlowItem()) {
                            toolItems.add(new ToolItem(getString(R.string.custom_outer_glow), "ButtonOuterGlow"));
                        }
                    }
                    break;
                case TAB_FONT:
                    toolItems.add(new ToolItem(getString(R.string.custom_size), "FontSize"));
                    toolItems.add(new ToolItem(getString(R.string.custom_font_color), "FontColor"));
                    break;
                case TAB_EFFECT:
                    if (meta instanceof TapEffectMeta) {
                        TapEffectMeta tapEffectMeta = (TapEffectMeta) meta;
                        // The colour tool is offered unless the effect's name appears in the
                        // no_color_tapEffects array; the comparison goes through TextUtils.equals,
                        // so a null name matches no entry.
                        String[] nocolorTapEffects = getResources().getStringArray(R.array.no_color_tapEffects);
                        boolean canChangeColor = true;
                        for (String effectName : nocolorTapEffects) {
                            if (TextUtils.equals(effectName, tapEffectMeta.getName())) {
                                canChangeColor = false;
                            }
                        }
                        if (canChangeColor) {
                            toolItems.add(new ToolItem(getString(R.string.custom_color), "TapEffectColor"));
                        }
                    }
                    break;
                case TAB_SWIPE:
                    if (meta instanceof SwipeMeta) {
                        SwipeMeta swipeMeta = (SwipeMeta) meta;
                        if (swipeMeta.isCanColorChange()) {
                            toolItems.add(new ToolItem(getString(R.string.custom_color), "SwipeColor"));
                        }
                        if (swipeMeta.isCanAlphaChange()) {
                            toolItems.add(new ToolItem(getString(R.string.custom_alpha_gradient), "SwipeAlphaGradient"));
                        }
                        if (swipeMeta.isCanDistanceChange()) {
                            toolItems.add(new ToolItem(getString(R.string.custom_dot_distance), "SwipeDotDistance"));
                        }
                    }
                    break;
                case TAB_SOUND:
                    toolItems.add(new ToolItem(getString(R.string.keypress_sound_volume), "SoundVolume"));
                    break;
            }
            // An empty list, for example on the background tab, hides the tool area instead of
            // showing an empty pager.
            if (toolItems == null || toolItems.isEmpty()) {
                mToolLayout.setVisibility(View.GONE);
            } else {
                mToolLayout.setVisibility(View.VISIBLE);
            }
            if (!toolItems.isEmpty()) {
                // A new adapter is created for each rebuild, so its fragment cache covers only
                // this set of tools.
                toolAdapter = new ToolPagerAdapter(getSupportFragmentManager(), toolItems);
                mToolViewpager.setAdapter(toolAdapter);
                // Keeps every tool page alive: with 3 tools the limit is 2. With one tool the
                // value is 0, which ViewPager raises to its minimum of 1.
                mToolViewpager.setOffscreenPageLimit(toolAdapter.getCount() - 1);
                // The old indicator is removed first, so only the indicator for the new pager
                // remains.
                mToolIndicatorLayout.removeAllViews();
                toolIndicator = new CustomToolbarIndicator(this);
                toolIndicator.setViewPager(mToolViewpager);
                FontUtils.applyFont(toolIndicator, this, false);
                mToolIndicatorLayout.addView(toolIndicator, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    })
    public void openCamera() {
        // The camera is launched only when external storage is mounted, since the photo is written
        // to a file in the app's external pictures area; otherwise a toast is shown.
        String extrStorageState = Environment.getExternalStorageState();
        if (extrStorageState.equals(Environment.MEDIA_MOUNTED)) {
            try {
                File fileDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "FancyKey");
                if (!fileDir.exists() && fileDir.mkdirs()) {
                }
                // The camera writes the photo to this file instead of returning it in the result;
                // request 13 then reaches onActivityResult without data.
                Uri imageUri = Uri.fromFile(new File(fileDir, "image"));
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cameraIntent.putExtra("orientation", 0);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(cameraIntent, 13);
            } catch (ActivityNotFoundException ex) {
                Logger.e(ex.getMessage());
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        } else {
            ToastUtils.showShortToastById(this, R.string.clip_camera_error_toast);
        }
    }

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void pickImage() {
        Intent picImageIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                .setType("image/*");
        startActivityForResult(picImageIntent, 11);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the generated dispatcher, which then calls the matching
        // @NeedsPermission method or one of the handlers below.
        ThemeEditorActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    })
    void onCameraPermissionDenied() {
        // Denial and never-ask-again both end in the same toast, and nothing else happens.
        ToastUtils.showShortToast(this, getResources().getString(R.string.clip_camera_error_toast));
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    })
    void onCameraPermissionNeverAskAgain() {
        ToastUtils.showShortToast(this, getResources().getString(R.string.clip_camera_error_toast));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 11 (gallery), 13 (camera) and 14 (resource screen) that return OK all open the
        // clipping screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 13 || requestCode == 11 || requestCode == 14) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(this, ClipBackgroundActivity.class);
                    // Only the gallery sends a URI and only the resource screen sends a path; a
                    // camera result sends neither. Every request passes its own code in the bundle
                    // along with portraitKey set to true. A null data intent for 11 or 14 throws
                    // inside the try and is only logged.
                    if (requestCode == 11) {
                        Uri pickImageUri = data.getData();
                        intent.setData(pickImageUri);
                    }
                    if (requestCode == 14) {
                        String bmpPath = data.getStringExtra(bmpPathKey);
                        intent.putExtra(bmpPathKey, bmpPath);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("requestCode", requestCode);
                    bundle.putBoolean(portraitKey, true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.e("onActivityResult chose finish Exception = " + e.toString());
                }
            }
        }

        // Handled whatever the result code: downloading is cleared first, an OK result applies the
        // meta returned under the same key that applyMeta sent, a cancel shows a failure toast,
        // and any other code changes nothing else.
        if (requestCode == 1001) {
            downloading = false;
            switch(resultCode) {
                case Activity.RESULT_OK:
                    MetaData newMeta = (MetaData) data.getSerializableExtra("resource_META");
                    applyMetaToTheme(newMeta);
                    ThemeManager.getInstance().notifyListeners(this);
                    break;
                case Activity.RESULT_CANCELED:
                    ToastUtils.showShortToastById(this, R.string.custom_download_failed);
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.hasExtra(themeTypeKey)) {
            // Only an int extra of 999 switches to sub-tool mode; 999 is also returned when the
            // key exists but holds no int. The sub-tools are shown whatever the current tab is.
            int type = intent.getIntExtra(themeTypeKey, 999);
            if (type == 999) {
                themeMode = 2;
                showSubItems();
            }
        }
    }

    private void showLoadingDialog() {
        // Created on first use and reused; hiding before it was ever shown does nothing.
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(this);
        }
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Inline spinner for tab loads, separate from the modal loading dialog that saveTheme uses.
     */
    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.smoothToShow();
    }

    private void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
        mLoadingView.hide();
    }

    private void initExportDialog() {
        exportDialog = new DeterminateProgressDialog(this);
        exportDialog.setMessage(getString(R.string.export_theme));
        // Non-cancelable, so the back key cannot dismiss it while the theme is being written.
        exportDialog.setCancelable(false);
    }

    private void confirmCancel() {
        com.rey.material.app.SimpleDialog.Builder builder = new SimpleDialog.Builder() {
            @Override
            public void onPositiveActionClicked(DialogFragment dialogFragment) {
                super.onPositiveActionClicked(dialogFragment);
                ThemeManager.getInstance().releaseCustomTheme();//release custom theme
                finish();
            }
        };
        builder.message(getString(R.string.confirm_cancel_message))
                .positiveAction(getString(R.string.yes))
                .negativeAction(getString(R.string.no));
        cancelDialog = DialogFragment.newInstance(builder);
        // Showing a dialog fragment after the activity has saved its state throws, so the error is
        // logged and the editor stays open.
        try {
            cancelDialog.show(this.getSupportFragmentManager(), null);
        } catch (Exception e) {
            SystemUtils.logException(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The confirmation dialog is dismissed when the activity leaves the foreground, so the
        // user must confirm again.
        if (cancelDialog != null && cancelDialog.isAdded()) {
            cancelDialog.dismiss();
        }
    }

    private void setKeyboardListeners() {
        mCustomKeyboardView.setOnModeChangeListener(new CustomLandscapeKeyboardView.ModeChangeListener() {
            @Override
            public void onModeChanged(boolean isPortrait) {
                // In sub-tool mode the grid is redrawn so its rows are bound again for the new
                // orientation; in other modes an orientation change leaves the grid alone.
                if (themeMode == 2) {
                    itemAdapter.notifyDataSetChanged();
                }
            }
        });
        mCustomKeyboardView.setTapEffectShowListener(new KeyboardPanel.OnTapEffectShowListener() {
            @Override
            public void onShow() {
                clickTipText.setVisibility(View.GONE);
            }
        });
    }

    private void updateOrientationButtons(boolean isPortrait) {
        if (isPortrait) {
            mPortraitBtn.setImageResource(R.drawable.icon_protrait_selected);
            mPortraitChosenImg.setVisibility(View.VISIBLE);
            mLandscapeBtn.setImageResource(R.drawable.icon_landscape_normal);
            mLandscapeChosenImg.setVisibility(View.GONE);
        } else {
            mPortraitBtn.setImageResource(R.drawable.icon_protrait_normal);
            mPortraitChosenImg.setVisibility(View.GONE);
            mLandscapeBtn.setImageResource(R.drawable.icon_landscape_selected);
            mLandscapeChosenImg.setVisibility(View.VISIBLE);
        }
    }

    private void updateTabButtons(int currentTab) {
        // The tap tip belongs only to the effect tab, so any other tab hides it.
        if (currentTab != TAB_EFFECT) {
            clickTipText.setVisibility(View.GONE);
        }
        // Exactly one button gets a chosen drawable per case; the first and last buttons use
        // rounded-corner variants so the row keeps its rounded ends.
        switch (currentTab) {
            case TAB_BACKGROUND:
                mBackgroundItemBtn.setBackground(getResources().getDrawable(R.drawable.left_radius_editor_btn_chosen));
                mButtonItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mFontItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mEffectItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mSwipeItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mSoundItemBtn.setBackground(getResources().getDrawable(R.drawable.right_radius_editor_btn_unchosen));
                break;
            case TAB_BUTTON:
                mBackgroundItemBtn.setBackground(getResources().getDrawable(R.drawable.left_radius_editor_btn_unchosen));
                mButtonItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_chosen));
                mFontItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mEffectItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mSwipeItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mSoundItemBtn.setBackground(getResources().getDrawable(R.drawable.right_radius_editor_btn_unchosen));
                break;
            case TAB_FONT:
                mBackgroundItemBtn.setBackground(getResources().getDrawable(R.drawable.left_radius_editor_btn_unchosen));
                mButtonItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mFontItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_chosen));
                mEffectItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mSwipeItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mSoundItemBtn.setBackground(getResources().getDrawable(R.drawable.right_radius_editor_btn_unchosen));
                break;
            case TAB_EFFECT:
                mBackgroundItemBtn.setBackground(getResources().getDrawable(R.drawable.left_radius_editor_btn_unchosen));
                mButtonItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mFontItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mEffectItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_chosen));
                mSwipeItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mSoundItemBtn.setBackground(getResources().getDrawable(R.drawable.right_radius_editor_btn_unchosen));
                break;
            case TAB_SWIPE:
                mBackgroundItemBtn.setBackground(getResources().getDrawable(R.drawable.left_radius_editor_btn_unchosen));
                mButtonItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mFontItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mEffectItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mSwipeItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_chosen));
                mSoundItemBtn.setBackground(getResources().getDrawable(R.drawable.right_radius_editor_btn_unchosen));
                break;
            case TAB_SOUND:
                mBackgroundItemBtn.setBackground(getResources().getDrawable(R.drawable.left_radius_editor_btn_unchosen));
                mButtonItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mFontItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mEffectItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mSwipeItemBtn.setBackground(getResources().getDrawable(R.drawable.editor_btn_unchosen));
                mSoundItemBtn.setBackground(getResources().getDrawable(R.drawable.right_radius_editor_btn_chosen));
                break;
        }
    }

    public MetaData getCurrentMeta() {
        // Reads the meta the theme currently holds for currentTab; an unknown tab falls back to
        // the background meta. The cast assumes ThemeManager holds a CustomTheme.
        CustomTheme currentTheme = (CustomTheme) ThemeManager.getInstance().getTheme(this);
        MetaData meta = null;
        switch (currentTab) {
            case TAB_BACKGROUND:
                meta = currentTheme.getBackgroundMeta();
                break;
            case TAB_BUTTON:
                meta = currentTheme.getButtonMeta();
                break;
            case TAB_FONT:
                meta = currentTheme.getFontMeta();
                break;
            case TAB_EFFECT:
                meta = currentTheme.getTapEffectMeta();
                break;
            case TAB_SWIPE:
                meta = currentTheme.getSwipeMeta();
                break;
            case TAB_SOUND:
                meta = currentTheme.getSoundMeta();
                break;
            default:
                meta = currentTheme.getBackgroundMeta();
                break;
        }
        return meta;
    }

    @Override
    protected void onDestroy() {
        // Pending tasks are cancelled before the field is set to null, and the edited theme is
        // released and the keyboard panel reset before super.onDestroy.
        ticker.cancelAll();
        ticker = null;
        BitmapUtils.recycleBitmap(previewBitmap);
        disposables.dispose();
        disposables.clear();
        if (nativeAd != null) nativeAd.recycle();
        if (exportDialog != null && exportDialog.isShowing()) {
            exportDialog.dismiss();
        }
        ThemeManager.getInstance().releaseCustomTheme();
        mCustomKeyboardView.resetPanel();
        mCustomKeyboardView = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open tool pager first; otherwise it goes through the cancel confirmation,
        // so back never leaves the editor without that dialog.
        if(mToolLayout.getVisibility() == View.VISIBLE) {
            mToolCancelBtn.performClick();
        } else {
            mCancelBtn.performClick();
        }
    }

    /**
     * Pager adapter for the tool fragments of one tool set, each fragment cached by its tool key
     * so a page asked for again reuses its instance.
     */
    private static class ToolPagerAdapter extends FragmentStatePagerAdapter {

        private Map<String, Fragment> fragmentCache = new HashMap<>();
        private List<ToolItem> toolItems;

        public ToolPagerAdapter(FragmentManager fm, List<ToolItem> toolItems) {
            super(fm);
            this.toolItems = toolItems;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            String key = toolItems.get(position).getKey();
            // A cached fragment still attached is removed in its own transaction, with state loss
            // allowed, so the base adapter can add it again. A key not yet seen gets a new
            // fragment from ToolFragmentFactory.
            if (fragmentCache.containsKey(key)) {
                fragment = fragmentCache.get(key);
                if (fragment.isAdded()) {
                    fragment.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            } else {
                fragment = ToolFragmentFactory.createFragment(key);
                fragmentCache.put(key, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return toolItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return toolItems.get(position).getTitle();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException raised while the base adapter commits its pending transaction
            // is swallowed here and never reaches the pager.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException e) {
                // ignored
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so notifyDataSetChanged makes the pager rebuild all
            // pages instead of keeping old positions.
            return POSITION_NONE;
        }
    }

    private void setThemeUpdateListener(CustomTheme customTheme) {
        // The listener is attached to the theme from applyTheme; each of its five callbacks has an
        // empty body here.
        customTheme.setUpdateListener(new ThemeUpdateListener() {
            @Override
            public void onBackgroundUpdated() {
            }

            @Override
            public void onButtonUpdated() {
            }

            @Override
            public void onBackgroundAlphaUpdated() {
            }

            @Override
            public void onBackgroundBlurUpdated() {
            }

            @Override
            public void onCustomUpdated() {
            }
        });
    }
}
