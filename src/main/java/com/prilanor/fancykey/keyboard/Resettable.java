/*
 * Single-method contract for objects that can return to an initial state.
 */
package com.prilanor.fancykey.keyboard;

public interface Resettable {
    void reset();
}
