/*
 * Runs the keyboard theme editor, where the user picks resources in six categories (background,
 * button, font, tap effect, swipe, sound) and sees each choice on a live keyboard preview.
 * Switching the top indicator calls selectCategory, which fills metaCache through MetaDataLoader
 * callbacks; populateCategory or buildItems then rebuild the shared items list shown in a
 * five-column grid. Tapping a resource goes through onMetaSelected and showKeyboardForMeta to
 * selectMeta. That step either starts a download screen or calls applyMetaToTheme, which writes
 * the choice into the CustomTheme held by ThemeManager and rebuilds the tool tabs. Saving captures
 * the preview as a bitmap, writes the theme on an IO thread and opens the result screen;
 * cancelling, failing or destroying the screen releases the custom theme instead.
 */
package com.prilanor.fancykey.activity.customization;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;
import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.activity.BaseActivity;
import com.prilanor.fancykey.activity.ResourceDownloadDialogActivity;
import com.prilanor.fancykey.activity.SaveThemeResultActivity;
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
import com.prilanor.fancykey.dialog.ThemeSaveDialog;
import com.prilanor.fancykey.fragments.themestore.MineThemeFragment;
import com.prilanor.fancykey.orm.ResourceSync;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.BitmapUtils;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.util.ToastUtils;
import com.prilanor.fancykey.util.ViewUtils;
import com.prilanor.fancykey.views.MorphingIconDrawable;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.FloatingActionButton;
import com.wang.avi.AVLoadingIndicatorView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;
import permissions.dispatcher.PermissionUtils;

public class CustomThemeActivity extends BaseActivity {
    public static int launchCount = 0;

    @BindView(R.id.choose_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.custom_keyboard_view)
    CustomKeyboardView customKeyboardView;
    @BindView(R.id.customize_cancel)
    Button cancleButton;
    @BindView(R.id.customize_save)
    Button saveButton;
    @BindView(R.id.toolbar_title)
    TextView barTitle;
    @BindView(R.id.rubber_indicator)
    CustomTabIndicator itemsIndicator;
    @BindView(R.id.keyboard_layout)
    View keyboardLayout;
    @BindView(R.id.custom_up)
    FloatingActionButton keyboardUp;
    @BindView(R.id.loading)
    AVLoadingIndicatorView loadingView;
    @BindView(R.id.category_name)
    TextView stickyCategoryHeader;
    @BindView(R.id.custom_tool_viewpager)
    ViewPager toolViewPager;
    @BindView(R.id.custom_tool_indicator_layout)
    FrameLayout tabIndicatorLayout;

    private CustomToolbarIndicator toolbarIndicator;
    private ToolPagerAdapter toolPagerAdapter;

    private MultiTypeAdapter multiTypeAdapter;
    /**
     * Single backing list for multiTypeAdapter. Every rebuild clears it, refills it and then
     * notifies the adapter, so it must only be changed on the UI thread.
     */
    private final Items items = new Items();
    /**
     * Category value 0 to 5 (background, button, font, tap effect, swipe, sound), the same values
     * stored in the indicator items and used by getCurrentMeta. Loader callbacks compare against
     * it, so late results for another category leave the grid alone.
     */
    private int currentCategory;
    /**
     * Read from the "themeType" extra. It picks which category icons appear: 0 shows all six, 1
     * and 3 all but background, and 2 only swipe and sound. Types 1 and 2 also load a saved theme
     * by name, and type 3 adds a bar color tool to the font tab.
     */
    private int themeType;
    /**
     * Loaded metadata per category. An empty list is stored before a load starts, so selecting the
     * category again while loading shows the spinner instead of starting a second loader.
     */
    private Map<Integer, List> metaCache = new HashMap<>();
    private Map<Integer, Integer> categoryTypes = new HashMap<>();
    /**
     * True while the preview panel is slid in. It decides whether showKeyboardForMeta animates and
     * delays, and whether selectCategory rebuilds the tool tabs.
     */
    private boolean isKeyboardShown;
    /**
     * Created on the UI thread in field initialisation, so posted runnables such as the delayed
     * selectCategory run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * The meta the tool tabs were last built for; setupToolTabs skips a rebuild when the same
     * category and an equal meta come in again.
     */
    private MetaData currentMeta;
    /**
     * Difference between the button's left edge and the finger's screen x at touch down, so
     * dragging keeps the finger at the same spot on the button.
     */
    private float touchDownX;
    private float touchOffsetX;
    /**
     * Set once a move passes the drag threshold; clickKeyboardUp reads it to drop the click that
     * ends a drag.
     */
    private boolean isDragging;
    /**
     * Non-cancelable dialog shown while the theme is written in saveTheme, and dismissed on error
     * or in onDestroy.
     */
    private DeterminateProgressDialog progressDialog;
    /**
     * Icon on the floating up button; it morphs in when the panel shows and out when it hides.
     */
    private MorphingIconDrawable upArrowDrawable;

