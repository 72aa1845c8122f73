// Stand-in for Google Play Services' CameraUpdate: a camera move made by CameraUpdateFactory,
// turned into a CameraPosition when GoogleMap.animateCamera applies it.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

	CameraUpdate() {
	}

	/** The camera after the move, given the camera before it and the map's view (may be null). */
	abstract CameraPosition apply(CameraPosition current, View mapView);
}
