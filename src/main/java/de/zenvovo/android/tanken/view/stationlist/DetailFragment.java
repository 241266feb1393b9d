/*
 * Shows the details of one petrol station: its address, opening state, distance, the three fuel
 * prices, a map and buttons for favorite, navigation and complaints. The station is looked up by
 * id in a list from TankenManager, and the sender name stored in the arguments decides which list
 * is used. onCreateView binds and styles the views. onActivityCreated attaches a child map
 * fragment or hides the map container. Each onResume shows the ad, then calls setData and
 * setPetrolPrices, which depend on mPetrolStation being set in that order. The first onResume
 * after the map fragment exists also configures the map, adds the station marker and fits the
 * camera to the station and the user.
 */
package de.zenvovo.android.tanken.view.stationlist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import de.zenvovo.android.tanken.R;
import de.zenvovo.android.tanken.model.FuelPrice;
import de.zenvovo.android.tanken.model.PetrolStation;
import de.zenvovo.android.tanken.model.Preferences;
import de.zenvovo.android.tanken.service.TankenManager;
import de.zenvovo.android.tanken.view.TankenFragment;
import de.zenvovo.android.tanken.view.complaints.ComplaintsActivity;
import de.zenvovo.android.tanken.view.splash.SplashscreenActivity;
import de.zenvovo.android.util.BrandPriceMarker;
import de.zenvovo.android.util.LogoChooser;
import de.zenvovo.android.util.UiUtil;
import de.zenvovo.android.util.ads.AdmobManager;
import de.zenvovo.android.util.geo.GeoUtil;
import de.zenvovo.android.util.tracking.analytics.AnalyticsUtil;
import de.zenvovo.android.util.ui.LetterSpacingButton;
import de.zenvovo.android.util.ui.TankUtil;
import de.zenvovo.android.util.ui.TypefaceCache;

import java.util.ArrayList;
import java.util.Map;

/**
 * The fragment is built through newInstance so its arguments carry the station id and sender. Both
 * setData and the favorite listener read those arguments back.
 */
public class DetailFragment extends TankenFragment {

    /**
     * Set by setData on every onResume, and null when the id is not in the chosen list.
     * setPetrolPrices, the map setup and all three click listeners read it.
     */
    private PetrolStation mPetrolStation;
    /**
     * Stays null until the first onResume that runs the map branch. Because of the null check
     * there, the marker and camera are not rebuilt on later resumes.
     */
    private GoogleMap mGoogleMap;
    /**
     * Assigned only when UiUtil.isMinJellyBean() is true. onResume reads it only under that same
     * condition.
     */
    private SupportMapFragment mSupportMapFragment;
    /**
     * Typefaces are set in onCreateView. Texts, icons and click listeners are set in setData, once
     * the station is known.
     */
    private LetterSpacingButton mBtnFavorite;
    private LetterSpacingButton mBtnNavigation;
    private LetterSpacingButton mBtnError;

    /**
     * Row 1 holds the name, row 2 the street, row 3 the postcode and place, and row 4 the HTML
     * text for opening state and distance.
     */
    private TextView mTvRow1;
    private TextView mTvRow2;
    private TextView mTvRow3;
    private TextView mTvRow4;
    /**
     * Index 1 is always the E5 row, 2 the E10 row and 3 the Diesel row, as filled by
     * setPetrolPrices.
     */
    private TextView mTvPetrolValue1;
    private TextView mTvPetrolValue2;
    private TextView mTvPetrolValue3;
    /**
     * Holds the getFormattedDigit part of a price, shown apart from the getFormattedPrice part in
     * the matching value view.
     */
    private TextView mTvPetrolDigit1;
    private TextView mTvPetrolDigit2;
    private TextView mTvPetrolDigit3;
    /**
     * Holds the update label plus the formatted price date. It is cleared when the fuel type has
     * no price.
     */
    private TextView mTvPetrolDate1;
    private TextView mTvPetrolDate2;
    private TextView mTvPetrolDate3;
    private TextView mTvPetrolType1;
    private TextView mTvPetrolType2;
    private TextView mTvPetrolType3;

    /**
     * Stores both strings under the keys PETROL_STATION_ID and SENDER_NAME, which setData reads. A
     * sender other than "StationListFragment" or "FavoritesFragment" selects no list, so the
     * station is not found and the user is sent to the splash screen.
     */
    public static DetailFragment newInstance(String senderName, String petrolStationId) {
        Bundle args = new Bundle();
        args.putString("PETROL_STATION_ID", petrolStationId);
        args.putString("SENDER_NAME", senderName);

        DetailFragment f = new DetailFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar headline is set here, before any view exists, so it does not depend on
        // the station data.
        setupActionBar(getString(R.string.details_actionbar_headline));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_detail, container, false);