    private NativeAdPlacement customResourceIconAd;
    private AdItemBinder adItemBinder;
    private com.rey.material.app.DialogFragment cancelDialog;
    /**
     * Start time for the stay-time event logged in onDestroy.
     */
    private long openTimeMillis;
    /**
     * Reused list of tools for the current meta. The ToolPagerAdapter keeps a reference to this
     * same list, so clearing it also changes that adapter's count.
     */
    private List<ToolItem> toolItems = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views are bound before the setup calls because every setup step touches bound views.
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_customized_theme);
        ButterKnife.bind(this);

        // One placement feeds the ad rows in the grid through adItemBinder; the second is only
        // loaded here, ahead of the download screen.
        customResourceIconAd = AdConfigManager.getInstance().getPlacement("CustomResourceIcon");
        adItemBinder = new AdItemBinder(customResourceIconAd);
        AdConfigManager.getInstance().getPlacement("ResourceDownload").loadAds();

        // setupToolList runs before setupFromIntent because the tab listener registered there
        // fills the adapter and drawable created in setupToolList.
        setupWindow();
        setupToolList();
        setupFromIntent();

        openTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the cancel confirmation whenever the screen is paused, so it is not still
        // showing when the user comes back.
        if (cancelDialog != null && cancelDialog.isAdded()) {
            cancelDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 13 comes from openCamera and 11 from openGallery. Both hand the picture to
        // ClipBackgroundActivity and close this screen.
        if (resultCode == RESULT_OK && (requestCode == 13 || requestCode == 11)) { //camera or PICK_GALLERY
            try {
                Intent intent = new Intent();
                intent.setClass(this, ClipBackgroundActivity.class);
                // Only the gallery result carries a content URI; the camera wrote its photo to the
                // file given as EXTRA_OUTPUT, so no data is passed for request 13.
                if (requestCode == 11) {
                    intent.setData(data.getData());
                }

                Bundle bundle = new Bundle();
                // The request code is forwarded so the clip screen can tell a camera picture from
                // a gallery one.
                bundle.putInt("requestCode", requestCode);
                intent.putExtras(bundle);

                startActivity(intent);
                finish();
            } catch (Exception e) {
                return;
            }
        } else if (requestCode == 1001) {
            switch (resultCode) {
                case RESULT_OK: {
                    MetaData resource = (MetaData) data.getSerializableExtra("resource_META");
                    applyMetaToTheme(resource);
                    // Listeners are told the theme changed so the preview keyboard redraws with
                    // the new resource.
                    ThemeManager.getInstance().notifyListeners(CustomThemeActivity.this);
                    break;
                }
                case RESULT_CANCELED: {
                    ToastUtils.showShortToastById(this, R.string.custom_download_failed);
                    break;
                }
            }
        }
    }

    /**
     * Builds the draggable up button, the resource grid with its spacing and sticky header, and
     * the save progress dialog. It leaves save disabled until a resource is first previewed.
     */
    private void setupToolList() {
        upArrowDrawable = new MorphingIconDrawable(SystemUtils.dpToPx(4f), getResources().getColor(R.color.theme_primary),
                Color.WHITE);
        ViewUtils.setButtonIcon(keyboardUp, upArrowDrawable);
        // Lets the up button slide sideways along the keyboard. It returns false so the normal
        // click handling still runs after the touch.
        keyboardUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Example: if the button's left is 300 and the finger lands at screen x
                        // 340, the offset is -40, and a later raw x of 500 places the button at
                        // 460.
                        touchOffsetX = v.getX() - event.getRawX();
                        touchDownX = event.getX();
                        isDragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Movements of 10 px or less from the down point count as a tap, so a
                        // slightly shaky click still toggles the panel.
                        if (Math.abs(event.getX() - touchDownX) > 10) {
                            float drawingX = event.getRawX() + touchOffsetX;

                            // Clamps the button between the keyboard's left edge and its right
                            // edge minus the button width. With left 0, right 1080 and a 120 px
                            // button, a target of 1040 becomes 960.
                            if (drawingX < keyboardLayout.getLeft()) {
                                drawingX = keyboardLayout.getLeft();
                            }

                            if (drawingX > keyboardLayout.getRight() - keyboardUp.getWidth()) {
                                drawingX = keyboardLayout.getRight() - keyboardUp.getWidth();
                            }

                            // A zero-length animation moves the button at once and keeps x set
                            // through the view's animator.
                            v.animate().x(drawingX).setDuration(0).start();
                            isDragging = true;
                        }
                        break;
                }
                return false;
            }
        });

        multiTypeAdapter = new MultiTypeAdapter(items);
        multiTypeAdapter.register(CategoryHeaderItem.class, new CategoryHeaderViewBinder());
        multiTypeAdapter.register(ResourceItem.class, new ResourceItemViewBinder(this));
        multiTypeAdapter.register(ButtonItem.class, new ButtonBinder(this));
        multiTypeAdapter.register(AdItem.class, adItemBinder);

        recyclerView.setAdapter(multiTypeAdapter);

        // Five columns. Category headers take the whole row and every other item takes one cell;
        // the header type is found by its index in the adapter's type pool.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return multiTypeAdapter.getItemViewType(position) == multiTypeAdapter.getTypePool().firstIndexOf(CategoryHeaderItem.class) ?
                        5 : 1;
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Headers get spacing8 above, except at position 0, and below. Cells split spacing4 so
        // that edges and gaps all equal it.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (multiTypeAdapter.getItemViewType(position) == multiTypeAdapter.getTypePool().firstIndexOf(CategoryHeaderItem.class)) {
                    if (position != 0) {
                        outRect.top = getResources().getDimensionPixelSize(R.dimen.spacing8);
                    }
                    outRect.bottom = getResources().getDimensionPixelSize(R.dimen.spacing8);
                } else {
                    int spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                    int spacingDp = getResources().getDimensionPixelSize(R.dimen.spacing4);
                    // With spacing s = 10: column 0 gets left 10 and right 2, column 2 gets 6 and
                    // 6, column 4 gets 2 and 10. The right edge of column i plus the left edge of
                    // column i+1 always adds up to 10.
                    outRect.left = spacingDp - spacingDp * spanIndex / 5;
                    outRect.right = (spanIndex + 1) * spacingDp / 5;
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The sticky header takes its text from the topmost visible child's content
                // description, when that child has one.
                View firstView = recyclerView.getChildAt(0);
                if (firstView != null && firstView.getContentDescription() != null) {
                    stickyCategoryHeader.setText(String.valueOf(firstView.getContentDescription()));
                }

                // Looks at the point at the sticky header's bottom centre to find the row just
                // under it.
                View viewUnder = recyclerView.findChildViewUnder(stickyCategoryHeader.getMeasuredWidth() / 2,
                        stickyCategoryHeader.getMeasuredHeight());
                float translationY = 0;
                if (viewUnder != null) {
                    // When that row is a category header still below the top, the sticky header is
                    // pushed up by the overlap. With a 40 px header and the next header's top at
                    // 25, the translation is -15, so the new header seems to push the old one out;
                    // other cases reset it to 0.
                    if (viewUnder.getTag() == CategoryHeaderItem.class) {
                        if (viewUnder.getTop() > 0) {
                            translationY = viewUnder.getTop() - stickyCategoryHeader.getMeasuredHeight();
                        }
                        translationY = translationY <= 0 ? translationY : 0;
                    }
                }
                stickyCategoryHeader.setTranslationY(translationY);
            }
        });

        // Not cancelable, so the user cannot dismiss it while the theme is still being written.
        progressDialog = new DeterminateProgressDialog(this);
        progressDialog.setMessage(getString(R.string.export_theme));
        progressDialog.setCancelable(false);

        // Save stays disabled and greyed until showKeyboardForMeta enables it, so a theme can't be
        // saved before any resource was previewed.
        saveButton.setEnabled(false);
        saveButton.setTextColor(getResources().getColor(R.color.disable_color));
    }

    /**
     * Slides the preview panel and the up button down by the panel's own height, moving both off
     * the bottom. clickKeyboardUp treats a translation of 0 as shown.
     */
    public void hideKeyboard(boolean animation) {
        isKeyboardShown = false;

        // Measuring with unspecified specs gives the panel's natural height even before layout has
        // run, which is the case when setupFromIntent calls this at startup.
        keyboardLayout.measure(0, 0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(keyboardLayout, "translationY", keyboardLayout.getMeasuredHeight()),
                ObjectAnimator.ofFloat(keyboardUp, "translationY", keyboardLayout.getMeasuredHeight())
        );
        // A zero duration hides the panel at once, as used at startup; user taps get a 100 ms
        // slide.
        set.setDuration(animation ? 100 : 0);
        set.setInterpolator(new DecelerateInterpolator());
        set.start();

        if (upArrowDrawable != null) {
            upArrowDrawable.animateOut(animation);
        }
    }

    /**
     * Slides the panel back to 0 only if it was hidden and enables save on every call. selectMeta
     * is delayed 300 ms after a slide so the resource is applied once the panel is in place, and
     * runs with no delay when the panel was already shown.
     */
    public void showKeyboardForMeta(final int category, final MetaData meta) {
        int delay = 0;
        if (!isKeyboardShown) {
            isKeyboardShown = true;
            keyboardLayout.measure(0, 0);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(keyboardLayout, "translationY", 0),
                    ObjectAnimator.ofFloat(keyboardUp, "translationY", 0)
            );
            set.setDuration(100);
            set.setInterpolator(new DecelerateInterpolator());
            set.start();
            upArrowDrawable.animateIn(true);
            delay = 300;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectMeta(meta);
            }
        }, delay);
        saveButton.setEnabled(true);
        saveButton.setTextColor(getResources().getColor(R.color.custom_title_txt));
    }

    /**
     * Rebuilds the tool tab list for a category and meta, then shows or hides the tool pager.
     */
    private void setupToolTabs(int category, MetaData meta) {
        if (currentCategory == category && currentMeta != null && currentMeta.equals(meta)) {
            return;
        }
        toolItems.clear();

        switch (category) {
            case 0: {
                toolItems.add(new ToolItem(getString(R.string.custom_bar_color), "BarColor"));
                toolItems.add(new ToolItem(getString(R.string.custom_alpha), "BackgroundAlpha"));
                // The blur tool is offered only on KitKat (API 19) and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    toolItems.add(new ToolItem(getString(R.string.custom_blur), "BackgroundBlur"));
                }
                break;
            }

            case 1: {
                // Button tools appear only for a ButtonMeta that exists on the device. Its button
                // description is loaded before the has…Item flags are read, and each true flag
                // adds one tab in this fixed order.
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

                    if (buttonMeta.isOfficial() && buttonMeta.isOfficialButtonHasColorItem()) {
                        toolItems.add(new ToolItem(getString(R.string.custom_color), "ButtonColorForOfficial"));
                    }
                }
                break;
            }

            case 2: {
                // Theme type 3 has no background tab, so the bar color tool that background
                // normally offers is placed here.
                if (themeType == 3) {
                    toolItems.add(new ToolItem(getString(R.string.custom_bar_color), "BarColor"));
                }
                toolItems.add(new ToolItem(getString(R.string.custom_size), "FontSize"));
                toolItems.add(new ToolItem(getString(R.string.custom_font_color), "FontColor"));
                break;
            }

            case 3: {
                if (meta instanceof TapEffectMeta) {
                    TapEffectMeta tapEffectMeta = (TapEffectMeta) meta;
                    // Tap effects whose exact name is in the no_color_tapEffects string array get
                    // no color tool; all others get one.
                    boolean hasColor = true;
                    String[] noColorNames = getResources().getStringArray(R.array.no_color_tapEffects);
                    for (String name : noColorNames) {
                        if (TextUtils.equals(name, tapEffectMeta.getName())) {
                            hasColor = false;
                        }
                    }

                    if (hasColor) {
                        toolItems.add(new ToolItem(getString(R.string.custom_color), "TapEffectColor"));
                    }
                }
                break;
            }

            case 4: {
                // Each swipe tool appears only when the swipe meta allows that property to change,
                // so a swipe with all three flags false gets no tabs.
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
            }

            case 5: {
                toolItems.add(new ToolItem(getString(R.string.keypress_sound_volume), "SoundVolume"));
                break;
            }
        }

        // With no tools the pager and indicator are hidden; the previous adapter stays attached
        // but out of sight.
        updateToolTabsVisibility(toolItems);
        if (!toolItems.isEmpty()) {
            toolPagerAdapter = new ToolPagerAdapter(getSupportFragmentManager(), toolItems);
            toolViewPager.setAdapter(toolPagerAdapter);
            // An offscreen limit of count minus one keeps every tool page alive. For example,
            // three tools give a limit of 2, so switching tabs never recreates a page.
            toolViewPager.setOffscreenPageLimit(toolPagerAdapter.getCount() - 1);

            // A fresh indicator is created and bound to the new adapter on each rebuild, replacing
            // the old one.
            tabIndicatorLayout.removeAllViews();
            toolbarIndicator = new CustomToolbarIndicator(CustomThemeActivity.this);
            toolbarIndicator.setViewPager(toolViewPager);
            tabIndicatorLayout.addView(toolbarIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void updateToolTabsVisibility(List<ToolItem> toolItems) {
        if (toolItems == null || toolItems.isEmpty()) {
            tabIndicatorLayout.setVisibility(View.GONE);
            toolViewPager.setVisibility(View.GONE);
        } else {
            tabIndicatorLayout.setVisibility(View.VISIBLE);
            toolViewPager.setVisibility(View.VISIBLE);
        }
    }

    private void selectMeta(MetaData meta) {
        // A resource that isn't on the device but has a download URL goes to the download screen,
        // and onActivityResult applies it when it returns. A meta with no download URL is applied
        // directly even if exists() is false.
        if (!meta.exists() && !TextUtils.isEmpty(meta.getDownloadURL())) {
            Intent intent = new Intent(this, ResourceDownloadDialogActivity.class);
            intent.putExtra("resource_META", meta);
            startActivityForResult(intent, 1001);
        } else {
            applyMetaToTheme(meta);
            ThemeManager.getInstance().notifyListeners(this);
        }
    }

    /**
     * Assumes ThemeManager currently holds a CustomTheme. The meta's class picks which part of the
     * theme is replaced and which manager's cleanup runs afterwards.
     */
    private void applyMetaToTheme(MetaData metaData) {
        CustomTheme customTheme = (CustomTheme) ThemeManager.getInstance().getTheme(this);
        if (metaData instanceof BackgroundMeta) {
            customTheme.setBackground((BackgroundMeta) metaData);
            BackgroundManager.getInstance().removeOldBackgrounds();
        } else if (metaData instanceof ButtonMeta) {
            customTheme.setButtonMeta((ButtonMeta) metaData);
            ButtonStyleManager.getInstance().trimOldStyles();
        } else if (metaData instanceof FontMeta) {
            customTheme.setFont((FontMeta) metaData);
            FontManager.getInstance().trimFontFiles();
        } else if (metaData instanceof TapEffectMeta) {
            customTheme.setTapEffect((TapEffectMeta) metaData);
            EffectManager.getInstance().pruneOldEffects();
        } else if (metaData instanceof SwipeMeta) {
            customTheme.setSwipe((SwipeMeta) metaData);
            SwipeEffectManager.getInstance().trimOldEffects();
        } else if (metaData instanceof SoundMeta) {
            customTheme.setSound((SoundMeta) metaData);
            SoundManager.getInstance().trimOldSounds();
        }
        // The tool tabs are rebuilt before currentMeta is updated, because setupToolTabs compares
        // the incoming meta with the previous one to decide whether to skip.
        setupToolTabs(currentCategory, metaData);
        currentMeta = metaData;
        // Redraws the grid after the theme changed.
        multiTypeAdapter.notifyDataSetChanged();
    }

    public void openCamera() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            PermissionUtils.hasSelfPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // The camera needs mounted external storage to write its picture; otherwise a toast is
        // shown and no camera starts.
        String status = android.os.Environment.getExternalStorageState();
        if (!status.equals(android.os.Environment.MEDIA_MOUNTED)) {
            ToastUtils.showShortToastById(this, R.string.clip_camera_error_toast);
        } else {
            try {
                final File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        + "FancyKey");
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                    }
                }

                // The camera app is asked to write its picture to this file, which is why the
                // request 13 result carries no image URI.
                Uri outUri = Uri.fromFile(new File(dir, "image"));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
                startActivityForResult(intent, 13);
            } catch (ActivityNotFoundException ex) {
                // A missing camera app or any other failure is only logged, so the user sees
                // nothing happen.
                Logger.e(ex.getMessage());
            } catch (Exception ex) {
                Logger.e(ex.getMessage());
            }
        }
    }

    public void openGallery() {
        // The result comes back as request 11 with the picked image's URI, which onActivityResult
        // passes to the clip screen.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType("image/*");
        try {
            startActivityForResult(
                    Intent.createChooser(intent,
                            "Select Picture"), 11);
        } catch (Exception ex) {
            ToastUtils.showShortToastById(this, R.string.clip_gallery_open_failed);
        }
    }

    // hide status bar
    private void setupWindow() {
        // Removes the window background, so the layout paints the whole screen.
        getWindow().setBackgroundDrawable(null);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Reads the theme type and starting category from the intent, fills the category indicator for
     * that type, and selects the first category.
     */
    private void setupFromIntent() {
        themeType = 0;
        int initTag = -1;

        Intent intent = getIntent();
        if (intent != null) {
            themeType = intent.getIntExtra("themeType", 0);

            // Types 1 and 2 edit a saved theme, so it is loaded by name before any category reads
            // it through getCurrentMeta.
            if (themeType == 1 || themeType == 2) {
                String themeName = intent.getStringExtra(MineThemeFragment.editThemeNameExtra);
                ThemeManager.getInstance().loadCustomTheme(this, themeName);
            }

            initTag = intent.getIntExtra("tag", -1);
        }

        itemsIndicator.clear();
        switch (themeType) {
            case 0:
                itemsIndicator.addItem(R.drawable.ca_customize_icon_background, 0);
                itemsIndicator.addItem(R.drawable.ca_customize_icon_button, 1);
                itemsIndicator.addItem(R.drawable.ca_customize_icon_font, 2);
                itemsIndicator.addItem(R.drawable.ca_customize_icon_effect, 3);
                itemsIndicator.addItem(R.drawable.ca_customize_icon_swipe, 4);
                itemsIndicator.addItem(R.drawable.ca_customize_icon_sound, 5);
                break;
            case 1:
                itemsIndicator.addItem(R.drawable.ca_customize_icon_button, 1);
                itemsIndicator.addItem(R.drawable.ca_customize_icon_font, 2);
                itemsIndicator.addItem(R.drawable.ca_customize_icon_effect, 3);
                itemsIndicator.addItem(R.drawable.ca_customize_icon_swipe, 4);
                itemsIndicator.addItem(R.drawable.ca_customize_icon_sound, 5);
                break;
            case 2:
                itemsIndicator.addItem(R.drawable.ca_customize_icon_swipe, 4);
                itemsIndicator.addItem(R.drawable.ca_customize_icon_sound, 5);
                break;
            case 3:
                itemsIndicator.addItem(R.drawable.ca_customize_icon_button, 1);
                itemsIndicator.addItem(R.drawable.ca_customize_icon_font, 2);
                itemsIndicator.addItem(R.drawable.ca_customize_icon_effect, 3);
                itemsIndicator.addItem(R.drawable.ca_customize_icon_swipe, 4);
                itemsIndicator.addItem(R.drawable.ca_customize_icon_sound, 5);
                break;
        }
        // The "tag" extra holds a category value, which indexOfValue turns into an indicator
        // position. For example, type 2 with tag 5 gives position 1; with no tag the first icon is
        // used.
        int selectPosition = initTag > -1 ? itemsIndicator.indexOfValue(initTag) : 0;

        itemsIndicator.setOnItemChangedListener(new CustomTabIndicator.OnItemChangedListener() {
            @Override
            public void onItemChanged(int position, final int category) {
                // Each change posts selectCategory 300 ms later on the UI thread instead of
                // switching at once.
                handler.obtainMessage(category).sendToTarget();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectCategory(category);
                    }
                }, 300);
            }
        });
        itemsIndicator.setIndex(selectPosition);
        // Starts with the panel hidden at once, with no animation.
        hideKeyboard(false);
    }

    @OnClick(R.id.custom_up)
    void clickKeyboardUp() {
        if (isDragging) { // ignore the click that follows a drag
            return;
        }

        // A translation of exactly 0 means the panel is shown, so the tap hides it; otherwise the
        // current theme's choice for the open category is previewed.
        if (0 == keyboardLayout.getTranslationY()) {
            hideKeyboard(true);
        } else {
            MetaData meta = getCurrentMeta();
            showKeyboardForMeta(currentCategory, meta);
        }
    }

    /**
     * Returns the theme's current choice for currentCategory; any value outside 0 to 5 falls back
     * to the background.
     */
    public MetaData getCurrentMeta() {
        CustomTheme theme = (CustomTheme) ThemeManager.getInstance().getTheme(this);
        MetaData meta;
        switch (currentCategory) {
            case 0:
                meta = theme.getBackgroundMeta();
                break;
            case 1:
                meta = theme.getButtonMeta();
                break;
            case 2:
                meta = theme.getFontMeta();
                break;
            case 3:
                meta = theme.getTapEffectMeta();
                break;
            case 4:
                meta = theme.getSwipeMeta();
                break;
            case 5:
                meta = theme.getSoundMeta();
                break;
            default:
                meta = theme.getBackgroundMeta();
                break;
        }
        return meta;
    }

    /**
     * currentCategory is set first, so any loader still running for another category finds a
     * mismatch in populateCategory and leaves the grid alone.
     */
    private void selectCategory(final int category) {
        currentCategory = category;
        // Tools are rebuilt only while the panel is shown; otherwise the next showKeyboardForMeta
        // builds them through applyMetaToTheme.
        if (isKeyboardShown) {
            setupToolTabs(category, getCurrentMeta());
            currentMeta = getCurrentMeta();
        }

        updateTitle(category);

        items.clear();
        multiTypeAdapter.notifyDataSetChanged();

        // A cached empty list is what the placeholder looks like while a load is running, so the
        // spinner is shown instead of an empty grid.
        if (metaCache.containsKey(category)) {
            List data = metaCache.get(category);
            populateCategory(data, category);
            if (data.isEmpty()) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.show();
            } else {
                loadingView.hide();
            }
        } else {
            stickyCategoryHeader.setVisibility(View.GONE);

            switch (category) {
                case 0: {
                    loadingView.show();
                    // The empty placeholder is stored before loading starts, so a quick switch
                    // back to this category does not start a second loader.
                    metaCache.put(category, new ArrayList<>());
                    new MetaDataLoader<BackgroundMeta>(new BackgroundMeta()).load(new DataCallback<BackgroundMeta>() {
                        @Override
                        public void onLoaded(List<BackgroundMeta> metaList) {
                            metaCache.put(category, metaList);
                            populateCategory(metaCache.get(category), category);
                            // The sticky header is shown again only if background is still the
                            // open category, since other categories keep it hidden.
                            if (currentCategory == 0) {
                                stickyCategoryHeader.setVisibility(View.VISIBLE);
                            }
                            loadingView.hide();
                        }

                        @Override
                        public void onUpdated(List<BackgroundMeta> metaList, List<BackgroundMeta> newMetaList) {
                            metaCache.put(category, metaList);
                            populateCategory(metaCache.get(category), category);
                            if (currentCategory == 0) {
                                stickyCategoryHeader.setVisibility(View.VISIBLE);
                            }
                            loadingView.hide();
                        }

                        @Override
                        public void onCleared() {
                            loadingView.hide();
                        }
                    });
                    break;
                }
                case 1: {
                    loadingView.show();
                    metaCache.put(category, new ArrayList<>());

                    new MetaDataLoader<ButtonMeta>(new ButtonMeta()).load(new DataCallback<ButtonMeta>() {
                        @Override
                        public void onLoaded(List<ButtonMeta> metaList) {
                            metaCache.put(category, metaList);
                            populateCategory(metaCache.get(category), category);
                            loadingView.hide();
                        }

                        @Override
                        public void onUpdated(List<ButtonMeta> metaList, List<ButtonMeta> newMetaList) {
                            metaCache.put(category, metaList);
                            populateCategory(metaCache.get(category), category);
                            loadingView.hide();
                        }

                        @Override
                        public void onCleared() {

                        }
                    });
                    break;
                }
                case 2: {
                    loadingView.show();
                    metaCache.put(category, new ArrayList<>());

                    new MetaDataLoader<FontMeta>(new FontMeta()).load(new DataCallback<FontMeta>() {
                        @Override
                        public void onLoaded(List<FontMeta> metaList) {
                            metaCache.put(category, metaList);
                            populateCategory(metaCache.get(category), category);
                            loadingView.hide();
                        }

                        @Override
                        public void onUpdated(List<FontMeta> metaList, List<FontMeta> newMetaList) {
                            metaCache.put(category, metaList);
                            populateCategory(metaCache.get(category), category);
                            loadingView.hide();
                        }

                        @Override
                        public void onCleared() {

                        }
                    });
                    break;
                }
                case 3: {
                    loadingView.show();
                    metaCache.put(category, new ArrayList<>());
                    MetaDataLoader<TapEffectMeta> loader = new MetaDataLoader<TapEffectMeta>(new TapEffectMeta());
                    loader.load(new DataCallback<TapEffectMeta>() {
                        @Override
                        public void onLoaded(List<TapEffectMeta> metaList) {
                            metaCache.put(category, metaList);
                            populateCategory(metaCache.get(category), category);
                            loadingView.hide();
                        }

                        @Override
                        public void onUpdated(List<TapEffectMeta> metaList, List<TapEffectMeta> newMetaList) {
                            metaCache.put(category, metaList);
                            populateCategory(metaCache.get(category), category);
                            loadingView.hide();
                        }

                        @Override
                        public void onCleared() {

                        }
                    });
                    break;
                }
                case 4: {
                    loadingView.show();
                    metaCache.put(category, new ArrayList<>());

                    MetaDataLoader<SwipeMeta> loader = new MetaDataLoader<SwipeMeta>(new SwipeMeta());
                    loader.load(new DataCallback<SwipeMeta>() {
                        @Override
                        public void onLoaded(List<SwipeMeta> metaList) {
                            metaCache.put(category, metaList);
                            populateCategory(metaCache.get(category), category);
                            loadingView.hide();
                        }

                        @Override
                        public void onUpdated(List<SwipeMeta> metaList, List<SwipeMeta> newMetaList) {
                            metaCache.put(category, metaList);
                            populateCategory(metaCache.get(category), category);
                            loadingView.hide();
                        }

                        @Override
                        public void onCleared() {

                        }
                    });

                    break;
                }
                case 5: {
                    // The sound category fades the spinner in, while the others show it at once.
                    loadingView.smoothToShow();
                    metaCache.put(category, new ArrayList<>());

                    MetaDataLoader<SoundMeta> loader = new MetaDataLoader<SoundMeta>(new SoundMeta());
                    loader.load(new DataCallback<SoundMeta>() {
                        @Override
                        public void onLoaded(List<SoundMeta> metaList) {
                            metaCache.put(category, metaList);
                            populateCategory(metaCache.get(category), category);
                            loadingView.hide();
                        }

                        @Override
                        public void onUpdated(List<SoundMeta> metaList, List<SoundMeta> newMetaList) {
                            metaCache.put(category, metaList);
                            populateCategory(metaCache.get(category), category);
                            loadingView.hide();
                        }

                        @Override
                        public void onCleared() {

                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Sets the toolbar title for the category. onMetaSelected later reads this text for its
     * analytics event, and values outside 0 to 5 leave the title unchanged.
     */
    private void updateTitle(int category) {
        if (barTitle != null) {
            switch (category) {
                case 0:
                    barTitle.setText(R.string.choose_bg);
                    break;
                case 1:
                    barTitle.setText(R.string.choose_btn);
                    break;
                case 2:
                    barTitle.setText(R.string.choose_font);
                    break;
                case 3:
                    barTitle.setText(R.string.choose_tap_fx);
                    break;
                case 4:
                    barTitle.setText(R.string.choose_swipe);
                    break;
                case 5:
                    barTitle.setText(R.string.choose_sound);
                    break;
            }
        }
    }

    /**
     * Builds the grouped background grid: a "default" section first, then one titled section per
     * type in sorted order.
     */
    private void buildItems(List<MetaData> data, int category) {
        stickyCategoryHeader.setVisibility(View.VISIBLE);
        final Map<String, List<MetaData>> groupedMetaData = new HashMap<>();
        switch (category) {
            case 0:
                // Background resources that have a real type and count as new under ResourceSync
                // are also copied into "default", so they show at the top as well as in their own
                // section.
                groupedMetaData.put("default", new ArrayList<MetaData>());

                for (MetaData datum : data) {
                    String type = datum.getType();
                    if (TextUtils.isEmpty(type) || TextUtils.equals(type, "default")
                            || !ResourceSync.isNewResource(datum)) {
                        continue;
                    }

                    groupedMetaData.get("default").add(datum);
                }
                break;
        }

        // Every item goes into its own type's group, and items with an empty type go into
        // "default". For example, types "", "nature" (new) and "city" give default [nature item,
        // untyped item], then "city", then "nature".
        for (MetaData datum : data) {
            String type = datum.getType();
            if (TextUtils.isEmpty(type)) {
                type = "default";
            }
            if (!groupedMetaData.containsKey(type)) {
                groupedMetaData.put(type, new ArrayList<MetaData>());
            }
            groupedMetaData.get(type).add(datum);
        }

        if (groupedMetaData.containsKey("default")) {
            items.add(new CategoryHeaderItem("default"));

            // The ad row is added only when the logging flag from UsageDataStore is off, the same
            // check populateCategory uses.
            if (!UsageDataStore.getInstance().isFkLogEnabled()) items.add(new AdItem());

            switch (category) {
                case 0: {
                    // The background section starts with two ButtonItem rows, values 1 and 2,
                    // before any resources.
                    items.add(new ButtonItem(1));
                    items.add(new ButtonItem(2));
                    break;
                }
            }

            for (MetaData metaData : groupedMetaData.get("default")) {
                items.add(new ResourceItem(metaData, "default"));
            }
            stickyCategoryHeader.setText("default");
        }

        // A TreeSet orders the remaining type names by natural, case-sensitive String order.
        for (String key : new TreeSet<>(groupedMetaData.keySet())) {
            if (key.equals("default")) {
                continue;
            }

            // If no "default" section was added, the sticky header starts with the first sorted
            // type name.
            if (items.size() == 0) {
                stickyCategoryHeader.setText(key);
            }
            items.add(new CategoryHeaderItem(key));

            for (MetaData metaData : groupedMetaData.get(key)) {
                items.add(new ResourceItem(metaData, key));
            }
        }

        multiTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the grid for a category, but only if it is still the open one, so late loader results
     * for other tabs are ignored.
     */
    private void populateCategory(List<MetaData> data, int category) {
        if (currentCategory == category) {
            items.clear();
            if (category == 0) {
                buildItems(data, category);
            } else {
                // Categories other than background get one flat list with no section headers: an
                // optional ad, that category's built-in entries, then the loaded ones, all under
                // the "default" key.
                if (!UsageDataStore.getInstance().isFkLogEnabled()) items.add(new AdItem());

                // Built-in entries: a plain SwipeMeta for swipe, no-sound and default sound for
                // sound, a plain FontMeta for font, and no-effect and default effect for tap
                // effects. Button adds none.
                if (category == 4) {
                    items.add(new ResourceItem(new SwipeMeta(), "default"));
                }

                if (category == 5) {
                    items.add(new ResourceItem(SoundMeta.getNoSound(), "default"));
                    items.add(new ResourceItem(SoundMeta.getDefaultSound(), "default"));
                }

                if (category == 2) {
                    items.add(new ResourceItem(new FontMeta(), "default"));
                }

                if (category == 3) {
                    items.add(new ResourceItem(TapEffectMeta.getNoTapEffect(), "default"));
                    items.add(new ResourceItem(TapEffectMeta.getDefaultEffect(), "default"));
                }
                stickyCategoryHeader.setVisibility(View.GONE);

                for (MetaData datum : data) {
                    items.add(new ResourceItem(datum, "default"));
                }
                multiTypeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Works out the category from the meta's class, shows the preview for it, and logs the event
     * with the current toolbar title as its label.
     */
    void onMetaSelected(MetaData metaData) {
        showKeyboardForMeta(categoryOf(metaData), metaData);
        EventTracker.getInstance().logOpenResourcePreview(barTitle.getText().toString());
    }

    /**
     * Maps a meta's class to its category value; a meta that matches none of the checks counts as
     * background (0).
     */
    private int categoryOf(MetaData metaData) {
        int cat = 0;
        if (metaData instanceof BackgroundMeta) {
            cat = 0;
        } else if (metaData instanceof FontMeta) {
            cat = 2;
        } else if (metaData instanceof ButtonMeta) {
            cat = 1;
        } else if (metaData instanceof SwipeMeta) {
            cat = 4;
        } else if (metaData instanceof SoundMeta) {
            cat = 5;
        } else if (metaData instanceof TapEffectMeta) {
            cat = 3;
        }
        return cat;
    }

    public int getCurrentCategory() {
        return currentCategory;
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @OnClick(R.id.customize_cancel)
    public void cancel() {
        showCancelDialog();
    }

    private void showCancelDialog() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder() {
            @Override
            public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {
                super.onPositiveActionClicked(dialog);
                ThemeManager.getInstance().releaseCustomTheme();
                finish();
            }
        };
        builder
                .message(getString(R.string.confirm_cancel_message))
                .positiveAction(getString(R.string.yes))
                .negativeAction(getString(R.string.no));

        cancelDialog = com.rey.material.app.DialogFragment.newInstance(builder);
        // Showing a dialog fragment can throw, for example after the activity's state is saved;
        // the exception is logged and no dialog appears.
        try {
            cancelDialog.show(getSupportFragmentManager(), null);
        } catch (Exception e) {
            SystemUtils.logException(e);
        }
    }

    @OnClick(R.id.customize_save)
    public void saveTheme() {
        // The keyboard preview is captured on the UI thread before the dialog opens; the same
        // bitmap is shown in the dialog and stored with the theme.
        final Bitmap keyboardPreview = BitmapUtils.captureView(customKeyboardView, customKeyboardView.getWidth(), customKeyboardView.getHeight());
        final ThemeSaveDialog saveDialog = new ThemeSaveDialog(CustomThemeActivity.this);

        saveDialog.setOnConfirmListener(new ThemeSaveDialog.OnSaveConfirmListener() {
            @Override
            public void onConfirm() {
                // Starts loading ads for the result screen while the theme is still being written.
                AdConfigManager.getInstance().getPlacement("SaveThemeResult").loadAds();
                Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                        try {
                            CustomTheme customTheme = (CustomTheme) ThemeManager.getInstance().getTheme(CustomThemeActivity.this);
                            if (customTheme != null) {
                                if (keyboardPreview != null) customTheme.setKeyboardPreviewBitmap(keyboardPreview);
                                // The theme is saved under the current time in milliseconds as
                                // text. A false result, a missing theme or any exception all end
                                // in onError.
                                if (customTheme.save(System.currentTimeMillis() + "")) {
                                    e.onSuccess(true);
                                } else {
                                    e.onError(new Throwable("saveFail"));
                                }
                            } else {
                                e.onError(new Throwable("saveFail"));
                            }
                        } catch (Exception ex) {
                            Logger.e(ex.getLocalizedMessage());
                            Crashlytics.logException(ex);
                            e.onError(ex);
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Once the save has started, the progress dialog replaces the name dialog;
                        // this runs on the thread that called subscribe.
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                            saveDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(Boolean value) {
                        onSaveSucceeded(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the custom theme is released and an error toast shown, but
                        // the screen stays open.
                        ThemeManager.getInstance().releaseCustomTheme();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtils.showToastById(CustomThemeActivity.this, R.string.save_theme_error);
                    }

                    public void onSaveSucceeded(Boolean value) {
                        // Reloads the theme name list so the new theme can be found. The kind
                        // logged is "customTheme" when the saved name starts with "custom_", and
                        // "officalTheme" otherwise.
                        ThemeManager.getInstance().loadThemeNames();
                        String themeName = ThemeManager.getInstance().getTheme(CustomThemeActivity.this).getName();
                        String themeKind = themeName.startsWith("custom_") ? "customTheme" : "officalTheme";
                        EventTracker.getInstance().logSaveCustomize(themeKind, "");
                        Intent intent = new Intent(CustomThemeActivity.this, SaveThemeResultActivity.class);
                        intent.putExtra("customizeThemeName", themeName);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
        saveDialog.show();
        saveDialog.setPreviewBitmap(keyboardPreview);
    }

    @Override
    public void onDestroy() {
        // Releases the custom theme on every destroy path, including after a successful save, and
        // refreshes the preview keyboard before dropping the reference.
        super.onDestroy();
        ThemeManager.getInstance().releaseCustomTheme();
        customKeyboardView.refreshPanel();
        customKeyboardView = null;
        if (customResourceIconAd != null) {
            customResourceIconAd.recycle();
        }

        if (adItemBinder != null) {
            adItemBinder.cancelAnimations();
        }

        // A dialog still showing when the activity is destroyed is dismissed, so its window
        // doesn't outlive the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Time on screen in milliseconds since onCreate.
        long stayTime = System.currentTimeMillis() - openTimeMillis;
        EventTracker.getInstance().logCustomThemeStayTime(stayTime);
    }

    /**
     * Serves one tool fragment per tool tag, created through FragmentFactory and cached by tag for
     * the life of this adapter. A new adapter is made every time the tool tabs are rebuilt, so the
     * cache never spans two tool lists.
     */
    private static class ToolPagerAdapter extends FragmentStatePagerAdapter {
        private Map<String, Fragment> fragmentCache = new HashMap<>();
        /**
         * Same list object as the activity's toolItems, so later changes to that list change
         * getCount and getPageTitle here.
         */
        private List<ToolItem> items;

        public ToolPagerAdapter(FragmentManager fm, List<ToolItem> toolItems) {
            super(fm);
            this.items = toolItems;
        }

        @Override
        public Fragment getItem(int position) {
            String tag = items.get(position).getTag();
            Fragment obtainedFragment;
            if (fragmentCache.containsKey(tag)) {
                obtainedFragment = fragmentCache.get(tag);
                // A cached fragment that is still added is removed first, so the adapter can add
                // the same instance again without a conflict.
                if (obtainedFragment.isAdded()) {
                    obtainedFragment.getFragmentManager().beginTransaction().remove(obtainedFragment).commitAllowingStateLoss();
                }
            } else {
                obtainedFragment = FragmentFactory.createFragment(tag);
                fragmentCache.put(tag, obtainedFragment);
            }

            return obtainedFragment;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).getTitle();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException from the base finishUpdate is caught and ignored, so the
            // pager keeps running.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed, so it rebuilds all pages
            // whenever the adapter is notified.
            return POSITION_NONE;
        }
    }
}
