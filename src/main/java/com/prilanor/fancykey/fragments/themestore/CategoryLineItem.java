/*
 * Field-less item type that CategoryLineAdapter shows as a fixed row.
 */
package com.prilanor.fancykey.fragments.themestore;

public class CategoryLineItem {
}
