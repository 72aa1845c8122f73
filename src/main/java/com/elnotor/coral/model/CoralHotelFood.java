/*
 * Holds one meal name; CoralHotel joins these names with '/' in getFood.
 */
package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;

/**
 * Class for hotel's meal.
 */
public class CoralHotelFood extends CoralObject {

    @SerializedName("name")
    private String mName;

    public String getName() {
        return mName;
    }

}
