/*
 * Shows the hotels of one concept: setConcept supplies the concept and title, onCreate builds the
 * search parameters from it, and refreshData passes them to the hotel list view, whose start and
 * finish callbacks drive the progress bar. A tapped hotel opens a detail fragment, and a tap on
 * the concept panel pops this fragment. setConcept has to be called before onCreate, which reads
 * the concept's id.
 */
package com.elnotor.coral.catalog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnotor.coral.detail.CoralDetailConceptFragment;
import com.elnotor.coral.fragment.CoralBaseFragment;
import com.elnotor.coral.list.CoralHotelListView;
import com.elnotor.coral.model.CoralConcept;
import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.utility.CoralUtility;

import java.util.HashMap;
import java.util.Map;

import ru.nortevel.coral.R;

/**
 * Hotel list of a concept
 */
public class CoralConceptCatalogFragment extends CoralBaseFragment implements
    View.OnClickListener, CoralHotelListView.OnHotelClickListener,
    CoralHotelListView.OnHotelLoadListener {

  private ProgressBar mProgressBar;
  private FrameLayout mConceptFrameLayout;
  private CoralHotelListView mHotelListView;
  private CoralConcept mConcept;
  private Map<String, String> mSearchParameters;
  private ViewGroup mRootRelativeLayout;

  @Override
  protected void initializeViews(View view) {
    super.initializeViews(view);
    mRootRelativeLayout =
        (ViewGroup) view.findViewById(R.id.root_relative_layout);
    mConceptFrameLayout =
        (FrameLayout) view.findViewById(R.id.concept_frame_layout);
    mConceptFrameLayout.setOnClickListener(this);
    mHotelListView =
        (CoralHotelListView) view.findViewById(R.id.hotel_list_view);
    mHotelListView.setOnHotelClickListener(this);
    mHotelListView.setOnHotelLoadListener(this);
    mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Prepare the search parameters for the hotel list of the concept
    mSearchParameters = new HashMap<String, String>(6);
    // Every filter except the concept and the city is sent as "0", and the keyword is a single
    // space rather than an empty string.
    mSearchParameters.put("countryId", "0");
    mSearchParameters.put("placeId", "0");
    mSearchParameters.put("categoryId", "0");
    mSearchParameters.put("foodId", "0");
    mSearchParameters.put("conceptId",
        Integer.toString(mConcept.getId()));
    mSearchParameters.put("keyword", " ");
    mSearchParameters.put("id_city", CoralUtility
        .getInstance().getIdCityString());
  }

  @Override
  public void onResume() {
    super.onResume();
    // Loads only when the list is empty, so returning to this fragment keeps the hotels already
    // shown.
    if (!mHotelListView.hasData()) {
      refreshData();
    }
  }

  @Override
  public void refreshData() {
    super.refreshData();
    // Parameters are set before each refresh so the list always searches with this concept.
    mHotelListView.setSearchParameters(mSearchParameters);
    mHotelListView.refreshData();
  }

  @Override
  public void onClick(View v) {
    if (v == mConceptFrameLayout) {
      // The concept panel acts as a back control and pops this fragment.
      popCoralFragment(null);
    }
  }

  @Override
  public void onHotelClick(CoralSimpleHotel simpleHotel) {
    CoralDetailConceptFragment fragment = new CoralDetailConceptFragment();
    fragment.setSimpleHotel(simpleHotel);
    fragment.setLeftTitle(mTitle);
    // The detail fragment receives this fragment's title as its left title and is pushed under the
    // tag "detail_concept".
    pushCoralFragment(fragment, "detail_concept");
  }

  @Override
  public void onHotelStartLoading() {
    mProgressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void onHotelFinishLoading() {
    mProgressBar.setVisibility(View.GONE);
  }

  @Override
  protected void updateOrientation(boolean portrait) {
    super.updateOrientation(portrait);
    mRootRelativeLayout
        .setBackgroundResource(portrait ? R.drawable.ic_general_background_portrait
            : R.drawable.ic_general_background);
    // The concept panel keeps full height but takes its portrait or landscape width from dimension
    // resources.
    int width = (int)
        (portrait ? getResources().getDimension(R.dimen.width_left_button_search_result_portrait)
            : getResources().getDimension(R.dimen.width_left_button_search_result));
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
    mConceptFrameLayout.setLayoutParams(params);
  }

  public void setConcept(CoralConcept concept) {
    mConcept = concept;
    // A null concept leaves the previous title in place.
    if (concept != null) {
      mTitle = concept.getName();
    }
  }
}
