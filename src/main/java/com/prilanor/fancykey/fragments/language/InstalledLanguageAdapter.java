/*
 * Binds the rows for downloaded languages. A checkbox labelled with the language name enables or
 * disables it, a layout label opens a layout chooser when the language has several layouts, and a
 * delete button removes it. Each change goes through LanguageManager and then asks
 * LanguageActivity to rebuild the whole list, so the row is redrawn from manager state rather than
 * patched in place. Enabled rows show the layout label and hide delete; disabled rows show delete
 * instead.
 */
package com.prilanor.fancykey.fragments.language;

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

public class InstalledLanguageAdapter extends
    me.drakeet.multitype.ItemViewBinder {
  /**
   * Used to rebuild the list after a change and to open the layout dialog.
   */
  LanguageActivity activity;

  @Override
  protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
    bindInstalledLanguage((SparseViewHolder) holder, (InstalledLanguageItem) item);
  }

  @Override
  @NonNull
  protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
    return createViewHolder(inflater, container);
  }

  public InstalledLanguageAdapter(LanguageActivity activity) {
    this.activity = activity;
  }

  @NonNull protected SparseViewHolder createViewHolder(@NonNull LayoutInflater inflater,
                                                       @NonNull ViewGroup container) {

    return new SparseViewHolder(
        inflater.inflate(R.layout.viewholder_language_add, container, false));
  }

  protected void bindInstalledLanguage(@NonNull SparseViewHolder holder,
                                       @NonNull InstalledLanguageItem item) {
    final LanguageMeta meta = item.meta;
    boolean isEnable = LanguageManager.getInstance().isEnabled(meta);
    holder.setText(R.id.language_enabled, meta.getLabel());
    // The layout name is only set when there is a choice to show.
    if (meta.getLayouts().size() > 1) { // more than one layout item
      String layoutName = LanguageManager.getInstance().getLayoutName(meta);
      // Only the part after the first underscore is shown: "en_qwerty" becomes "qwerty", and
      // anything after a second underscore is dropped.
      if (layoutName.contains("_")) {
        layoutName = layoutName.split("_")[1];
      }
      holder.setText(R.id.language_layout, layoutName);
    }
    CheckBox checkBox = ((CheckBox) holder.findView(R.id.language_enabled));
    // The listener is removed before setChecked because a recycled checkbox still holds the
    // previous row's listener; otherwise setting the state would add or remove the wrong language.
    checkBox.setOnCheckedChangeListener(null);
    checkBox.setChecked(isEnable);
    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
          LanguageManager.getInstance().addLanguage(meta);
        } else {
          LanguageManager.getInstance().removeLanguage(meta);
        }
        activity.reloadLanguages();
      }
    });
    holder.setOnClickListener(R.id.language_layout, new View.OnClickListener() {
      @Override public void onClick(View view) {
        activity.showLayoutDialog(meta);
      }
    });

    holder.setOnClickListener(R.id.btn_delete, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Deleting changes which section the language belongs to, so the list is rebuilt rather
        // than this row updated.
        LanguageManager.getInstance().deleteLanguage(meta);
        activity.reloadLanguages();
      }
    });

    if (isEnable) {
      holder.setVisibility(R.id.language_layout, View.VISIBLE);
      holder.setVisibility(R.id.btn_delete, View.GONE);
    } else {
      holder.setVisibility(R.id.language_layout, View.GONE);
      holder.setVisibility(R.id.btn_delete, View.VISIBLE);
    }
    // A single layout hides the label even on an enabled row, overriding the choice above.
    if (meta.getLayouts().size() == 1) {
      holder.setVisibility(R.id.language_layout, View.GONE);
    }
  }
}
