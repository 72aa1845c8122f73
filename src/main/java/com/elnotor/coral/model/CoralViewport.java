/*
 * Holds a map viewport as northeast and southwest corners from Gson and converts it to a Maps
 * LatLngBounds.
 */
package com.elnotor.coral.model;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.SerializedName;

public class CoralViewport extends CoralObject {

    private static final int GLOBE_WIDTH = 256;

    private static final long serialVersionUID = 1L;

    @SerializedName("northeast")
    private CoralCoordinate mNortheast;
    @SerializedName("southwest")
    private CoralCoordinate mSouthwest;

    public CoralCoordinate getNortheast() {
        return mNortheast;
    }

    public CoralCoordinate getSouthwest() {
        return mSouthwest;
    }

    public LatLngBounds getBounds() {
        LatLngBounds bounds = null;
        // Both corners are added to a builder. Any exception, such as one from a missing corner,
        // is swallowed and null is returned instead.
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(mNortheast.getPoint());
            builder.include(mSouthwest.getPoint());
            bounds = builder.build();
        } catch (Exception e) {
        }
        return bounds;
    }

}
