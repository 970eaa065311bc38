/*
 * Contract for objects that can rebuild their state on request through reload().
 */
package com.prilanor.fancykey.common;

public interface Reloadable {
	void reload();
}
