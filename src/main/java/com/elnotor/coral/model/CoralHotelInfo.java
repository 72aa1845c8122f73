/*
 * Holds the hotel's descriptive facts as plain strings from Gson and derives a distance text from
 * the location.
 */
package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;

/**
 * Class for hotel's information.
 */
public class CoralHotelInfo extends CoralObject {

    @SerializedName("date_foundation")
    private String mDateFoundation;
    @SerializedName("restored")
    private String mRestored;
    @SerializedName("location")
    private String mLocation;
    @SerializedName("area")
    private String mArea;
    @SerializedName("phone")
    private String mPhone;

    public String getDateFoundation() {
        return mDateFoundation;
    }

    public String getRestored() {
        return mRestored;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getArea() {
        return mArea;
    }

    public String getPhone() {
        return mPhone;
    }

    /** Get the part of the location after the first comma. */
    public String getDistance() {
        if (mLocation == null)
            return null;
        // With no comma, the whole location is returned. Otherwise everything after the first
        // comma is returned, keeping any leading space. Example: "Town, 5 km" gives " 5 km".
        int sep = mLocation.indexOf(',');
        if (sep == -1)
            return mLocation;
        return mLocation.substring(sep + 1);
    }

}
