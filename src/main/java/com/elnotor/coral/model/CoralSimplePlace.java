package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;
import com.elnotor.coral.filter.Filter;
import com.elnotor.coral.search.Parameter;

/**
 * Short place entry from a country's places list, used in lists, as a search parameter and as a
 * filter. Its id is the townId of the place call and the placeId of the search.
 */
public class CoralSimplePlace extends CoralObject implements Parameter, Filter {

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
