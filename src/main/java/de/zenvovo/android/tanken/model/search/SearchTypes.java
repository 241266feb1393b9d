/*
 * Builds the search types with localized display names once, then resolves a search type name to
 * its display name.
 */
package de.zenvovo.android.tanken.model.search;

import android.content.Context;

import de.zenvovo.android.tanken.R;

public class SearchTypes {
	
	private static SearchType[] sSearchTypes;
	
	public static SearchType[] getSearchTypes(Context context) {
		// The array is built on the first call only, and later calls ignore their context, so the
		// display names keep the language of the first context used.
		if (sSearchTypes == null) {
			sSearchTypes = new SearchType[] {	
				new SearchType("currentlocation", context.getString(R.string.type_currentplace)),
				new SearchType("plz", context.getString(R.string.type_plz))
			};
		}
		
		return sSearchTypes;
	}

	public static String getDisplayNameForSearchType(Context context, String searchType) {
		String displayName = "";
		
		for (SearchType st : getSearchTypes(context)) {
			// A null searchType throws here. An unknown one leaves the empty default.
			if (searchType.equals(st.getName())) {
				displayName = st.getDisplayName();
				break;
			}
		}
		
		return displayName;
	}
}
