/*
 * A Filter for the "all" choice, with id 0 and its name read from a string resource.
 */
package com.elnotor.coral.filter;

import com.elnotor.coral.utility.CoralUtility;

import ru.nortevel.coral.R;

public class AllFilter implements Filter {
    @Override
    public int getId(){
        return 0;
    }

    @Override
    public String getName(){
        return CoralUtility.getInstance().getResourceString(R.string.filter_all);
    }
}
