package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class for simple list of hotels returned when searching is performed.
 */
public class CoralHotelSearch extends CoralObject {

    /**
     * Simple hotels.
     */
    @SerializedName("hotels")
    private List<CoralSimpleHotel> mSimpleHotels;

    /**
     * Null when the response has no "hotels" field.
     */
    public List<CoralSimpleHotel> getSimpleHotels() {
        return mSimpleHotels;
    }

}
