/*
 * Callback that receives the adapter position of a tapped drawer row.
 */
package com.prilanor.fancykey.view.drawermenu;

public interface OnMenuItemClickListener {
    void onItemClick(int index);
}
