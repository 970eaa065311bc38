/*
 * Binds ThemeMeta items as keyboard preview cards in a MultiType list. On each bind the card is
 * marked selected when its name matches the current theme in UserSettings. The preview then loads
 * at a size computed once from the screen width, and preview clicks go to the ThemeSelectListener.
 * The adapter never changes the selection itself, so the list has to be rebound for the check mark
 * to move.
 */
package com.prilanor.fancykey.view.theme.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.themes.ThemeMeta;
import com.prilanor.fancykey.util.ImageUtils;
import com.prilanor.fancykey.view.theme.ThemeSelectListener;

public class KeyboardThemeAdapter extends me.drakeet.multitype.ItemViewBinder<ThemeMeta, KeyboardThemeAdapter.KeyboardViewHolder> {
    // Theme view

    private Activity activity;
    private ThemeSelectListener themeListener;

    private int itemWidth;
    private int itemHeight;

    public KeyboardThemeAdapter(ThemeSelectListener themeListener, Activity activity) {
        this.themeListener = themeListener;
        this.activity = activity;
        Context context = FancyKeyApplication.getAppContext();
        // Fits two cards per row with three gaps of spacing14. On a 1080px screen with 40px
        // spacing, (1080 - 120) / 2 gives 480, and the height 480 / 1.35 truncates to 355.
        itemWidth = (int) ((context.getResources().getDisplayMetrics().widthPixels -
                context.getResources().getDimension(R.dimen.spacing14) * 3f) / 2);
        itemHeight = (int) (itemWidth / 1.35f);
    }

    @NonNull
    @Override
    protected KeyboardViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.provider_my_theme_keyboard, parent, false);
        return new KeyboardViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull KeyboardViewHolder holder, @NonNull final ThemeMeta theme) {
        // Items with a null name are skipped and the holder's views are left untouched.
        if (theme.getName() != null) {
            // Both branches set the icon and the background, because a recycled holder still
            // carries the previous item's state.
            if (isThemeSelected(theme.getName())){
                holder.checkedIcon.setVisibility(View.VISIBLE);
                holder.keyboardContainer.setBackground(activity.getResources().getDrawable(R.drawable.selected_keyboard_bg));
            } else {
                holder.checkedIcon.setVisibility(View.INVISIBLE);
                holder.keyboardContainer.setBackgroundColor(activity.getResources().getColor(R.color.main_bg));
            }
            if (theme.getPreviewURL() != null) {
                ImageUtils.loadImage(holder.previewImage, theme.getPreviewURL(), itemWidth, itemHeight);
            } else {
                // Clears any image a recycled holder still shows when this theme has no preview
                // URL.
                holder.previewImage.setImageURI((android.net.Uri) null);
            }
            holder.previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the theme captured at bind time.
                    themeListener.onThemeSelected(theme);
                }
            });
        }
    }

    private boolean isThemeSelected(String themeName) {
        // TextUtils.equals accepts a null current theme and returns false for a non-null name.
        return TextUtils.equals(themeName, UserSettings.getInstance().getCurrentTheme());
    }

    public class KeyboardViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView previewImage;
        private ImageView checkedIcon;
        private ViewGroup keyboardContainer;

        KeyboardViewHolder(View itemView) {
            super(itemView);
            previewImage = (SimpleDraweeView) itemView.findViewById(R.id.theme_exhibition_iv);
            checkedIcon = (ImageView) itemView.findViewById(R.id.theme_top_chosen);
            keyboardContainer = (ViewGroup) itemView.findViewById(R.id.keyboard_container);
        }
    }
}
