/*
 * Empty marker item bound by AdAdapter, which ignores its contents.
 */
package com.prilanor.fancykey.keyboard.emoji.vetical.adapter;

public class AdItem {

}
