/*
 * Hosts the main screen: a three-page ViewPager (search, station list, favorites) driven by custom
 * action bar buttons, plus location tracking, ads and a rating prompt. Page changes from a swipe,
 * a button or setViewPagerCurrentItem all end in onPageSelected, which syncs the buttons through
 * setMenuSelection and stores the page as the next start view. onResume starts location updates
 * that feed each fix into TankenManager, and onPause stops them. onPause also records the leave
 * time that onResume checks before restarting through the splash screen. RateMyApp counts the
 * launch in onCreate, guarded by a flag written in onSaveInstanceState, and it also handles the
 * rate menu item.
 */
package de.zenvovo.android.tanken;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.location.DetectedActivity;

import de.zenvovo.android.ratemyapp.RateMyApp;
import de.zenvovo.android.ratemyapp.RateMyAppBuilder;
import de.zenvovo.android.ratemyapp.SharedPrefManager;
import de.zenvovo.android.tanken.model.Preferences;
import de.zenvovo.android.tanken.service.TankenManager;
import de.zenvovo.android.tanken.view.favorites.FavoritesFragment;
import de.zenvovo.android.tanken.view.search.SearchFragment;
import de.zenvovo.android.tanken.view.splash.SplashscreenActivity;
import de.zenvovo.android.tanken.view.stationlist.StationListFragment;
import de.zenvovo.android.tanken.view.webview.WebViewActivity;
import de.zenvovo.android.util.BackgroundTracker;
import de.zenvovo.android.util.ads.AdmobManager;

import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.SmartLocationOptions;
import io.nlopez.smartlocation.UpdateStrategy;

public class TankenActivity extends ActionBarActivity implements IViewPagerCallback {

    /**
     * Set only on Ice Cream Sandwich or later; on older devices it stays null, and actionRating
     * then opens the store listing itself.
     */
    protected RateMyApp rateMyApp;

    /**
     * Maps pager positions 0, 1 and 2 to a new search, station list or favorites fragment, each
     * given its own position under the same argument key.
     */
    public static class TankenFragmentPagerAdapter extends FragmentPagerAdapter {

