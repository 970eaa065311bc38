/*
 * Binds theme items into preview cells that show a theme's title and preview image; taps on the
 * image are reported to the OnThemeClickListener. The constructor fixes the thumbnail size once
 * from the screen width, and every bind requests the preview at that size. The untyped framework
 * overrides cast to ExhibitionViewHolder and ThemeItem and then forward to the typed methods.
 */
package com.prilanor.fancykey.view.themeitems;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.fragments.themestore.OnThemeClickListener;
import com.prilanor.fancykey.util.FontUtils;
import com.prilanor.fancykey.util.ImageUtils;
import com.prilanor.fancykey.themes.ThemeMeta;
import com.prilanor.fancykey.view.model.ThemeItem;
import com.prilanor.fancykey.views.RobotoTextView;

public class ThemeExhibitionBinder extends me.drakeet.multitype.ItemViewBinder {

    private OnThemeClickListener clickListener;
    private int thumbWidth;
    private int thumbHeight;
    private Context context;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        ThemeExhibitionBinder.this.bindViewHolder((ExhibitionViewHolder) holder, (ThemeItem) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        return createViewHolder(layoutInflater, parent);
    }

    public ThemeExhibitionBinder(OnThemeClickListener clickListener, Context context) {
        super();
        // Kept for applying the title font on each bind.
        this.context = context;
        // two columns share the screen width minus three spacings
        thumbWidth = (int) ((context.getResources().getDisplayMetrics().widthPixels - 3 * context.getResources().getDimension(R.dimen.spacing6)) / 2f);
        // Height follows a 1.35 width-to-height ratio. For example, a 1080-pixel-wide screen with
        // 12-pixel spacing gives a width of (1080 - 36) / 2 = 522 and a height of 386 after
        // truncation.
        thumbHeight = (int) (thumbWidth / 1.35f);
        this.clickListener = clickListener;
    }

    @NonNull
    protected ExhibitionViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.provider_official_theme_exhibition, parent, false);
        return new ExhibitionViewHolder(root);
    }

    protected void bindViewHolder(@NonNull ExhibitionViewHolder holder, @NonNull final ThemeItem item) {


        // Not null, since ThemeItem requires its theme at construction.
        final ThemeMeta meta = item.getTheme();
        // Items without a title get an empty cell, so nothing from an earlier bind remains.
        if (meta.getThemeTitle() != null) {
            holder.nameText.setText(meta.getThemeTitle());
            FontUtils.applyFont(holder.nameText, context, true);
            // A new listener on each bind replaces the one from the holder's previous item. It
            // reads the theme from the bound item at click time.
            holder.previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onThemeSelected(item.getTheme());
                }
            });

            // Requests the preview resized to the thumbnail size computed in the constructor.
            ImageUtils.loadImage(holder.previewImage, item.getTheme().getPreviewURL(), thumbWidth, thumbHeight);
        } else {
            holder.nameText.setText(null);
            holder.previewImage.setOnClickListener(null);
            // The Uri cast selects the Uri overload of setImageURI, because a bare null would be
            // ambiguous against the String overload.
            holder.previewImage.setImageURI((Uri) null);
        }
    }

    /**
     * Looks up the preview image and title views once at creation.
     */
    public class ExhibitionViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView previewImage;
        private RobotoTextView nameText;

        ExhibitionViewHolder(View itemView) {
            super(itemView);

            previewImage = (SimpleDraweeView) itemView.findViewById(R.id.theme_exhibition_iv);
            nameText = (RobotoTextView) itemView.findViewById(R.id.theme_name);
        }
    }

}
