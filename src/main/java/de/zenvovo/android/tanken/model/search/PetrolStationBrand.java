package de.zenvovo.android.tanken.model.search;

/**
 * A petrol station brand: the name the server uses and the name shown.
 */
public class PetrolStationBrand {

	private String mName;
	private String mDisplayName;

	public PetrolStationBrand(String name, String displayName) {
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
