/** Stand-in for Google Play services' map renderer: the map, drawn as a row of its visible markers' icons. */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a {@link SupportMapFragment}. It fills the fragment's view with one ImageView per
 * visible marker (tag: the Marker, content description: its id); a click on one calls the marker
 * click listener. A bounds move puts the camera target at the bounds' centre and makes the
 * bounds the visible region.
 */
public final class GoogleMap {

	/** Called when a marker is clicked. */
	public interface OnMarkerClickListener {
		/** @return true if the click was consumed */
		boolean onMarkerClick(Marker marker);
	}

	/** Called when an animated camera move ends. */
	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<BitmapDescriptor> mIcons = new ArrayList<BitmapDescriptor>();
	private final Runnable mRedraw = new Runnable() {
		@Override
		public void run() {
			redraw();
		}
	};
	private ViewGroup mView;
	private OnMarkerClickListener mOnMarkerClickListener;
	private LatLngBounds mVisibleBounds;
	private int mNextMarkerId;

	GoogleMap(ViewGroup view) {
		setView(view);
	}

	/** Draws the markers into a (new) fragment view. */
	void setView(ViewGroup view) {
		mView = view;
		redraw();
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/** Accepted and ignored: no own-location dot is drawn. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/** Accepted and ignored: the visible region is the last bounds moved to. */
	public void setPadding(int left, int top, int right, int bottom) {
	}

	/**
	 * Adds a visible marker with the next id ("m0", "m1", ...; ids are not reused after clear).
	 */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + mNextMarkerId++, mRedraw);
		mMarkers.add(marker);
		mIcons.add(options.getIcon());
		redraw();
		return marker;
	}

	/** Removes all markers. */
	public void clear() {
		mMarkers.clear();
		mIcons.clear();
		redraw();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		mVisibleBounds = update.mBounds;
	}

	/**
	 * Moves at once, then calls the callback's onFinish (if any).
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	/**
	 * @return the camera position; its target is null before the first camera move
	 */
	public CameraPosition getCameraPosition() {
		// Play services reports a position at latitude 0, longitude 0 before the first move
		// instead of a null target.
		return new CameraPosition(mVisibleBounds == null ? null : mVisibleBounds.getCenter());
	}

	public Projection getProjection() {
		return new Projection(mVisibleBounds);
	}

	/** Rebuilds the view: one ImageView per visible marker, in the order they were added. */
	private void redraw() {
		if (mView == null) {
			return;
		}
		mView.removeAllViews();
		for (int i = 0; i < mMarkers.size(); i++) {
			final Marker marker = mMarkers.get(i);
			if (!marker.isVisible()) {
				continue;
			}
			ImageView icon = new ImageView(mView.getContext());
			BitmapDescriptor descriptor = mIcons.get(i);
			if (descriptor != null && descriptor.getBitmap() != null) {
				icon.setImageBitmap(descriptor.getBitmap());
			} else {
				icon.setImageResource(android.R.drawable.ic_dialog_map);
			}
			icon.setTag(marker);
			icon.setContentDescription(marker.getId());
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnMarkerClickListener != null) {
						// The returned value is not used in this stub; in Play services a false
						// return lets the map also centre on the marker and open its info window.
						mOnMarkerClickListener.onMarkerClick(marker);
					}
				}
			});
			mView.addView(icon, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
}
