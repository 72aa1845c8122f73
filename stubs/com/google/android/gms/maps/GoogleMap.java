// Stand-in for Google Play Services' GoogleMap: draws nothing, but keeps the camera position
// and the markers, and shows a marker's info window (from the InfoWindowAdapter) over the map
// fragment's view.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final SupportMapFragment mFragment;
	private CameraPosition mCameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private InfoWindowAdapter mInfoWindowAdapter;
	private Marker mInfoWindowMarker;
	private View mInfoWindowView;

	GoogleMap(SupportMapFragment fragment) {
		mFragment = fragment;
	}

	/** Applies the update at once; there is nothing to animate. */
	public void animateCamera(CameraUpdate update) {
		mCameraPosition = update.apply(mCameraPosition, mFragment.getView());
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options) {
			@Override
			public void remove() {
				mMarkers.remove(this);
				if (mInfoWindowMarker == this)
					hideInfoWindow();
			}

			@Override
			public void showInfoWindow() {
				GoogleMap.this.showInfoWindow(this);
			}
		};
		mMarkers.add(marker);
		return marker;
	}

	/** The markers on the map, in the order they were added. Stand-in only (for tests). */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(mMarkers));
	}

	/**
	 * Asks the adapter for the whole window, then for its contents; with neither, a default
	 * window shows the title (none without a title). The view is put in the middle of the map.
	 */
	private void showInfoWindow(Marker marker) {
		hideInfoWindow();
		ViewGroup mapView = (ViewGroup) mFragment.getView();
		if (mapView == null)
			return;
		View view = null;
		if (mInfoWindowAdapter != null) {
			view = mInfoWindowAdapter.getInfoWindow(marker);
			if (view == null)
				view = mInfoWindowAdapter.getInfoContents(marker);
		}
		if (view == null && marker.getTitle() != null) {
			TextView textView = new TextView(mapView.getContext());
			textView.setText(marker.getTitle());
			textView.setBackgroundColor(0xFFFFFFFF);
			view = textView;
		}
		if (view == null)
			return;
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
		mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mInfoWindowMarker = marker;
		mInfoWindowView = view;
	}

	private void hideInfoWindow() {
		if (mInfoWindowView != null && mInfoWindowView.getParent() instanceof ViewGroup)
			((ViewGroup) mInfoWindowView.getParent()).removeView(mInfoWindowView);
		mInfoWindowMarker = null;
		mInfoWindowView = null;
	}
}
