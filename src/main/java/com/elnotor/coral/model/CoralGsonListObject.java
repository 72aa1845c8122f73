/*
 * Response wrapper whose "result" JSON array fills a list, exposed through the list accessors that
 * CoralGsonObject leaves returning null.
 */
package com.elnotor.coral.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoralGsonListObject<T extends CoralObject> extends CoralGsonObject<T> {

    private static final long serialVersionUID = 1L;

    @SerializedName("result")
    private List<T> mListData;

    @Override
    public List<T> getListData() {
        return mListData;
    }

    @Override
    public void setListData(List<T> data) {
        mListData = data;
    }

}
