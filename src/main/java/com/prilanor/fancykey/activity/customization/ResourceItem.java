/*
 * Pairs a resource's metadata with the accessibility text that the grid binder sets on its cell.
 */
package com.prilanor.fancykey.activity.customization;

import com.prilanor.fancykey.customization.MetaData;

public class ResourceItem {

    MetaData metaData;
    String contentDescription;

    public ResourceItem(MetaData metaData,String contentDescription) {
        this.metaData = metaData;
        this.contentDescription = contentDescription;
    }
}
