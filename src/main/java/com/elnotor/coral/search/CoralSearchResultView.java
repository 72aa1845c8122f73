/*
 * Shows hotel results inside a navigation stack of views rather than fragments. The filters given
 * through setSearchParameters are passed to the hotel list view each time the view is added to its
 * parent, which triggers a fresh load. The list reports when loading starts and ends, and the
 * progress bar follows it. A tap on the left search strip pops this view from its parent, and a
 * tap on a hotel does nothing here.
 */
package com.elnotor.coral.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.elnotor.coral.list.CoralHotelListView;
import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.view.CoralNavView;

import java.util.Map;

import ru.nortevel.coral.R;

public class CoralSearchResultView extends CoralNavView implements View.OnClickListener, CoralHotelListView.OnHotelClickListener, CoralHotelListView.OnHotelLoadListener {
	
	private Map<String, String> mSearchParameters;
	private CoralHotelListView mHotelListView;
	private FrameLayout mSearchFrameLayout;
	private ProgressBar mProgressBar;

	public CoralSearchResultView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CoralSearchResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CoralSearchResultView(Context context) {
		super(context);
	}
	
	@Override
	protected void initializeViews() {
		super.initializeViews();

		mSearchFrameLayout = (FrameLayout) findViewById(R.id.search_frame_layout);
		mSearchFrameLayout.setOnClickListener(this);
		
		mHotelListView = (CoralHotelListView) findViewById(R.id.hotel_list_view);
		// The list is told which view contains it, a step the fragment version of this screen does
		// not take.
		mHotelListView.setContainView(this);
		mHotelListView.setOnHotelClickListener(this);
		mHotelListView.setOnHotelLoadListener(this);
		
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
	}
	
	@Override
	protected void initialize(AttributeSet attrs, int defStyle) {
		super.initialize(attrs, defStyle);
	}
	
	@Override
	public void refreshData() {
		super.refreshData();
		mHotelListView.setSearchParameters(mSearchParameters);
		mHotelListView.refreshData();
	}
	
	@Override
	protected void didAddToParentView() {
		super.didAddToParentView();
		// Every time the view is added to its parent it reloads, so setSearchParameters must be
		// called before it is pushed.
		refreshData();
	}
	
	@Override
	protected void didRemoveFromParentView() {
		super.didRemoveFromParentView();
	}


	@Override
	public void onClick(View v) {
		if(v == mSearchFrameLayout){
			getParentView().popCoralView();
		}
	}
	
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
	
	public void setSearchParameters(Map<String, String> searchParameters) {
		mSearchParameters = searchParameters;
	}
}
