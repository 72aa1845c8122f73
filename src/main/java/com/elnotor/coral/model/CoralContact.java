/*
 * Groups the offices of one city as parsed by Gson. The city doubles as the name for the Filter
 * interface and as the sort key, while getId is always 0.
 */
package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;
import com.elnotor.coral.filter.Filter;

import java.util.List;

public class CoralContact extends CoralObject implements Filter, Comparable<CoralContact> {

    @SerializedName("city")
    private String mCity;
    @SerializedName("offices")
    private List<CoralOffice> mOffices;

    public String getCity() {
        return mCity;
    }

    public List<CoralOffice> getOffices() {
        return mOffices;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public String getName() {
        return mCity;
    }

    @Override
    public int compareTo(CoralContact another) {
        // Compares cities with String.compareTo, so a contact with a null city throws
        // NullPointerException.
        return mCity.compareTo(another.getCity());
    }

}
