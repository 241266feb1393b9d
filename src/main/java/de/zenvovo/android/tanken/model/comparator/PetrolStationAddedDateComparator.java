/*
 * Orders petrol stations by the position of their id in the list of favorite ids given at
 * construction, so sorting follows that list's order.
 */
package de.zenvovo.android.tanken.model.comparator;

import de.zenvovo.android.tanken.model.PetrolStation;

import java.util.ArrayList;
import java.util.Comparator;

public class PetrolStationAddedDateComparator implements Comparator<PetrolStation> {
	
	private ArrayList<String> mFavoriteIds;

    public PetrolStationAddedDateComparator(ArrayList<String> favoriteIds) {
        mFavoriteIds = favoriteIds;
    }
    
	@Override
	public int compare(PetrolStation station1, PetrolStation station2) {
        // indexOf returns -1 for an id not in the list, so such stations sort ahead of every
        // listed one; e.g. indexes -1 and 0 give -1.
        int indexStation1 = mFavoriteIds.indexOf(station1.get_id());
        int indexStation2 = mFavoriteIds.indexOf(station2.get_id());

        if (indexStation1 < indexStation2) {
            return -1;
        } else if (indexStation1 > indexStation2) {
            return 1;
        } else {
            return 0;
        }
    }

}
