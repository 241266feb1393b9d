/*
 * Sorts petrol stations by ascending direction weight and breaks ties by straight-line distance
 * from the location given at construction.
 */
package de.zenvovo.android.tanken.model.comparator;

import android.location.Location;

import de.zenvovo.android.tanken.model.PetrolStation;

import java.util.Comparator;

public class PetrolStationDirectionWeightComparator implements Comparator<PetrolStation> {

    private Location mCurrentLocation;

    public PetrolStationDirectionWeightComparator(Location currentLocation) {
        mCurrentLocation = currentLocation;
    }

    // Orders by direction weight; equal weights are ordered by distance to the current location
    @Override
    public int compare(PetrolStation station1, PetrolStation station2) {

        // The starting -1 is always overwritten by one of the branches below.
        int result = -1;

        if (station1.getDirectionWeight() < station2.getDirectionWeight()) {
            result = -1;
        } else if (station1.getDirectionWeight() > station2.getDirectionWeight()) {
            result = 1;
        } else {
            // Location.distanceTo gives meters and is only reached when the weights are equal, so
            // the location matters only for ties; e.g. equal weights with distances 300 and 150
            // return 1.
            double dist1 = mCurrentLocation.distanceTo(station1.getLocation());
            double dist2 = mCurrentLocation.distanceTo(station2.getLocation());

            if (dist1 < dist2) {
                result = -1;
            } else if (dist1 > dist2) {
                result = 1;
            } else {
                result = 0;
            }
        }
        return result;
    }
}
