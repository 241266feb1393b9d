package de.zenvovo.android.tanken.view.favorites;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import de.zenvovo.android.tanken.R;
import de.zenvovo.android.tanken.model.PetrolStation;
import de.zenvovo.android.tanken.model.Preferences;
import de.zenvovo.android.tanken.service.ITankenCallback;
import de.zenvovo.android.tanken.service.TankenManager;
import de.zenvovo.android.tanken.view.TankenFragment;
import de.zenvovo.android.tanken.view.shared.SpinnerSortAdapter;
import de.zenvovo.android.tanken.view.stationlist.DetailActivity;
import de.zenvovo.android.tanken.view.stationlist.PetrolStationAdapter;
import de.zenvovo.android.util.ui.LetterSpacingButton;
import de.zenvovo.android.util.ui.TypefaceCache;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The favourites page: loads the favourite stations by id when it becomes visible and lists them
 * in the stored sort order (price, distance or date added).
 */
public class FavoritesFragment extends TankenFragment implements ITankenCallback {

    /**
     * The spinner positions index this list.
     */
    private static final ArrayList<String> sSortList = new ArrayList<String>(Arrays.asList(
            "sortByPrice", "sortByDistance", "sortByAddedDate"));

    private Spinner mSpSortBy;
    private ListView mLvFavorites;
    private TextView mTvInfo;
    private ProgressBar mPbLoading;
    private LetterSpacingButton mBtnRetry;
    private boolean mListLoaded;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Before the view exists, onActivityCreated does the first load.
        if (isVisibleToUser && mLvFavorites != null) {
            loadFavorites();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorites, container, false);

        mSpSortBy = (Spinner) v.findViewById(R.id.favorites_sp_sort);
        mSpSortBy.setAdapter(new SpinnerSortAdapter(getActivity(), R.layout.spinner_tanken, new ArrayList<String>(Arrays.asList(
                getString(R.string.sort_by_price), getString(R.string.sort_by_distance), getString(R.string.sort_by_added_date)))));
        mPbLoading = (ProgressBar) v.findViewById(R.id.favorites_pb);
        mTvInfo = (TextView) v.findViewById(R.id.favorites_tv_info);
        mTvInfo.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));

        mLvFavorites = (ListView) v.findViewById(R.id.favorites_lv);
        mLvFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PetrolStation item = (PetrolStation) mLvFavorites.getItemAtPosition(position);
                if (item != null) {
                    Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
                    detailIntent.putExtra("de.zenvovo.android.tanken.view.stationlist.petrol_station_id", item.get_id());
                    detailIntent.putExtra("de.zenvovo.android.tanken.view.stationlist.sender_name", "FavoritesFragment");
                    startActivity(detailIntent);
                }
            }
        });

        mBtnRetry = (LetterSpacingButton) v.findViewById(R.id.favorites_btn_retry);
        mBtnRetry.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Medium.ttf"));
        mBtnRetry.setTextWithSpacing(getString(R.string.stationlist_btn_retry), 3.0f);
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFavorites();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            loadFavorites();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The details screen keeps the manager's favourites in step with its star, so a station
        // turned off there is gone here.
        if (mListLoaded) {
            showFavorites();
        }
    }

    private void loadFavorites() {
        mListLoaded = false;
        mBtnRetry.setVisibility(View.GONE);
        mTvInfo.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.VISIBLE);
        // false: no favourites saved, so no request was sent
        if (!TankenManager.getInstance(getActivity()).loadPetrolStationsById(this, getActivity())) {
            showInfo(getString(R.string.favorites_empty));
        }
    }

    @Override
    public void callbackPetrolStations() {
        // an answer that comes after the screen has closed is dropped
        if (getActivity() == null) return;
        mListLoaded = true;
        String sortName = Preferences.getFavoritesSortType(getActivity());
        sortFavorites(sortName);

        // The listener is set after the stored selection, so that selection does not count as a
        // choice.
        mSpSortBy.setOnItemSelectedListener(null);
        mSpSortBy.setSelection(Math.max(0, sSortList.indexOf(sortName)), false);
        mSpSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Preferences.saveFavoritesSortType(getActivity(), sSortList.get(position));
                sortFavorites(sSortList.get(position));
                showFavorites();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        showFavorites();
    }

    @Override
    public void callbackServiceError(String message, Exception e) {
        if (getActivity() == null) return;
        showInfo(getString(R.string.stationlist_server_error));
        mBtnRetry.setVisibility(View.VISIBLE);
    }

    /**
     * Distance needs a known location; without one the order stays.
     */
    private void sortFavorites(String sortName) {
        TankenManager tankenManager = TankenManager.getInstance(getActivity());
        Location location = tankenManager.getBestKnownLocation();
        if (sortName.equals("sortByDistance")) {
            if (location != null) {
                tankenManager.sortFavoritesByDistance(getActivity(), location);
            }
        } else if (sortName.equals("sortByAddedDate")) {
            tankenManager.sortFavoritesByAddedDate(getActivity());
        } else {
            tankenManager.sortFavoritesByPrice(getActivity());
        }
    }

    private void showFavorites() {
        TankenManager tankenManager = TankenManager.getInstance(getActivity());
        ArrayList<PetrolStation> favorites = tankenManager.getPetrolStationFavorites();
        if (favorites == null || favorites.isEmpty()) {
            showInfo(getString(R.string.favorites_empty));
            return;
        }
        mPbLoading.setVisibility(View.GONE);
        mTvInfo.setVisibility(View.GONE);
        mSpSortBy.setVisibility(View.VISIBLE);
        mLvFavorites.setAdapter(new PetrolStationAdapter(getActivity(), favorites,
                tankenManager.getBestKnownLocation(), Preferences.getSearchPreferencePetrol(getActivity())));
    }

    /**
     * Shows a text instead of the list.
     */
    private void showInfo(String text) {
        mPbLoading.setVisibility(View.GONE);
        mSpSortBy.setVisibility(View.GONE);
        mLvFavorites.setAdapter(null);
        mTvInfo.setText(text);
        mTvInfo.setVisibility(View.VISIBLE);
    }
}
