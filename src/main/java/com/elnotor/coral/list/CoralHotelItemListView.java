/*
 * Shows one hotel as a list row. initializeViews looks up the title image, name, place, star
 * image, three concept markers and a recommended label, and the setters fill them in. Each setter
 * calls init() before it touches those views. setSimpleHotel copies the name, place and photo in
 * one call, plus a star count derived from the hotel's category.
 */
package com.elnotor.coral.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.view.CoralView;
import com.nostra13.universalimageloader.core.ImageLoader;

import ru.nortevel.coral.R;

public class CoralHotelItemListView extends CoralView {

	private ImageView mTitleImageView;
	private TextView  mTitleTextView;
	private TextView  mSubtitleTextView;
	private ImageView mStarImageView;
	private View      mSpaView;
	private View      mCityView;
	private View      mFamilyView;
	private TextView  mRecommendedTextView;

	public CoralHotelItemListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CoralHotelItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoralHotelItemListView(Context context) {
		super(context);
	}

	@Override
	protected void initializeViews() {
		super.initializeViews();

		mTitleImageView   = (ImageView) findViewById(R.id.title_image_view);
		mTitleTextView    = (TextView)  findViewById(R.id.title_text_view);
		mSubtitleTextView = (TextView)  findViewById(R.id.subtitle_text_view);
		mStarImageView    = (ImageView) findViewById(R.id.star_image_view);
		mSpaView          = findViewById(R.id.spa_image_view);
		mCityView         = findViewById(R.id.city_image_view);
		mFamilyView       = findViewById(R.id.family_image_view);
		mRecommendedTextView = (TextView) findViewById(R.id.recommended_text_view);
	}

	public void setTitle(CharSequence title) {
		init();

		mTitleTextView.setText(title);
	}

	public void setSubtitle(CharSequence subtitle) {
		init();

		mSubtitleTextView.setText(subtitle);
	}

	/**
	 * Only 1 to 5 pick a star drawable; any other value, such as 0 or 6, clears the image so an
	 * earlier star picture does not remain.
	 */
	public void setStar(int star) {
		init();

		if (star == 1) {
			mStarImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_1_star_blue));
		}
		else if (star == 2) {
			mStarImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_2_stars_blue));
		}
		else if (star == 3) {
			mStarImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_3_stars_blue));
		}
		else if (star == 4) {
			mStarImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_4_stars_blue));
		}
		else if (star == 5) {
			mStarImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_5_stars_blue));
		}
		else {
			mStarImageView.setImageDrawable(null);
		}

	}

	/**
	 * Each flag independently shows its marker or sets it GONE, so a hidden marker takes no space
	 * in the row.
	 */
	public void setConcept(boolean spa, boolean city, boolean family) {
		init();

		if (spa) {
			mSpaView.setVisibility(View.VISIBLE);
		} else {
			mSpaView.setVisibility(View.GONE);
		}

		if (city) {
			mCityView.setVisibility(View.VISIBLE);
		} else {
			mCityView.setVisibility(View.GONE);
		}

		if (family) {
			mFamilyView.setVisibility(View.VISIBLE);
		} else {
			mFamilyView.setVisibility(View.GONE);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so a row that is not recommended leaves no gap where the label
	 * would be.
	 */
	public void setRecommended(boolean recommended) {
		init();

		if (recommended) {
			mRecommendedTextView.setVisibility(View.VISIBLE);
		} else {
			mRecommendedTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * A null hotel leaves every view unchanged; concept markers and the recommended label are not
	 * set here and need their own setters.
	 */
	public void setSimpleHotel(CoralSimpleHotel simpleHotel) {
		if (simpleHotel != null) {
			setTitle(simpleHotel.getName());
			setSubtitle(simpleHotel.getPlace());

			// The image loader fetches the photo asynchronously and places it into the title image
			// view when ready.
			ImageLoader.getInstance().displayImage(simpleHotel.getPhoto(), mTitleImageView);

			// The star count is 7 minus the category: category 2 gives 5 stars and category 6
			// gives 1, while 1, 7 or anything outside 2 to 6 reaches the no-star branch of
			// setStar.
			setStar(7 - simpleHotel.getCategory());
		}
	}

}
