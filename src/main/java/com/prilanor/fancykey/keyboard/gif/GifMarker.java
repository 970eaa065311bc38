/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.prilanor.fancykey.keyboard.gif;

public class GifMarker {
}
