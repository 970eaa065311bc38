/*
 * Empty marker class; BarColorBinder casts its bound items to this type.
 */
package com.prilanor.fancykey.themeedit.binder;

public class BarColorTag {
}
