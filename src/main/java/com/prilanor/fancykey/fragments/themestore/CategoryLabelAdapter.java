/*
 * Shows CategoryItem2 entries as header rows with the category's name, translated through string
 * resources for the ten names it knows. When showMore is set, the row's more button opens
 * MoreThemesActivity with the untranslated name in the "category" extra; otherwise the button is
 * hidden. The context given to the constructor serves both the translation and the activity start.
 */
package com.prilanor.fancykey.fragments.themestore;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.activity.MoreThemesActivity;
import com.prilanor.fancykey.views.RobotoTextView;

public class CategoryLabelAdapter
    extends me.drakeet.multitype.ItemViewBinder<CategoryItem2, CategoryLabelAdapter.CategoryLabelViewHolder> {

  private Context context;

  @Override
  protected void onBindViewHolder(@NonNull CategoryLabelViewHolder holder,
      @NonNull CategoryItem2 categoryItem) {
    bindLabel(holder, categoryItem);
  }

  @NonNull
  protected CategoryLabelViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    return createViewHolder(inflater, parent);
  }

  public CategoryLabelAdapter(Context context) {
    this.context = context;
  }

  @NonNull
  protected CategoryLabelViewHolder createViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    View itemView = inflater.inflate(R.layout.view_theme_category_label, parent, false);
    return new CategoryLabelViewHolder(itemView);
  }

  protected void bindLabel(@NonNull CategoryLabelViewHolder holder,
      @NonNull final CategoryItem2 categoryItem) {
    // The label shows the translated name, but the intent below still carries the raw name, so the
    // activity receives the same key the data uses.
    holder.labelView.setText(localizeCategory(categoryItem.name));
    // Both branches set the visibility, so a recycled row never keeps the button state of its
    // previous item. A hidden button may still hold an old listener, but it takes no clicks while
    // GONE.
    if (categoryItem.showMore) {
      holder.moreButton.setVisibility(View.VISIBLE);
      holder.moreButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(context, MoreThemesActivity.class);
          intent.putExtra("category", categoryItem.name);
          context.startActivity(intent);
        }
      });
    } else {
      holder.moreButton.setVisibility(View.GONE);
    }
  }

  private String localizeCategory(String category) {
    switch (category) {
      case "Animals":
        category = context.getString(R.string.category_animals);
        break;
      case "Color":
        category = context.getString(R.string.category_color);
        break;
      case "Classical Art":
        category = context.getString(R.string.category_classical_art);
        break;
      case "Pop Art":
        category = context.getString(R.string.category_pop_art);
        break;
      case "Activity":
        category = context.getString(R.string.category_activity);
        break;
      case "Food":
        category = context.getString(R.string.category_food);
        break;
      case "Fable & Adventure":
        category = context.getString(R.string.category_fable_adventure);
        break;
      case "Festivals":
        category = context.getString(R.string.category_festivals);
        break;
      case "Landscapes":
        category = context.getString(R.string.category_landscapes);
        break;
      case "Business":
        category = context.getString(R.string.category_business);
        break;
    }
    return category;
  }

  static class CategoryLabelViewHolder extends RecyclerView.ViewHolder {

    @NonNull
    private final RobotoTextView labelView;

    private View moreButton;

    CategoryLabelViewHolder(@NonNull View itemView) {
      super(itemView);
      labelView = (RobotoTextView) itemView.findViewById(R.id.theme_category_label);
      moreButton = itemView.findViewById(R.id.more);
    }
  }
}
