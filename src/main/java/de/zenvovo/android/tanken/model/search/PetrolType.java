package de.zenvovo.android.tanken.model.search;

/**
 * A fuel type: the name the server uses ("E10", "E5", "Diesel") and the name shown.
 */
public class PetrolType {

	private String mName;
	private String mDisplayName;

	public PetrolType(String name, String displayName) {
		mName = name;
		mDisplayName = displayName;
	}

	public String getName() {
		return mName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	/**
	 * The display name, which the picker list rows show.
	 */
	@Override
	public String toString() {
		return mDisplayName;
	}
}
