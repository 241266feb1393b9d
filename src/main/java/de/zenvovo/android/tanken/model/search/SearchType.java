package de.zenvovo.android.tanken.model.search;

/**
 * A search type: its stored name and the name shown.
 */
public class SearchType {

	private String mName;
	private String mDisplayName;

	public SearchType(String name, String displayName) {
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
