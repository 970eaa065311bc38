/*
 * Pairs a resource's MetaData with the label ResourceBinder sets as content description.
 */
package com.prilanor.fancykey.themeedit.binder;

import com.prilanor.fancykey.customization.MetaData;

public class ResourceItem {
    public MetaData meta;
    public String label;

    public ResourceItem(MetaData meta, String label) {
        this.meta = meta;
        this.label = label;
    }
}
