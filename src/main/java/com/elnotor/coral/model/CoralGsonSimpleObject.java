/*
 * Response wrapper whose "result" JSON object fills a single value, exposed through the
 * simple-data accessors.
 */
package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;

public class CoralGsonSimpleObject<T extends CoralObject> extends CoralGsonObject<T> {

    private static final long serialVersionUID = 1L;

    @SerializedName("result")
    T mSimpleData;

    @Override
    public T getSimpleData() {
        return mSimpleData;
    }

    @Override
    public void setSimpleData(T data) {
        mSimpleData = data;
    }

}
