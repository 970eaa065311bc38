/*
 * Builds and fills the rows for downloaded languages in the language list. Each row puts the label
 * on a checkbox and shows the layout name when the language has several layouts. It also shows
 * either a layout picker or a delete button, depending on whether the language is enabled.
 * Checking, deleting and picking a layout go through LanguageManager or the owning
 * LanguageFragment, and the first two rebuild the whole list afterwards.
 */
package com.prilanor.fancykey.fragment.photolanguage;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.common.SparseViewHolder;
import com.prilanor.fancykey.language.LanguageManager;
import com.prilanor.fancykey.language.LanguageMeta;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Row actions use the fragment to rebuild the list and open the layout dialog.
 */
public class AddedLanguageViewBinder extends ItemViewBinder {
    LanguageFragment fragment;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The adapter routes only AddedLanguageItem here, and every holder comes from
        // createViewHolder, so both casts hold.
        bindAddedLanguage((SparseViewHolder) holder, (AddedLanguageItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public AddedLanguageViewBinder(LanguageFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    protected SparseViewHolder createViewHolder(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new SparseViewHolder(inflater.inflate(R.layout.viewholder_language_add, parent, false));
    }

    protected void bindAddedLanguage(@NonNull SparseViewHolder holder, @NonNull AddedLanguageItem addedLanguageItem) {
        final LanguageMeta language = addedLanguageItem.language;
        final boolean enabled = LanguageManager.getInstance().isEnabled(language);
        holder.setText(R.id.language_enabled, language.getLabel());
        // Only multi-layout languages get layout text. A name with an underscore keeps only its
        // second part, so a_b_c shows as b.
        if(language.getLayouts().size() > 1) {
            String layout = LanguageManager.getInstance().getLayoutName(language);
            if(layout.contains("_")) {
                layout = layout.split("_")[1];
            }
            holder.setText(R.id.language_layout, layout);
        }

        // The checkbox is the same view whose text was set to the label above.
        CheckBox checkBox = ((CheckBox) holder.findView(R.id.language_enabled));

        // Detach the listener so that restoring the checked state of a recycled view does not trigger it.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(enabled);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p1, boolean isChecked) {
                // Enabling or disabling changes which button the row shows, so the list is rebuilt
                // after each change.
                if (isChecked) {
                    LanguageManager.getInstance().addLanguage(language);
                } else {
                    LanguageManager.getInstance().removeLanguage(language);
                }
                fragment.refreshList();
            }
        });

        holder.setOnClickListener(R.id.language_layout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.showLayoutDialog(language);
            }
        });

        holder.setOnClickListener(R.id.btn_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rebuilt list sorts each language by isDownloaded again, which decides its
                // section.
                LanguageManager.getInstance().deleteLanguage(language);
                fragment.refreshList();
            }
        });

        // An enabled language can change layout but not be deleted; a disabled one shows only the
        // delete button.
        if (enabled) {
            holder.setVisibility(R.id.language_layout, View.VISIBLE);
            holder.setVisibility(R.id.btn_delete, View.GONE);
        } else {
            holder.setVisibility(R.id.language_layout, View.GONE);
            holder.setVisibility(R.id.btn_delete, View.VISIBLE);
        }

        // Runs after the enabled branch so a single-layout language never shows the picker, even
        // when it is enabled.
        if (language.getLayouts().size() == 1) {
            holder.setVisibility(R.id.language_layout, View.GONE);
        }
    }
}
