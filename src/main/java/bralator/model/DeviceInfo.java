/*
 * Empty class with no fields or methods of its own.
 */
package bralator.model;

public class DeviceInfo {
}
