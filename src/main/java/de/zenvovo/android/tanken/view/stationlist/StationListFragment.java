/*
 * Shows fuel station search results as a slide-in list over a map, with one price marker per
 * station that has a price for the chosen fuel type. loadPetrolStations starts a request on the
 * shared TankenManager, and the manager reports back through callbackPetrolStations or
 * callbackServiceError. Those callbacks rebuild the sort spinner, the list adapter and the map
 * markers. The list slides down to uncover the map (pull gesture or header tap) and comes back
 * (swipe up or tap on the back button). Every slide also refits the camera: to the first three
 * stations while the list covers the lower screen, and to all stations otherwise. Two flags,
 * mListshowing and isSearchingPositionOnMap, decide the camera padding and which messages and
 * reloads the empty view offers.
 */
package de.zenvovo.android.tanken.view.stationlist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import de.zenvovo.android.tanken.IViewPagerCallback;
import de.zenvovo.android.tanken.R;
import de.zenvovo.android.tanken.TankenActivity;
import de.zenvovo.android.tanken.model.PetrolStation;
import de.zenvovo.android.tanken.model.Preferences;
import de.zenvovo.android.tanken.service.ITankenCallback;
import de.zenvovo.android.tanken.service.TankenManager;
import de.zenvovo.android.tanken.view.TankenFragment;
import de.zenvovo.android.tanken.view.shared.SpinnerSortAdapter;
import de.zenvovo.android.util.AbstractSwipeGestureListener;
import de.zenvovo.android.util.BrandPriceMarker;
import de.zenvovo.android.util.LogoChooser;
import de.zenvovo.android.util.UiUtil;
import de.zenvovo.android.util.tracking.analytics.AnalyticsUtil;
import de.zenvovo.android.util.ui.CreatedCallbackSupportMapFragment;
import de.zenvovo.android.util.ui.LetterSpacingButton;
import de.zenvovo.android.util.ui.PullTriggerListView;
import de.zenvovo.android.util.ui.TypefaceCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gets its search results through the two ITankenCallback methods below, which end each request
 * made by loadPetrolStations.
 */
public class StationListFragment extends TankenFragment implements ITankenCallback {
    private ProgressBar mPbListView;
    private TextView mTvListviewEmpty;
    private LetterSpacingButton mBtnNoResult;
    private LetterSpacingButton mBtnRetry;
    private LinearLayout mLvEmptyView;
    /**
     * Built again on each non-empty result and null before the first one, so every use of it
     * checks for null first.
     */
    private PetrolStationAdapter mPetrolStationListAdapter;
    /**
     * Internal sort keys. They are index-aligned with both display lists below, so a spinner
     * position maps straight to a key.
     */
    private ArrayList<String> mSortList;
    private ArrayList<String> mSortListStrings;
    private ArrayList<String> mSortListStringsNoDirection;
    private Spinner mSpSortBy;
    private GoogleMap mGoogleMap;
    private CreatedCallbackSupportMapFragment mSupportMapFragment;

    private LetterSpacingButton mBtnBackToList;

    private TankenManager mTankenManager;
    private GestureDetectorCompat mGestureDetectorCompat;

    private ImageButton mBtnMyLocation;
    private ImageButton mBtnReload;

    /**
     * Bounds over every station location, plus the user's position when that is included. Used
     * when the list is hidden.
     */
    private LatLngBounds mLatLngBoundsAll;
    /**
     * Bounds over the first three stations in list order, plus the user's position when included.
     * Used while the list is showing.
     */
    private LatLngBounds mLatLngBoundsFirst;

    private FrameLayout mMapListContainer;
    private PullTriggerListView mLvPetrolStations;
    /**
     * True while the list is slid up over the map. Set only by switchList.
     */
    private boolean mListshowing;
    private TextView mListSolidBackground;

    /**
     * Markers for list positions 0 to 2, which stay visible in both camera modes.
     */
    private ArrayList<Marker> markersFirst;
    /**
     * Markers for list positions 3 and up. They are hidden while the list is showing and shown
     * when it is slid away.
     */
    private ArrayList<Marker> markersRest;
    /**
     * Maps a marker id to its station id, so a marker tap can open the right detail screen.
     * Replaced on each fillMapWithStations.
     */
    private HashMap<String, String> markersPetrolStationIdsAll;

    /**
     * Starting pixel values for the map padding. setupMapSpacerAndPadding overwrites all eight
     * once the container's height is known.
     */
    private int MAP_LIST_PADDING_LEFT = 60;
    private int MAP_LIST_PADDING_TOP = 50;
    private int MAP_LIST_PADDING_RIGHT = 60;
    private int MAP_LIST_PADDING_BOTTOM = 500;
    private int MAP_NO_LIST_PADDING_LEFT = 60;
    private int MAP_NO_LIST_PADDING_TOP = 50;
    private int MAP_NO_LIST_PADDING_RIGHT = 60;
    private int MAP_NO_LIST_PADDING_BOTTOM = 100;

    /**
     * Measured once on the first layout pass. The spacer, solid background and list bottom padding
     * are derived from it.
     */
    private int mMapListContainerHeight;