        public TankenFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Must match the three cases in getItem; a larger count would let the pager ask for a
         * position that yields null.
         */
        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            switch (i) {
                case 0:
                    fragment = new SearchFragment();
                    Bundle args = new Bundle();
                    args.putInt("StationListFragment.ARG_SECTION_NUMBER", i);
                    fragment.setArguments(args);
                    break;
                case 1:
                    fragment = new StationListFragment();
                    args = new Bundle();
                    args.putInt("StationListFragment.ARG_SECTION_NUMBER", i);
                    fragment.setArguments(args);
                    break;
                case 2:
                    fragment = new FavoritesFragment();
                    args = new Bundle();
                    args.putInt("StationListFragment.ARG_SECTION_NUMBER", i);
                    fragment.setArguments(args);
                    break;
                // Positions outside 0 to 2 fall through here and return null.
                default:
                    break;
            }
            return fragment;
        }
    }

    private TankenFragmentPagerAdapter mTankenFragmentPagerAdapter;

    private ViewPager mViewPager;

    private ActionBar mActionBar;

    /**
     * One button per page; their selected state mirrors the current page and is kept in step by
     * setMenuSelection.
     */
    private ImageButton mBtnList;
    private ImageButton mBtnFavorites;
    private ImageButton mBtnSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tanken);

        mTankenFragmentPagerAdapter = new TankenFragmentPagerAdapter(getSupportFragmentManager());
        // Must run before setMenuSelection can be called below, because that method dereferences
        // the buttons this step looks up.
        setupActionBar();

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mTankenFragmentPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Exactly one flag is true for positions 0 to 2, e.g. position 1 gives (false,
                // true, false) and selects only the list button; the page is then stored so the
                // next launch opens on it.
                setMenuSelection(position == 0, position == 1, position == 2);
                Preferences.savePreferenceStartView(TankenActivity.this, position);
            }
        });
        mViewPager.requestTransparentRegion(mViewPager);

        // Reads back the page that onPageSelected stored last time.
        int item = Preferences.getPreferenceStartView(this);
        if (item == -1) {
            Preferences.savePreferenceStartView(this, 1);
            item = 0;
        }
        if (mViewPager.getCurrentItem() != item) {
            mViewPager.setCurrentItem(item);
        } else {
            // the page does not change, so the actionbar buttons have to be synced here
            setMenuSelection(item == 0, item == 1, item == 2);
        }

        // The rating prompt is configured with 3 launches, 2 days and the app's contact address;
        // the launch is then counted through a SharedPrefManager built from this context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            RateMyAppBuilder builder = new RateMyAppBuilder();
            builder.setLaunchesBeforeAlert(3);
            builder.setDaysBeforeAlert(2);
            builder.setEmailAddress(getString(R.string.app_email));
            SharedPrefManager prefManager = SharedPrefManager.buildFromContext(this);
            rateMyApp = builder.build(prefManager);
            // count the launch only once, not again after a restored instance state
            if (savedInstanceState == null || !savedInstanceState.getBoolean("rateMyAppLaunched", false)) {
                rateMyApp.appLaunched(this);
            }
        }
    }

    @Override
    public void onPause() {
        // Records when the activity was left; onResume asks the same BackgroundTracker whether the
        // app was in the background meanwhile.
        BackgroundTracker.getInstance(this).setActivityLeaveTime(this);

        // The ad is paused only when Preferences.noa is false, the same case in which onResume
        // adds the ad view.
        if (Preferences.noa == false) {
            AdmobManager.getInstance(this).pauseAdMob();
        }

        // Stops the updates started in onResume, so location tracking runs only while the activity
        // is resumed.
        SmartLocation.getInstance().stop(this);

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Read back in onCreate after the activity is recreated, so appLaunched is not called
            // again; it is written only on versions where rateMyApp is built.
            bundle.putBoolean("rateMyAppLaunched", true);
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onDestroy() {
        // The final release of SmartLocation for this activity, after the start in onResume and
        // the stop in onPause.
        SmartLocation.getInstance().cleanup(this);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Options for the updates started below; they are rebuilt on every resume, and the package
        // name is given as a literal rather than read from the context.
        SmartLocationOptions options = new SmartLocationOptions();
        options.setPackageName("de.zenvovo.android.tanken");
        options.setDefaultUpdateStrategy(UpdateStrategy.NAVIGATION);

        if (BackgroundTracker.getInstance(this).checkWasInBackground(this)) {
            // back from background: drop the ad view and restart via the splash screen
            AdmobManager.getInstance(this).destroyAdMobView();
            // The splash screen is started on top of this activity; this activity is not finished
            // here.
            Intent startLocalViewIntent = new Intent(this, SplashscreenActivity.class);
            startActivity(startLocalViewIntent);
        }

        // get location
        if (TankenManager.getInstance(this).getBestKnownLocation() == null) {
            TankenManager.getInstance(this).setBestKnownLocation(SmartLocation.getInstance().getLastKnownLocation(this));
        }

        // Each update overwrites both the best known location and the detected activity in
        // TankenManager, so readers see the latest fix.
        SmartLocation.getInstance().start(this, options, new SmartLocation.OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location, DetectedActivity detectedActivity) {
                TankenManager.getInstance(TankenActivity.this).setBestKnownLocation(location);
                TankenManager.getInstance(TankenActivity.this).setDetectedActivity(detectedActivity);
            }
        });

        // Admob
        FrameLayout adLayout = (FrameLayout) findViewById(R.id.adContainer);
        // When Preferences.noa is true the ad container is hidden; otherwise the AdmobManager's ad
        // view is added to it on each resume.
        if (Preferences.noa == true) {
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.addView(AdmobManager.getInstance(this).getAdMob());
        }
    }

    /**
     * Replaces the title and home icon with the custom tab layout and wires its three buttons to
     * the pager.
     */
    private void setupActionBar() {
        // Hide default "home" icon and title
        mActionBar = getSupportActionBar();
        mActionBar.setCustomView(R.layout.actionbar_tabs);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
        final int options = ActionBar.DISPLAY_SHOW_CUSTOM;
        mActionBar.setDisplayOptions(options);
        mActionBar.setDisplayShowTitleEnabled(false);
        // Make sure custom view is displayed
        mActionBar.setDisplayShowCustomEnabled(true);

        // Attach listeners
        mBtnSearch = (ImageButton) findViewById(R.id.action_bar_btn_search);
        mBtnList = (ImageButton) findViewById(R.id.action_bar_btn_list);
        mBtnFavorites = (ImageButton) findViewById(R.id.action_bar_btn_favorites);

        // Each button clears the other two and, unless it is already selected, moves the pager;
        // onPageSelected then selects it through setMenuSelection and stores the page. Tapping the
        // already selected button leaves the page unchanged.
        mBtnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                mBtnList.setSelected(false);
                mBtnFavorites.setSelected(false);
                if (!mBtnSearch.isSelected()) {
                    mViewPager.setCurrentItem(0);
                }
            }
        });

        mBtnList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                mBtnSearch.setSelected(false);
                mBtnFavorites.setSelected(false);
                if (!mBtnList.isSelected()) {
                    mViewPager.setCurrentItem(1);
                }
            }
        });

        mBtnFavorites.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                mBtnSearch.setSelected(false);
                mBtnList.setSelected(false);
                if (!mBtnFavorites.isSelected()) {
                    mViewPager.setCurrentItem(2);
                }
            }
        });

    }

    /**
     * Touches a button only when its state differs from the wanted one; callers pass one true flag
     * per page.
     */
    private void setMenuSelection(final boolean search, final boolean stations, final boolean favorites) {
        if (mBtnSearch.isSelected() != search) {
            mBtnSearch.setSelected(search);
        }
        if (mBtnList.isSelected() != stations) {
            mBtnList.setSelected(stations);
        }
        if (mBtnFavorites.isSelected() != favorites) {
            mBtnFavorites.setSelected(favorites);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tanken, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean result = false;
        // Each handled item returns true; any other item goes to the superclass, and its result is
        // returned.
        switch (item.getItemId()) {
            case R.id.action_recommend: {
                // Offers a plain-text recommendation through the system chooser, so the user picks
                // the sending app.
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.recommend_subject));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.recommend_text));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.recommend_chooser)));
                result = true;
                break;
            }
            case R.id.action_rate: {
                actionRating();
                result = true;
                break;
            }
            case R.id.action_imprint: {
                // Opens a bundled HTML asset in WebViewActivity, passing the asset URI and a
                // localized title as two string extras.
                final Intent i = new Intent(this, WebViewActivity.class);
                i.putExtra("de.zenvovo.android.tanken.view.webview.uri", "file:///android_asset/impressum.html");
                i.putExtra("de.zenvovo.android.tanken.view.webview.title", getString(R.string.webview_imprint));
                startActivity(i);
                result = true;
                break;
            }
            case R.id.action_privacy: {
                // Same pattern as the imprint item, with the privacy asset and title.
                final Intent i = new Intent(this, WebViewActivity.class);
                i.putExtra("de.zenvovo.android.tanken.view.webview.uri", "file:///android_asset/datenschutz.html");
                i.putExtra("de.zenvovo.android.tanken.view.webview.title", getString(R.string.webview_privacy));
                startActivity(i);
                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }
    
    /**
     * Delegates to RateMyApp when it was built. Otherwise it builds a market: URI with the package
     * name as id, e.g. for package p the id is p. If no activity handles that scheme, the
     * ActivityNotFoundException is caught and the web store page with the same id is opened
     * instead.
     */
    public void actionRating() {
        if (rateMyApp != null) {
            rateMyApp.action(this);
        } else {
            final Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (final ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                        + getApplicationContext().getPackageName())));
            }
        }
    }

    /**
     * Lets any holder of an IViewPagerCallback switch pages; the change goes through
     * onPageSelected like a swipe, so the buttons and the stored start view follow.
     */
    @Override
    public void setViewPagerCurrentItem(final int currentItem) {
        mViewPager.setCurrentItem(currentItem);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void sendTrack(final String name) {
    }
}
