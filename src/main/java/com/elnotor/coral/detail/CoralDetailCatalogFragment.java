/*
 * Detail fragment that adds country and place columns, shown as vertical text, plus a star image
 * in the list column. The setters must be called before initializeViews, because that method reads
 * mLeftStar and dereferences mSimpleCountry and mSimplePlace. A click on the place or country
 * column calls popCoralFragment with "place" or "country", and any other click goes to the
 * superclass. updateOrientation gives all three columns one width and chains them left to right.
 */
package com.elnotor.coral.detail;

import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnotor.coral.model.CoralSimpleCountry;
import com.elnotor.coral.model.CoralSimplePlace;
import com.elnotor.view.VerticalTextView;

import ru.nortevel.coral.R;

public class CoralDetailCatalogFragment extends CoralDetailFragment {
	
	private CoralSimplePlace mSimplePlace;
	private CoralSimpleCountry mSimpleCountry;
	
	private ImageView mListImageView;

	private FrameLayout mCountryFrameLayout;
	private VerticalTextView mCountryTextView;

	private FrameLayout mPlaceFrameLayout;
	private VerticalTextView mPlaceTextView;

	/**
	 * Star count from 1 to 5, which picks the image. Any other value, including the default 0,
	 * leaves the image as the layout sets it.
	 */
	private int mLeftStar;

	protected void initializeViews(View view) {
		super.initializeViews(view);

		mListImageView = (ImageView) view.findViewById(R.id.list_image_view_detail);
		
		mCountryFrameLayout = (FrameLayout) view.findViewById(R.id.country_frame_layout_detail);
		mCountryFrameLayout.setOnClickListener(this);
		mCountryTextView = (VerticalTextView) view.findViewById(R.id.country_text_view_detail);

		mPlaceFrameLayout = (FrameLayout) view.findViewById(R.id.place_frame_layout_detail);
		mPlaceFrameLayout.setOnClickListener(this);
		mPlaceTextView = (VerticalTextView) view.findViewById(R.id.place_text_view_detail);
		
		Resources res = getResources();

		// Star rating image for the hotel list column.
		if (mLeftStar == 5) {
			mListImageView.setImageDrawable(res.getDrawable(R.drawable.ic_5_stars_white_vertical));
		} else if (mLeftStar == 4) {
			mListImageView.setImageDrawable(res.getDrawable(R.drawable.ic_4_stars_white_vertical));
		} else if (mLeftStar == 3) {
			mListImageView.setImageDrawable(res.getDrawable(R.drawable.ic_3_stars_white_vertical));
		} else if (mLeftStar == 2) {
			mListImageView.setImageDrawable(res.getDrawable(R.drawable.ic_2_stars_white_vertical));
		} else if (mLeftStar == 1) {
			mListImageView.setImageDrawable(res.getDrawable(R.drawable.ic_1_star_white_vertical));
		}

		// Both objects must have been set before this runs; their names become the column
		// captions.
		mCountryTextView.setText(mSimpleCountry.getName());
		mPlaceTextView.setText(mSimplePlace.getName());
	}

	@Override
	public void onClick(View v) {
		if (v == mPlaceFrameLayout) {
			popCoralFragment("place");
		} else if (v == mCountryFrameLayout) {
			popCoralFragment("country");
		} else {
			super.onClick(v);
		}
	}

	/**
	 * The same width, portrait or landscape, is used for all three columns. Country has no rule
	 * and so sits at the left, place is RIGHT_OF country, and the inherited mListFrameLayout is
	 * RIGHT_OF place. Fresh LayoutParams are built each time, so rules from an earlier orientation
	 * never build up.
	 */
	@Override
	protected void updateOrientation(boolean portrait) {
		super.updateOrientation(portrait);
		RelativeLayout.LayoutParams params;

		int width;

		if (portrait) {
			width = (int) getResources().getDimension(
					R.dimen.width_country_layout_place_portrait);
		} else {
			width = (int) getResources().getDimension(
					R.dimen.width_country_layout_place);
		}

		params = new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mCountryFrameLayout.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.country_frame_layout_detail);
		mPlaceFrameLayout.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.place_frame_layout_detail);
		mListFrameLayout.setLayoutParams(params);
	}
	
	/**
	 * Read only in initializeViews, so a later call does not change the image already shown.
	 */
	public void setLeftStar(int leftStar) {
		mLeftStar = leftStar;
	}
	
	public void setSimpleCountry(CoralSimpleCountry simpleCountry) {
		mSimpleCountry = simpleCountry;
	}
	
	public void setSimplePlace(CoralSimplePlace simplePlace) {
		mSimplePlace = simplePlace;
	}
}
