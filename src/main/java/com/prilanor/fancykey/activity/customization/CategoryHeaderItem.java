/*
 * Holds the display name of one category header row in the multitype list.
 */
package com.prilanor.fancykey.activity.customization;

import android.support.annotation.NonNull;

public class CategoryHeaderItem {
    @NonNull
    public String categoryName;

    public CategoryHeaderItem(@NonNull String categoryName){
        this.categoryName = categoryName;
    }
}
