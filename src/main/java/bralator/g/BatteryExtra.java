/*
 * Empty class with no fields or methods of its own.
 */
package bralator.g;

public class BatteryExtra {
}
