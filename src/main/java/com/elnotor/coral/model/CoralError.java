/*
 * Carries the error code and description that the server sends under the "error" key of a
 * CoralGsonObject response.
 */
package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralError extends CoralObject {

    private static final long serialVersionUID = 1L;

    @SerializedName("code")
    private int mCode;
    @SerializedName("description")
    private String mDescription;

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }

}
