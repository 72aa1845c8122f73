// Stand-in for Google Play Services' LatLngBounds: a rectangle given by its south-west and
// north-east corners, with a Builder that grows it to include points.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	/**
	 * Middle of the rectangle. A south-west longitude east of the north-east one means the
	 * bounds cross the 180th meridian.
	 */
	public LatLng getCenter() {
		double lngSpan = northeast.longitude - southwest.longitude;
		if (lngSpan < 0)
			lngSpan += 360;
		double lng = southwest.longitude + lngSpan / 2;
		if (lng > 180)
			lng -= 360;
		return new LatLng((southwest.latitude + northeast.latitude) / 2, lng);
	}

	public static final class Builder {

		private double mSouth = Double.POSITIVE_INFINITY;
		private double mNorth = Double.NEGATIVE_INFINITY;
		private double mWest = Double.POSITIVE_INFINITY;
		private double mEast = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng point) {
			mSouth = Math.min(mSouth, point.latitude);
			mNorth = Math.max(mNorth, point.latitude);
			mWest = Math.min(mWest, point.longitude);
			mEast = Math.max(mEast, point.longitude);
			return this;
		}

		/** Throws IllegalStateException when no point was included, as the real one does. */
		public LatLngBounds build() {
			if (mSouth > mNorth)
				throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}
	}
}
