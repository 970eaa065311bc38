/*
 * Hosts the keyboard's emoji area: a menu bar picks one of five content pages, a horizontal strip
 * of category tabs sits above a frame that holds the chosen page, and each page's data is loaded
 * once off the main thread. selectPanel maps a menu index to a load method. That method either
 * starts a background load, shows the spinner while a load is running, or calls the matching show
 * method once data is ready. Every show method first hides all pages, then lazily builds and
 * attaches its page, rebuilds the tab strip only when the page differs from currentPanel, and
 * wires listeners both ways so tab taps and page scrolling stay in step. init must run first, and
 * setMenuBar must run before setKeyboardActionListener or setDismissActionListener; reload tears
 * everything down so the panel can be set up again.
 */
package com.prilanor.fancykey.keyboard.panels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.common.Reloadable;
import com.prilanor.fancykey.util.ViewUtils;
import com.prilanor.fancykey.keyboard.DialogRequestHandler;
import com.prilanor.fancykey.keyboard.KeyboardListener;
import com.prilanor.fancykey.keyboard.emoji.CategoryItem;
import com.prilanor.fancykey.keyboard.emoji.EmojiArt;
import com.prilanor.fancykey.keyboard.emoji.EmojiArtCache;
import com.prilanor.fancykey.keyboard.emoji.EmojiManager;
import com.prilanor.fancykey.keyboard.emoji.EmojiMaskChooseView;
import com.prilanor.fancykey.keyboard.emoji.EmojiSource;
import com.prilanor.fancykey.keyboard.emoji.KaomojiDataSource;
import com.prilanor.fancykey.keyboard.emoji.vetical.CategoryPagerView;
import com.prilanor.fancykey.keyboard.emoji.vetical.EmojiPagerView;
import com.prilanor.fancykey.keyboard.emoji.vetical.EmojiPagerView2;
import com.prilanor.fancykey.keyboard.gif.GifCategoryView2;
import com.prilanor.fancykey.keyboard.gif.GifRepository;
import com.prilanor.fancykey.keyboard.menu.EmojiMenuBarView;
import com.prilanor.fancykey.keyboard.menu.MenuActionListener;
import com.prilanor.fancykey.keyboard.menu.PanelSelectListener;
import com.prilanor.fancykey.keyboard.sticker.StickerPager;
import com.prilanor.fancykey.keyboard.sticker.StickerRepository;
import com.prilanor.fancykey.keyboard.views.EmojiLoadingView;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.views.LetterIconDrawable;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shares three pieces of state across all pages: selectedCategoryIndex names the highlighted tab
 * by its Integer tag, currentPanel the page whose tabs the strip holds, and panelType which start
 * page resetToDefault opens.
 */
public class EmojiPanel extends LinearLayout implements Reloadable, ThemeCallback{

    /**
     * Scroll container around the tab strip; scrollToView scrolls it so a newly selected tab is in
     * view.
     */
    @BindView(R.id.hsv)
    HorizontalScrollView horizontalScrollView;
    /**
     * Set once through setMenuBar and cleared by reload; load callbacks read its selected item to
     * decide whether a finished load should still be shown.
     */
    EmojiMenuBarView emojiMenuBar;
    @BindView(R.id.emoji_category)
    LinearLayout categoryFrame;
    /**
     * Holds the page views; once added they stay attached and are switched by visibility rather
     * than removed.
     */
    @BindView(R.id.emoji_frame)
    FrameLayout emojiFrame;
    /**
     * The page views below are created lazily by their show methods, attached to emojiFrame on
     * first show, and dropped by reload.
     */
    CategoryPagerView verticalEmojiView;
    EmojiLoadingView loadingView;
    EmojiPagerView2 artGridView;
    EmojiMaskChooseView maskChooseView;
    EmojiPagerView emojiGridView;
    StickerPager stickerView;
    GifCategoryView2 gifView;
    /**
     * Package name of the app being typed into; it is passed to the sticker and GIF repositories
     * as their current category.
     */
    private String editorPackageName;
    /**
     * Created on first entry to the sticker page, so it and the getter stay null until then; the
     * GIF repository below works the same way.
     */
    private StickerRepository stickerData;
    private GifRepository gifData;
    /**
     * Its hidePanel is called from the menu bar listener, so it must be set before the user taps
     * the bar.
     */
    private DialogRequestHandler keyboardDialogHandler;

    /**
     * These three sources are created with the panel and survive reload, and their loaded flags
     * are never reset there, so data loaded once is not fetched again.
     */
    private EmojiSource<String> kaomojiData=new KaomojiDataSource();
    private EmojiSource<EmojiArt> artData=new EmojiArtCache();
    private EmojiManager emojiData=new EmojiManager();
    /**
     * Page whose categories the tab strip currently shows; show methods compare against it to skip
     * rebuilding the strip when the same page is shown again.
     */
    private View currentPanel;
    private KeyboardListener keyboardActionListener;
    /**
     * Matched against each tab's Integer tag; it is not reset when the strip is rebuilt for
     * another page, so the tab at the same index starts highlighted.
     */
    private int selectedCategoryIndex = 0;
    /**
     * resetToDefault opens the emoji grid for 1 and the mask chooser for any other value;
     * showVerticalEmojiPanel sets 1 and showMaskPanel sets 6.
     */
    private int panelType;
    private EmojiStyleReceiver styleReceiver;

