/*
 * Carries no data; each instance marks a list slot where an ad row goes.
 */
package com.prilanor.fancykey.activity.customization;

public class AdItem {
}
