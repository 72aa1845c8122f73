/*
 * The header entry that FilterAdapter puts at position 0: id 0, named by the given title.
 */
package com.elnotor.coral.filter;

public class TitleFilter implements Filter {

    private String mTitle;

    public TitleFilter(String title){
        mTitle = title;
    }

    @Override
    public int getId(){
        return 0;
    }

    @Override
    public String getName(){
        return mTitle;
    }
}
