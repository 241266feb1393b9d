/*
 * Runs the startup checks before the app opens: Play services, then network, then a location fix,
 * then session setup through TankenManager. Leaving the splash needs two flags set: timeUp, from a
 * timer of MIN_SPLASH_TIME, and allWorking, from callbackInitDone. Both paths call done(), and
 * only the call that finds both flags set moves on. A location comes either from SmartLocation
 * updates or, after 10 seconds, from the best last known location. isLoadingSession lets only the
 * first of these start a session load. Any failure shows a message and a retry button that reruns
 * doStartup; onResume resets everything and onPause cancels the timers and location updates.
 */
package de.zenvovo.android.tanken.view.splash;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.DetectedActivity;

import de.zenvovo.android.tanken.R;
import de.zenvovo.android.tanken.TankenActivity;
import de.zenvovo.android.tanken.service.IInitCallback;
import de.zenvovo.android.tanken.service.TankenManager;
import de.zenvovo.android.tanken.view.info.InfoActivity;
import de.zenvovo.android.util.BackgroundTracker;
import de.zenvovo.android.util.NetworkUtil;
import de.zenvovo.android.util.geo.GeoUtil;
import de.zenvovo.android.util.tracking.analytics.AnalyticsUtil;
import de.zenvovo.android.util.ui.LetterSpacingButton;
import de.zenvovo.android.util.ui.TypefaceCache;

import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.SmartLocationOptions;
import io.nlopez.smartlocation.UpdateStrategy;

import java.util.Date;

/**
 * Splashscreen.
 */
public class SplashscreenFragment extends Fragment implements IInitCallback {
	
	/**
	 * Minimum splash time in milliseconds, given to postDelayed in onResume.
	 */
	private int MIN_SPLASH_TIME = 1000;

	private TextView mTvHeadline, mTvSubHeadline, mTvLoading, mTvInfo;
	private LetterSpacingButton mBtnSettings, mBtnRetry;
	/**
	 * timeUp and allWorking are the two gates done() checks; isLoadingSession stops a second
	 * location result from starting another session load.
	 */
	private boolean timeUp, isLoadingSession, allWorking;
	/**
	 * Kept in fields so loadSession, onPause and done can cancel the pending 10 second fallback; a
	 * new pair is made on each doStartup that reaches the location step.
	 */
	private Handler noLocationHandler = null;
	private Handler splashTimeHandler = null;
	private Runnable noLocationRunnable = null;
	/**
	 * Filled only by the fallback runnable when no fresh location update arrived in time.
	 */
	private Location lastKnownLocation;


	/** {@inheritDoc} */
	
