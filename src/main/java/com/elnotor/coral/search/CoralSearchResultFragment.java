/*
 * Shows the hotel list for a set of search filters and opens a detail screen for a tapped hotel.
 * The filters must be set through setSearchParameters before the fragment resumes, because
 * refreshData hands them to the list view just before asking it to load. The list view reports the
 * start and end of loading back here to show and hide the progress bar. A tap on the left search
 * strip pops this fragment and returns to the search form.
 */
package com.elnotor.coral.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnotor.coral.detail.CoralDetailSearchFragment;
import com.elnotor.coral.fragment.CoralBaseFragment;
import com.elnotor.coral.list.CoralHotelListView;
import com.elnotor.coral.model.CoralSimpleHotel;

import java.util.Map;

import ru.nortevel.coral.R;

public class CoralSearchResultFragment extends CoralBaseFragment implements View.OnClickListener, CoralHotelListView.OnHotelClickListener, CoralHotelListView.OnHotelLoadListener {
	
	private ViewGroup mRootRelativeLayout;
	private CoralHotelListView mHotelListView;
	private FrameLayout mSearchFrameLayout;
	private ProgressBar mProgressBar;
	private Map<String, String> mSearchParameters;

	@Override
	protected void initializeViews(View view) {
		super.initializeViews(view);
	
		mRootRelativeLayout = (ViewGroup) view.findViewById(R.id.root_relative_layout);
		
		mSearchFrameLayout = (FrameLayout) view.findViewById(R.id.search_frame_layout);
		mSearchFrameLayout.setOnClickListener(this);
		
		mHotelListView = (CoralHotelListView) view.findViewById(R.id.hotel_list_view);
		mHotelListView.setOnHotelClickListener(this);
		mHotelListView.setOnHotelLoadListener(this);
		
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loads only while the list is empty, so coming back from a hotel's detail screen keeps
		// the results already shown instead of searching again.
		if(mHotelListView.hasData() == false){
			refreshData();
		}
	}
	
	@Override
	public void refreshData() {
		super.refreshData();
		mHotelListView.setSearchParameters(mSearchParameters);
		mHotelListView.refreshData();
	}
	
	@Override
	public void onClick(View v) {
		if(v == mSearchFrameLayout){
			popCoralFragment(null);
		}
	}

	@Override
	public void onHotelClick(CoralSimpleHotel simpleHotel) {
		CoralDetailSearchFragment detailFragment = new CoralDetailSearchFragment();
		detailFragment.setSimpleHotel(simpleHotel);
		pushCoralFragment(detailFragment, "search_detail");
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
		
		// The background and the width of the left search strip both follow orientation; the strip
		// always fills the full height of its parent.
		int resId = portrait ? R.drawable.ic_general_background_portrait : R.drawable.ic_general_background;
		mRootRelativeLayout.setBackgroundResource(resId);
		
		int searchFrameLayoutWidth = (int) (portrait ?
				getResources().getDimension(R.dimen.width_left_button_search_result_portrait) :
					getResources().getDimension(R.dimen.width_left_button_search_result));  
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(searchFrameLayoutWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		mSearchFrameLayout.setLayoutParams(layoutParams);
	}
	
	public void setSearchParameters(Map<String, String> searchParameters) {
		mSearchParameters = searchParameters;
	}
}
