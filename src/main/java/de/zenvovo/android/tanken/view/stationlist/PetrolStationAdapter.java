/*
 * Binds a list of petrol stations to list rows. Each row shows the station's price for one chosen
 * fuel type, its distance and direction from the current location, its name and its street. The
 * location and fuel type are fixed when the adapter is built, so a change in either needs a new
 * adapter. Each row's child views are looked up once and cached in a ViewHolderStations, which
 * recycled rows reuse. The first three positions get their own backgrounds and all later rows
 * share one background.
 */
package de.zenvovo.android.tanken.view.stationlist;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.zenvovo.android.tanken.R;
import de.zenvovo.android.tanken.model.FuelPrice;
import de.zenvovo.android.tanken.model.PetrolStation;
import de.zenvovo.android.util.geo.GeoUtil;
import de.zenvovo.android.util.ui.TypefaceCache;

import java.util.List;
import java.util.Map;

public class PetrolStationAdapter extends ArrayAdapter<PetrolStation> {

	/**
	 * The same list goes to ArrayAdapter and into mPetrolStationList, and getView reads rows by
	 * position from the field. The location may be null. The fuel type is the key looked up in
	 * each station's latest price map.
	 */
	public PetrolStationAdapter(final Context context, final List<PetrolStation> petrolStationList, final Location currentLocation,
            final String currentPetrolType) {
		super(context, R.layout.row_petrol_station, petrolStationList);
		mPetrolStationList = petrolStationList;
		mCurrentLocation = currentLocation;
		mCurrentPetrolType = currentPetrolType;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolderStations viewHolder;
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_petrol_station, parent, false);

			viewHolder = new ViewHolderStations();
			// -1 matches no background marker, so the first changeBackground call for a new holder
			// always loads a drawable.
			viewHolder.mBackgroundId = -1;
			viewHolder.mBackground = (ImageView) convertView.findViewById(R.id.rowIvBackground);
			viewHolder.mPrice = (TextView) convertView.findViewById(R.id.rowPetrolStationPrice);
			viewHolder.mPrice.setTypeface(TypefaceCache.getFont(getContext(), "fonts/Roboto-Bold.ttf"));
			viewHolder.mDigit = (TextView) convertView.findViewById(R.id.rowPetrolStationDigit);
			viewHolder.mDigit.setTypeface(TypefaceCache.getFont(getContext(), "fonts/Roboto-Bold.ttf"));
			viewHolder.mDistance = (TextView) convertView.findViewById(R.id.rowPetrolStationDistance);
			viewHolder.mDistance.setTypeface(TypefaceCache.getFont(getContext(), "fonts/Roboto-Regular.ttf"));
			viewHolder.mRow1 = (TextView) convertView.findViewById(R.id.rowPetrolStationRow1);
			viewHolder.mRow1.setTypeface(TypefaceCache.getFont(getContext(), "fonts/Roboto-Bold.ttf"));
			viewHolder.mRow2 = (TextView) convertView.findViewById(R.id.rowPetrolStationRow2);
			viewHolder.mRow2.setTypeface(TypefaceCache.getFont(getContext(), "fonts/Roboto-Bold.ttf"));
			viewHolder.mRow3 = (TextView) convertView.findViewById(R.id.rowPetrolStationRow3);
			viewHolder.mRow3.setTypeface(TypefaceCache.getFont(getContext(), "fonts/Roboto-Regular.ttf"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderStations) convertView.getTag();
		}

		// Recycled views keep whatever the last station drew, so the background and both price
		// fields are set again on every call.
		changeBackground(position, viewHolder);

		final PetrolStation currentPetrolStation = mPetrolStationList.get(position);
		final Map<String, FuelPrice> latestFuelPrices = currentPetrolStation.getLatest_fuel_prices();
		// When the price map is missing or has no entry for the current fuel type, a placeholder
		// price and an empty digit are shown. Setting them also keeps a recycled row from showing
		// the previous station's price.
		if (latestFuelPrices != null && latestFuelPrices.containsKey(mCurrentPetrolType)) {
			viewHolder.mPrice.setText(latestFuelPrices.get(mCurrentPetrolType).getFormattedPrice());
			viewHolder.mDigit.setText(latestFuelPrices.get(mCurrentPetrolType).getFormattedDigit());
		} else {
			viewHolder.mPrice.setText("-,--");
			viewHolder.mDigit.setText("");
		}
		// The distance is set only when a current location is known.
		if (mCurrentLocation != null) {
			viewHolder.mDistance.setText(GeoUtil.getFormattedDistanceInKm(mCurrentLocation,
                    currentPetrolStation.getLocation()));
		}
		viewHolder.mRow1.setText(GeoUtil.getDirection(mCurrentLocation, currentPetrolStation.getLocation(),
                getContext()));
		viewHolder.mRow2.setText(currentPetrolStation.getDisplayName());
		viewHolder.mRow3.setText(currentPetrolStation.getDisplayStreet());

		return convertView;
	}

	/**
	 * Positions 0, 1 and 2 get their own drawables. Every later position shares rowbg3 and is
	 * marked with the value 3. The holder remembers the last value applied, so a drawable is
	 * loaded only when it changes. For example, a row recycled from position 5 (marker 3) to
	 * position 1 gets rowb1, while a row moving from position 7 to position 4 keeps its drawable.
	 */
	protected void changeBackground(final int position, final ViewHolderStations viewHolder) {
		if (position < 3) {
			int newImage;
			if (position == 0) {
				newImage = R.drawable.rowb0;
			} else if (position == 1) {
				newImage = R.drawable.rowb1;
			} else {
				newImage = R.drawable.rowb2;
			}
			if (newImage != viewHolder.mBackgroundId) {
				viewHolder.mBackground.setImageDrawable(this.getContext().getResources().getDrawable(newImage));
				viewHolder.mBackgroundId = newImage;
			}
		} else {
			if (viewHolder.mBackgroundId != 3) {
				viewHolder.mBackground.setImageDrawable(this.getContext().getResources()
                        .getDrawable(R.drawable.rowbg3));
				viewHolder.mBackgroundId = 3;
			}
		}
	}

	/**
	 * Caches one row's child views and the background marker last applied to them.
	 */
	public static class ViewHolderStations {
		public ImageView mBackground;
		public TextView mPrice;
		public TextView mDigit;
		public TextView mDistance;
		public TextView mRow1;
		public TextView mRow2;
		public TextView mRow3;
		/**
		 * Holds a drawable id for rows 0 to 2, 3 for later rows, or -1 before the first bind.
		 */
		public int mBackgroundId;
	}

	private List<PetrolStation> mPetrolStationList;
	private Location mCurrentLocation;
	private String mCurrentPetrolType;

}
