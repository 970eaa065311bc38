/*
 * Declares a single check() method that returns a boolean result.
 */
package com.prilanor.fancykey.themeedit;

public interface Checkable2 {

    boolean check();
}
