/*
 * Holds a category id and an optional name, and builds the fixed list of category choices;
 * FilterAdapter draws the star count derived from the id as an icon beside the entry.
 */
package com.elnotor.coral.filter;

import com.elnotor.coral.search.CategoryParameter;
import com.elnotor.coral.utility.CoralUtility;

import java.util.ArrayList;
import java.util.List;

import ru.nortevel.coral.R;

public class CategoryFilter implements  Filter{
    private int mId;
    private String mName ;

    public CategoryFilter(int id, String name) {
        mId = id;
        mName = name;
    }

    @Override
    public int getId(){

        return mId;
    }

    @Override
    public String getName(){
        return mName;
    }

    public int getStar(){
        // Ids from 2 upward map to 7 - id, so 2 gives 5 stars and 6 gives 1; ids below 2 give 0,
        // and getDrawableStar turns 0 into no icon.
        return mId >= 2 ? 7 - mId : 0;
    }

    public static List<CategoryFilter> getStarFilters(){
        List<CategoryFilter> filters = new ArrayList<CategoryFilter>(7);
        // Star entries carry no name, since their star icon labels them; only the last two entries
        // get text.
        filters.add(new CategoryFilter(CategoryParameter.CATEGORY_5_STARS, null));
        filters.add(new CategoryFilter(CategoryParameter.CATEGORY_4_STARS, null));
        filters.add(new CategoryFilter(CategoryParameter.CATEGORY_3_STARS, null));
        filters.add(new CategoryFilter(CategoryParameter.CATEGORY_2_STARS, null));
        filters.add(new CategoryFilter(CategoryParameter.CATEGORY_1_STAR, null));
        filters.add(new CategoryFilter(CategoryParameter.CATEGORY_APART, CoralUtility.getInstance().getResourceString(R.string.category_apart)));
        filters.add(new CategoryFilter(CategoryParameter.CATEGORY_SPECIAL, CoralUtility.getInstance().getResourceString(R.string.category_special)));
        return filters;
    }
}
