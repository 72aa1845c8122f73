/*
 * Base response wrapper holding the status string, an optional error and a creation time used to
 * decide when a response is stale. Subclasses bind the "result" field to either a list or a single
 * object; the base accessors return null and ignore sets.
 */
package com.elnotor.coral.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CoralGsonObject<T extends CoralObject> implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    private Date mCreatedAt;
    @SerializedName("status")
    private String mStatus;
    @SerializedName("error")
    private CoralError mError;

    private long mExpiredTime; // Lifetime after creation, in milliseconds.

    /**
     * Gson uses this no-arg constructor, so the creation time is the moment the response was built
     * or parsed.
     */
    public CoralGsonObject() {
        mCreatedAt = new Date();
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public CoralError getError() {
        return mError;
    }

    public void setError(CoralError error) {
        this.mError = error;
    }

    public boolean isExpired() {
        // A response is expired when it has no creation time or when its age in milliseconds is
        // strictly greater than mExpiredTime. With the default lifetime of 0, or after
        // makeExpired, it is expired once a millisecond has passed. Example: a lifetime of 60000
        // and an age of 60001 give true.
        return (mCreatedAt == null || (new Date().getTime() - mCreatedAt.getTime()) > mExpiredTime);
    }

    public void setExpiredTime(long time) {
        mExpiredTime = time;
    }

    public List<T> getListData() {
        return null;
    }

    public void setListData(List<T> data) {
    }

    public T getSimpleData() {
        return null;
    }

    public void setSimpleData(T data) {
    }

    public void makeExpired() {
        mExpiredTime = 0;
    }

}
