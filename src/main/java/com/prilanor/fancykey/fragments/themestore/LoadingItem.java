/*
 * Field-less item type that LoadingAdapter shows as its fixed row.
 */
package com.prilanor.fancykey.fragments.themestore;

public class LoadingItem {
}
