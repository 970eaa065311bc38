/*
 * Shows the emoji categories of an EmojiManager as pages of a ViewPager, one EmojiGridView per
 * category, built in the constructor and handed to a ViewListAdapter. The page-change listener and
 * selectCategory keep currentCategory in step with the shown page, refresh the history page, bind
 * the shared ad placement and notify the category change listener. Attach and visibility changes
 * bind the ad again. The view also owns the modifier popup that showModifierPopup opens over an
 * EmojiItemView, and it follows a preference that turns the ad slot on or off in every page. While
 * attached it is registered with ThemeManager and with the UsageDataStore preferences; reload
 * undoes the latter and clears the pages.
 */
package com.prilanor.fancykey.keyboard.emoji.vetical;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.prilanor.adstrategy.AdConfigManager;
import com.prilanor.adstrategy.NativeAdPlacement;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.common.Reloadable;
import com.prilanor.fancykey.keyboard.KeyboardListener;
import com.prilanor.fancykey.keyboard.emoji.CategoryItem;
import com.prilanor.fancykey.keyboard.emoji.EmojiManager;
import com.prilanor.fancykey.keyboard.emoji.Modifier;
import com.prilanor.fancykey.keyboard.panels.EmojiPanel;
import com.prilanor.fancykey.keyboard.views.EmojiView;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class EmojiPagerView extends FrameLayout
        implements SharedPreferences.OnSharedPreferenceChangeListener, Reloadable, ThemeCallback {
    private EmojiManager emojiData;


    private ViewPager pager;


    private EmojiPanel.CategoryChangeListener categoryChangeListener;

    /**
     * Set once, from the orientation at construction, and passed to every page built here.
     */
    private int columnCount;
    private List<EmojiGridView> pages = new ArrayList<>();
    private ViewListAdapter pageAdapter;
    private String emojiStyle;
    private String currentCategory;

    /**
     * Created on first use by showModifierPopup and reused afterwards; its content is rebuilt on
     * each show.
     */
    private PopupWindow modifierPopup;

    /**
     * Looked up once under the name "EmojiIcon". It is bound to the shown page on selection, on
     * attach and when this view becomes visible, and reload recycles it.
     */
    private NativeAdPlacement adPlacement;
    /**
     * Read from UsageDataStore before the pages are built, and read again when the "TAG_IS_FK_LOG"
     * preference changes. Every page receives the value.
     */
    private boolean adRemoved;

    private KeyboardListener keyboardActionListener;

    public EmojiPagerView(Context context, EmojiPanel emojiPanel) {
        super(context);

        pager = new ViewPager(context);
        addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int orientation = context.getResources().getConfiguration().orientation;
        // An undefined orientation counts as portrait. Pages keep the count they were built with
        // even if the device rotates later.
        if (orientation == Configuration.ORIENTATION_PORTRAIT ||
                orientation == Configuration.ORIENTATION_UNDEFINED) {
            // 7 emojis per row
            columnCount = 7;
        } else {
            // 10 emojis per row
            columnCount = 10;
        }
        setEmojiData(emojiPanel.getEmojiData());
        // The style string is read once here and given to every page and to each modifier view.
        emojiStyle = UserSettings.getInstance().getEmojiStyleDir("emoji_system");
        PagerScroller.applyToPager(pager, 200);
        pageAdapter = new ViewListAdapter();
        pager.setAdapter(pageAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // dismiss the modifier popup once the page is scrolled
                if (positionOffsetPixels > SystemUtils.dpToPx(10.0F)) {
                    dismissModifierPopup();
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (position < pages.size()) {
                    EmojiGridView gridView = pages.get(position);
                    if (gridView != null) {
                        // Each selection scrolls the page to its top and refreshes the history
                        // page from emojiData. It then rebinds the ad on this page before the
                        // listener hears of the new category.
                        gridView.scrollToTop();
                        currentCategory = gridView.getCategoryName();
                        if (TextUtils.equals(emojiData.getHistoryCategoryName(), currentCategory)) {
                            gridView.updateItems(emojiData.getEmojiHistory());
                        }
                        if (adPlacement != null) {
                            gridView.bindAd(adPlacement);
                        }
                        if (categoryChangeListener != null) {
                            categoryChangeListener.onCategoryChanged(currentCategory);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Fetched before the pages are built but not passed to them; pages receive it only through
        // bindAd.
        adPlacement = AdConfigManager.getInstance().getPlacement("EmojiIcon");

        CategoryItem[] categories = emojiData.getEmojiCategories();

        // Must be read before the loop so that each page's builder gets the current value.
        adRemoved = UsageDataStore.getInstance().isFkLogEnabled();

        keyboardActionListener = emojiPanel.getKeyboardActionListener();
        // The history category is skipped while the history is empty. Each other category gets a
        // page that is tagged with its name and initialised at once.
        for (CategoryItem category : categories) {
            if (!(TextUtils.equals(category.getName(), emojiData.getHistoryCategoryName())
                    && emojiData.getEmojiHistory().isEmpty())) {
                EmojiGridView gridView = new EmojiGridView.Builder(context)
                        .withSpanCount(columnCount)
                        .withCategoryName(category.getName())
                        .withDataSource(emojiData)
                        .withEmojiStyle(emojiStyle)
                        .withParent(this)
                        .withAdRemoved(adRemoved)
                        .withKeyboardActionListener(keyboardActionListener)
                        .build();
                gridView.setTag(category.getName());
                gridView.init();
                pages.add(gridView);
            }
        }
        pageAdapter.replaceViews(pages);
        // No listener has been set yet during construction, so this call returns at once. A
        // history page for an empty history appears only when ensureRecentCategory is called again
        // after setCategoryChangeListener.
        ensureRecentCategory();
        // Selects the default category; page 0 is shown if no page has that name.
        selectCategory(emojiData.getMoodCategory());
    }

    public void setEmojiData(EmojiManager dataSource) {
        this.emojiData = dataSource;
    }

    public void selectDefaultCategory() {
        selectCategory(emojiData.getMoodCategory());
    }

    /**
     * Notifies the listener of the current category and selects it again.
     */
    public void reselectCategory() {
        // The listener is told first. The selectCategory call then does nothing, since its
        // argument equals currentCategory, so only the notification takes effect.
        if (this.categoryChangeListener != null) {
            this.categoryChangeListener.onCategoryChanged(currentCategory);
        }
        selectCategory(currentCategory);
    }

    /**
     * select category
     */
    public void selectCategory(@NonNull String category) {
        // Asking for the current category does nothing. Otherwise the name of the shown page is
        // stored, which is page 0 when none matches.
        if (!TextUtils.equals(category, currentCategory)) {
            int index = indexOfCategory(category);
            pager.setCurrentItem(index);
            // With no pages, the pager is asked for item 0 and the requested name itself is
            // stored.
            currentCategory = index < pages.size() ? pages.get(index).getCategoryName() : category;
        }
    }

    /**
     * Returns the first page whose name matches, or 0 when none does, including when pages is
     * empty.
     */
    private int indexOfCategory(@NonNull String category) {
        for (int i = 0; i < pages.size(); i++) {
            if (TextUtils.equals(pages.get(i).getCategoryName(), category)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onComplete() {
    }

    public void setCategoryChangeListener(EmojiPanel.CategoryChangeListener categoryChangeListener) {
        this.categoryChangeListener = categoryChangeListener;
    }

    /**
     * Only pages built later, such as a history page from ensureRecentCategory, get this listener.
     * Existing pages keep the one from their builder.
     */
    public void setKeyboardActionListener(KeyboardListener keyboardListener) {
        keyboardActionListener = keyboardListener;
    }

    public void ensureRecentCategory() {
        // Returns before touching pages when no listener is set.
        if (this.categoryChangeListener == null) {
            return;
        }
        String recentCategoryName = emojiData.getHistoryCategoryName();
        boolean recentAdded = false;
        for (EmojiGridView page : pages) {
            String name = page.getCategoryName();
            if (TextUtils.equals(name, recentCategoryName)) {
                recentAdded = true;
                break;
            }
        }
        // The new page is added to both pages and the adapter, keeping them aligned, and all other
        // positions move up by one. Unlike the constructor, it is added even when the history is
        // empty.
        if (!recentAdded) {
            // Add the page at the 0th position
            EmojiGridView gridView =
                    new EmojiGridView.Builder(getContext())
                    .withSpanCount(columnCount)
                    .withCategoryName(recentCategoryName)
                    .withDataSource(emojiData)
                    .withEmojiStyle(emojiStyle)
                    .withParent(this)
                    .withAdRemoved(adRemoved)
                    .withKeyboardActionListener(keyboardActionListener)
                    .build();

            gridView.setTag(recentCategoryName);
            gridView.init();
            pages.add(0, gridView);
            pageAdapter.insertView(0, gridView);
            pageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Each time this view becomes visible, the page showing currentCategory rebinds the ad.
        // Pages are matched by name, not by pager position.
        if (visibility == VISIBLE) {
            for (EmojiGridView view : pages) {
                if (view.getCategoryName().equals(this.currentCategory)) {
                    view.bindAd(adPlacement);
                }
            }
        }
    }

    public String getEmojiStyle() {
        return emojiStyle;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, getContext());
        // The preference listener registered here is removed on detach and also by reload.
        UsageDataStore.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);
        // Initial binding of the ad
        for (EmojiGridView gridView : pages) {
            // Only the page whose name equals currentCategory is bound; the others get the
            // placement when they are selected.
            if (gridView.getCategoryName().equals(this.currentCategory)) {
                gridView.bindAd(adPlacement);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
        UsageDataStore.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }


    public void dismissModifierPopup() {
        // Does nothing when the popup was never created or is already hidden. EmojiGridView calls
        // this on every scroll.
        if (modifierPopup != null && modifierPopup.isShowing()) {
            modifierPopup.dismiss();
        }
    }

    public boolean isModifierPopupShowing() {
        return (modifierPopup != null && modifierPopup.isShowing());
    }

    /**
     * Shows a popup containing all the emoji modifications for the given emoji view.
     */
    public void showModifierPopup(final EmojiItemView emojiView) {
        // A call while the popup is showing is ignored, and emojis without modifiers show nothing.
        if(modifierPopup == null || !modifierPopup.isShowing()) {
            int[] location = new int[2];
            final String emoji = emojiView.getData();
            if (emojiData.hasModifier(emoji)) {
                if (modifierPopup == null) {
                    modifierPopup = new PopupWindow(getContext());
                    LinearLayout content = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.popup_emoji_modifier, null);
                    modifierPopup.setContentView(content);
                    modifierPopup.setWidth(LayoutParams.WRAP_CONTENT);
                    modifierPopup.setHeight(LayoutParams.WRAP_CONTENT);
                    // the PopupWindow needs a background object for outside touch to get triggered
                    BitmapDrawable background = new BitmapDrawable();
                    modifierPopup.setBackgroundDrawable(background);
                    modifierPopup.setOutsideTouchable(true);
                }
                LinearLayout content = (LinearLayout) modifierPopup.getContentView();
                // Views from the previous show are removed before the new row is built, and the
                // background follows the current theme each time.
                content.removeAllViewsInLayout();
                Theme theme = ThemeManager.getInstance().getTheme(getContext());
                ViewUtils.setBackground(content, theme.getDrawable("kb_hint"));
                Modifier[] modifiers = emojiData.getModifiersFor(emoji);
                // dp
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SystemUtils.dpToPx(30.0F), LinearLayout.LayoutParams.MATCH_PARENT);
                final EmojiView originalEmoji = createModifierView(theme, emoji, params);
                originalEmoji.setLister(new EmojiView.EmojiTapListener() {
                    @Override
                    public void onEmojiTapped() {
                        // Tapping the unmodified emoji commits it as it is, without recording any
                        // modifier.
                        emojiView.commitEmoji(emoji);
                        modifierPopup.dismiss();
                    }
                });
                content.addView(originalEmoji);

                View divider = new View(getContext());
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1, SystemUtils.dpToPx(30.0F));
                dividerParams.leftMargin = dividerParams.rightMargin = SystemUtils.dpToPx(5.0F);
                dividerParams.gravity = Gravity.CENTER_VERTICAL;
                divider.setLayoutParams(dividerParams);
                divider.setBackgroundColor(Color.GRAY);

                content.addView(divider);

                for (final Modifier modifier : modifiers) {
                    // Each variant is the base form of the emoji with the modifier's affix
                    // appended.
                    final String modifiedEmoji = emojiData.getBaseEmoji(emoji) + modifier.getAffix();
                    EmojiView modifierView = createModifierView(theme, modifiedEmoji, params);
                    modifierView.setLister(new EmojiView.EmojiTapListener() {
                        @Override
                        public void onEmojiTapped() {
                            // A chosen variant is committed, recorded through applyModifier, and
                            // written back into the tapped grid cell so that the cell shows the
                            // variant.
                            emojiView.commitEmoji(modifiedEmoji);
                            emojiData.applyModifier(modifiedEmoji, modifier);
                            emojiView.setData(modifiedEmoji);
                            invalidate();
                            modifierPopup.dismiss();
                        }
                    });
                    content.addView(modifierView);
                }

                // The content is measured unconstrained because the popup has not been laid out
                // yet; the measured size is used to position it.
                content.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                emojiView.getLocationOnScreen(location);
                modifierPopup.update();
                // The popup is centred over the tapped view and clamped to x >= 0. A 60 px view at
                // x=300 with 200 px of content gives 300-100+30=230, and at x=20 the result -50
                // becomes 0. Its bottom sits a quarter of the view's height above the view's top:
                // with top 800, height 60 and content 90, y is 800-15-90=695.
                int popupX = Math.max(0, location[0] - content.getMeasuredWidth() / 2 + emojiView.getWidth() / 2);
                int popupY = location[1] - emojiView.getHeight() / 4 - content.getMeasuredHeight();
                modifierPopup.showAtLocation(this, Gravity.NO_GRAVITY, popupX, popupY);
            }
        }
    }

    private EmojiView createModifierView(Theme theme, final String emoji, LinearLayout.LayoutParams params) {
        EmojiView emojiView = new EmojiView(getContext());
        // Each popup emoji uses the same style and data provider as the grid, and the params set
        // its fixed width.
        emojiView.setEmojiStyle(emojiStyle);
        emojiView.setData(emoji);
        emojiView.setEmojiDataProvider(emojiData);
        emojiView.setLayoutParams(params);
        return emojiView;
    }

    /**
     * Free any resources that would prevent garbage collection.
     */
    @Override
    public void reload() {
        // Undoes the preference registration, recycles the ad placement, reloads the views
        // currently inside the pager and empties pages. Afterwards, preference and visibility
        // changes reach no page.
        UsageDataStore.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (adPlacement != null) {
            adPlacement.recycle();
        }
        if (pager != null) {
            int count = pager.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = pager.getChildAt(index);
                if (child instanceof Reloadable) {
                    ((Reloadable) child).reload();
                }
            }
        }
        pages.clear();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Only the "TAG_IS_FK_LOG" key is handled. The flag is read again from UsageDataStore, not
        // from sharedPreferences, and each page then rebuilds its items with or without the ad
        // slot.
        if ("TAG_IS_FK_LOG".equals(s) && pager != null) {
            adRemoved = UsageDataStore.getInstance().isFkLogEnabled();
            for (EmojiGridView page : pages) {
                page.setAdRemoved(adRemoved);
            }
        }
    }
}
