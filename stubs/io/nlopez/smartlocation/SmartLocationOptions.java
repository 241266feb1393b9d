/** Stand-in for SmartLocation (the device's location): the options of a location request. */
package io.nlopez.smartlocation;

/**
 * Options for {@link SmartLocation#start}. Kept, but they do not change which fixes arrive.
 */
public class SmartLocationOptions {
	private String mPackageName;
	private UpdateStrategy mDefaultUpdateStrategy = UpdateStrategy.BEST_EFFORT;

	public SmartLocationOptions setPackageName(String packageName) {
		mPackageName = packageName;
		return this;
	}

	public SmartLocationOptions setDefaultUpdateStrategy(UpdateStrategy updateStrategy) {
		mDefaultUpdateStrategy = updateStrategy;
		return this;
	}
}
