/*
 * Holds a hotel-of-the-day offer, made up of a list of simple hotels plus discount and
 * discount-term strings, and builds the query parameters used to request it.
 */
package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;
import com.elnotor.coral.utility.CoralUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.nortevel.coral.R;

public class CoralHotelOfDay extends CoralObject {

    /**
     * Returns a new map on each call with the image width and height in pixels as strings. id_city
     * is included only when a city id string is available.
     */
    public static final Map<String, String> parametersForHotelsOfDayAPI() {
        Map<String, String> params = new HashMap<String, String>(2);
        params.put("width", CoralUtility.getInstance().getPixel(R.dimen.hotel_of_day_image_width));
        params.put("height", CoralUtility.getInstance().getPixel(R.dimen.hotel_of_day_image_height));
        String idCity = CoralUtility.getInstance().getIdCityString();
        if (idCity != null)
            params.put("id_city", idCity);
        return params;
    }

    @SerializedName("hotels")
    private List<CoralSimpleHotel> mHotels;
    @SerializedName("discount")
    private String mDiscount;
    @SerializedName("term_discount")
    private String mTermDiscount;

    public String getDiscount() {
        return mDiscount;
    }

    public String getTermDiscount() {
        return mTermDiscount;
    }

    public List<CoralSimpleHotel> getHotels() {
        return mHotels;
    }

}
