package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;
import com.elnotor.coral.filter.Filter;

/**
 * City served by the agency. Its id is the id_city sent with the requests, and it is listed in
 * the city spinner as a filter.
 */
public class CoralCity extends CoralObject implements Filter {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

}
