/*
 * Holds a photo's thumbnail and full image strings; CoralHotel.getPhotos drops photos that report
 * empty.
 */
package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;

/**
 * Class for hotel's photo.
 */
public class CoralHotelPhoto extends CoralObject {

    @SerializedName("thumb")
    private String mThumb;
    @SerializedName("image")
    private String mImage;

    public String getThumb() {
        return mThumb;
    }

    public String getImage() {
        return mImage;
    }

    public boolean isEmpty() {
        // A photo is empty when either value is missing or is the literal string "null".
        return (mThumb == null) || (mImage == null) || (mThumb.compareTo("null") == 0) || (mImage.compareTo("null") == 0);
    }

}
