/*
 * Shows the fonts from FontCache as a vertical grid and lets the user pick one. initView fills the
 * fonts list, sets up a GridLayoutManager and hands that same list to a MultiTypeAdapter, whose
 * FontListAdapter binds each FontMapping row. Refreshes refill the list in place and notify the
 * adapter, and a configuration change rebuilds the grid with a column count for the new
 * orientation. While attached, the view listens to ThemeManager and rebinds rows when the theme
 * changes. Tapping a font selects it in FontCache, marks it in the grid and shortly afterwards
 * asks the MenuActionListener to switch panels.
 */
package com.prilanor.fancykey.keyboard.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.common.SparseViewHolder;
import com.prilanor.fancykey.keyboard.FontCache;
import com.prilanor.fancykey.keyboard.FontMapping;
import com.prilanor.fancykey.keyboard.menu.MenuActionListener;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class FontListView extends FrameLayout implements ThemeCallback {

    private List<FontMapping> fonts;
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    private MenuActionListener actionListener;
    private RecyclerView.ItemDecoration itemDecoration;

    public FontListView(Context context) {
        super(context);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    private void initView(Context context) {
        fonts = new ArrayList<>();
        // Inflated without attaching so it can be configured first and added by addView at the end
        // of initView.
        recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.view_font, this, false);
        // The layout manager is set before loadFonts; its span lookup reads the fonts field when
        // asked, so it sees the list once filled.
        setupLayoutManager(context);
        loadFonts();
        setupAdapter();

        addView(recyclerView);
    }

    private void setupAdapter() {
        adapter = new MultiTypeAdapter(fonts);
        adapter.register(FontMapping.class, new FontListAdapter());
        recyclerView.setAdapter(adapter);
    }

    private void setupLayoutManager(final Context context) {
        // Two columns in portrait, three otherwise.
        final int spanCount = context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
        final GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An out-of-range position makes get throw and falls back to a single column.
                try {
                    // Items with code -2 take the whole row
                    return (fonts.isEmpty() || -2 != fonts.get(position).getCode()) ? 1 : spanCount;
                } catch (Exception e) {
                    return 1;
                }
            }
        });
        if (itemDecoration != null) {
            // Removing the previous decoration stops the top padding from being added twice when
            // the grid is rebuilt on a configuration change.
            recyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adapter positions below spanCount get spacing8 above them; with three columns
                // these are positions 0 to 2.
                if (recyclerView.getChildAdapterPosition(view) < spanCount) {
                    outRect.top = getResources().getDimensionPixelSize(R.dimen.spacing8);
                }
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void loadFonts() {
        // The list is cleared and refilled in place because the adapter was built on this same
        // list object; replacing it would leave the adapter holding the old one.
        if (fonts == null) {
            fonts = new ArrayList<>();
        } else {
            fonts.clear();
        }
        fonts.addAll(FontCache.getInstance().getFonts());
    }

    public void refreshFonts() {
        // Does nothing until setupAdapter has run.
        if (adapter != null) {
            loadFonts();
            adapter.notifyDataSetChanged();
        }
    }

    public void setInputViewActionListener(MenuActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onComplete() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreates the layout manager and decoration so the column count follows the new
        // orientation.
        setupLayoutManager(getContext());
        refreshFonts();
    }

    /**
     * Binds FontMapping items for the MultiTypeAdapter and passes creation and binding to typed
     * helpers that work with SparseViewHolder.
     */
    class FontListAdapter extends me.drakeet.multitype.ItemViewBinder {

        @Override
        protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
            bindHolder((SparseViewHolder) holder, (FontMapping) item);
        }

        @NonNull
        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            return createHolder(inflater, parent);
        }

        @NonNull
        protected SparseViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            return new SparseViewHolder(inflater.inflate(R.layout.item_fancy_font, parent, false));
        }

        protected void bindHolder(@NonNull SparseViewHolder holder, @NonNull final FontMapping font) {
            // A row counts as selected when its font equals FontCache's current font; both the
            // check mark and the background follow this flag.
            boolean selected = font.equals(FontCache.getInstance().getCurrentFont());
            Drawable drawable = ThemeManager.getInstance().getTheme(getContext()).getDrawable("fs_selected");
            holder.setText(R.id.font_name, font.getName())
                    .setTextColor(R.id.font_name, ThemeManager.getInstance().getTheme(getContext()).getColor("Setting_Text_Color_Key"))
                    .setVisibility(R.id.font_chosen, selected ? VISIBLE : GONE)
                    .setBackground(R.id.font_chosen, drawable);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selecting the font and then notifying every row moves the check mark from
                    // the old font to this one.
                    FontCache.getInstance().selectFont(font.getCode());
                    adapter.notifyDataSetChanged();
                    Context context = FancyKeyApplication.getAppContext();
                    Toast.makeText(context, context.getString(R.string.font_be_chosen, font.getName()),
                            Toast.LENGTH_SHORT).show();
                    // After 100 ms the listener is asked for panel 1; with no handler, as when the
                    // view is detached, no switch is requested.
                    if (getHandler() != null) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (actionListener != null) {
                                    actionListener.onPanelSelected(1);
                                }
                            }
                        }, 100);
                    }
                }
            });
            // Rows are recycled, so the background is set on every bind in both cases.
            holder.itemView.setBackground(selected ? getSelectedDrawable() : getNormalDrawable());
        }

    }

    private Drawable getNormalDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        // Replaces the alpha byte of the theme color: (color & 0xFFFFFF) | 0x26000000 turns
        // 0xFF336699 into 0x26336699, about 15 percent opacity, shown only while pressed.
        drawable.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(Color.TRANSPARENT));
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ThemeManager.getInstance().
                getTheme(getContext()).getColor("Fonts_Text_Color_Key") & 0xFFFFFF | 0x26000000));
        return drawable;
    }

    private Drawable getSelectedDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        // Selected rows keep a tint over the text color when not pressed, with alpha 0x40, about
        // 25 percent; when pressed they use the same 15 percent tint as normal rows.
        drawable.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(ThemeManager.getInstance()
                .getTheme(getContext()).getColor("Setting_Text_Color_Key") & 0xFFFFFF | 0x40000000));
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ThemeManager.getInstance().
                getTheme(getContext()).getColor("Fonts_Text_Color_Key") & 0xFFFFFF | 0x26000000));
        return drawable;
    }
}
