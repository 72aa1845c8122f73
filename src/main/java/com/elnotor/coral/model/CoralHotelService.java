/*
 * Holds only a service id parsed from the "id" JSON key.
 */
package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;

/**
 * Class for hotel's service.
 */
public class CoralHotelService extends CoralObject {

    @SerializedName("id")
    private int mId;

    public int getId() {
        return mId;
    }

}