	@Override
  	public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
	}
  	
	/** {@inheritDoc} */
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.fragment_splashscreen, container, false);

	    mTvHeadline = ((TextView)v.findViewById(R.id.splash_tv_headline));
	    mTvHeadline.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Bold.ttf"));
	    mTvHeadline.setText(getString(R.string.app_name));
	    	    
	    mTvSubHeadline = ((TextView)v.findViewById(R.id.splash_tv_subheadline));
	    mTvSubHeadline.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Bold.ttf"));
	    mTvSubHeadline.setText(getString(R.string.splash_subheadline));
	    
	    mTvLoading = ((TextView)v.findViewById(R.id.splash_tv_loading));
	    mTvLoading.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));

	    mTvInfo = ((TextView)v.findViewById(R.id.splash_tv_info));
	    mTvInfo.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
	    
	    mBtnSettings = (LetterSpacingButton)v.findViewById(R.id.splash_btn_settings);
	    mBtnSettings.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
	    mBtnSettings.setTextWithSpacing(getString(R.string.splash_btn_settings), 3.0f);
	    mBtnSettings.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		// Opens the system location settings, for the case where no location could be
	    		// found.
	    		Intent viewIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
	    		startActivity(viewIntent);
	    	}
	    });
	    
	    mBtnRetry = (LetterSpacingButton)v.findViewById(R.id.splash_btn_retry);
	    mBtnRetry.setTypeface(TypefaceCache.getFont(getActivity(), "fonts/Roboto-Regular.ttf"));
	    mBtnRetry.setTextWithSpacing(getString(R.string.splash_btn_retry), 3.0f);
	    mBtnRetry.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		// Clears the error state and reruns the checks; the minimum-time timer is not
	    		// posted again, so a timeUp that is already set stays set.
	    		mTvInfo.setText("");
	    		mBtnRetry.setVisibility(View.GONE);
	    		mBtnSettings.setVisibility(View.GONE);
	    		doStartup();
	    	}
	    });
		return v;
    }  	

	/** {@inheritDoc} */
	
    @Override
    public void onResume() {
	    super.onResume();
		// Every resume starts from a clean state, so returning to this screen repeats the whole
		// sequence.
		isLoadingSession = false;
		timeUp = false;
		allWorking = false;
		mTvLoading.setText("");
		mTvInfo.setText("");
		mBtnRetry.setVisibility(View.GONE);
		mBtnSettings.setVisibility(View.GONE);
		doStartup();
		// Posted after doStartup; when it fires, done() moves on only if the session load has
		// already succeeded.
		splashTimeHandler = new Handler();
		splashTimeHandler.postDelayed(new Runnable(){

            @Override
            public void run() {
                    timeUp = true;
                    done();
            }
        }, MIN_SPLASH_TIME);
    }
    
    private void doStartup() {
		mTvLoading.setVisibility(View.VISIBLE);
		// Play services are checked first, then network, and only if both pass does location
		// lookup start; each failure stops there and shows retry.
		int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (playServicesStatus != ConnectionResult.SUCCESS) {
			mTvInfo.setText(getString(R.string.splash_error_google_play_services));
			mTvLoading.setVisibility(View.INVISIBLE);
			mBtnRetry.setVisibility(View.VISIBLE);
			AnalyticsUtil.trackEvent(getActivity(), "Splashscreen", "Error", "PlayServices", null);
		} else {
			boolean hasNetwork = NetworkUtil.isNetworkAvailable(getActivity());
			if (!hasNetwork) {
				mTvInfo.setText(getString(R.string.splash_error_network));
				mTvLoading.setVisibility(View.INVISIBLE);
				mBtnRetry.setVisibility(View.VISIBLE);
				AnalyticsUtil.trackEvent(getActivity(), "Splashscreen", "Error", "NoNetwork", null);
			} else {
				mTvLoading.setText(getString(R.string.splash_location));
				SmartLocationOptions options = new SmartLocationOptions();
				options.setDefaultUpdateStrategy(UpdateStrategy.BEST_EFFORT);
				// Handles the first update: it stores the location and activity type, stops
				// further updates, and starts the session load.
				SmartLocation.getInstance().start(getActivity(), options, new SmartLocation.OnLocationUpdatedListener() {
					@Override
					public void onLocationUpdated(final Location location, final DetectedActivity detectedActivity) {
						TankenManager.getInstance(getActivity()).setBestKnownLocation(location);
						TankenManager.getInstance(getActivity()).setDetectedActivity(detectedActivity);
						SmartLocation.getInstance().stop(getActivity());
						loadSession();
					}					
				});
				// The fallback is armed right after updates start; loadSession removes it if an
				// update arrives first.
				showDelayedLocationError();
				BackgroundTracker.getInstance(getActivity()).setActivityLeaveTime(getActivity());
			}
		}
	}
	
	private void showDelayedLocationError() {
		noLocationHandler = new Handler();
		noLocationRunnable = new Runnable() {
			@Override
			public void run() {
				// The runnable can fire after the fragment has left its activity, so a missing
				// activity makes it do nothing.
				Activity activity = null;
				try {
					activity = getActivity();
				} catch (Exception e) {}
				if (activity != null) {
					Date now = new Date();
					lastKnownLocation = GeoUtil.getBestLastKnownLocation(activity);
					if (lastKnownLocation != null) {
						TankenManager.getInstance(activity).setBestKnownLocation(lastKnownLocation);
						SmartLocation.getInstance().stop(activity);
						loadSession();
						AnalyticsUtil.trackEvent(activity, "Splashscreen", "Using last best location", "after 10 seconds", null);
					} else {				
						mTvInfo.setText(getString(R.string.splash_error_location));
						mTvLoading.setVisibility(View.INVISIBLE);
						mBtnSettings.setVisibility(View.VISIBLE);						
						mBtnRetry.setVisibility(View.VISIBLE);						
						AnalyticsUtil.trackEvent(activity, "Splashscreen", "Error", "NoLocation", null);
					}
				}			
			}
		};
		// 10000 ms: if no update has arrived after 10 seconds, the fallback runs.
		noLocationHandler.postDelayed(noLocationRunnable, 10000);		
	}
	
    private void loadSession() {
		// Only the first caller gets through: for example, an update at 3 s sets the flag and
		// cancels the fallback, and any later call returns at once. The flag is cleared only in
		// onResume and on a session error.
		if (!isLoadingSession) {
			isLoadingSession = true;
			if (noLocationHandler != null && noLocationRunnable != null) {
				noLocationHandler.removeCallbacks(noLocationRunnable);
			}
			mTvLoading.setText(getString(R.string.splash_connecting));            	           
			// This fragment is the callback, so the result comes back through callbackInitDone or
			// callbackInitDoneError.
			TankenManager.getInstance(getActivity()).init(this, getActivity());
    	}
	}

	/** {@inheritDoc} */
		
	@Override
    public void onPause() {
		// Location updates and the pending timers stop when leaving the screen; onResume starts
		// them again through doStartup.
		splashTimeHandler.removeCallbacksAndMessages(null);
		// The handler is still null when doStartup stopped at the Play services or network check.
		if (noLocationHandler != null) {
			noLocationHandler.removeCallbacks(noLocationRunnable);
		}
		// Updates are stopped before cleanup is called.
		SmartLocation.getInstance().stop(getActivity());
		SmartLocation.getInstance().cleanup(getActivity());
	    super.onPause();
    }
	
	/** {@inheritDoc} */
	
	@Override
    public void onDestroy() {
	    super.onDestroy();
    }


	/** {@inheritDoc} */
	
    @Override
    public void callbackInitDone() {
		// Trace: if init finishes at 600 ms, done() returns here because timeUp is still false,
		// and the 1000 ms timer then calls done() and succeeds; if init finishes after 1000 ms,
		// this call succeeds.
		allWorking = true;
		done();
    }

	/** {@inheritDoc} */
	
    @Override
    public void callbackInitDoneError(String errorMessage, Exception exception) {
		// an answer that comes after the screen has closed is dropped
		if (getActivity() == null) return;
		// allow the retry button to start a new session load
		isLoadingSession = false;
		mTvInfo.setText(getString(R.string.splash_error_session));
		mTvLoading.setVisibility(View.INVISIBLE);
		mBtnRetry.setVisibility(View.VISIBLE);
		AnalyticsUtil.trackServerProblem(getActivity(), "splash", "init connection");
    }
    
    private void done() {
		// The activity check skips a call that arrives after the fragment has left its activity.
		if (timeUp && allWorking && getActivity() != null) {
	    	// Both flags are cleared first, so a repeated done() call cannot start a second
	    	// activity.
	    	timeUp = false;
	    	allWorking = false;
	    	if (noLocationRunnable != null) {
	    		try {
	    			noLocationHandler.removeCallbacks(noLocationRunnable);
	    		} catch (Exception e) {}
	    	}
	    	SmartLocation.getInstance().stop(getActivity());
	    	SmartLocation.getInstance().cleanup(getActivity());
	    	// Any pending app message sends the user to InfoActivity first; with none, the main
	    	// TankenActivity opens.
	    	int messageCount = TankenManager.getInstance(getActivity()).getAppMessages().size();
	    	if (messageCount == 0) {
	        	Intent i = new Intent(getActivity(), TankenActivity.class);
	    		startActivity(i);	    		    		
	    	} else {
	        	Intent i = new Intent(getActivity(), InfoActivity.class);
	    		startActivity(i);
	    	}	    		    
	    	// The splash screen leaves the back stack, so back from the next screen leaves the app.
	    	getActivity().finish();
		} 
    }
}
