/*
 * Hotel summary that is both parsed by Gson and stored as an ORMLite row. The concept list has no
 * column, so it travels through mStringConcepts. prepareToAddToDatabase fills that string from the
 * parsed concepts before saving, and fetchFromDatabase rebuilds the list from it after loading.
 * Because the string field is transient, Gson and Java serialization skip it.
 */
package com.elnotor.coral.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.elnotor.coral.utility.CoralUtility;

import java.util.ArrayList;
import java.util.List;

import ru.nortevel.coral.R;

public class CoralSimpleHotel extends CoralObject {

    @DatabaseField(id = true, columnName = "id")
    @SerializedName("id")
    private int mId;
    @DatabaseField(columnName = "name")
    @SerializedName("name")
    private String mName;
    @DatabaseField(index = true, columnName = "category")
    @SerializedName("category")
    private int mCategory;
    @DatabaseField(index = true, columnName = "place")
    @SerializedName("place")
    private String mPlace;
    @DatabaseField(index = true, columnName = "country")
    @SerializedName("country")
    private String mCountry;
    @DatabaseField(columnName = "photo")
    @SerializedName("photo")
    private String mPhoto;
    @SerializedName("concept")
    private List<CoralConcept> mConcepts;

    @DatabaseField(index = true, columnName = "concepts")
    private transient String mStringConcepts; // Concepts as "id;name;" pairs.

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getCategory() {
        return mCategory;
    }

    public String getPlace() {
        return mPlace;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getPhoto() {
        return mPhoto == null || mPhoto.compareTo("null") == 0 ? null : mPhoto;
    }

    public List<CoralConcept> getConcepts() {
        return mConcepts;
    }

    /**
     * True when one of the hotel's concepts has this whole id.
     */
    public boolean hasConcept(int id) {
        // mConcepts must be set, either from JSON or by fetchFromDatabase, or the loop throws
        // NullPointerException.
        for (CoralConcept concept : mConcepts)
            if (concept.getId() == id)
                return true;
        return false;
    }

    public String getStringConcepts() {
        if (mConcepts == null || mConcepts.size() == 0)
            return null;
        // The string is built once and cached. Example: concepts (23, "Spa") and (30, "City") give
        // "23;Spa;30;City;". With no concepts the method returns null and leaves the field unset.
        if (mStringConcepts == null) {
            mStringConcepts = "";
            for (CoralConcept concept : mConcepts)
                mStringConcepts = String
                        .format("%s%d;%s;", mStringConcepts, concept.getId(), concept.getName());
        }
        return mStringConcepts;
    }

    protected void parseConcepts() {

    }

    public void prepareToAddToDatabase() {
        getStringConcepts();
    }

    public void fetchFromDatabase() {
        if (!TextUtils.isEmpty(mStringConcepts)) {
            // Splitting drops the trailing empty piece, so the example string yields four values,
            // read as two id/name pairs. A pair whose id fails to parse is skipped. The format
            // assumes that names contain no ';'.
            String values[] = mStringConcepts.split(";");
            mConcepts = new ArrayList<CoralConcept>(values.length / 2);
            for (int i = 0; i < values.length - 1; i += 2)
                try {
                    int id = Integer.parseInt(values[i]);
                    CoralConcept concept = new CoralConcept(id, values[i + 1]);
                    mConcepts.add(concept);
                } catch (Exception e) {
                }
        }
    }

    public int getStar() {
        // Categories 2 to 6 map to 7 minus the category, so 2 gives 5 and 6 gives 1; any other
        // category gives 0.
        if (mCategory < 2 || mCategory > 6)
            return 0;
        return 7 - mCategory;
    }

    public String getCategoryName() {
        // Only categories 7 and 8 have a name, read from string resources; all others return null.
        // This method and getStar never both return a value for the same category.
        if (mCategory == 7)
            return CoralUtility.getInstance().getResourceString(R.string.category_apart);
        if (mCategory == 8)
            return CoralUtility.getInstance().getResourceString(R.string.category_special);
        return null;
    }

}
