/** Stand-in for SmartLocation (the device's location): how eagerly to ask for fixes. */
package io.nlopez.smartlocation;

/**
 * Update strategies. The stand-in asks every enabled provider for every fix either way.
 */
public enum UpdateStrategy {
	NAVIGATION,
	BEST_EFFORT
}
