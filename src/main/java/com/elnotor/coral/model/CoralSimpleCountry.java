/*
 * Holds a country summary from Gson (id, name, flag, logo, description and order) and builds the
 * query map for requesting countries. getId and getName serve the Parameter and Filter interfaces,
 * and the flag and logo getters turn absent values into null.
 */
package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;
import com.elnotor.coral.filter.Filter;
import com.elnotor.coral.search.Parameter;
import com.elnotor.coral.utility.CoralUtility;

import java.util.HashMap;
import java.util.Map;

import ru.nortevel.coral.R;

public class CoralSimpleCountry extends CoralObject implements Parameter, Filter {

    private static final long serialVersionUID = 1L;

    /**
     * Returns a new map on each call with four pixel-size entries, two for each image kind.
     * id_city is added only when a city id string is available, giving four or five entries in
     * all.
     */
    public static final Map<String, String> parametersForCountriesAPI() {
        Map<String, String> params = new HashMap<String, String>(4);
        params.put("width_f", CoralUtility.getInstance().getPixel(R.dimen.countries_width_f));
        params.put("height_f", CoralUtility.getInstance().getPixel(R.dimen.countries_height_f));
        params.put("width_l", CoralUtility.getInstance().getPixel(R.dimen.countries_width_l));
        params.put("height_l", CoralUtility.getInstance().getPixel(R.dimen.countries_height_l));
        String idCity = CoralUtility.getInstance().getIdCityString();
        if (idCity != null)
            params.put("id_city", idCity);
        return params;
    }

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("flag")
    private String mFlag;
    @SerializedName("logo")
    private String mLogo;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("order")
    private int mOrder;

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    public String getFlag() {
        // A literal "null" from the JSON is treated as no flag, as in getLogo below.
        if (mFlag == null || mFlag.compareTo("null") == 0)
            return null;
        return mFlag;
    }

    public String getLogo() {
        if (mLogo == null || mLogo.compareTo("null") == 0)
            return null;
        return mLogo;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getOrder() {
        return mOrder;
    }

}
