// Stand-in for Google Play Services' LocationClient: the device location is a setting, the
// system property "coral.location" ("lat,lng"); without it there is no fix. connect() reports
// onConnected on the main looper; requested updates check the setting every interval and
// deliver it once it holds a location.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

	private static final String LOCATION_PROPERTY = "coral.location";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ConnectionCallbacks mConnectionCallbacks;
	private final Runnable mConnectRunnable = new Runnable() {
		@Override
		public void run() {
			mConnectionCallbacks.onConnected(null);
		}
	};
	private LocationListener mListener;
	private Runnable mUpdateRunnable;

	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		mConnectionCallbacks = connectionCallbacks;
	}

	public void connect() {
		mHandler.post(mConnectRunnable);
	}

	/** Drops a pending onConnected and any location updates. */
	public void disconnect() {
		mHandler.removeCallbacks(mConnectRunnable);
		if (mListener != null)
			removeLocationUpdates(mListener);
	}

	public Location getLastLocation() {
		String value = System.getProperty(LOCATION_PROPERTY);
		if (value == null || value.trim().isEmpty())
			return null;
		String[] parts = value.split(",");
		Location location = new Location("fused");
		location.setLatitude(Double.parseDouble(parts[0].trim()));
		location.setLongitude(Double.parseDouble(parts[1].trim()));
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** One listener at a time; the setting is checked every request interval. */
	public void requestLocationUpdates(final LocationRequest request, final LocationListener listener) {
		if (mListener != null)
			removeLocationUpdates(mListener);
		mListener = listener;
		mUpdateRunnable = new Runnable() {
			@Override
			public void run() {
				Location location = getLastLocation();
				mHandler.postDelayed(this, request.mInterval);
				if (location != null)
					listener.onLocationChanged(location);
			}
		};
		mHandler.postDelayed(mUpdateRunnable, request.mInterval);
	}

	public void removeLocationUpdates(LocationListener listener) {
		if (listener == mListener) {
			mHandler.removeCallbacks(mUpdateRunnable);
			mListener = null;
			mUpdateRunnable = null;
		}
	}
}
