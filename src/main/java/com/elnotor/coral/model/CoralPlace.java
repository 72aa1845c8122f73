/*
 * Holds a place parsed by Gson: id, name, description and map viewport.
 */
package com.elnotor.coral.model;

import android.text.Html;

import com.google.gson.annotations.SerializedName;

public class CoralPlace extends CoralObject {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("viewport")
    private CoralViewport mViewport;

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

    public String getHtmlDescription() {
        if (mDescription == null)
            return null;
        // Same conversion as CoralCountry: the styled body is parsed by Html.fromHtml and toString
        // returns only the text, with tags removed. A null description stays null.
        return Html
                .fromHtml(String.format("<body style='color:#2e5db4;font-size:16px;'>%s</body>", mDescription))
                .toString();
    }

}
