/*
 * Pairs a concept id with a display name, and builds the three concept choices (spa, city and
 * family), each named from a string resource.
 */
package com.elnotor.coral.filter;

import com.elnotor.coral.model.CoralConcept;
import com.elnotor.coral.utility.CoralUtility;

import java.util.ArrayList;
import java.util.List;

import ru.nortevel.coral.R;

public class ConceptFilter implements  Filter{
    private int mId;
    private String mName;

    public ConceptFilter(int id, String name) {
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

    /**
     * Creates new filters on each call and reads each name through CoralUtility at that moment.
     */
    public static List<ConceptFilter> getConceptFilters(){
        List<ConceptFilter> filters = new ArrayList<ConceptFilter>(3);
        filters.add(new ConceptFilter(CoralConcept.ID_CONCEPT_SPA, CoralUtility.getInstance().getResourceString(R.string.concept_filter_spa)));
        filters.add(new ConceptFilter(CoralConcept.ID_CONCEPT_CITY, CoralUtility.getInstance().getResourceString(R.string.concept_filter_city)));
        filters.add(new ConceptFilter(CoralConcept.ID_CONCEPT_FAMILY, CoralUtility.getInstance().getResourceString(R.string.concept_filter_family)));
        return filters;
    }

}
