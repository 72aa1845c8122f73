/*
 * Holds a country as parsed by Gson: id, name, description, map viewport and its list of simple
 * places.
 */
package com.elnotor.coral.model;

import android.text.Html;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoralCountry extends CoralObject {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("viewport")
    private CoralViewport mViewport;
    @SerializedName("places")
    private List<CoralSimplePlace> mPlaces;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public CoralViewport getViewport() {
        return mViewport;
    }

    public List<CoralSimplePlace> getPlaces() {
        return mPlaces;
    }

    public String getHtmlDescription() {
        if (mDescription == null)
            return null;
        // The description is wrapped in a styled body and parsed by Html.fromHtml. toString keeps
        // only the text, so the result is the description with tags stripped and entities decoded.
        // A null description returns null.
        return Html
                .fromHtml(String.format("<body style='color:#2e5db4;font-size:16px;'>%s</body>", mDescription))
                .toString();
    }

}
