/*
 * Sorts petrol stations by ascending price of one fuel type, which is read from each station's
 * latest fuel prices map keyed by that type name.
 */
package de.zenvovo.android.tanken.model.comparator;

import de.zenvovo.android.tanken.model.FuelPrice;
import de.zenvovo.android.tanken.model.PetrolStation;

import java.util.Comparator;

public class PetrolStationPriceComparator implements Comparator<PetrolStation> {

    private String mCurrentPetrolType;

    public PetrolStationPriceComparator(String currentPetrolType) {
        mCurrentPetrolType = currentPetrolType;
    }

    @Override
    public int compare(PetrolStation station1, PetrolStation station2) {

        FuelPrice fuelPriceStation1 = null;
        FuelPrice fuelPriceStation2 = null;

        double priceStation1;
        double priceStation2;

        // A station without an entry for the type keeps a null price object.
        if (station1.getLatest_fuel_prices().containsKey(mCurrentPetrolType)) {
            fuelPriceStation1 = station1.getLatest_fuel_prices().get(mCurrentPetrolType);
        }

        if (station2.getLatest_fuel_prices().containsKey(mCurrentPetrolType)) {
            fuelPriceStation2 = station2.getLatest_fuel_prices().get(mCurrentPetrolType);
        }

        // A missing price counts as 0, so stations without this fuel sort ahead of priced ones;
        // e.g. missing against 1.459 returns -1, and two missing prices return 0.
        priceStation1 = (fuelPriceStation1 != null) ? fuelPriceStation1.getPrice() : 0;
        priceStation2 = (fuelPriceStation2 != null) ? fuelPriceStation2.getPrice() : 0;

        if (priceStation1 < priceStation2) {
            return -1;
        } else if (priceStation1 > priceStation2) {
            return 1;
        } else {
            return 0;
        }
    }
}
