/*
 * Holds one food option's id and name from Gson; getId and getName serve the Parameter and Filter
 * interfaces.
 */
package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;
import com.elnotor.coral.filter.Filter;
import com.elnotor.coral.search.Parameter;

public class CoralFood extends CoralObject implements Parameter, Filter {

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
