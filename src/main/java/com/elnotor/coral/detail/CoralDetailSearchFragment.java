/*
 * Adds a search frame to the hotel detail screen. Tapping the search frame pops back to the
 * "search_result" fragment, and other clicks go to the parent class. updateOrientation lets the
 * parent lay out first, then sizes the search frame and places the list frame to its right.
 */
package com.elnotor.coral.detail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import ru.nortevel.coral.R;

public class CoralDetailSearchFragment extends CoralDetailFragment
{
	private FrameLayout mSearchFrameLayout;

	@Override
	protected void initializeViews (View view)
	{
		super.initializeViews (view);

		this.mSearchFrameLayout = (FrameLayout)view.findViewById (R.id.search_frame_layout);
		this.mSearchFrameLayout.setOnClickListener (this);
	}

	@Override
	public void onClick (View v)
	{
		if (v == this.mSearchFrameLayout)
		{
			// Named pop to the search results; all other views, including the list frame, keep the
			// parent's handling.
			this.popCoralFragment ("search_result", true);
		}
		else
		{
			super.onClick (v);
		}
	}

	@Override
	protected void updateOrientation (boolean isPortrait)
	{
		super.updateOrientation (isPortrait);
		
		// The search frame's width switches between its portrait and landscape dimensions.
		int width = (int)(isPortrait ? this.getResources ().getDimension (R.dimen.width_left_button_search_result_portrait) : this.getResources ().getDimension (R.dimen.width_left_button_search_result));
		LayoutParams layoutParams = new LayoutParams (width, LayoutParams.MATCH_PARENT);
		this.mSearchFrameLayout.setLayoutParams (layoutParams);

		width = (int)(isPortrait ? this.getResources ().getDimension (R.dimen.width_country_layout_place_portrait) : this.getResources ().getDimension (R.dimen.width_country_layout_place));
		layoutParams = new LayoutParams (width, LayoutParams.MATCH_PARENT);
		layoutParams.addRule (RelativeLayout.RIGHT_OF, R.id.search_frame_layout);
		// This replaces the params the parent just set, keeping the same width and adding the
		// RIGHT_OF rule, so it must run after super.
		this.mListFrameLayout.setLayoutParams (layoutParams);
	}
}
