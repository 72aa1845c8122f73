/*
 * Full hotel details parsed by Gson, with lazy helpers that clean the photo list and format the
 * meal names. The transient fields are skipped by Gson and Java serialization, so they hold
 * client-side state: the cached meal string, the photo-cleaning flag and the favorite mark set by
 * callers.
 */
package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CoralHotel extends CoralObject {

    @SerializedName("id")
    private int mId;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("price")
    private String mPrice;
    @SerializedName("link")
    private String mLink;
    @SerializedName("food")
    private List<CoralHotelFood> mFoods;
    @SerializedName("info")
    private CoralHotelInfo mInfo;
    @SerializedName("detail")
    private List<CoralHotelAppendix> mDetail;
    @SerializedName("photo")
    private List<CoralHotelPhoto> mPhotos;

    private transient String mFood; // String of formatted food (i.e. 1/2).
    private transient boolean mPhotosChecked = false; // True if checked (i.e.
                                                      // removed all empty
                                                      // photos.
    private transient boolean mFavorite; // True if hotel is a favorite.

    public int getId() {
        return mId;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getLink() {
        return mLink;
    }

    public CoralHotelInfo getInfo() {
        return mInfo;
    }

    public List<CoralHotelAppendix> getDetail() {
        return mDetail;
    }

    public List<CoralHotelPhoto> getPhotos() {
        if (mPhotos == null)
            return null;
        // The first call removes every photo whose thumb or image is missing, changing mPhotos in
        // place; later calls return the cleaned list directly.
        if (!mPhotosChecked) {
            mPhotosChecked = true;
            List<CoralHotelPhoto> toDelete = new ArrayList<CoralHotelPhoto>();
            for (CoralHotelPhoto photo : mPhotos)
                if (photo.isEmpty())
                    toDelete.add(photo);
            mPhotos.removeAll(toDelete);
        }
        return mPhotos;
    }

    /**
     * Get hotel's meal names joined by '/'.
     */
    public String getFood() {
        if (mFoods == null || mFoods.size() == 0)
            return null;
        // The joined string is built once and cached in mFood. Example: meals "BB" and "HB" give
        // "BB/HB".
        if (mFood == null) {
            mFood = mFoods.get(0).getName();
            for (int i = 1; i < mFoods.size(); ++i)
                mFood = String.format("%s/%s", mFood, mFoods.get(i).getName());
        }
        return mFood;
    }

    public boolean isFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean favourite) {
        mFavorite = favourite;
    }

}
