package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class for a row of hotel's details: a name and its values, shown one per line.
 */
public class CoralHotelAppendix extends CoralObject {

    @SerializedName("name")
    private String mName;
    @SerializedName("value")
    private List<String> mValue;

    public String getName() {
        return mName;
    }

    public List<String> getValue() {
        return mValue;
    }

}
