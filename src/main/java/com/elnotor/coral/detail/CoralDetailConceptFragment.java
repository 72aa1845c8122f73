/*
 * Detail fragment with a concept column on the left. A click on it calls
 * popCoralFragment("concept_catalog", true), and other clicks go to the superclass.
 * updateOrientation sizes the concept column with the left-button dimensions and places the list
 * column to its right.
 */
package com.elnotor.coral.detail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import ru.nortevel.coral.R;

public class CoralDetailConceptFragment extends CoralDetailFragment {

	private FrameLayout mConceptFrameLayout;

	@Override
	protected void initializeViews(View view) {
		super.initializeViews(view);

		mConceptFrameLayout = (FrameLayout) view.findViewById(R.id.concept_frame_layout);
		mConceptFrameLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mConceptFrameLayout) {
			popCoralFragment("concept_catalog", true);
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Two widths are chosen per orientation: the concept column uses the left-button dimension,
	 * and the inherited list column uses the country-place dimension and is placed RIGHT_OF the
	 * concept column.
	 */
	@Override
	protected void updateOrientation(boolean portrait) {
		super.updateOrientation(portrait);

		RelativeLayout.LayoutParams params;

		int width;

		if (portrait) {
			width = (int) getResources().getDimension(
					R.dimen.width_left_button_search_result_portrait);
		} else {
			width = (int) getResources().getDimension(
					R.dimen.width_left_button_search_result);
		}

		params = new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mConceptFrameLayout.setLayoutParams(params);

		if (portrait) {
			width = (int) getResources().getDimension(
					R.dimen.width_country_layout_place_portrait);
		} else {
			width = (int) getResources().getDimension(
					R.dimen.width_country_layout_place);
		}

		params = new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.concept_frame_layout);
		mListFrameLayout.setLayoutParams(params);
	}
}
