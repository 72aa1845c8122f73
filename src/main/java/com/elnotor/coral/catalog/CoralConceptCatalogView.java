/*
 * Shows the hotels that belong to one concept by handing a fixed set of search parameters to an
 * embedded CoralHotelListView. Callers pick the concept with setConcept or setConceptId, and each
 * time the view is attached to its parent, refreshData pushes the map into the list and starts its
 * load. The list reports when loading starts and finishes, and this view shows or hides its
 * progress bar in response. Tapping the concept header asks the parent view to pop the current
 * view.
 */
package com.elnotor.coral.catalog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.elnotor.coral.list.CoralHotelListView;
import com.elnotor.coral.model.CoralConcept;
import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.view.CoralNavView;

import java.util.HashMap;
import java.util.Map;

import ru.nortevel.coral.R;

public class CoralConceptCatalogView extends CoralNavView implements View.OnClickListener, CoralHotelListView.OnHotelClickListener, CoralHotelListView.OnHotelLoadListener {

    private FrameLayout mConceptFrameLayout;

    private CoralHotelListView mHotelListView;

    private ProgressBar mProgressBar;

    /**
     * The same map is handed to the hotel list on every refresh; the setters only replace its
     * conceptId entry, so a new concept is loaded at the next refreshData, not immediately.
     */
    private Map<String, String> mSearchParameters;

    public CoralConceptCatalogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoralConceptCatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralConceptCatalogView(Context context) {
        super(context);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();
        mConceptFrameLayout = (FrameLayout) findViewById(R.id.concept_frame_layout);
        mConceptFrameLayout.setOnClickListener(this);
        mHotelListView = (CoralHotelListView) findViewById(R.id.hotel_list_view);
        mHotelListView.setContainView(this);
        mHotelListView.setOnHotelClickListener(this);
        mHotelListView.setOnHotelLoadListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyle) {
        super.initialize(attrs, defStyle);
        // Every search key starts with a value ("0" for ids, a single space for the keyword), so
        // the hotel list always gets the full parameter set.
        // Only conceptId is changed afterwards, by setConceptId or setConcept.
        mSearchParameters = new HashMap<String, String>(6);
        mSearchParameters.put("countryId","0");
        mSearchParameters.put("placeId","0");
        mSearchParameters.put("categoryId","0");
        mSearchParameters.put("foodId","0");
        mSearchParameters.put("conceptId","0");
        mSearchParameters.put("keyword"," ");
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Parameters are pushed before the list's refreshData so its load uses the current
        // conceptId.
        mHotelListView.setSearchParameters(mSearchParameters);
        mHotelListView.refreshData();
    }

    @Override
    protected void didAddToParentView() {
        super.didAddToParentView();
        // Reloading on every attach picks up a concept that was set while the view was detached.
        refreshData();
    }

    @Override
    protected void didRemoveFromParentView() {
        super.didRemoveFromParentView();
    }

    @Override
    public void onClick(View v) {
        if (v == mConceptFrameLayout) {
            getParentView().popCoralView();
        }
    }

    /**
     * Hotel taps are not acted on here; the method exists to satisfy OnHotelClickListener.
     */
    @Override
    public void onHotelClick(CoralSimpleHotel simpleHotel) {
    }

    @Override
    public void onHotelStartLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHotelFinishLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Stores the id as a decimal string (for example 12 becomes "12") and does not reload; the
     * list sees it at the next refreshData.
     */
    public void setConceptId(int conceptId){
        mSearchParameters.put("conceptId",Integer.toString(conceptId));
    }

    public void setConcept(CoralConcept concept){
        // A null concept leaves both the title and the conceptId entry unchanged.
        if (concept != null){
            this.setTitle(concept.getName());
            mSearchParameters.put("conceptId",Integer.toString(concept.getId()));
        }
    }
}
