/*
 * Callback from AdAdapter that names the AdItem whose ad load failed.
 */
package com.prilanor.fancykey.fragments.themestore;

public interface OnAdFailedListener {
  void onAdFailed(AdItem adItem);
}
