/*
 * Sorts petrol stations by ascending distance in meters from the location fixed at construction.
 */
package de.zenvovo.android.tanken.model.comparator;

import android.location.Location;

import de.zenvovo.android.tanken.model.PetrolStation;

import java.util.Comparator;

public class PetrolStationDistanceComparator implements Comparator<PetrolStation> {

    private Location mCurrentLocation;

    public PetrolStationDistanceComparator(Location currentLocation) {
        mCurrentLocation = currentLocation;
    }

    @Override
    public int compare(PetrolStation station1, PetrolStation station2) {
    	
    	int result = 0;
    	
    	// Any exception while measuring, such as a null current location, leaves result at 0, so
    	// the pair counts as equal instead of stopping the sort.
    	try {
	        double dist1 = mCurrentLocation.distanceTo(station1.getLocation());
	        double dist2 = mCurrentLocation.distanceTo(station2.getLocation());

	        if (dist1 < dist2) {
	            result = -1;
	        }

	        // Equal distances pass neither test and keep 0.
	        if (dist1 > dist2) {
	            result = 1;
	        }
    	} catch (Exception e) {
    		
    	}
        return result;
    }
}
