package com.prilanor.fancykey.view.theme.adapter;

// Item type for the customize theme entry.
public class PlaceholderBinder {

}
