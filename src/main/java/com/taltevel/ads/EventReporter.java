package com.taltevel.ads;

import java.util.Map;

/**
 * Interface for reporting SDK events.
 */
public interface EventReporter {
	/**
	 * Reports an event.
	 *
	 * @param type The type of this event.
	 * @param extras The parameters of this event.
	 */
  void report(String type, Map<String, String> extras);

	/**
	 * Reports an event.
	 *
	 * @param type The type of this event.
	 * @param extras The parameters of this event.
	 */
  @Deprecated
  void reportLegacy(String type, Map<String, String> extras);
}
