/*
 * Binds the section header rows of the language list by inflating the category layout and setting
 * its title text. LanguageActivity registers this binder only for CategoryItem2, which is what the
 * casts in onBindViewHolder rely on; any other item type reaching it would throw
 * ClassCastException.
 */
package com.prilanor.fancykey.fragments.language;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.common.SparseViewHolder;

public class CategoryAdapter extends
    me.drakeet.multitype.ItemViewBinder {

  @Override
  protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
    bindCategory((SparseViewHolder) holder, (CategoryItem2) item);
  }

  @Override
  @NonNull
  protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
    return createViewHolder(inflater, container);
  }

  @NonNull protected SparseViewHolder createViewHolder(@NonNull LayoutInflater inflater,
                                                       @NonNull ViewGroup container) {

      // Inflated without attaching to the container, because RecyclerView adds the row itself.
      return new SparseViewHolder(inflater.inflate(R.layout.viewholder_category, container, false));
  }

  protected void bindCategory(@NonNull SparseViewHolder holder, @NonNull CategoryItem2 item) {
    holder.setText(R.id.language_category, item.title);
  }
}
