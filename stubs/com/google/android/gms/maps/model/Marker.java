// Stand-in for Google Play Services' Marker: a pin on a GoogleMap that keeps its position, icon
// and title. The GoogleMap that adds it supplies remove() and showInfoWindow().
package com.google.android.gms.maps.model;

public abstract class Marker {

	private final LatLng mPosition;
	private final BitmapDescriptor mIcon;
	private String mTitle;

	protected Marker(MarkerOptions options) {
		mPosition = options.getPosition();
		mIcon = options.getIcon();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	/** Resource id of the icon drawable, 0 for the default pin. Stand-in only (for tests). */
	public int getIconResourceId() {
		return mIcon != null ? mIcon.mResourceId : 0;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/** Takes the marker (and its info window, if shown) off the map. */
	public abstract void remove();

	/** Shows the marker's info window, built by the map's InfoWindowAdapter, over the map. */
	public abstract void showInfoWindow();
}
