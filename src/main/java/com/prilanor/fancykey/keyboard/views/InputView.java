/*
 * Builds and coordinates the keyboard window. onFinishInflate wires up the toolbar pager, the
 * letters panel, the unfolded suggestion grid, the side menus and a background controller. The
 * other panels are made by their getters on first use and added to panelContainer. applyMetric
 * places the keyboard from a KeyboardResizer metric, and setResizeMode adds a crop frame whose
 * changes update, broadcast and persist that metric. Theme changes reach onComplete while the view
 * is attached and rebuild the background; release undoes the bindings and parent links made here.
 */
package com.prilanor.fancykey.keyboard.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilanor.fancykey.dialog.KeyboardDialog;
import com.prilanor.fancykey.keyboard.Metric;
import com.prilanor.fancykey.keyboard.background.AnimationView;
import com.prilanor.fancykey.keyboard.background.BackgroundController;
import com.prilanor.fancykey.keyboard.background.DynamicBackground;
import com.prilanor.fancykey.keyboard.background.StaticBackground;
import com.prilanor.fancykey.keyboard.menu.MenuActionListener;
import com.prilanor.fancykey.keyboard.menu.MenuBarView;
import com.prilanor.fancykey.keyboard.menu.MenuView;
import com.prilanor.fancykey.keyboard.menu.MenuViewPager;
import com.prilanor.fancykey.keyboard.menu.SubMenu;
import com.prilanor.fancykey.keyboard.panels.EmojiPanel;
import com.prilanor.fancykey.keyboard.panels.FancyPanel;
import com.prilanor.fancykey.keyboard.panels.KeyboardPanel;
import com.prilanor.fancykey.keyboard.views.suggestion.FoldSuggestionAdapter;
import com.prilanor.fancykey.keyboard.views.suggestion.OnSuggestionPositionListener;
import com.prilanor.fancykey.keyboard.views.suggestion.UnfoldSuggestionAdapter;
import com.prilanor.fancykey.keyboard.views.top.KeyboardTopView;
import com.prilanor.fancykey.resize.CropView;
import com.prilanor.fancykey.resize.KeyboardResizer;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;

/**
 * Root view of the input method (layout view_inputmethod). The toolbar pager holds the number row
 * and the menu view; the panel container holds the letters panel and, made on first use, the
 * fancy, emoji and tools panels. The unfolded suggestion list, the in-keyboard dialog and the
 * resize frame are laid over them.
 */
public class InputView extends FrameLayout implements ThemeCallback {
    /**
     * These are the views of the inflated layout. The methods below use them without null checks,
     * so they must be set once ButterKnife.bind has run.
     */
    RelativeLayout container;
    ViewGroup ime;
    ViewGroup panelContainer;
    KeyboardPanel supportKeyboard;
    KeyboardPanel topSupportKeyboard;
    MenuViewPager vpMenu;
    SubMenu leftSubMenu;
    SubMenu rightSubMenu;
    RecyclerView unfoldRecyclerView;
    KeyboardTopView keyboardTopView;

    /**
     * Kept so release can undo the binding. It is nulled afterwards so unbind runs only once.
     */
    private Unbinder unbinder;
    private KeyboardPagerAdapter pagerAdapter;
    private KeyboardPanel keyboardPanel;
    /**
     * These three panels stay null until their getters first run, which is why dismissPopups and
     * release test them for null.
     */
    private FancyPanel fancyPanel;
    private EmojiPanel emojiPanel;
    private ToolsPanel toolsPanel;
    private UnfoldSuggestionAdapter unfoldAdapter;
    private BackgroundController backgroundController;
    private AnimationView animationView;
    /**
     * Both are made on demand. A non-null cropView is what marks resize mode as on.
     */
    private KeyboardDialog dialog;
    private CropView cropView;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This must come first, because every line below uses the bound views.
        unbinder = ButterKnife.bind(this);

        pagerAdapter = new KeyboardPagerAdapter(getContext());
        vpMenu.setAdapter(pagerAdapter);
        // The menu page is shown; the number row page is reached by swiping when allowed.
        vpMenu.setCurrentItem(1);

