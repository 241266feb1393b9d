package de.zenvovo.android.util.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Keeps one shared banner AdView for the whole process until destroyAdMobView drops it. Every
 * getInstance call after the first reuses the context passed in the first call.
 */
public class AdmobManager  {
	private static AdmobManager sAdmobManager;
	private static AdView adView;
	private static Context mContext;

	private AdmobManager(Context c) {
		mContext = c;
	}

	public static AdmobManager getInstance(Context context) {
		if (sAdmobManager==null) {
			sAdmobManager = new AdmobManager(context);
		}
	    return sAdmobManager;
	}
	
	public void destroyAdMobView() {
		if (adView!=null) {
			adView.destroy();
			// the next getAdMob call makes a new view
			adView = null;
		}

	}
	
	public AdView getAdMob() {
	    if (adView == null) {
	    	adView = new AdView(mContext);
	    	adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    	adView.setAdSize(AdSize.BANNER);
	    	// Create an ad request; the listed test devices receive test ads.
	    	AdRequest adRequest = new AdRequest.Builder()
	    		.addTestDevice("368315A11C974D00")
	    		.addTestDevice("3042E468F07D8D80")
	    		.build();        	
			adView.loadAd(adRequest);
	    } else {
	    	// A reused view may still sit in the previous screen's layout. Detaching it here lets
	    	// the caller add it to a new parent without addView rejecting a child that already has
	    	// one.
	    	if(adView.getParent()!=null) {
	    		((ViewGroup)adView.getParent()).removeView(adView);
	    	}
	    }
	    // Runs on every handout, so a banner stopped through pauseAdMob starts again when it is
	    // fetched.
	    adView.resume();
	    return adView;
	}

	public void pauseAdMob() {
		if (adView!=null) {
			adView.pause();
		}
	}
}