    /**
     * Holds every background load subscription; reload clears it, which disposes pending loads so
     * their callbacks no longer run.
     */
    private CompositeDisposable disposables=new CompositeDisposable();

    public EmojiPanel(Context context) {
        super(context);
    }

    /**
     * Inflates the layout into this view, sizes it to the portrait keyboard height anchored at the
     * bottom, and binds the views. Binding must come before onComplete because applyCategoryTheme
     * reads categoryFrame. The start page comes from the usage store: the mask chooser when the
     * emoji-enter-first flag is set, otherwise the emoji grid.
     */
    public void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_emoji_panel, this, true);
        this.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.default_im_height_portrait));
        panelParams.gravity = Gravity.BOTTOM;
        setLayoutParams(panelParams);
        ButterKnife.bind(this);
        onComplete();
        if(UsageDataStore.getInstance().isEmojiEnterFirst()) {
            panelType = 6;
        } else {
            panelType = 1;
        }
    }


    /**
     * Reuses the params installed by init, so it must not run before init; only the height
     * changes.
     */
    public void setPanelHeight(int heightPixels) {
        ViewGroup.LayoutParams params=getLayoutParams();
        params.height=heightPixels;
        setLayoutParams(params);
        requestLayout();
    }

    public void showEmojiPanelDefault() {
        loadEmojiPanel();
    }

    /**
     * Resets the menu bar to item 0, then opens the start page recorded in panelType.
     */
    public void resetToDefault() {
        if (emojiMenuBar!=null)
            emojiMenuBar.setSelectedItem(0);
        switch (panelType) {
            case 1:
                showEmojiPanelDefault();
                break;
            default:
                showMaskPanel();
        }
    }

    /**
     * Only the first bar is accepted until reload clears the field. Choosing a menu item opens
     * that page and then asks the dialog handler to hide its panel.
     */
    public void setMenuBar(@NonNull EmojiMenuBarView emojiMenuBar) {
        if(this.emojiMenuBar==null) {
            this.emojiMenuBar=emojiMenuBar;
            emojiMenuBar.setEmojiViewActionListener(new PanelSelectListener() {
                @Override
                public void onPanelSelected(int which) {
                    selectPanel(which);
                    keyboardDialogHandler.hidePanel();
                }
            });
            emojiMenuBar.setSelectedItem(0);

        }

    }

    /**
     * Theme callback, also run from init: re-themes the menu bar when one is set and recolors tabs
     * already in the strip; tabs added later get their colors in populateCategories.
     */
    @Override
    public void onComplete() {
        Theme theme =ThemeManager.getInstance().getTheme(getContext());
        if (emojiMenuBar!=null)
        emojiMenuBar.onComplete();
        applyCategoryTheme(theme);
    }

    /**
     * Each attach creates and registers a new receiver. Detaching or reload unregisters it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on every attach and removed on detach, so theme changes reach onComplete only
        // while the panel is on screen.
        ThemeManager.getInstance().addListener(this, getContext());
        styleReceiver=new EmojiStyleReceiver();
        IntentFilter filter=new IntentFilter("action.updateEmojiStyle");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.registerReceiver(styleReceiver,filter);
    }

    /**
     * Mirrors onAttachedToWindow; the null check covers a receiver that reload has already
     * unregistered.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
        if(styleReceiver!=null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(styleReceiver);
            styleReceiver=null;
        }
    }


    /**
     * Disposing the subscriptions means a load cut short never runs its callback, so the
     * in-progress flags are cleared here by hand. Without this, the next entry would see a load
     * still running and keep showing the spinner. Each page view is reloaded and dropped, the
     * receiver is unregistered, and the menu bar and listeners are cleared so setMenuBar and
     * setKeyboardActionListener accept new ones.
     */
    @Override
    public void reload() {
        if(disposables!=null)
            disposables.clear();
        emojiData.setSuggestionEnabled(false);
        artData.setHistoryDirty(false);
        kaomojiData.setHistoryDirty(false);
        if (stickerData!=null)
            stickerData.setActive(false);
        if (gifData!=null)
            gifData.setPendingRefresh(false);
        emojiFrame.removeAllViews();
        if(styleReceiver!=null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
            broadcastManager.unregisterReceiver(styleReceiver);
            styleReceiver=null;
        }
        if (maskChooseView!=null) {
            maskChooseView.reload();
            maskChooseView=null;
        }
        if(emojiGridView!=null) {
            emojiGridView.reload();
            emojiGridView=null;
        }
        if (verticalEmojiView!=null) {
            verticalEmojiView.reload();
            verticalEmojiView=null;
        }
        if (artGridView!=null){
            artGridView.reload();
            artGridView=null;
        }
        if (loadingView!=null){
            loadingView=null;
        }
        if (stickerView!=null){
            stickerView.reload();
            stickerView=null;
        }
        if (gifView!=null) {
            gifView.reload();
            gifView=null;
        }
        if (currentPanel!=null) {
            currentPanel=null;
        }
        if (emojiMenuBar!=null) {
            emojiMenuBar.reload();
            emojiMenuBar=null;
        }

        keyboardActionListener=null;
        keyboardDialogHandler=null;
    }

    /**
     * Only the emoji grid has a modifier popup to dismiss; other pages are left as they are.
     */
    public void pause() {
        if(emojiGridView!=null)
            emojiGridView.dismissModifierPopup();
    }

    /**
     * Accepted only while no listener is set. It is passed on to the menu bar, which must already
     * be set through setMenuBar; the grid pages read the field each time they are shown.
     */
    public void setKeyboardActionListener(KeyboardListener listener) {
        if(keyboardActionListener==null) {
            keyboardActionListener =listener;
            emojiMenuBar.setKeyboardActionListener(keyboardActionListener);
        }
    }

    /**
     * Like setKeyboardActionListener, this needs the menu bar to be set first.
     */
    public void setDismissActionListener(MenuActionListener listener) {
        emojiMenuBar.setInputViewActionListener(listener);
    }

    public KeyboardListener getKeyboardActionListener() {
        return keyboardActionListener;
    }

    public DialogRequestHandler getKeyboardDialogHandler() {
        return keyboardDialogHandler;
    }

    public void setKeyboardDialogHandler(DialogRequestHandler keyboardDialogHandler) {
        this.keyboardDialogHandler = keyboardDialogHandler;
    }

    public EmojiManager getEmojiData() {
        return emojiData;
    }

    public EmojiSource<String> getKaomojiDataProvider(){
        return kaomojiData;
    }

    public EmojiSource<EmojiArt> getArtDataProvider(){
        return artData;
    }

    public EmojiManager getEmojiDataProvider(){
        return emojiData;
    }

    public StickerRepository getStickerDataProvider(){
        return stickerData;
    }

    public GifRepository getGifDataProvider() { return gifData; }

    /**
     * Two flags on emojiData act as a small state machine: the modifier flag means the data is
     * loaded and the suggestion flag means a load is running. With neither flag set, loading
     * starts on an io thread and the result comes back on the main thread. While a load runs, the
     * spinner is shown; otherwise the grid is shown. The entry is logged on every call.
     */
    private void loadEmojiPanel(){
        if (!emojiData.isModifierEnabled()&&!emojiData.isSuggestionEnabled()) {
            emojiData.setSuggestionEnabled(true);

            disposables.add(Completable.fromAction(new Action() {
                        @Override
                        public void run() throws Exception {
                            emojiData.loadData();
                            // Missing emojis are pruned unless the emoji system setting equals
                            // "emoji_system".
                            if (!emojiData.getEmojiSystem().equals("emoji_system")) {
                                emojiData.pruneMissingEmojis();
                            }
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            // On success the grid is shown only if menu item 0 is still selected,
                            // so a user who moved to another page is not pulled back.
                            emojiData.setSuggestionEnabled(false);
                            emojiData.setModifierEnabled(true);
                            if(emojiMenuBar!=null)
                                if (emojiMenuBar.getSelectedItem() == 0) {
                                    showVerticalEmojiPanel();
                                }
                        }
                    },new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Logger.e(e.getLocalizedMessage());
                            // On failure the modifier flag stays false, so the next entry starts a
                            // new load; the grid is still shown.
                            emojiData.setSuggestionEnabled(false);
                            showVerticalEmojiPanel();
                        }
                    }));
        } else if (emojiData.isSuggestionEnabled()) {
            showLoading();
        } else {
            showVerticalEmojiPanel();
        }
        EventTracker.getInstance().logEnterEmoji();
    }

    /**
     * Uses the same three-way pattern for the art source, with its history-dirty flag as the
     * running marker and its loaded flag as the done marker; the ready page is shown through
     * showEmojiPanel.
     */
    private void loadArtPanel() {
        if (!artData.isLoaded()&&!artData.isHistoryDirty()) {
            artData.setHistoryDirty(true);
            disposables.add(Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    artData.load();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            artData.setHistoryDirty(false);
                            artData.setLoaded(true);
                            // The page is shown only if menu item 1 is still selected when loading
                            // ends.
                            if (emojiMenuBar.getSelectedItem() == 1)
                                showEmojiPanel();
                        }
                    },new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Logger.e(e.getLocalizedMessage());
                            // After a failure the loaded flag stays false, so the next visit
                            // retries; nothing is shown from here.
                            artData.setHistoryDirty(false);
                        }
                    }));
        } else if (artData.isHistoryDirty()) {
            showLoading();
        } else {
            showEmojiPanel();
        }
        EventTracker.getInstance().logEnterEmojiArt();
    }

    /**
     * Uses the same pattern for the kaomoji source; the ready page is shown through showArtPanel,
     * which builds its tabs from kaomojiData.
     */
    private void loadKaomojiPanel() {
        if (!kaomojiData.isLoaded()&&!kaomojiData.isHistoryDirty()) {
            kaomojiData.setHistoryDirty(true);
            disposables.add(Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    kaomojiData.load();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            kaomojiData.setHistoryDirty(false);
                            kaomojiData.setLoaded(true);
                            // The page is shown only if menu item 2 is still selected when loading
                            // ends.
                            if (emojiMenuBar.getSelectedItem() == 2)
                                showArtPanel();
                        }
                    },new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Logger.e(e.getLocalizedMessage());
                            kaomojiData.setHistoryDirty(false);
                        }
                    }));
        } else if (kaomojiData.isHistoryDirty()) {
            showLoading();
        } else {
            showArtPanel();
        }
        EventTracker.getInstance().logEnterKaomoji();
    }

    /**
     * Creates the repository on first use; its ready flag marks loaded data and its active flag
     * marks a running load. The background task also applies the current editor package name, so a
     * name set before the repository existed still reaches it.
     */
    private void loadStickerPanel(){
        if (stickerData==null){
            stickerData=new StickerRepository();
        }
        if (!stickerData.isReady()&&!stickerData.isActive()) {
            stickerData.setActive(true);
            disposables.add(Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    stickerData.initialize();
                    stickerData.setCurrentCategory(editorPackageName);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            stickerData.setActive(false);
                            stickerData.setReady(true);
                            // The page is shown only if menu item 3 is still selected when loading
                            // ends.
                            if (emojiMenuBar.getSelectedItem() == 3)
                                showStickerPanel();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Logger.e(e.getLocalizedMessage());
                            stickerData.setActive(false);
                        }
                    }));
        } else if (stickerData.isActive()) {
            showLoading();
        } else {
            showStickerPanel();
        }
        EventTracker.getInstance().logEnterEmojiSticker();
    }

    /**
     * The GIF repository follows the same pattern with its flags in other roles: pending-refresh
     * marks a running load, and the loading flag is set true on success and then read as done, so
     * later entries go straight to showGifPanel.
     */
    private void loadGifPanel(){
        if (gifData==null){
            gifData=new GifRepository();
        }
        if (!gifData.isLoading()&&!gifData.isPendingRefresh()) {
            gifData.setPendingRefresh(true);
            disposables.add(Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    gifData.initialize();
                    gifData.setCurrentCategory(editorPackageName);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            gifData.setPendingRefresh(false);
                            gifData.setLoading(true);
                            // The page is shown only if menu item 4 is still selected when loading
                            // ends.
                            if (emojiMenuBar.getSelectedItem() == 4)
                                showGifPanel();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Logger.e(e.getLocalizedMessage());
                            gifData.setPendingRefresh(false);
                        }
                    }));
        } else if (gifData.isPendingRefresh()) {
            showLoading();
        } else {
            showGifPanel();
        }
        EventTracker.getInstance().logEnterGif();
    }

    /**
     * shows the first category tab again if it was hidden
     */

    public void showFirstCategory() {
       // Tags are boxed Integers set in populateCategories, so tag 0 finds the first tab, which
       // starts hidden when the page had no history.
       View firstCategory= categoryFrame.findViewWithTag(0);
        if (firstCategory!=null && firstCategory.getVisibility()==GONE){
            firstCategory.setVisibility(VISIBLE);
        }
    }

    /**
     * Replaces all tabs with one per category, each tagged with its index. A tab gets a remote
     * image only when its icon starts with "http" and the sticker page is current; otherwise it
     * gets a letter icon, styled as selected or not by comparing its index with
     * selectedCategoryIndex. A tap highlights the tab and then passes the category name to
     * categoryListener. When showDefaultCategory is false, the first tab starts hidden.
     */
    public void populateCategories(boolean animate,@NonNull CategoryItem[] categories,@NonNull CategoryChangeListener categoryListener,boolean showDefaultCategory) {
        Theme theme=ThemeManager.getInstance().getTheme(getContext());
        LayoutInflater inflater=LayoutInflater.from(getContext());
        categoryFrame.removeAllViews();
        int length=categories.length;
        int i=0;
        while(i<length) {
            final CategoryItem item=categories[i];
            final int index=i;
            SimpleDraweeView view= (SimpleDraweeView) inflater.inflate(R.layout.view_emoji_category,categoryFrame,false);
            // The sticker page sets currentPanel before calling this, so only sticker tabs can
            // take this branch.
            if (item.getIcon().startsWith("http") && currentPanel==stickerView) {
                view.setImageURI(item.getIcon());
                ViewUtils.setBackground(view,null);
            } else {
                if (selectedCategoryIndex==i){
                    ViewUtils.setBackground(view,theme.getDrawable("ekb_tab_tag_selected"));
                    view.setImageDrawable(LetterIconDrawable.builder().rectShape().setTextColor(theme.getColor("EmojiArt_Type_Cell_Pressed_Color_Key")).build(item.getIcon(),0));
                } else {
                    ViewUtils.setBackground(view,theme.getDrawable("ekb_tab_tag"));
                    view.setImageDrawable(LetterIconDrawable.builder().rectShape().setTextColor(theme.getColor("EmojiArt_Type_Cell_Color_Key")).build(item.getIcon(),0));
                }
            }
            view.setTag(i);
            // Shows the strip that hideAllPanels left invisible; with an empty array the loop
            // never runs and the strip stays invisible.
            categoryFrame.setVisibility(VISIBLE);
            categoryFrame.addView(view);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCategory(v);
                    categoryListener.onCategoryChanged(item.getName());
                }
            });

            if (i == 0 && !showDefaultCategory) view.setVisibility(GONE);

            // After its first layout, each tab is moved 2000 px to the right and slid back over
            // 300 ms, staggered 50 ms per index, so the tab at index 4 starts 200 ms after the
            // first. The listener removes itself, so this runs once per tab.
            if (animate){
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        view.setTranslationX(2000f);
                        ViewCompat.animate(view).translationX(0f).setDuration(300).setStartDelay(index * 50).start();

                    }
                });
            }

            i++;
        }
    }

    /**
     * Recolors the tabs already present for a new theme. Every tab gets a tinted placeholder;
     * letter-icon tabs get the selected or normal background and text color by matching their tag
     * to selectedCategoryIndex; image tabs lose their background.
     */
    private void applyCategoryTheme(Theme theme) {
        int length=categoryFrame.getChildCount();
        for (int i=0;i<length;i++) {
            if (categoryFrame.getChildAt(i) instanceof SimpleDraweeView) {
                SimpleDraweeView child= (SimpleDraweeView) categoryFrame.getChildAt(i);
                Drawable placeholder=ContextCompat.getDrawable(getContext(),R.drawable.category_placeholder);
                // MULTIPLY tints the placeholder drawable with the theme's setting text color.
                placeholder.setColorFilter(theme.getColor("Setting_Text_Color_Key"),PorterDuff.Mode.MULTIPLY);
                child.getHierarchy().setPlaceholderImage(placeholder);
                if (child.getDrawable() instanceof LetterIconDrawable) {
                    if (selectedCategoryIndex==(Integer)child.getTag()) {
                        ViewUtils.setBackground(child,theme.getDrawable("ekb_tab_tag_selected"));
                        ((LetterIconDrawable)child.getDrawable()).setTextColor(theme.getColor("EmojiArt_Type_Cell_Pressed_Color_Key"));
                    } else {
                        ViewUtils.setBackground(child,theme.getDrawable("ekb_tab_tag"));
                        ((LetterIconDrawable)child.getDrawable()).setTextColor(theme.getColor("EmojiArt_Type_Cell_Color_Key"));
                    }
                } else {
                    ViewUtils.setBackground(child,null);
                }
                child.invalidate();
            }
        }
    }


    /**
     * Un-highlights the tab whose tag equals selectedCategoryIndex, highlights the given tab,
     * records its index, then scrolls it into view. The index is recorded only for letter-icon
     * tabs, so picking an image tab keeps the old index; a tab with no tag is stored as 0. A null
     * view only un-highlights the old tab and skips the scroll.
     */
    private void selectCategory(View selectedCategory) {
        Theme theme=ThemeManager.getInstance().getTheme(getContext());
        View currentCategory=categoryFrame.findViewWithTag(selectedCategoryIndex);
        if (currentCategory!=null) {
            if (currentCategory instanceof SimpleDraweeView && ((SimpleDraweeView) currentCategory).getDrawable() instanceof LetterIconDrawable) {
                ViewUtils.setBackground(currentCategory, theme.getDrawable("ekb_tab_tag"));
                ((LetterIconDrawable)((SimpleDraweeView) currentCategory).getDrawable()).setTextColor(theme.getColor("EmojiArt_Type_Cell_Color_Key"));
            } else {
                ViewUtils.setBackground(currentCategory, null);
            }
        }
        if (selectedCategory instanceof SimpleDraweeView && ((SimpleDraweeView) selectedCategory).getDrawable() instanceof LetterIconDrawable) {
            ViewUtils.setBackground(selectedCategory, theme.getDrawable("ekb_tab_tag_selected"));
            selectedCategoryIndex = selectedCategory.getTag()!=null ? ((Integer) selectedCategory.getTag()).intValue(): 0;
            ((LetterIconDrawable)((SimpleDraweeView) selectedCategory).getDrawable()).setTextColor(theme.getColor("EmojiArt_Type_Cell_Pressed_Color_Key"));
        }
        scrollToView(selectedCategory);//scroll to the newly selected category (if necessary)
    }

    /**
     * Compares the tab's on-screen x with this panel's left edge and width. A tab left of the
     * panel scrolls by the negative gap: with the panel at 0 and the tab at -50, the scroll is
     * -50. Otherwise any overflow past the right edge is scrolled: with the panel at 0 and 1080
     * wide and the tab at 1000 and 120 wide, 1000+120-0-1080 gives 40. A result of zero or less
     * means the tab is fully visible and nothing moves.
     */
    private void scrollToView(View selectedCategory) {

        if (selectedCategory == null) return;

        int[] paroffset = new int[2];
        EmojiPanel.this.getLocationOnScreen(paroffset);

        int[] tabwill = new int[2];
        selectedCategory.getLocationOnScreen(tabwill);
        int will_w = selectedCategory.getWidth();

        if (tabwill[0] < paroffset[0]) {  // left
            horizontalScrollView.smoothScrollBy(tabwill[0] - paroffset[0], 0);
        } else {  // right
            int add_dx_r = (tabwill[0] + will_w - paroffset[0] - getWidth());
            if (add_dx_r > 0) {
                Logger.d((Object) ("scrollToSelectView dx"+ add_dx_r));
                horizontalScrollView.smoothScrollBy(add_dx_r, 0);
            }
        }
    }

    /**
     * Maps a menu index to a page: 0 is emoji (the mask chooser while the usage store's
     * emoji-enter-first flag is set), 1 the art source, 2 the kaomoji source, 3 stickers and 4
     * GIFs; any other index is only logged. The bar is updated first so that load callbacks
     * checking the selected item see the new choice.
     */
    public void selectPanel(int which) {
        if(emojiMenuBar!=null)
            emojiMenuBar.setSelectedItem(which);
        switch(which) {
            case 0:
                if(UsageDataStore.getInstance().isEmojiEnterFirst()) {
                    showMaskPanel();
                } else {
                    loadEmojiPanel();
                }
                break;
            case 1:
                loadArtPanel();
                break;
            case 2:
                loadKaomojiPanel();
                break;
            case 3:
                loadStickerPanel();
                break;
            case 4:
                loadGifPanel();
                break;
            default:
                Logger.e("unhandled switchView in EmojiPanel");
        }
    }

    /**
     * refreshCategory runs only when the view is first added to emojiFrame. currentPanel is set
     * before populateCategories, so gif tabs never use remote icons.
     */
    private void showGifPanel(){
        hideAllPanels();
        if (gifView==null) {
            gifView = new GifCategoryView2(getContext(),this);
            gifView.setParent(this);
        }
        if (gifView.getParent()==null) {
            emojiFrame.addView(gifView);
            gifView.refreshCategory();
        }
        gifView.setVisibility(VISIBLE);
        horizontalScrollView.setVisibility(VISIBLE);

        // When the GIF page reports a category, the tab at that category's index in gifData is
        // highlighted; an unknown name maps to tab 0. The listener is replaced on every show.
        gifView.setCategoryChangeListener(new CategoryChangeListener() {
            @Override
            public void onCategoryChanged(String category) {
                //these categories are synced up so use their index
                int selectedCategory=indexOfGifCategory(category);
                View v = categoryFrame.findViewWithTag(selectedCategory);
                selectCategory(v);
            }

            @Override
            public void onCategoryReset() {
                showFirstCategory();
            }
        });

        // The strip-to-page listener and the tabs are rebuilt only on first show or after another
        // page was current; tab 0 is visible only when GIF history is non-empty.
        if (gifView!=currentPanel) {
            currentPanel=gifView;
            populateCategories(true,gifData.getCategories(), new CategoryChangeListener() {
                @Override
                public void onCategoryChanged(String category) {
                    gifView.selectCategory(category);
                }

                @Override
                public void onCategoryReset() {
                    showFirstCategory();
                }

            },gifData.getHistory().size()>0);
        } else {
            categoryFrame.setVisibility(VISIBLE);
        }
        gifView.reselectCategory();
    }

    /**
     * Follows the same flow as the GIF page for stickers: first attach selects trending, the page
     * listener is replaced on every show, the strip is rebuilt only when another page was current,
     * and refresh runs on every show.
     */
    private void showStickerPanel(){
        hideAllPanels();
        if (stickerView==null) {
            stickerView=new StickerPager(getContext(),this);
            stickerView.setParent(this);
        }
        if (stickerView.getParent()==null) {
            emojiFrame.addView(stickerView);
            stickerView.selectTrending();
        }
        stickerView.setVisibility(VISIBLE);
        horizontalScrollView.setVisibility(VISIBLE);
        stickerView.setCategoryChangeListener(new CategoryChangeListener() {
            @Override
            public void onCategoryChanged(String category) {
                //these categories are synced up so use their index
                int selectedCategory=indexOfStickerCategory(category);
                View v = categoryFrame.findViewWithTag(selectedCategory);
                selectCategory(v);
            }

            @Override
            public void onCategoryReset() {
                showFirstCategory();
            }
        });

        if (stickerView!=currentPanel) {
            // Assigned before populateCategories so that sticker tabs with "http" icons load
            // remote images.
            currentPanel=stickerView;
            populateCategories(true,stickerData.getAllCategories(), new CategoryChangeListener() {
                @Override
                public void onCategoryChanged(String category) {
                    stickerView.selectCategory(category);
                }
                @Override
                public void onCategoryReset() {
                    showFirstCategory();
                }
            },stickerData.getHistorySize()>0);
        } else {
            categoryFrame.setVisibility(VISIBLE);
        }
        stickerView.refresh();
    }

    /**
     * Shows the emoji grid, built on first use with its default category. onComplete and the
     * keyboard listener are applied on every show, so theme or listener changes since the last
     * show are picked up. It records panelType 1 so resetToDefault returns here.
     */
    private void showVerticalEmojiPanel() {
        hideAllPanels();
        if (emojiGridView==null) {
            emojiGridView = new EmojiPagerView(getContext(),this);
            emojiGridView.selectDefaultCategory();
        }
        if (emojiGridView.getParent()==null) emojiFrame.addView(emojiGridView);
        emojiGridView.setVisibility(VISIBLE);
        horizontalScrollView.setVisibility(VISIBLE);

        emojiGridView.onComplete();

        emojiGridView.setCategoryChangeListener(new CategoryChangeListener() {
            @Override
            public void onCategoryChanged(String category) {
                //sync the category strip with the panel
                int selectedCategory=indexOfEmojiCategory(category);
                View v = categoryFrame.findViewWithTag(selectedCategory);
                selectCategory(v);

            }

            @Override
            public void onCategoryReset() {
                showFirstCategory();
            }
        });

        emojiGridView.setKeyboardActionListener(keyboardActionListener);
        if (emojiGridView!=currentPanel) {
            populateCategories(true,emojiData.getEmojiCategories(), new CategoryChangeListener() {
                @Override
                public void onCategoryChanged(String category) {
                    emojiGridView.selectCategory(category);
                }

                @Override
                public void onCategoryReset() {
                    showFirstCategory();
                }
            },emojiData.getEmojiHistory().size()>0);

            // Assigned after populateCategories, so emoji tabs always get letter icons even when
            // an icon starts with "http".
            currentPanel=emojiGridView;
        } else {
            categoryFrame.setVisibility(VISIBLE);
        }
        emojiGridView.reselectCategory();

        panelType = 1;
    }

    /**
     * Shows the CategoryPagerView page filled from the art source. hideAllPanels clears this
     * page's listener, so it is installed again on every show.
     */
    private void showEmojiPanel() {
        hideAllPanels();
        if (verticalEmojiView==null) {
            verticalEmojiView=new CategoryPagerView(getContext(),this);
            verticalEmojiView.selectDefaultCategory();
        }
        if (verticalEmojiView.getParent()==null) emojiFrame.addView(verticalEmojiView);
        verticalEmojiView.setVisibility(VISIBLE);
        horizontalScrollView.setVisibility(VISIBLE);

        if (verticalEmojiView!=currentPanel) {
            populateCategories(true,artData.getCategories(), new CategoryChangeListener() {
                @Override
                public void onCategoryChanged(String category) {
                    if(verticalEmojiView!=null)
                        verticalEmojiView.selectCategory(category);
                }

                @Override
                public void onCategoryReset() {
                    showFirstCategory();
                }
            },artData.getHistory().size()>0);
            currentPanel=verticalEmojiView;
        } else {
            categoryFrame.setVisibility(VISIBLE);
        }
        verticalEmojiView.setKeyboardActionListener(keyboardActionListener);
        verticalEmojiView.setOnCategoryChangeListener(new CategoryChangeListener() {
            @Override
            public void onCategoryChanged(String category) {
                //these categories are synced up so use their index
                int selectedCategory=indexOfVerticalCategory(category);
                View v = categoryFrame.findViewWithTag(selectedCategory);
                selectCategory(v);
            }

            @Override
            public void onCategoryReset() {
                showFirstCategory();
            }
        });
        verticalEmojiView.reselectCategory();
    }

    /**
     * Hides the tab strip entirely while the spinner shows; the next show method makes it visible
     * again.
     */
    private void showLoading() {
        hideAllPanels();
        if (loadingView==null) {
            loadingView=new EmojiLoadingView(getContext());
        }
        if (loadingView.getParent()==null) emojiFrame.addView(loadingView);
        horizontalScrollView.setVisibility(GONE);
        loadingView.show();
    }

    /**
     * Shows the EmojiPagerView2 page filled from the kaomoji source; its tabs come from
     * kaomojiData and are mapped back through indexOfArtCategory.
     */
    private void showArtPanel() {
        hideAllPanels();
        if (artGridView==null)
            artGridView =new EmojiPagerView2(getContext(),this);
        if (artGridView.getParent()==null)
            emojiFrame.addView(artGridView);
        horizontalScrollView.setVisibility(VISIBLE);
        artGridView.setVisibility(VISIBLE);
        if (artGridView !=currentPanel) {
            populateCategories(true,kaomojiData.getCategories(), new CategoryChangeListener() {
                @Override
                public void onCategoryChanged(String category) {
                    artGridView.selectCategory(category);
                }

                @Override
                public void onCategoryReset() {
                    showFirstCategory();
                }
            },kaomojiData.getHistory().size()>0);
            currentPanel= artGridView;
        } else {
            categoryFrame.setVisibility(VISIBLE);
        }
        artGridView.setOnCategoryChangeListener(new CategoryChangeListener() {
            @Override
            public void onCategoryChanged(String category) {
                int selectedCategory=indexOfArtCategory(category);
                View v = categoryFrame.findViewWithTag(selectedCategory);
                selectCategory(v);
            }

            @Override
            public void onCategoryReset() {
                showFirstCategory();
            }
        });
        artGridView.refresh();
    }

    /**
     * Shows the mask chooser with no tab strip and records panelType 6, so resetToDefault keeps
     * reopening it until the emoji grid is shown.
     */
    private void showMaskPanel() {
        hideAllPanels();
        if (maskChooseView==null) {
            maskChooseView = new EmojiMaskChooseView(getContext());
            maskChooseView.setParent(this);
        }
        if (maskChooseView.getParent()==null)
            emojiFrame.addView(maskChooseView);
        maskChooseView.setVisibility(VISIBLE);
        horizontalScrollView.setVisibility(GONE);
        panelType = 6;
    }

    /**
     * Every show method calls this first, so only one page is visible at a time. Views stay
     * attached, which keeps their state for the next show; on hide, the sticker page also cancels
     * loads and the GIF page runs refreshGifs. The strip becomes INVISIBLE and keeps its space,
     * unlike the GONE set in showLoading and showMaskPanel.
     */
    private void hideAllPanels() {
        if (verticalEmojiView!=null) {
            verticalEmojiView.setVisibility(GONE);
            verticalEmojiView.setOnCategoryChangeListener(null);
        }
        if (emojiGridView!=null)
            emojiGridView.setVisibility(GONE);
        if (loadingView!=null)
            loadingView.hide();
        if (artGridView !=null)
            artGridView.setVisibility(GONE);
        if (maskChooseView!=null)
            maskChooseView.setVisibility(GONE);
        if (stickerView!=null) {
            stickerView.cancelLoads();
            stickerView.setVisibility(GONE);
        }
        if (gifView!=null){
            gifView.refreshGifs();
            gifView.setVisibility(GONE);
        }
        categoryFrame.setVisibility(INVISIBLE);
    }

    /**
     * Returns the tab index of a GIF category name in gifData, or 0 (the first tab) for an unknown
     * or null name; the same linear search is repeated below against each page's own source.
     */
    private int indexOfGifCategory(String category) {
        CategoryItem[] categories=gifData.getCategories();
        int size=categories.length;
        for (int i=0;i<size;i++) {
            if(TextUtils.equals(category,categories[i].getName())) {
                return i;
            }
        }
        return 0;
    }

    private int indexOfStickerCategory(String category) {
        CategoryItem[] categories=stickerData.getAllCategories();
        int size=categories.length;
        for (int i=0;i<size;i++) {
            if(TextUtils.equals(category,categories[i].getName())) {
                return i;
            }
        }
        return 0;
    }

    private int indexOfEmojiCategory(String category) {
        CategoryItem[] categories=emojiData.getEmojiCategories();
        int size=categories.length;
        for (int i=0;i<size;i++) {
            if(TextUtils.equals(category,categories[i].getName())) {
                return i;
            }
        }
        return 0;
    }

    private int indexOfArtCategory(String category) {
        CategoryItem[] categories=kaomojiData.getCategories();
        int size=categories.length;
        for (int i=0;i<size;i++) {
            if(TextUtils.equals(category,categories[i].getName())) {
                return i;
            }
        }
        return 0;
    }

    private int indexOfVerticalCategory(String category) {
        CategoryItem[] categories=artData.getCategories();
        int size=categories.length;
        for (int i=0;i<size;i++) {
            if(TextUtils.equals(category,categories[i].getName())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Links the tab strip and a page in both directions: onCategoryChanged carries a category
     * name, and every implementation here handles onCategoryReset by making the first tab visible
     * again.
     */
    public interface CategoryChangeListener {
        void onCategoryReset();
        void onCategoryChanged(String category);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public String getEditorPackageName() {
        return editorPackageName;
    }

    /**
     * Pushes the name into repositories that already exist; repositories created later receive it
     * during their background load.
     */
    public void setEditorPackageName(String editorPackageName) {
        this.editorPackageName = editorPackageName;
        if (stickerData!=null)
            stickerData.setCurrentCategory(editorPackageName);
        if (gifData!=null)
            gifData.setCurrentCategory(editorPackageName);
    }

    /**
     * Handles the style-change broadcast registered in onAttachedToWindow by resetting emoji
     * modifiers and detaching and dropping the grid, so the next showVerticalEmojiPanel builds a
     * fresh one. currentPanel still points at the old grid, so the new grid does not match it and
     * the tab strip is rebuilt.
     */
    public class EmojiStyleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(TextUtils.equals(intent.getAction(),"action.updateEmojiStyle")) {
                emojiData.resetModifiers();
                UserSettings.getInstance().getEmojiStyleDir("emoji_system");
                if(emojiGridView!=null) {
                    emojiFrame.removeView(emojiGridView);
                    emojiGridView=null;
                }
            }
        }
    }
}
