/*
 * Inflates the view_menu layout into this FrameLayout and binds its children through ButterKnife.
 * It then sets up the fold suggestion list as a horizontal RecyclerView backed by a
 * FoldSuggestionAdapter. An expanded flag records which of two visibility sets is shown. Taps on
 * the unfold frame flip that flag and report 1 (expanded) or 0 (collapsed) to the
 * OnSuggestionPositionListener. The theme is applied on attach and on every theme change: each one
 * forces the expanded state and restyles the emoji button, the two unfold labels and the
 * suggestion bar background. Getters expose the inner views so callers can populate and switch
 * them.
 */
package com.prilanor.fancykey.keyboard.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.keyboard.views.suggestion.FoldSuggestionAdapter;
import com.prilanor.fancykey.keyboard.views.suggestion.OnSuggestionPositionListener;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ViewSetters;
import com.prilanor.fancykey.util.ViewUtils;

public class MenuView extends FrameLayout implements ThemeCallback {

    /**
     * Bound fields are package-private because MenuView_ViewBinding assigns them directly; private
     * fields would not be reachable.
     */
    @BindView(R.id.menubar)
    MenuBarView menuBarView;

    @BindView(R.id.emoji_menubar)
    EmojiMenuBarView emojiMenuBarView;

    @BindView(R.id.unfold_frame)
    FrameLayout unfoldFrame;

    @BindView(R.id.suggestion_recycler)
    RecyclerView foldSuggestionBar;

    @BindView(R.id.ll_suggestion_bar)
    ViewGroup suggestionViews;

    @BindView(R.id.iv_place_holder)
    ImageView placeHolder;

    @BindView(R.id.iv_emoji)
    ImageView emojiBtn;

    @BindView(R.id.tool_menu)
    ViewFlipper toolMenu;
    @BindView(R.id.suggestion_tv)
    TextView unfoldTVRight;
    @BindView(R.id.unfold_tv_down)
    TextView unfoldTVDown;

    /**
     * True means the suggestion list, emoji button and right label are visible and the down label
     * is hidden; collapse sets the opposite.
     */
    private boolean expanded;

    private FoldSuggestionAdapter foldAdapter;

    private OnSuggestionPositionListener unfoldListener;
    private MenuActionListener actionListener;

    public MenuView(@NonNull Context context) {
        this(context, null);
    }

    public MenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_menu, this);
        // Binding has to follow inflate, because it looks up ids among the inflated children.
        // initViews has to follow binding, because it uses foldSuggestionBar.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        // The view starts expanded, so onComplete skips expand until a collapse has happened.
        expanded = true;
        foldAdapter = new FoldSuggestionAdapter(getContext());
        foldSuggestionBar.setAdapter(foldAdapter);
        LinearLayoutManager mRecyclerViewLayoutManager = new LinearLayoutManager(getContext());
        // Horizontal orientation makes suggestions scroll sideways in a single row.
        mRecyclerViewLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        foldSuggestionBar.setLayoutManager(mRecyclerViewLayoutManager);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the current theme each time the view is attached and listens for theme changes.
        ThemeManager.getInstance().addListener(this, getContext());
        onComplete();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onComplete() {
        Theme theme = ThemeManager.getInstance().getTheme(getContext());
        // A theme change returns a collapsed menu to the expanded layout. This path does not
        // notify unfoldListener.
        if (!expanded) {
            expand();
        }
        // fold
        int foldColor = theme.getColor("Predict_AutoCorrection_Color_Key");
        // The icon font is read from assets again on every theme application and set on both
        // unfold labels.
        Typeface fType = Typeface.createFromAsset(getContext().getAssets(), "fonts/fancykey-android.ttf");
        // A theme without an emoji icon clears the button background with resource 0, so no stale
        // image from a previous theme remains.
        if (theme.getDrawable(Theme.ICON_MENU_EMOJI) != null) {
            ViewUtils.setBackgroundDrawable(emojiBtn, theme.getDrawable(Theme.ICON_MENU_EMOJI));
        } else {
            emojiBtn.setBackgroundResource(0);
        }
        // ButterKnife.apply runs the typeface Setter on the label with fType as its value.
        ButterKnife.apply(unfoldTVRight, ViewSetters.typefaceSetter(), fType);
        unfoldTVRight.setTextColor(foldColor);
        ButterKnife.apply(unfoldTVDown, ViewSetters.typefaceSetter(), fType);
        unfoldTVDown.setTextColor(foldColor);

        if (theme.getDrawable(Theme.IMAGE_MENU_BAR) != null) {
            ViewUtils.setBackgroundDrawable(suggestionViews, theme.getDrawable(Theme.IMAGE_MENU_BAR));
        } else {
            suggestionViews.setBackgroundResource(0);
        }

        // Only a redraw is requested here. MenuBarView reloads its own drawables through its own
        // theme listener.
        menuBarView.invalidate();
    }

    @OnClick(R.id.iv_emoji)
    void clickEmojiBtn() {
        if (actionListener != null) {
            actionListener.onPanelSelected(2);
        }
    }

    @OnClick(R.id.unfold_frame)
    void unfold() {
        if (expanded) {
            collapse();
            if (unfoldListener != null) {
                unfoldListener.onPositionChanged(0);
            } else {
                com.orhanobut.logger.Logger.e("unFoldActionListener is null");
            }
        } else {
            expand();
            if (unfoldListener != null) {
                unfoldListener.onPositionChanged(1);
            } else {
                com.orhanobut.logger.Logger.e("unFoldActionListener is null");
            }
        }
    }

    /**
     * INVISIBLE keeps the hidden label's layout space, so switching states does not reflow the
     * bar.
     */
    public void expand() {
        foldSuggestionBar.setVisibility(VISIBLE);
        emojiBtn.setVisibility(VISIBLE);
        unfoldTVRight.setVisibility(VISIBLE);
        unfoldTVDown.setVisibility(INVISIBLE);
        expanded = true;
    }

    /**
     * Mirror of expand: everything shown there is hidden here, and only the down label becomes
     * visible.
     */
    public void collapse() {
        foldSuggestionBar.setVisibility(INVISIBLE);
        emojiBtn.setVisibility(INVISIBLE);
        unfoldTVRight.setVisibility(INVISIBLE);
        unfoldTVDown.setVisibility(VISIBLE);
        expanded = false;
    }

    public void setActionListener(MenuActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setUnFoldActionListener(OnSuggestionPositionListener listener) {
        this.unfoldListener = listener;
    }

    public MenuBarView getMenuBarView() {
        return menuBarView;
    }

    public FoldSuggestionAdapter getFoldRecyclerViewAdapter() {
        return foldAdapter;
    }

    public EmojiMenuBarView getEmojiMenuBarView() {
        return emojiMenuBarView;
    }

    public ViewGroup getSuggestionViews() {
        return suggestionViews;
    }

    public ViewFlipper getToolMenu() {
        return toolMenu;
    }

    public RecyclerView getFoldSuggestionBar() {
        return foldSuggestionBar;
    }

    public ViewGroup getUnfoldFrame() {
        return unfoldFrame;
    }

}