        // Each view is looked up once and cached in a field. The name, price values and digits use
        // the bold font; the other texts and the buttons use the regular one.
        mTvRow1 = (TextView) v.findViewById(R.id.details_tv_row1);
        mTvRow1.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Bold.ttf"));
        mTvRow2 = (TextView) v.findViewById(R.id.details_tv_row2);
        mTvRow2.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
        mTvRow3 = (TextView) v.findViewById(R.id.details_tv_row3);
        mTvRow3.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
        mTvRow4 = (TextView) v.findViewById(R.id.details_tv_row4);
        mTvRow4.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));

        mTvPetrolValue1 = (TextView) v.findViewById(R.id.details_tvPetrolValue1);
        mTvPetrolValue1.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Bold.ttf"));
        mTvPetrolDigit1 = (TextView) v.findViewById(R.id.details_tvPetrolDigit1);
        mTvPetrolDigit1.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Bold.ttf"));
        mTvPetrolDate1 = (TextView) v.findViewById(R.id.details_tvPetrolDate1);
        mTvPetrolDate1.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
        mTvPetrolType1 = (TextView) v.findViewById(R.id.details_tvPetrolType1);
        mTvPetrolType1.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));

        mTvPetrolValue2 = (TextView) v.findViewById(R.id.details_tvPetrolValue2);
        mTvPetrolValue2.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Bold.ttf"));
        mTvPetrolDigit2 = (TextView) v.findViewById(R.id.details_tvPetrolDigit2);
        mTvPetrolDigit2.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Bold.ttf"));
        mTvPetrolDate2 = (TextView) v.findViewById(R.id.details_tvPetrolDate2);
        mTvPetrolDate2.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
        mTvPetrolType2 = (TextView) v.findViewById(R.id.details_tvPetrolType2);
        mTvPetrolType2.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));

        mTvPetrolValue3 = (TextView) v.findViewById(R.id.details_tvPetrolValue3);
        mTvPetrolValue3.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Bold.ttf"));
        mTvPetrolDigit3 = (TextView) v.findViewById(R.id.details_tvPetrolDigit3);
        mTvPetrolDigit3.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Bold.ttf"));
        mTvPetrolDate3 = (TextView) v.findViewById(R.id.details_tvPetrolDate3);
        mTvPetrolDate3.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
        mTvPetrolType3 = (TextView) v.findViewById(R.id.details_tvPetrolType3);
        mTvPetrolType3.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));

        // Only the typeface is set here. Button text needs getString and the station's favorite
        // state, so setData sets it.
        mBtnFavorite = (LetterSpacingButton) v.findViewById(R.id.details_btn_favorite);
        mBtnFavorite.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
        mBtnNavigation = (LetterSpacingButton) v.findViewById(R.id.details_btn_navigation);
        mBtnNavigation.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
        mBtnError = (LetterSpacingButton) v.findViewById(R.id.details_btnError);
        mBtnError.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The map is only created when UiUtil.isMinJellyBean() is true. In the other case the
        // container is hidden, and onResume skips every map call under the same check.
        if (UiUtil.isMinJellyBean()) {
            // The child fragment manager is used because the map is nested inside this fragment.
            // Looking the map up by container id first reuses a map fragment restored after
            // recreation, so a second one is not added.
            FragmentManager fragmentManager = getChildFragmentManager();
            mSupportMapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.details_map_container);
            if (mSupportMapFragment == null) {
                mSupportMapFragment = SupportMapFragment.newInstance();
                fragmentManager.beginTransaction().replace(R.id.details_map_container, mSupportMapFragment).commit();
            }
        } else {
            // getView is non-null here because onCreateView has already returned the inflated
            // layout.
            View view = getView();
            FrameLayout child = (FrameLayout) view.findViewById(R.id.details_map_container);
            child.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Preferences.noa set means ads are hidden, as onResume shows. The ad is then never added,
        // so there is nothing to pause.
        if (!Preferences.noa) {
            AdmobManager.getInstance(getActivity()).pauseAdMob();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume either hides the ad container or adds the ad view that AdmobManager returns
        // for this activity.
        FrameLayout flAdMob = (FrameLayout) getView().findViewById(R.id.adContainer);
        if (Preferences.noa) {
            flAdMob.setVisibility(View.GONE);
        } else {
            flAdMob.addView(AdmobManager.getInstance(getActivity()).getAdMob());
        }

        // setData must run first. It sets mPetrolStation, which setPetrolPrices and the map code
        // below read. After a redirect to the splash screen mPetrolStation is null, so those steps
        // do nothing with the station.
        setData();
        setPetrolPrices();

        // This block runs only while mGoogleMap is null. The map is therefore set up once per
        // fragment instance, using the map fragment created in onActivityCreated.
        if (mGoogleMap == null && UiUtil.isMinJellyBean()) {
            mGoogleMap = mSupportMapFragment.getMap();

            // Tilt and the zoom buttons are turned off, and pinch zoom stays on. The my-location
            // dot is shown, but its button is hidden.
            UiSettings googleMapUiSettings = mGoogleMap.getUiSettings();
            googleMapUiSettings.setTiltGesturesEnabled(false);
            googleMapUiSettings.setZoomControlsEnabled(false);
            googleMapUiSettings.setZoomGesturesEnabled(true);
            googleMapUiSettings.setMyLocationButtonEnabled(false);
            mGoogleMap.setMyLocationEnabled(true);

            // latLng1 is the station and latLng2 the user. Each stays null when its location is
            // unknown.
            LatLng latLng1 = null;
            LatLng latLng2 = null;
            Location locPetrolStation = null;

            if (mPetrolStation != null) {
                locPetrolStation = mPetrolStation.getLocation();
            }
            if (locPetrolStation != null) {
                latLng1 = new LatLng(locPetrolStation.getLatitude(), locPetrolStation.getLongitude());

                // The station marker is drawn only when a preferred fuel type is stored. An empty
                // preference skips the marker entirely.
                String petrolType = Preferences.getSearchPreferencePetrol(getActivity());
                if (!petrolType.equals("")) {
                    // don't show the marker at all if no petrol type is selected or the preferences are not filled.
                    BrandPriceMarker marker = new BrandPriceMarker(getActivity());
                    marker.setStyle(1000);
                    Bitmap icon;

                    // With a price for the preferred type, the icon shows its price and digit
                    // parts, plus the brand logo when Preferences.brandlogos is set. Without one,
                    // the empty marker drawable is used.
                    if (mPetrolStation.getLatest_fuel_prices().containsKey(petrolType)) {
                        if (Preferences.brandlogos) {
                            icon = marker.makeIcon(mPetrolStation.getLatest_fuel_prices().get(petrolType).getFormattedPrice(),
                                    mPetrolStation.getLatest_fuel_prices().get(petrolType).getFormattedDigit(), LogoChooser.chooseLogo(getActivity(), mPetrolStation.getBrand()));
                        } else {
                            icon = marker.makeIcon(mPetrolStation.getLatest_fuel_prices().get(petrolType).getFormattedPrice(),
                                    mPetrolStation.getLatest_fuel_prices().get(petrolType).getFormattedDigit());
                        }
                    } else {
                        // do not display any values on the marker
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.markerdetailsempty);
                    }

                    // The bitmap is handed to the map as the marker icon. Only after that is the
                    // BrandPriceMarker helper destroyed.
                    mGoogleMap.addMarker(new MarkerOptions().position(latLng1).icon(BitmapDescriptorFactory.fromBitmap(icon)));

                    marker.destroy();
                }
            }
            // Comes from TankenManager and may be null, for example when no position has been
            // found yet.
            Location locPosition = TankenManager.getInstance(getActivity()).getBestKnownLocation();

            if (locPosition != null) {
                latLng2 = new LatLng(locPosition.getLatitude(),
                        locPosition.getLongitude());
            }

            // The camera is fitted only when both positions are known. Otherwise the map keeps its
            // default camera.
            if (locPetrolStation != null && locPosition != null) {

                // Bounds with padding can only be applied after the map view has been laid out, so
                // the camera move waits for a global layout callback.
                final View mapView = mSupportMapFragment.getView();
                if (mapView.getViewTreeObserver().isAlive()) {
                    // Final copies let the anonymous listener capture the two points.
                    final LatLng finalLatLng1 = latLng1;
                    final LatLng finalLatLng2 = latLng2;
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            // The bounds span both points. For example, a station at 52.52, 13.40
                            // and a user at 52.50, 13.45 give south-west 52.50, 13.40 and
                            // north-east 52.52, 13.45.
                            LatLngBounds bounds = new LatLngBounds.Builder().include(finalLatLng1).include(finalLatLng2).build();

                            // The listener removes itself on its first call, so the camera is
                            // moved only once. removeOnGlobalLayoutListener exists only from Jelly
                            // Bean, so older versions call the deprecated
                            // removeGlobalOnLayoutListener.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                            // The first try uses 90 pixels of padding around both points. If that
                            // update throws, the move is retried without padding so that both
                            // points still end up in view.
                            try {
                                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 90));
                            } catch (Exception e) {
                                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Chooses the station list by sender, finds the station by id and fills the text rows and
     * buttons. It returns to the splash screen when the list or the station is missing.
     */
    private void setData() {
        Bundle args = getArguments();
        // Defaults to an empty string so equals can be called when there are no arguments. In that
        // case no list is selected.
        String sender = "";
        if (args != null) {
            sender = args.getString("SENDER_NAME");
        }

        // The empty default list means an unknown sender finds no station. That leads to the
        // not-found branch below rather than the null-list branch.
        ArrayList<PetrolStation> petrolStations = new ArrayList<PetrolStation>();

        if (sender.equals("StationListFragment")) {
            petrolStations = TankenManager.getInstance(getActivity()).getPetrolStations();
        } else if (sender.equals("FavoritesFragment")) {
            petrolStations = TankenManager.getInstance(getActivity()).getPetrolStationFavorites();
        }


        // A null list from TankenManager sends the user to the splash screen. The early return
        // skips all view updates.
        if (petrolStations == null) {
            // the list of petrol stations is not available. Go back to the splashscreen.
            Intent intent = new Intent(getActivity(), SplashscreenActivity.class);
            startActivity(intent);
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                fragmentActivity.finish();
            }
            return;
        }

        // Reset on each call so that a station from an earlier resume does not stay if its id is
        // no longer in the list.
        mPetrolStation = null;

        // Linear search by get_id in which the first match wins. A null id leaves mPetrolStation
        // null.
        String psId = args.getString("PETROL_STATION_ID");

        if (psId != null) {
            for (int i = 0; i < petrolStations.size(); i++) {
                if (psId.equals(petrolStations.get(i).get_id())) {
                    mPetrolStation = petrolStations.get(i);
                    break;
                }
            }
        }

        if (mPetrolStation != null) {
            mTvRow1.setText(mPetrolStation.getDisplayName());
            mTvRow2.setText(mPetrolStation.getDisplayStreet());
            mTvRow3.setText(mPetrolStation.getPostcode() + " " + mPetrolStation.getPlace());

            Location myLocation = TankenManager.getInstance(getActivity()).getBestKnownLocation();

            String row4Html = null;
            // The 24-hour check comes first. Only for other stations is the open-now state used,
            // to pick either the closed text or the closing time.
            if (mPetrolStation.getOpening_times_by_day().isOpen24h()) {
                // The color resource integer is put straight into the font tag. Html.fromHtml
                // later parses it when row 4 is rendered.
                row4Html = "<font color='" + getResources().getColor(R.color.highlight_mid)
                        + "'><b>" + getString(R.string.details_open_text24)
                        + "</b></font> ";
            } else if (!mPetrolStation.getOpening_times_by_day().isOpenNow()) {
                row4Html = "<font color='" + getResources().getColor(R.color.highlight_mid)
                        + "'><b>" + getString(R.string.details_open_text_closed)
                        + "</b></font> ";
            } else {
                // When the station is open now, the intro text is followed by the highlighted
                // closing time from getClosingTimeToShow.
                row4Html = getString(R.string.details_open_text1) + " <font color='" + getResources().getColor(R.color.highlight_mid) + "'><b>"
                        + mPetrolStation.getOpening_times_by_day().getClosingTimeToShow() + "</b></font> ";
            }

            // The distance part is added only when the user position is known. It holds a label,
            // then the highlighted kilometre distance and direction from GeoUtil.
            if (myLocation != null) {
                row4Html = row4Html
                        + "<font color='"
                        + getResources().getColor(
                        R.color.text_important_dark)
                        + "'>"
                        + getString(R.string.details_distance_text1)
                        + "</font> "
                        + "<font color='"
                        + getResources().getColor(
                        R.color.highlight_mid)
                        + "'><b>"
                        + GeoUtil.getFormattedDistanceInKm(myLocation, mPetrolStation.getLocation())
                        + " " + GeoUtil.getDirection(myLocation, mPetrolStation.getLocation(), getActivity())+"</b></font>";
            }
            mTvRow4.setText(Html.fromHtml(row4Html));

            // Without a position the navigation button is made INVISIBLE rather than GONE, so it
            // keeps its place in the layout.
            if (myLocation == null) {
                // do not show the navigation button if the current position is not known.
                mBtnNavigation.setVisibility(View.INVISIBLE);
            } else {
                mBtnNavigation.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The tap is recorded through AnalyticsUtil before the map application is
                        // opened.
                        AnalyticsUtil.trackEvent(
                                getActivity(),
                                "Navigation",
                                "Google Maps",
                                "Navigation",
                                null
                        );

                        // The destination is built from street, postcode and place with a country
                        // suffix. ACTION_VIEW then lets the system choose an application that
                        // handles the maps URL.
                        String strUri = "http://maps.google.com/maps?daddr=" +

                                mPetrolStation.getDisplayStreet() + "," +
                                mPetrolStation.getPostcode()
                                + " " + mPetrolStation.getPlace()
                                + ",Deutschland";

                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
                        startActivity(intent);
                    }
                });
            }

            mBtnFavorite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The toggle returns the new state. The star icon is switched to match it: on
                    // when the station is now a favorite.
                    boolean fav = Preferences.togglePetrolStationFavorite(
                            getActivity(), mPetrolStation.get_id());
                    mBtnFavorite.setStartIcon((!fav) ? R.drawable.ic_star_off
                            : R.drawable.ic_star_on);
                    // The arguments are read again at click time because the listener runs long
                    // after setData returned.
                    Bundle args = getArguments();
                    String sender = "";
                    if (args != null) {
                        sender = args.getString("SENDER_NAME");
                    }
                    // Keep the favorites list in sync if the station is displayed in the favorites tab.
                    if (sender.equals("FavoritesFragment")) {
                        ArrayList<PetrolStation> petrolStations = TankenManager.getInstance(getActivity()).getPetrolStationFavorites();
                        // The contains checks add or remove the station only when the list
                        // disagrees with the new state, so it never gets a duplicate entry.
                        if (!fav && petrolStations.contains(mPetrolStation)) {
                            petrolStations.remove(mPetrolStation);
                        } else if (fav && !petrolStations.contains(mPetrolStation)) {
                            petrolStations.add(mPetrolStation);
                        }
                    }
                }
            });

            // The initial star reflects the stored favorite state, and the label is drawn with
            // letter spacing 3.0f.
            boolean fav = Preferences.getPetrolStationIsFavorites(
                    getActivity(), mPetrolStation.get_id());
            mBtnFavorite.setTextWithSpacingAndStartIcon(getString(R.string.details_btn_favorite), 3.0f, (fav) ? R.drawable.ic_star_on
                    : R.drawable.ic_star_off);
            // The navigation and error buttons get their labels here, with the same 3.0f spacing
            // as the favorite button.
            mBtnNavigation.setTextWithSpacing(
                    getString(R.string.details_btn_navigation), 3.0f);
            mBtnError.setTextWithSpacing(getString(R.string.details_btn_error),
                    3.0f);
            // The complaints screen is opened with the station id as an extra under this
            // package-qualified key. The null check skips the launch when no station is set.
            mBtnError.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPetrolStation != null) {
                        Intent i = new Intent(getActivity(),
                                ComplaintsActivity.class);
                        i.putExtra("de.zenvovo.android.tanken.view.stationlist.petrol_station_id",
                                mPetrolStation.get_id());
                        startActivity(i);
                    }
                }
            });
        } else {
            // the petrol station was not found. Go back to the splashscreen.
            Intent intent = new Intent(getActivity(), SplashscreenActivity.class);
            startActivity(intent);
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                fragmentActivity.finish();
            }
        }
    }

    /**
     * Fills three fixed rows: E5, E10 and Diesel. The row for the preferred fuel type is
     * highlighted; a type without a price shows the not-available text with the digit and date
     * cleared. When mPetrolStation is null nothing changes.
     */
    private void setPetrolPrices() {
        String petrol_pref = Preferences
                .getSearchPreferencePetrol(getActivity());

        if (mPetrolStation != null) {
            Map<String, FuelPrice> fp = mPetrolStation.getLatest_fuel_prices();

            int itemColor;

            // All four views of a row get the same color. With preference "E10", for example, rows
            // 1 and 3 use text_important_dark and row 2 uses highlight_mid. An empty preference
            // highlights no row.
            if (petrol_pref.equals("E5")) {
                itemColor = getResources().getColor(R.color.highlight_mid);
            } else {
                itemColor = getResources().getColor(
                        R.color.text_important_dark);
            }
            mTvPetrolValue1.setTextColor(itemColor);
            mTvPetrolDigit1.setTextColor(itemColor);
            mTvPetrolDate1.setTextColor(itemColor);
            mTvPetrolType1.setTextColor(itemColor);
            mTvPetrolType1
                    .setText(getActivity().getString(R.string.petrol_supere5));
            // The price is taken only when the map has an "E5" key. Its date line joins the update
            // label, a space and the date formatted by TankUtil.
            if (fp.containsKey("E5")) {
                FuelPrice fspe5 = fp.get("E5");
                mTvPetrolValue1
                        .setText(fspe5.getFormattedPrice());
                mTvPetrolDigit1.setText(fspe5
                        .getFormattedDigit());
                mTvPetrolDate1
                        .setText(getString(R.string.details_updated)
                                + " "
                                + TankUtil.formatDateTime(getActivity(),
                                fspe5.getDate()));
            } else {
                mTvPetrolType1.setText(getActivity().getString(
                        R.string.petrol_supere5));
                mTvPetrolValue1.setText(getActivity().getString(
                        R.string.petrol_not_available));
                // The digit and date are cleared so that values from an earlier resume do not stay
                // next to the not-available text.
                mTvPetrolDigit1.setText("");
                mTvPetrolDate1.setText("");
            }

            // The E10 row follows the same steps as the E5 row, keyed on "E10".
            if (petrol_pref.equals("E10")) {
                itemColor = getResources().getColor(R.color.highlight_mid);
            } else {
                itemColor = getResources().getColor(
                        R.color.text_important_dark);
            }
            mTvPetrolValue2.setTextColor(itemColor);
            mTvPetrolDigit2.setTextColor(itemColor);
            mTvPetrolDate2.setTextColor(itemColor);
            mTvPetrolType2.setTextColor(itemColor);
            mTvPetrolType2.setText(getActivity().getString(
                    R.string.petrol_supere10));
            if (fp.containsKey("E10")) {
                FuelPrice fspe10 = fp.get("E10");
                mTvPetrolValue2.setText(fspe10
                        .getFormattedPrice());
                mTvPetrolDigit2.setText(fspe10
                        .getFormattedDigit());
                mTvPetrolDate2.setText(getString(R.string.details_updated)
                        + " "
                        + TankUtil.formatDateTime(getActivity(),
                        fspe10.getDate()));
            } else {
                mTvPetrolType2.setText(getActivity().getString(
                        R.string.petrol_supere10));
                mTvPetrolValue2.setText(getActivity().getString(
                        R.string.petrol_not_available));
                mTvPetrolDigit2.setText("");
                mTvPetrolDate2.setText("");
            }

            // The Diesel row follows the same steps, keyed on "Diesel".
            if (petrol_pref.equals("Diesel")) {
                itemColor = getResources().getColor(R.color.highlight_mid);
            } else {
                itemColor = getResources().getColor(
                        R.color.text_important_dark);
            }
            mTvPetrolValue3.setTextColor(itemColor);
            mTvPetrolDigit3.setTextColor(itemColor);
            mTvPetrolDate3.setTextColor(itemColor);
            mTvPetrolType3.setTextColor(itemColor);
            mTvPetrolType3
                    .setText(getActivity().getString(R.string.petrol_diesel));
            if (fp.containsKey("Diesel")) {
                FuelPrice fspdiesel = fp.get("Diesel");
                mTvPetrolValue3
                        .setText(fspdiesel.getFormattedPrice());
                mTvPetrolDigit3.setText(fspdiesel
                        .getFormattedDigit());
                mTvPetrolDate3
                        .setText(getString(R.string.details_updated)
                                + " "
                                + TankUtil.formatDateTime(getActivity(),
                                fspdiesel.getDate()));
            } else {
                mTvPetrolType3.setText(getActivity().getString(
                        R.string.petrol_diesel));
                mTvPetrolValue3.setText(getActivity().getString(
                        R.string.petrol_not_available));
                // As for E5 and E10, the digit and date are emptied when no Diesel price exists.
                mTvPetrolDigit3.setText("");
                mTvPetrolDate3.setText("");
            }
        }
    }
}