    // bool to check whether we are searching the new position on the map that
    // the user selected
    private boolean isSearchingPositionOnMap = false;
    /**
     * Set when a camera move throws and the map fragment is rebuilt. setupMap then runs a fresh
     * load and clears the flag.
     */
    private boolean brokenMapRecreated;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The view pager calls this with isVisibleToUser true each time this page is selected, so
        // each visit starts a fresh search.
        super.setUserVisibleHint(isVisibleToUser);

        // do nothing as long as the activity has still to be initialised (onActivityCreated then
        // does the first load)
        if (isVisibleToUser && getActivity() != null) {
            ((TankenActivity) getActivity()).sendTrack("PetrolStationList View");
            // Resetting the flag means the search runs around the user's own position, not the
            // last map point, and the list slides back in.
            isSearchingPositionOnMap = false;
            // Null for both map arguments is the same call the retry and my-location buttons use
            // for a search on the actual position.
            loadPetrolStations(null, null);
        }
    }

    private void loadPetrolStations(LatLng mapLatLng, Float mapRadius) {
        // The loading state also clears all markers, because setEmptyViewState clears the map
        // first.
        setEmptyViewState("empty_loading");
        if (mListSolidBackground != null) {
            mListSolidBackground.setVisibility(View.GONE);
        }
        // Empties the manager's result list before the new request. The adapter is then notified
        // so the list view does not show stale rows while loading.
        if (getTankenManager().getPetrolStations() != null
                && getTankenManager().getPetrolStations().size() > 0) {
            getTankenManager().getPetrolStations().clear();
            if (mPetrolStationListAdapter != null) {
                mPetrolStationListAdapter.notifyDataSetChanged();
            }
        }

        // A map-point search leaves the list slid away so the user keeps looking at the map. Any
        // other search brings the list back.
        if (!isSearchingPositionOnMap && !mListshowing && mLvPetrolStations != null) {
            switchList(true);
        }

        // Runs asynchronously. The answer comes back through callbackPetrolStations or
        // callbackServiceError on this fragment.
        getTankenManager().loadPetrolStationWithParameters(this, getActivity(), mapLatLng, mapRadius);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Thresholds of 50 for distance and velocity make a short upward flick on the back-to-list
        // button enough to bring the list back.
        SwipeUpListener swipeListener = new SwipeUpListener();
        swipeListener.setSwipeMinDistance(50);
        swipeListener.setSwipeThresholdVelocity(50);
        mGestureDetectorCompat = new GestureDetectorCompat(this.getActivity(), swipeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root view is not attached here; attaching is left to the fragment framework.
        View v = inflater.inflate(R.layout.fragment_stationlist,
                container,
                false);

        mListSolidBackground = (TextView) v.findViewById(R.id.stationlist_list_solid_background);
        mMapListContainer = (FrameLayout) v.findViewById(R.id.stationlist_maplist_container);

        // calculate the height the once the map and list container exist
        mMapListContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Reading the height inside the listener guarantees a measured, non-zero value,
                // unlike reading it directly in onCreateView.
                mMapListContainerHeight = mMapListContainer.getHeight();

                // calculate the height of the list transparent list spacer
                // and paddings the map
                UiUtil.removeOnGlobalLayoutListener(mMapListContainer,
                        this);

                setupMapSpacerAndPadding(mMapListContainerHeight);

                // 42% of the container height, slightly above the 40% spacer. For example, a 1000
                // px container gets a 420 px background and a 400 px spacer.
                mListSolidBackground
                        .setHeight(Math.round(mMapListContainerHeight * .42f));
                mListSolidBackground.setVisibility(View.GONE);
            }
        });

        mSpSortBy = (Spinner) v.findViewById(R.id.stationlist_sp_sort);

        mLvPetrolStations = (PullTriggerListView) v.findViewById(R.id.stationlist_lvPetrolStations);

        mLvEmptyView = (LinearLayout) v.findViewById(R.id.stationlist_emptyView);
        // With this empty view, the progress bar, messages and buttons managed by
        // setEmptyViewState appear whenever the adapter is null or empty.
        mLvPetrolStations.setEmptyView(mLvEmptyView);
        mLvPetrolStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {

                // getItemAtPosition is used rather than the adapter directly, so positions line up
                // with any header the list view adds.
                PetrolStation item = (PetrolStation) mLvPetrolStations.getItemAtPosition(position);
                if (item != null) {
                    // The same two extras are sent from markerClick, so DetailActivity gets an
                    // identical request from either entry point.
                    Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
                    detailIntent.putExtra("de.zenvovo.android.tanken.view.stationlist.petrol_station_id", item.get_id());
                    detailIntent.putExtra("de.zenvovo.android.tanken.view.stationlist.sender_name", "StationListFragment");
                    startActivity(detailIntent);
                }
            }
        });
        mPbListView = (ProgressBar) v.findViewById(R.id.stationlist_pb_ListView);
        mTvListviewEmpty = (TextView) v.findViewById(R.id.stationlist_tv_listview_empty);

        mBtnNoResult = (LetterSpacingButton) v.findViewById(R.id.stationlist_btn_no_result);
        mBtnNoResult.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Medium.ttf"));
        mBtnNoResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text and meaning of this button are set in callbackPetrolStations from the
                // same flag, so the message and the action always agree.
                if (isSearchingPositionOnMap) {
                    // if we searched by pressning a position on the map and
                    // there are no results - dont load again since this would
                    // cause the user to click multiple times
                    setEmptyViewState("empty_hide_all");
                } else {
                    // go back to the search tab and dont't show any message
                    ((IViewPagerCallback) getActivity()).setViewPagerCurrentItem(0);
                }
            }
        });
        mBtnRetry = (LetterSpacingButton) v.findViewById(R.id.stationlist_btn_retry_serverproblem);
        mBtnRetry.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Medium.ttf"));
        mBtnRetry.setTextWithSpacing(getString(R.string.stationlist_btn_retry), 3.0f);
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry repeats the kind of search that failed: the last map point, or the
                // user's position.
                if (isSearchingPositionOnMap) {
                    // retry the search for the position selected on the map
                    reloadStationsForPosition();
                } else {
                    // otherwise load for actual position
                    loadPetrolStations(null, null);
                }
            }
        });
        mPbListView.setVisibility(View.GONE);
        mTvListviewEmpty.setVisibility(View.GONE);
        mBtnNoResult.setVisibility(View.GONE);
        mBtnRetry.setVisibility(View.GONE);

        // Pulling the list past its trigger point, or tapping its header, slides the list away to
        // show the full map.
        PullTriggerListView.PullTriggerListener pullTriggerListener = new PullTriggerListView.PullTriggerListener() {

            @Override
            public void onPullTrigger() {
                switchList(false);

            }

            @Override
            public void onPulling() {
            }

            @Override
            public void onHeaderClick() {
                switchList(false);

            }
        };

        mLvPetrolStations.setPullTriggerListener(pullTriggerListener);

        mBtnBackToList = (LetterSpacingButton) v.findViewById(R.id.stationlist_btnBackToList);
        mBtnBackToList.setTextWithSpacingAndStartIcon(
                getString(R.string.stationlist_backToList), 3.0f,
                R.drawable.ic_map_list_white);
        // Every touch goes to the gesture detector and the event is always consumed. The button
        // therefore reacts only through SwipeUpListener (swipe up or single tap), not through a
        // click listener.
        mBtnBackToList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetectorCompat.onTouchEvent(event);
                return true;
            }
        });

        mBtnMyLocation = (ImageButton) v.findViewById(R.id.stationlist_btnMyLocation);
        mBtnMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPetrolStations(null, null);
            }
        });
        mBtnReload = (ImageButton) v.findViewById(R.id.stationlist_btnReload);
        mBtnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadStationsForPosition();
            }
        });
        // The map buttons stay invisible until fillMapWithStations first draws stations on a ready
        // map.
        mBtnBackToList.setVisibility(View.INVISIBLE);
        mBtnMyLocation.setVisibility(View.INVISIBLE);
        mBtnReload.setVisibility(View.INVISIBLE);
        // Matches the initial layout, where the list is in place. switchList keeps this flag in
        // step from here on.
        mListshowing = true;
        setEmptyViewState("empty_loading");

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Setup the padding and spacer of the map which is there to show the
     * transparent list spacer
     *
     * @param mapListContainerHeight
     */
    private void setupMapSpacerAndPadding(int mapListContainerHeight) {
        // 40% of the container height is left as a transparent spacer at the top of the list, so
        // part of the map shows above the rows.
        int spacerheight = Math.round(mapListContainerHeight * .4f);
        mLvPetrolStations.setupSpacer(spacerheight, null);

        // The dp values are converted to pixels because GoogleMap.setPadding takes pixels.
        MAP_LIST_PADDING_LEFT = UiUtil.convertDpToPixel(getActivity()
                        .getApplicationContext(),
                25);
        MAP_LIST_PADDING_TOP = UiUtil.convertDpToPixel(getActivity()
                        .getApplicationContext(),
                45);
        MAP_LIST_PADDING_RIGHT = MAP_LIST_PADDING_LEFT;
        // With the list showing, the bottom 60% of the map is covered, so camera fits happen in
        // the upper part. For example, a 1000 px container gives 600 px bottom padding.
        MAP_LIST_PADDING_BOTTOM = Math.round(mMapListContainerHeight * .6f);

        MAP_NO_LIST_PADDING_LEFT = MAP_LIST_PADDING_LEFT;
        MAP_NO_LIST_PADDING_TOP = UiUtil.convertDpToPixel(getActivity()
                        .getApplicationContext(),
                45);
        MAP_NO_LIST_PADDING_RIGHT = MAP_LIST_PADDING_RIGHT;
        // With the list hidden, only a 55 dp strip at the bottom is kept clear, likely for the
        // buttons drawn over the map.
        MAP_NO_LIST_PADDING_BOTTOM = UiUtil.convertDpToPixel(getActivity()
                        .getApplicationContext(),
                55);

    }

    private void sortListBy(String sortName) {
        // The user's best known position is needed by every sort except price. Distance and
        // direction sorts are skipped when it is null.
        Location locAlt = TankenManager.getInstance(getActivity())
                .getBestKnownLocation();
        ArrayList<PetrolStation> stationsAlt = TankenManager.getInstance(getActivity())
                .getPetrolStations();
        // Lists with zero or one station are not re-sorted, and the list is not slid back in for
        // them either.
        if (mPetrolStationListAdapter != null && stationsAlt != null && stationsAlt.size() > 1) {
            if (sortName.equals("sortByPrice")) {
                TankenManager.getInstance(getActivity())
                        .sortPetrolStationsByPrice(getActivity());
                // The manager sorts its list in place, so notifying the adapter is enough to
                // reorder the rows.
                mPetrolStationListAdapter.notifyDataSetChanged();

                // Markers are rebuilt because list position decides the marker style and which
                // three markers count as "first".
                fillMapWithStations(null);
            } else if (sortName.equals("sortByDistance") && locAlt != null) {
                TankenManager.getInstance(getActivity())
                        .sortPetrolStationsByDistance(getActivity(), locAlt);
                mPetrolStationListAdapter.notifyDataSetChanged();

                fillMapWithStations(locAlt);
            } else if ((sortName.equals("sortByNorth")
                    || sortName.equals("sortByEast")
                    || sortName.equals("sortBySouth")
                    || sortName.equals("sortByWest")) && locAlt != null) {
                TankenManager.getInstance(getActivity())
                        .sortPetrolStationsByDirection(getActivity(),
                                locAlt,
                                sortName);
                mPetrolStationListAdapter.notifyDataSetChanged();

                fillMapWithStations(locAlt);
            }
            // After a re-sort the list is shown again, so the user sees the new order and the
            // camera fits the new first three.
            if (!mListshowing) {
                switchList(true);
            }
        }
    }

    /**
     * Change view state of listview and its empty view
     *
     * @param state values: empty_loading; empty_no_results; empty_retry;
     *            empty_hide_all.
     */
    private void setEmptyViewState(String state) {
        try {
            // Every state change wipes the markers. Callers that show results must redraw them
            // afterwards, as callbackPetrolStations does through fillMapWithStations.
            if (mGoogleMap != null) {
                mGoogleMap.clear();
            }
            if (state.equals("empty_loading")) {
                mLvEmptyView.setBackgroundColor(getResources().getColor(R.color.background_element_alpha));
                mPbListView.setVisibility(View.VISIBLE);
                mTvListviewEmpty.setVisibility(View.GONE);
                mBtnNoResult.setVisibility(View.GONE);
                mBtnRetry.setVisibility(View.GONE);
                mListSolidBackground.setVisibility(View.GONE);
            } else if (state.equals("empty_no_results")) {
                mLvEmptyView.setBackgroundColor(getResources().getColor(R.color.background_element_alpha));
                mPbListView.setVisibility(View.GONE);
                mTvListviewEmpty.setVisibility(View.VISIBLE);
                mBtnNoResult.setVisibility(View.VISIBLE);
                mBtnRetry.setVisibility(View.GONE);
                mListSolidBackground.setVisibility(View.GONE);
            } else if (state.equals("empty_retry")) {
                mLvEmptyView.setBackgroundColor(getResources().getColor(R.color.background_element_alpha));
                mPbListView.setVisibility(View.GONE);
                mTvListviewEmpty.setVisibility(View.VISIBLE);
                mBtnNoResult.setVisibility(View.GONE);
                mBtnRetry.setVisibility(View.VISIBLE);
                mListSolidBackground.setVisibility(View.GONE);
            } else if (state.equals("empty_hide_all")) {
                // Unlike the other states, this one makes the empty view's background invisible,
                // which leaves the map fully visible behind the list area.
                mLvEmptyView.setBackgroundColor(getResources().getColor(R.color.background_element_invisible));
                mPbListView.setVisibility(View.GONE);
                mTvListviewEmpty.setVisibility(View.GONE);
                mBtnNoResult.setVisibility(View.GONE);
                mBtnRetry.setVisibility(View.GONE);
                mListSolidBackground.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // try to retrieve map fragment from saved bundle. Otherwise create a
        // new one.
        mSupportMapFragment = ((CreatedCallbackSupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.stationlist_map_placeholder));
        if (mSupportMapFragment == null) {
            createMapFragment();
        }
        // Covers the case where the page was already visible before the activity existed, when
        // setUserVisibleHint skipped the load.
        if (getUserVisibleHint()) {
            loadPetrolStations(null, null);
        }
    }

    protected void createMapFragment() {
        mSupportMapFragment = new CreatedCallbackSupportMapFragment();
        // setupMap can run only after the map view exists, so it is triggered from this listener
        // and not called directly.
        mSupportMapFragment.mapViewCreatedListener = new CreatedCallbackSupportMapFragment.MapViewCreatedListener() {
            @Override
            public void onMapCreated() {
                setupMap();
            }
        };
        // replace is used so a rebuilt map fragment from the broken-map path takes the old one's
        // place in the placeholder.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.stationlist_map_placeholder, mSupportMapFragment)
                .commit();
    }

    /**
     * Instantiates map and ui
     */
    protected void setupMap() {
        // The map is configured only once. On later calls, only the broken-map reload below runs.
        if (mGoogleMap == null) {
            mGoogleMap = mSupportMapFragment.getMap();
            // If the map is still unavailable, the method returns early and fillMapWithStations
            // keeps skipping the map, because mGoogleMap stays null.
            if (mGoogleMap == null) {
                // google map still null
                AnalyticsUtil.trackEvent(getActivity(), "StationList",
                        "Error",
                        "mGoogleMap still null",
                        null);
                return;
            }
            final UiSettings uiSettings = mGoogleMap.getUiSettings();
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setZoomGesturesEnabled(true);
            uiSettings.setCompassEnabled(true);
            uiSettings.setMyLocationButtonEnabled(false);
            // The blue dot is drawn by the map itself. Its built-in button is disabled because
            // mBtnMyLocation triggers a new search instead.
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    markerClick(marker);
                    // Returning true suppresses the default info window and camera centering, so a
                    // tap goes straight to the detail screen.
                    return true;
                }
            });
            if (mSupportMapFragment.getView() != null) {
                // The map stays hidden until the first stations are drawn, and fillMapWithStations
                // makes it visible again.
                mSupportMapFragment.getView().setVisibility(View.GONE);
            }

            if (!isSearchingPositionOnMap) {
            }
        }

        if (brokenMapRecreated) {
            loadPetrolStations(null, null);
            brokenMapRecreated = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void callbackPetrolStations() {
        // an answer that comes after the screen has closed is dropped
        if (getActivity() == null) return;
        // Anything past here needs the activity for preferences and resources, which is why a late
        // answer is dropped above.
        String petrolType;

        ArrayList<PetrolStation> petrolStations = TankenManager.getInstance(getActivity())
                .getPetrolStations();
        Location location = TankenManager.getInstance(getActivity())
                .getBestKnownLocation();

        petrolType = Preferences.getSearchPreferencePetrol(getActivity());

        // The listener is detached while the adapter and selection are set up, so restoring the
        // saved sort does not go through sortListBy.
        mSpSortBy.setOnItemSelectedListener(null);

        SpinnerSortAdapter spinnerArrayAdapter;
        // Direction sorts need a reference point. Postcode searches, or searches with no known
        // location, only offer price and distance.
        if (Preferences.getSearchPreferenceType(getActivity()).equals(
                "plz")
                || location == null) {
            spinnerArrayAdapter = new SpinnerSortAdapter(getActivity(),
                    R.layout.spinner_tanken, getSortListStringsNoDirection());
        } else {
            spinnerArrayAdapter = new SpinnerSortAdapter(getActivity(),
                    R.layout.spinner_tanken, getSortListStrings());
        }
        mSpSortBy.setAdapter(spinnerArrayAdapter);
        String oldSort = Preferences.getStationListSortType(getActivity());
        // Index of the saved key in the full six-entry key list.
        int newSortIndex = getSortList().indexOf(oldSort);

        // if the old saved sort type is no longer available show first one
        if (newSortIndex > (spinnerArrayAdapter.getCount() - 1)) {
            mSpSortBy.setSelection(0, false);
            Preferences.saveStationListSortType(getActivity(),
                    getSortList().get(0));
        } else {
            mSpSortBy.setSelection(newSortIndex, false);
        }
        mSpSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                // Works for both adapters, because the display lists are prefixes of the key list
                // in the same order.
                String sortName = getSortList().get(position);
                Preferences.saveStationListSortType(getActivity(), sortName);

                sortListBy(sortName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The saved sort is applied before the adapter is built, so the first rows already appear
        // in that order. A saved price sort causes no re-sort here.
        if (petrolStations != null && petrolStations.size() > 1
                && !oldSort.equals("sortByPrice")) {
            if (oldSort.equals("sortByDistance")) {
                TankenManager.getInstance(getActivity())
                        .sortPetrolStationsByDistance(getActivity(), location);
            } else if (oldSort.equals("sortByNorth")
                    || oldSort.equals("sortByEast")
                    || oldSort.equals("sortBySouth")
                    || oldSort.equals("sortByWest")) {
                TankenManager.getInstance(getActivity())
                        .sortPetrolStationsByDirection(getActivity(),
                                location,
                                oldSort);
            }
        }

        if (petrolStations != null && petrolStations.size() > 0) {
            mPetrolStationListAdapter = new PetrolStationAdapter(getActivity(),
                    petrolStations,
                    location,
                    petrolType);
            mLvPetrolStations.setAdapter(mPetrolStationListAdapter);
            mListSolidBackground.setVisibility(View.VISIBLE);
            mBtnBackToList.setEnabled(true);
            // Markers follow the sorted order, so the first three markers match the top three
            // rows.
            fillMapWithStations(location);
        } else {
            mLvPetrolStations.setAdapter(null);
            mListSolidBackground.setVisibility(View.GONE);
            mBtnBackToList.setEnabled(false);
            // The message depends on the search type. A map-point search says nothing was found
            // there, while a position search offers a new search.
            if (isSearchingPositionOnMap) {
                mBtnNoResult.setTextWithSpacing(getString(R.string.stationlist_btn_no_results_current_location), 3.0f);
                mTvListviewEmpty.setText(getString(R.string.stationlist_no_results_current_location));
            } else {
                mBtnNoResult.setTextWithSpacing(getString(R.string.stationlist_btn_new_search), 3.0f);
                mTvListviewEmpty.setText(getString(R.string.stationlist_no_results));
            }
            setEmptyViewState("empty_no_results");
        }

    }

    @Override
    public void callbackServiceError(String message, Exception e) {
        try {
            // Wrapped so a failure while updating views is reported to analytics instead of
            // escaping the callback.
            mListSolidBackground.setVisibility(View.GONE);
            setEmptyViewState("empty_retry");
            mTvListviewEmpty.setText(getString(R.string.stationlist_server_error));
            if (mLvPetrolStations != null) {
                mLvPetrolStations.setAdapter(null);
            }
        } catch (Exception ex) {
            AnalyticsUtil.trackException(getActivity(), ex, "callbackServiceError");
        }
        // Outside the try, so the server problem is always tracked, even when the view update
        // failed.
        AnalyticsUtil.trackServerProblem(getActivity(), "stationlist", message);
    }

    /**
     * Fill map with all the stations on it and move camera to best position
     *
     * @param locationAlt
     */
    private void fillMapWithStations(Location locationAlt) {
        String petrolType;
        ArrayList<PetrolStation> petrolStations;
        Location location;

        BrandPriceMarker brandPriceMarker;
        Marker marker;

        petrolType = Preferences.getSearchPreferencePetrol(getActivity());

        // Nothing is drawn before setupMap has obtained a map. The list still works without it.
        if (mGoogleMap != null) {
            mGoogleMap.clear();

            if (mBtnBackToList.getVisibility() != View.VISIBLE) {
                mBtnBackToList.setVisibility(View.VISIBLE);
            }
            if (mBtnMyLocation.getVisibility() != View.VISIBLE) {
                mBtnMyLocation.setVisibility(View.VISIBLE);
            }
            if (mBtnReload.getVisibility() != View.VISIBLE) {
                mBtnReload.setVisibility(View.VISIBLE);
            }
            // These are shown only once there is something to put on the map, so the hidden state
            // set in onCreateView and setupMap ends here.
            if (mSupportMapFragment.getView().getVisibility() != View.VISIBLE) {
                mSupportMapFragment.getView().setVisibility(View.VISIBLE);
            }

            // use the given location if available, otherwise the best known one
            if (locationAlt != null) {
                // Sort callers pass the position they sorted by, so markers and rows use the same
                // reference.
                location = locationAlt;
            } else {
                location = TankenManager.getInstance(getActivity())
                        .getBestKnownLocation();
            }

            // Two builders are filled in one pass: one over every station and one over only the
            // first three.
            LatLngBounds.Builder llboBuilder = new LatLngBounds.Builder();
            LatLngBounds.Builder llboFirstBuilder = new LatLngBounds.Builder();

            // add first position
            if (!isSearchingPositionOnMap
                    && location != null
                    && Preferences.getSearchPreferenceType(getActivity())
                            .equals("currentlocation")) {
                // The user's own position is added only for current-location searches outside
                // map-point mode. This way the camera frames the user together with the nearest
                // stations.
                LatLng yourLocation = new LatLng(location.getLatitude(),
                        location.getLongitude());
                llboBuilder.include(yourLocation);
                llboFirstBuilder.include(yourLocation);
            }

            // create marker icons with price of petrol
            petrolStations = TankenManager.getInstance(getActivity())
                    .getPetrolStations();
            // New collections each time, because the map was cleared above and all earlier marker
            // ids are gone.
            markersPetrolStationIdsAll = new HashMap<String, String>();
            markersFirst = new ArrayList<Marker>();
            markersRest = new ArrayList<Marker>();
            double[] allLatitude = new double[petrolStations.size()];
            // Walks the list from its end to its start. Markers for the top positions are then
            // added last.
            for (int i = petrolStations.size() - 1; i >= 0; i--) {
                PetrolStation ps = petrolStations.get(i);
                // The location variable is reused for each station's position from here on. The
                // user's position is no longer needed after the bounds step.
                location = ps.getLocation();
                if (location != null) {
                    LatLng petrolStation = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    llboBuilder.include(petrolStation);
                    // Indexes 0, 1 and 2 are the first three rows in the current sort order, so
                    // they define the close-up bounds.
                    if (i < 3) {
                        llboFirstBuilder.include(petrolStation);
                    }
                    allLatitude[i] = petrolStation.latitude;

                    brandPriceMarker = new BrandPriceMarker(getActivity());
                    // The style depends on list position, so it changes whenever the list is
                    // re-sorted.
                    brandPriceMarker.setStyle(i);

                    // A station with no price for the chosen fuel type still widens the bounds,
                    // but gets no marker.
                    if (ps.getLatest_fuel_prices() != null
                            && ps.getLatest_fuel_prices().containsKey(
                                    petrolType)) {
                        Bitmap mapIcon;
                        if (Preferences.brandlogos) {
                            mapIcon = brandPriceMarker.makeIcon(ps.getLatest_fuel_prices().get(petrolType)
                                                            .getFormattedPrice(),
                                    ps.getLatest_fuel_prices().get(petrolType)
                                            .getFormattedDigit(),
                                    LogoChooser.chooseLogo(
                                            getActivity(),
                                            ps.getBrand()));
                        } else {
                            mapIcon = brandPriceMarker.makeIcon(ps.getLatest_fuel_prices().get(petrolType)
                                            .getFormattedPrice(),
                                    ps.getLatest_fuel_prices().get(petrolType)
                                            .getFormattedDigit());
                        }
                        marker = mGoogleMap.addMarker(new MarkerOptions().position(
                                petrolStation)
                                .icon(BitmapDescriptorFactory.fromBitmap(mapIcon)));
                        markersPetrolStationIdsAll.put(marker.getId(),
                                ps.get_id());
                        if (i < 3) {
                            markersFirst.add(marker);
                        } else {
                            markersRest.add(marker);
                            // Markers past the top three start hidden. moveCameraToShowStations
                            // shows them when the list slides away.
                            marker.setVisible(false);
                        }
                    }
                    // Each marker helper is released right after its bitmap is made, including for
                    // stations that got no marker.
                    brandPriceMarker.destroy();
                }

            }

            mLatLngBoundsFirst = llboFirstBuilder.build();
            mLatLngBoundsAll = llboBuilder.build();

            final View mapView = mSupportMapFragment.getView();
            // The camera needs laid-out map sizes for newLatLngBounds, so the move waits for the
            // next layout pass.
            if (mapView.getViewTreeObserver().isAlive()) {
                mapView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void onGlobalLayout() {
                                        // We have some sizes so we can
                                        // initialize this
                                        UiUtil.removeOnGlobalLayoutListener(mapView,
                                                this);

                                        // Map-point searches fit all stations without list
                                        // padding, because the list stays slid away in that mode.
                                        moveCameraToShowStations(!isSearchingPositionOnMap);
                                    }

                                });
            }

        }

    }

    private void moveCameraToShowStations(boolean withPadding) {
        try {
            if (withPadding) {
                // The list covers the lower map, so the camera fits only the first three stations
                // in the area above it.
                mGoogleMap.setPadding(MAP_LIST_PADDING_LEFT,
                        MAP_LIST_PADDING_TOP,
                        MAP_LIST_PADDING_RIGHT,
                        MAP_LIST_PADDING_BOTTOM);

                for (Marker marker : markersRest) {
                    marker.setVisible(false);
                }

                // The padding argument of 0 is used because the space around the bounds is already
                // set through setPadding.
                mGoogleMap
                        .animateCamera(
                                CameraUpdateFactory
                                        .newLatLngBounds(mLatLngBoundsFirst,
                                                0),
                                400,
                                null);
            } else {
                mGoogleMap.setPadding(MAP_NO_LIST_PADDING_LEFT,
                        MAP_NO_LIST_PADDING_TOP,
                        MAP_NO_LIST_PADDING_RIGHT,
                        MAP_NO_LIST_PADDING_BOTTOM);

                for (Marker marker : markersRest) {
                    marker.setVisible(true);
                }

                // With the list hidden, the camera widens to every station, and all markers are
                // shown.
                mGoogleMap
                        .animateCamera(
                                CameraUpdateFactory.newLatLngBounds(mLatLngBoundsAll,
                                        0),
                                400,
                                null);
            }
        } catch (Exception e) {
            // recreate map fragment if it was somehow broken
            mSupportMapFragment = null;
            // Clearing the map reference makes setupMap fetch and configure the new map.
            // brokenMapRecreated makes setupMap also reload the stations once it is ready.
            mGoogleMap = null;
            brokenMapRecreated = true;
            createMapFragment();
            AnalyticsUtil.trackEvent(getActivity(),
                    "marker problem",
                    "moveCameraToShowStations",
                    android.os.Build.VERSION.RELEASE,
                    null);
        }
    }

    // open the appropriate detail activity if a marker is pressed
    private void markerClick(Marker marker) {
        // Null before the first stations are drawn. A tap on a marker with no mapping, such as one
        // from a cleared map, does nothing.
        if (markersPetrolStationIdsAll != null) {
            String petrolStationId = markersPetrolStationIdsAll.get(marker.getId());
            if (petrolStationId != null) {
                Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
                detailIntent.putExtra("de.zenvovo.android.tanken.view.stationlist.petrol_station_id", petrolStationId);
                detailIntent.putExtra("de.zenvovo.android.tanken.view.stationlist.sender_name", "StationListFragment");
                startActivity(detailIntent);
            }
        }
    }

    /**
     * Hide or show list fragment with animation
     */
    private void switchList(boolean showList) {
        // The flag is set before the animation starts, so code that runs during the slide already
        // sees the new state.
        mListshowing = showList;

        // For example, with a 600 px list, showing animates translationY from 600 to 0 and hiding
        // animates from 0 to 600.
        float start = showList ? mLvPetrolStations.getHeight() : 0;
        float toY = showList ? 0 : mLvPetrolStations.getHeight();

        if (showList) {
            // Showing first resets any pull offset the list view still holds, so the list slides
            // into its normal resting position.
            mLvPetrolStations.resetPosition();
        }

        // Before Honeycomb, the property animators from NineOldAndroids are used, and the platform
        // animators are used otherwise. Both branches animate the same values.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            ValueAnimator at = ObjectAnimator.ofFloat(mLvPetrolStations, "translationY", start, toY);
            at.setDuration(500);
            // Decelerate on show and accelerate on hide, so the list settles gently in and speeds
            // away on the way out.
            at.setInterpolator(showList ? new DecelerateInterpolator()
                    : new AccelerateInterpolator());
            at.start();

            float startBg = showList ? mListSolidBackground.getHeight() : 0;
            float toYBg = !showList ? mListSolidBackground.getHeight() : 0;
            ValueAnimator atBg = ObjectAnimator
                    .ofFloat(mListSolidBackground, "translationY", start, toY);
            atBg.setDuration(500);
            atBg.setInterpolator(showList ? new DecelerateInterpolator()
                    : new AccelerateInterpolator());
            atBg.start();
        } else {
            android.animation.Animator at = android.animation.ObjectAnimator.ofFloat(
                    mLvPetrolStations,
                    "translationY",
                    start,
                    toY);
            at.setDuration(500);
            at.setInterpolator(showList ? new DecelerateInterpolator()
                    : new AccelerateInterpolator());
            at.start();
            float startBg = showList ? mListSolidBackground.getHeight() : 0;
            float toYBg = !showList ? mListSolidBackground.getHeight() : 0;
            android.animation.Animator atBg = android.animation.ObjectAnimator
                    .ofFloat(mListSolidBackground, "translationY", start, toY);
            atBg.setDuration(500);
            atBg.setInterpolator(showList ? new DecelerateInterpolator()
                    : new AccelerateInterpolator());
            atBg.start();
        }

        // The camera refit runs right away, alongside the slide, with padding for the list only
        // when it is shown.
        moveCameraToShowStations(showList);
    }

    private void reloadStationsForPosition() {
        if (mGoogleMap != null) {
            CameraPosition cameraPosition = mGoogleMap.getCameraPosition();
            // The visible region gives the corner used to estimate a search radius that matches
            // the current zoom.
            LatLngBounds latlngBounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
            Float currentRadiusInKm = null;
            if (cameraPosition != null && cameraPosition.target != null) {
                // Set only when there is a camera target. From then on, loads, messages and camera
                // fits work in map-point mode until a position search resets it.
                isSearchingPositionOnMap = true;
                LatLng mapLatLng = cameraPosition.target;

                if (latlngBounds != null && mapLatLng != null) {
                    Location visibleRegionLoc = new Location("ne");
                    visibleRegionLoc
                            .setLatitude(latlngBounds.northeast.latitude);
                    visibleRegionLoc
                            .setLongitude(latlngBounds.northeast.longitude);
                    Location centerLoc = new Location("ce");
                    centerLoc.setLatitude(mapLatLng.latitude);
                    centerLoc.setLongitude(mapLatLng.longitude);
                    // The radius is the distance from the map center to the north-east corner, in
                    // km. For example, 5400 m gives 5.4.
                    currentRadiusInKm = centerLoc.distanceTo(visibleRegionLoc) / 1000f;
                    // The radius is kept between 2 and 14 km. For example, 0.8 becomes 2 and 20
                    // becomes 14. A value from 1 up to 2 is kept as it is.
                    if (currentRadiusInKm < 1) {
                        currentRadiusInKm = 2f;
                    } else if (currentRadiusInKm > 14) {
                        currentRadiusInKm = 14f;
                    }
                }

                // The radius stays null when no visible bounds were available, and the center is
                // still searched.
                loadPetrolStations(mapLatLng, currentRadiusInKm);
            }
        }
    }

    /**
     * Only a swipe up and a single tap react. Both bring the list back; the other directions are
     * ignored.
     */
    private class SwipeUpListener extends AbstractSwipeGestureListener {
        @Override
        protected void onSwipeRight() {
        }

        @Override
        protected void onSwipeLeft() {
        }

        @Override
        protected void onSwipeUp() {
            switchList(true);
        }

        @Override
        protected void onSwipeDown() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            switchList(true);
            return true;
        }
    }

    /**
     * The singleton is looked up lazily, because getActivity is not available until the fragment
     * is attached.
     */
    private TankenManager getTankenManager() {
        if (mTankenManager == null) {
            mTankenManager = TankenManager.getInstance(getActivity());
        }
        return mTankenManager;
    }

    /**
     * Keys are stored in preferences and compared throughout, so their order must stay in step
     * with both display lists.
     */
    private ArrayList<String> getSortList() {
        if (mSortList == null) {
            mSortList = new ArrayList<String>();
            mSortList.add("sortByPrice");
            mSortList.add("sortByDistance");
            mSortList.add("sortByNorth");
            mSortList.add("sortByEast");
            mSortList.add("sortBySouth");
            mSortList.add("sortByWest");
        }

        return mSortList;
    }

    private ArrayList<String> getSortListStrings() {
        if (mSortListStrings == null) {
            mSortListStrings = new ArrayList<String>();
            mSortListStrings.add(getResources().getString(R.string.sort_by_price));
            mSortListStrings.add(getResources().getString(R.string.sort_by_distance));
            mSortListStrings.add(getResources().getString(R.string.sort_by_north));
            mSortListStrings.add(getResources().getString(R.string.sort_by_east));
            mSortListStrings.add(getResources().getString(R.string.sort_by_south));
            mSortListStrings.add(getResources().getString(R.string.sort_by_west));
        }

        return mSortListStrings;
    }

    /**
     * Holds the first two entries of getSortListStrings, so positions 0 and 1 map to the same keys
     * in both spinner modes.
     */
    private ArrayList<String> getSortListStringsNoDirection() {
        if (mSortListStringsNoDirection == null) {
            mSortListStringsNoDirection = new ArrayList<String>();
            mSortListStringsNoDirection.add(getResources().getString(R.string.sort_by_price));
            mSortListStringsNoDirection.add(getResources().getString(R.string.sort_by_distance));
        }

        return mSortListStringsNoDirection;
    }

}
