/*
 * A Parameter with id 0 whose name is the parameter_all string, looked up once when the class
 * loads, so CoralUtility must be ready by then.
 */
package com.elnotor.coral.search;

import com.elnotor.coral.utility.CoralUtility;

import ru.nortevel.coral.R;

public class AllParameter implements Parameter {

    private static String mAllName = CoralUtility.getInstance().getResourceString(R.string.parameter_all);

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public String getName() {
        return mAllName;
    }
}
