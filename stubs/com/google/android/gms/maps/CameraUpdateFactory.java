// Stand-in for Google Play Services' CameraUpdateFactory: camera moves to a point and zoom, to a
// CameraPosition, or to fit a LatLngBounds (its centre, at the highest zoom that shows it all).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private static final float MIN_ZOOM = 2;
	private static final float MAX_ZOOM = 21;
	/** The whole world is 256 dp wide at zoom 0. */
	private static final double WORLD_DP = 256;

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return newCameraPosition(CameraPosition.fromLatLngZoom(latLng, zoom));
	}

	public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, View mapView) {
				return cameraPosition;
			}
		};
	}

	/**
	 * Fits the bounds inside the map's view less padding (px) on each side. A view not laid out
	 * yet counts as one 256 dp tile (the real map throws then).
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, View mapView) {
				double widthDp = WORLD_DP;
				double heightDp = WORLD_DP;
				if (mapView != null && mapView.getWidth() > 0 && mapView.getHeight() > 0) {
					float density = mapView.getResources().getDisplayMetrics().density;
					widthDp = Math.max(1, mapView.getWidth() - 2 * padding) / density;
					heightDp = Math.max(1, mapView.getHeight() - 2 * padding) / density;
				}
				double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
				if (lngSpan < 0)
					lngSpan += 360;
				// Mercator: y spans 2 pi over the world's height.
				double ySpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
				double zoomX = log2(widthDp * 360 / (WORLD_DP * lngSpan));
				double zoomY = log2(heightDp * 2 * Math.PI / (WORLD_DP * ySpan));
				float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
				return CameraPosition.fromLatLngZoom(bounds.getCenter(), zoom);
			}
		};
	}

	private static double mercatorY(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
