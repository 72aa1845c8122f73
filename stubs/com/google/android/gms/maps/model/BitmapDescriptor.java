// Stand-in for Google Play Services' BitmapDescriptor: names the image a marker is drawn with
// (here a drawable resource id; the stand-in map draws no markers).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
