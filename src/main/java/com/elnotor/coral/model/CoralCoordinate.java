package com.elnotor.coral.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * Point on the map given by its latitude and longitude in degrees.
 */
public class CoralCoordinate extends CoralObject {

    private static final long serialVersionUID = 1L;

    @SerializedName("lat")
    private double mLatitude;
    @SerializedName("lng")
    private double mLongitude;

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * A new LatLng on every call.
     */
    public LatLng getPoint() {
        return new LatLng(mLatitude, mLongitude);
    }

}
