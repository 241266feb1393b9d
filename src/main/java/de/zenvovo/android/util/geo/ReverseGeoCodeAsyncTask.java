/*
 * Reverse-geocodes one coordinate off the main thread and reports the first matching address to a
 * callback on the main thread. doInBackground uses the first LatLng passed to execute. When none
 * is given, it falls back to the best known location from TankenManager. onPostExecute then sends
 * a non-null address to onCallbackSuccess and anything else to onCallbackFault.
 */
package de.zenvovo.android.util.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import de.zenvovo.android.tanken.service.TankenManager;
import de.zenvovo.android.util.IObjectCallback;

public class ReverseGeoCodeAsyncTask extends AsyncTask<LatLng, Void, Address> {

	Context mContext;
	IObjectCallback mHandler;
	/**
	 * Builds AsyncTask to find address for a lat lng value
	 */
	public ReverseGeoCodeAsyncTask(Context c, IObjectCallback h) {
		mContext=c;
		mHandler=h;
	}
	@Override
	protected Address doInBackground(LatLng... params) {
        Geocoder geocoder = new Geocoder(mContext);
        Address address=null;

        Double lat=null,lng=null;
        if (params.length>0) {
        	lat=params[0].latitude;
        	lng=params[0].longitude;
        } else {
        	Location l=TankenManager.getInstance(mContext).getBestKnownLocation();
        	if (l!=null) {
        		lat=l.getLatitude();
        		lng=l.getLongitude();
        	}
        }
        
        if ((lat!=null) || (lng!=null)) {
	        try {
	        	// Asks for at most one result. An empty list makes get(0) throw; that exception,
	        	// like any Geocoder failure, is swallowed, and the task ends with a null address.
	        	address=geocoder.getFromLocation(lat, lng, 1).get(0);
	        } catch (Exception e) {
	        	
	        }
        }
        return address;
	}

    @Override
    protected void onPostExecute(Address address) {
    	if (address!=null) {
    		mHandler.onCallbackSuccess(address);
    	} else {
    		// Always receives null, since only a null address reaches this branch.
    		mHandler.onCallbackFault(address);
    	}
    }
}
