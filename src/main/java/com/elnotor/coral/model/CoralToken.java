/*
 * Holds the session token string that the server returns under "session_token".
 */
package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralToken extends CoralObject {

    private static final long serialVersionUID = 1L;

    @SerializedName("session_token")
    private String mSessionToken;

    public String getSessionToken() {
        return mSessionToken;
    }

}
