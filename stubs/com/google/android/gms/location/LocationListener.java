// Stand-in for Google Play Services' LocationListener: receives location updates requested
// from a LocationClient.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
