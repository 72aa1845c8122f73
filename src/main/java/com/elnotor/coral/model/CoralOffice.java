package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;

/**
 * Agency office: its address and phone for the map popover, and its coordinate for the marker.
 */
public class CoralOffice extends CoralObject {

    private static final long serialVersionUID = 1L;

    @SerializedName("address")
    private String mAddress;
    @SerializedName("phone")
    private String mPhone;
    @SerializedName("coordinate")
    private CoralCoordinate mCoordinate;

    public String getAddress() {
        return mAddress;
    }

    public String getPhone() {
        return mPhone;
    }

    public CoralCoordinate getCoordinate() {
        return mCoordinate;
    }

}
