/*
 * Search categories with fixed int ids, the lists offered for selection, and how each id is shown:
 * a localized name for the non-star categories and a star count for the star ones.
 */
package com.elnotor.coral.search;

import com.elnotor.coral.utility.CoralUtility;

import java.util.ArrayList;
import java.util.List;

import ru.nortevel.coral.R;

public class CategoryParameter implements Parameter {

    public static final int CATEGORY_ALL = -1;
    public static final int CATEGORY_ELITE = 1;
    public static final int CATEGORY_5_STARS = 2;
    public static final int CATEGORY_4_STARS = 3;
    public static final int CATEGORY_3_STARS = 4;
    public static final int CATEGORY_2_STARS = 5;
    public static final int CATEGORY_1_STAR = 6;
    public static final int CATEGORY_APART = 7;
    public static final int CATEGORY_SPECIAL = 8;

    private int mId;
    private String mName;

    public CategoryParameter() {
    }

    public CategoryParameter(int id) {
        mId = id;
    }

    /**
     * Builds a new list on each call with the five star categories, then apartments and special,
     * in that order. ELITE is not included.
     */
    public static List<CategoryParameter> getCategoryParameters() {
        List<CategoryParameter> parameters = new ArrayList<>(4);
        parameters.add(new CategoryParameter(CATEGORY_5_STARS));
        parameters.add(new CategoryParameter(CATEGORY_4_STARS));
        parameters.add(new CategoryParameter(CATEGORY_3_STARS));
        parameters.add(new CategoryParameter(CATEGORY_2_STARS));
        parameters.add(new CategoryParameter(CATEGORY_1_STAR));
        parameters.add(new CategoryParameter(CATEGORY_APART));
        parameters.add(new CategoryParameter(CATEGORY_SPECIAL));

        return parameters;
    }

    public static List<CategoryParameter> getAllCategoryParameters() {
        List<CategoryParameter> parameters = getCategoryParameters();
        // Because getCategoryParameters() returns a new list, ALL can be put first without
        // changing any other caller's list.
        parameters.add(0, new CategoryParameter(CATEGORY_ALL));

        return parameters;
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * Only ALL, ELITE, APART and SPECIAL have names. The star categories and unknown ids return
     * null and get their value from getStar() instead.
     */
    @Override
    public String getName() {
        switch (mId) {
        case CATEGORY_ALL:
            return CoralUtility.getInstance().getResourceString(R.string.parameter_all);

        case CATEGORY_ELITE:
            return CoralUtility.getInstance().getResourceString(R.string.category_elite);

        case CATEGORY_APART:
            return CoralUtility.getInstance().getResourceString(R.string.category_apart);

        case CATEGORY_SPECIAL:
            return CoralUtility.getInstance().getResourceString(R.string.category_special);
        }

        return null;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Maps the star categories to 5 down to 1, so CATEGORY_3_STARS (4) gives 3. Every other id
     * gives 0.
     */
    public int getStar() {
        switch (mId) {
        case CATEGORY_5_STARS:
            return 5;

        case CATEGORY_4_STARS:
            return 4;

        case CATEGORY_3_STARS:
            return 3;

        case CATEGORY_2_STARS:
            return 2;

        case CATEGORY_1_STAR:
            return 1;

        }

        return 0;
    }
}