        keyboardPanel = new KeyboardPanel(getContext(), null);
        // A wrap-content height with bottom gravity keeps a shorter panel against the bottom of
        // the container.
        panelContainer.addView(keyboardPanel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        keyboardPanel.setLayout(0, KeyboardResizer.getInstance().getMetric());

        unfoldAdapter = new UnfoldSuggestionAdapter(getContext());
        // The full suggestion list is shown in three columns.
        unfoldRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        unfoldRecyclerView.setAdapter(unfoldAdapter);
        // Folding the strip opens the full list over the keys; unfolding closes it again.
        getMenuView().setUnFoldActionListener(new OnSuggestionPositionListener() {
            @Override
            public void onPositionChanged(int position) {
                // Position 0 shows the list; any other position hides it.
                unfoldRecyclerView.setVisibility(position == 0 ? VISIBLE : GONE);
            }
        });

        // Paired with setParent(null) in release.
        leftSubMenu.setParent(this);
        rightSubMenu.setParent(this);

        // Comes after bind because the controllers are built with the bound container.
        createBackgroundController();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Theme callbacks arrive only while attached. onDetachedFromWindow removes the listener so
        // the manager stops calling a detached view.
        ThemeManager.getInstance().addListener(this, getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    /**
     * A new theme may change between a drawn and an animated background, so the controller is
     * made again.
     */
    @Override
    public void onComplete() {
        createBackgroundController();
        // The fresh controller is given the current metric before it is shown.
        backgroundController.applyMetric(KeyboardResizer.getInstance().getMetric());
        backgroundController.showBackground();
    }

    private void createBackgroundController() {
        // The old controller is hidden and detached before the new one replaces it.
        if (backgroundController != null) {
            backgroundController.hide();
            backgroundController.detach();
        }
        if (ThemeManager.getInstance().getTheme(getContext()).supportDynamicEffect()) {
            animationView = new AnimationView(getContext());
            // Index 0 puts the animation behind every other child of container.
            container.addView(animationView, 0, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            backgroundController = new DynamicBackground(this, animationView, getContext());
        } else {
            backgroundController = new StaticBackground(this, container, getContext());
        }
    }

    /**
     * Sizes the background and the input area, and places the keyboard: a keyboard narrower than
     * the screen gets a side menu in the free strip.
     */
    public void applyMetric(Metric metric) {
        backgroundController.applyMetric(metric);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int left = metric.getPositionX();
        // Margins come from the metric. With a 1080 px screen, position 100 and width 800, left is
        // 100 and right is 180, and both side menus show at those widths. A full-width keyboard at
        // 0 gives 0 and 0, which hides both menus. A keyboard running past the screen edge gets a
        // right margin of 0, not a negative one.
        int right = Math.max(screenWidth - left - metric.getKeyboardWidth(), 0);
        View[] keyboardViews = {vpMenu, topSupportKeyboard, supportKeyboard, panelContainer, unfoldRecyclerView};
        for (View view : keyboardViews) {
            // The cast requires each of these views to sit in a RelativeLayout; any other parent's
            // params would throw ClassCastException here.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.leftMargin = left;
            params.rightMargin = right;
            view.setLayoutParams(params);
        }
        showSubMenu(leftSubMenu, left);
        showSubMenu(rightSubMenu, right);
    }

    private void showSubMenu(SubMenu subMenu, int width) {
        // A width of zero hides the menu with GONE, so it takes no space.
        if (width > 0) {
            ViewGroup.LayoutParams params = subMenu.getLayoutParams();
            params.width = width;
            subMenu.setLayoutParams(params);
            subMenu.setVisibility(VISIBLE);
        } else {
            subMenu.setVisibility(GONE);
        }
    }

    /**
     * Back to the standard full-width size; the caller broadcasts the new metric.
     */
    public void collapse() {
        Metric standard = Metric.standardMetric(getContext());
        KeyboardResizer.getInstance().updateMetric(standard.getKeyboardWidth(),
                standard.getInputMethodHeight(), 0, 0);
    }

    /**
     * Shows or removes the resize frame over the whole window. Touching outside its handles ends
     * resizing.
     */
    public void setResizeMode(boolean resizing) {
        final KeyboardResizer resizer = KeyboardResizer.getInstance();
        // The null checks make a repeated call with the same value do nothing, so the on and off
        // broadcasts go out only on a real change.
        if (resizing && cropView == null) {
            cropView = new CropView(getContext());
            addView(cropView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int[] location = new int[2];
            ime.getLocationInWindow(location);
            // Both rects are worked out from where ime lies in the window, so the frame lines up
            // with the keyboard as shown.
            Rect shownRect = resizer.getShownRect(location, getWidth(), getHeight());
            Rect keyboardRect = resizer.getKeyboardRect(location, getWidth(), getHeight());
            cropView.attach(shownRect, keyboardRect, resizer.getMinWidth(), resizer.getMinHeight(),
                    new CropView.CropListener() {
                        @Override
                        public void onCropChanged(float cropWidth, float cropHeight, float relativeLeft, float relativeBottom) {
                            // The metric is updated first so the broadcast carries the new value.
                            // It is then saved, and listeners are told last.
                            resizer.updateMetric(cropWidth, cropHeight, relativeLeft, relativeBottom);
                            Intent intent = new Intent("action.updateMetric");
                            intent.putExtra("Metric", resizer.getMetric());
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            resizer.persistMetric();
                            resizer.notifyListeners();
                        }

                        @Override
                        public void onEmptyTouch() {
                            // Called inside the crop view's own touch handling: it is removed once
                            // that event is dispatched, so its touch is cancelled, not cut off.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    setResizeMode(false);
                                }
                            });
                        }
                    });
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action.resize.on"));
        } else if (!resizing && cropView != null) {
            // The frame is detached before removal, and cropView is nulled so the next
            // setResizeMode(true) builds a fresh frame.
            cropView.detach();
            removeView(cropView);
            cropView = null;
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action.resize.off"));
        }
    }

    public void setActionListener(MenuActionListener actionListener) {
        getMenuView().setActionListener(actionListener);
    }

    /**
     * With a fixed number row the toolbar stays on the menu page; otherwise the number row can be
     * swiped in.
     */
    public void setNumberRowScrollable(boolean scrollable) {
        vpMenu.setCanScroll(scrollable);
        // Returning to page 1 keeps the number row from staying on screen once swiping is off.
        if (!scrollable) {
            vpMenu.setCurrentItem(1);
        }
    }

    //region Toolbar states

    public void showLetterView() {
        vpMenu.setCurrentItem(1);
        // The flipper index picks the bar: 0 for letters, 1 for suggestions, 2 for emoji, as these
        // three methods use them. Reordering the flipper's children changes what each method
        // shows. Each call also returns the pager to the menu page.
        getToolMenu().setDisplayedChild(0);
    }

    public void showSuggestions() {
        vpMenu.setCurrentItem(1);
        getToolMenu().setDisplayedChild(1);
    }

    public void showEmojiView() {
        vpMenu.setCurrentItem(1);
        getToolMenu().setDisplayedChild(2);
    }

    public void showExpandButton() {
        getMenuView().getUnfoldFrame().setVisibility(VISIBLE);
    }

    public void hideExpandButton() {
        // INVISIBLE rather than GONE keeps the frame's space, so the toolbar around it does not
        // shift.
        getMenuView().getUnfoldFrame().setVisibility(INVISIBLE);
    }

    /**
     * Closes the full suggestion list and brings back the suggestion strip.
     */
    public void collapseSuggestions() {
        unfoldRecyclerView.setVisibility(GONE);
        getMenuView().expand();
    }

    public void showKeyboardView() {
        // Only these two views are made visible; other panels keep their visibility.
        panelContainer.setVisibility(VISIBLE);
        keyboardPanel.setVisibility(VISIBLE);
    }

    //endregion

    //region Dialog

    /**
     * One dialog view is kept over the bottom of the window and set up for each request.
     */
    public KeyboardDialog createDialog(int type) {
        // The first call builds the dialog with its type and adds it hidden. Later calls reuse it
        // and only change the type. Nothing appears until show is called.
        if (dialog == null) {
            dialog = new KeyboardDialog(getContext(), type);
            addView(dialog, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
            dialog.setVisibility(GONE);
        } else {
            dialog.setDialogType(type);
        }
        return dialog;
    }

    public void show() {
        if (dialog != null) {
            // Raising the dialog puts it above views added after it, such as the resize frame.
            dialog.bringToFront();
            dialog.showWithAnimation();
        }
    }

    public void dismiss() {
        // Only a visible dialog is hidden, so the hide animation does not run on one that is
        // already gone.
        if (dialog != null && dialog.getVisibility() == VISIBLE) {
            dialog.hideWithAnimation();
        }
    }

    //endregion

    //region Hiding and release

    /**
     * Closes what lies over the panels: the full suggestion list, popups and the key preview.
     */
    public void hideAll() {
        collapseSuggestions();
        dismissPopups();
        hidePreview();
    }

    public void hidePreview() {
        keyboardPanel.hideKeyPreview(null);
        supportKeyboard.hideKeyPreview(null);
        topSupportKeyboard.hideKeyPreview(null);
    }

    public void dismissPopups() {
        keyboardPanel.dismissKeyPopup();
        // The emoji panel exists only after getEmojiPanel has run.
        if (emojiPanel != null) {
            emojiPanel.pause();
        }
    }

    /**
     * Leaves resizing, closes the suggestion list and the dialog.
     */
    public void resetPanels() {
        // Leaving resize mode first removes the frame and sends the off broadcast.
        setResizeMode(false);
        collapseSuggestions();
        dismiss();
    }

    public void release() {
        // Lazily made panels are touched only if they exist. Unbinding comes last because the
        // steps before it still use bound views.
        setResizeMode(false);
        if (fancyPanel != null) {
            fancyPanel.release();
        }
        if (emojiPanel != null) {
            emojiPanel.reload();
        }
        keyboardPanel.clearOverlays();
        backgroundController.detach();
        leftSubMenu.setParent(null);
        rightSubMenu.setParent(null);
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    //endregion

    //region Getters

    private MenuView getMenuView() {
        // Every menu getter goes through the pager adapter, so they work only after
        // onFinishInflate has set it.
        return pagerAdapter.getMenuView();
    }

    public KeyboardPanel getKeyboardPanel() {
        return keyboardPanel;
    }

    public KeyboardPanel getNumberRow() {
        // The number row lives in the pager adapter, not in panelContainer.
        return pagerAdapter.getKeyboardPanel();
    }

    public KeyboardPanel getSupportKeyboard() {
        return supportKeyboard;
    }

    public KeyboardPanel getTopSupportKeyboard() {
        return topSupportKeyboard;
    }

    public FancyPanel getFancyPanel() {
        // Made and added on the first call; later calls return the same panel.
        if (fancyPanel == null) {
            fancyPanel = new FancyPanel(getContext(), this);
            panelContainer.addView(fancyPanel);
        }
        return fancyPanel;
    }

    public EmojiPanel getEmojiPanel() {
        if (emojiPanel == null) {
            emojiPanel = new EmojiPanel(getContext());
            // The panel is set up hidden and tied to the menu view's emoji bar before it joins the
            // container.
            emojiPanel.init();
            emojiPanel.setMenuBar(getMenuView().getEmojiMenuBarView());
            emojiPanel.setVisibility(GONE);
            panelContainer.addView(emojiPanel);
        }
        return emojiPanel;
    }

    public ToolsPanel getToolsPanel() {
        if (toolsPanel == null) {
            toolsPanel = new ToolsPanel(getContext());
            // It starts hidden and, like the letters panel, sits at the bottom with its own
            // height.
            toolsPanel.setVisibility(GONE);
            panelContainer.addView(toolsPanel, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        return toolsPanel;
    }

    public MenuBarView getMenuBarView() {
        return getMenuView().getMenuBarView();
    }

    public ViewFlipper getToolMenu() {
        return getMenuView().getToolMenu();
    }

    public RecyclerView getFoldSuggestionBar() {
        return getMenuView().getFoldSuggestionBar();
    }

    public FoldSuggestionAdapter getFoldRecyclerViewAdapter() {
        return getMenuView().getFoldRecyclerViewAdapter();
    }

    public UnfoldSuggestionAdapter getUnFoldSuggestionBarAdapter() {
        return unfoldAdapter;
    }

    public RecyclerView getUnfoldRecyclerView() {
        return unfoldRecyclerView;
    }

    public KeyboardTopView getKeyboardTopView() {
        return keyboardTopView;
    }

    public BackgroundController getBackgroundController() {
        return backgroundController;
    }

    public ViewGroup getImeBackground() {
        return container;
    }

    public ViewGroup getIme() {
        return ime;
    }

    //endregion
}
