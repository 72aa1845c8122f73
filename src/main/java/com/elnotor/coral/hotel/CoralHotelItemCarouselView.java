/*
 * Binds one hotel to a carousel cell. setSimpleHotel copies the name, country and category into
 * the text and star views, and passes the photo address to the Universal Image Loader singleton,
 * which loads it into the hotel image. Child views are looked up once in initializeViews and kept
 * in fields, and every setter uses them after calling init(). updateAlpha also fades the root
 * layout, so the whole cell dims with any alpha passed to it.
 */
package com.elnotor.coral.hotel;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.view.CoralView;
import com.nostra13.universalimageloader.core.ImageLoader;

import ru.nortevel.coral.R;

public class CoralHotelItemCarouselView extends CoralView {

    private RelativeLayout mRootRelativeLayout;
    private ImageView mHotelImageView;
    private TextView mTitleTextView;
    private TextView mCountryTextView;
    private ImageView mStarImageView;
    private ImageView mSpaImageView;
    private ImageView mFamilyImageView;
    private ImageView mCityImageView;

    public CoralHotelItemCarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoralHotelItemCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralHotelItemCarouselView(Context context) {
        super(context);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();
        // Each cast assumes the inflated layout holds a view of that type under the given id.
        mRootRelativeLayout = (RelativeLayout)findViewById(R.id.root_relative_layout);
        mTitleTextView = (TextView)findViewById(R.id.title_text_view);
        mCountryTextView = (TextView)findViewById(R.id.country_text_view);
        mStarImageView = (ImageView)findViewById(R.id.star_image_view);
        mHotelImageView = (ImageView)findViewById(R.id.hotel_image_view);
        mSpaImageView = (ImageView)findViewById(R.id.spa_image_view);
        mCityImageView = (ImageView)findViewById(R.id.city_image_view);
        mFamilyImageView = (ImageView)findViewById(R.id.family_image_view);
    }

    public void setTitle(CharSequence title) {
        this.init();
        mTitleTextView.setText(title);
    }

    public void setCountry(CharSequence country) {
        this.init();
        mCountryTextView.setText(country);
    }

    /**
     * Category values map to drawables in reverse order. 2 shows the five-star image, 3 four, 4
     * three, 5 two and 6 one, and any other value, such as 0 or 7, clears the image so an earlier
     * one is not left behind.
     */
    public void setStar(int star) {
        this.init();
        Resources res = this.getResources();
        if (star == 2) {
            mStarImageView.setImageDrawable(res.getDrawable(R.drawable.ic_5_stars_blue));
        }
        else if (star == 3) {
            mStarImageView.setImageDrawable(res.getDrawable(R.drawable.ic_4_stars_blue));
        }
        else if (star == 4) {
            mStarImageView.setImageDrawable(res.getDrawable(R.drawable.ic_3_stars_blue));
        }
        else if (star == 5) {
            mStarImageView.setImageDrawable(res.getDrawable(R.drawable.ic_2_stars_blue));
        }
        else if (star == 6) {
            mStarImageView.setImageDrawable(res.getDrawable(R.drawable.ic_1_star_blue));
        }
        else {
            mStarImageView.setImageDrawable(null);
        }
    }

    /**
     * Each flag only switches its badge between VISIBLE and GONE, so a hidden badge takes no space
     * in the layout. setSimpleHotel does not call this, so badges keep whatever state they already
     * had.
     */
    public void setConcept(boolean spa, boolean city, boolean family) {
        this.init();
        if (spa) {
            mSpaImageView.setVisibility(VISIBLE);
        }
        else {
            mSpaImageView.setVisibility(GONE);
        }

        if (city) {
            mCityImageView.setVisibility(VISIBLE);
        }
        else {
            mCityImageView.setVisibility(GONE);
        }

        if (family) {
            mFamilyImageView.setVisibility(VISIBLE);
        }
        else {
            mFamilyImageView.setVisibility(GONE);
        }
    }

    @Override
    public void updateAlpha(float alpha) {
        super.updateAlpha(alpha);
        mRootRelativeLayout.setAlpha(alpha);
    }

    /**
     * A null hotel leaves the cell unchanged. When the photo is null the image view is not touched
     * and keeps whatever it already shows; the concept badges are not set here.
     */
    public void setSimpleHotel(CoralSimpleHotel simpleHotel) {
        if (simpleHotel != null) {
            this.init();
            this.setTitle(simpleHotel.getName());
            this.setCountry(simpleHotel.getCountry());
            this.setStar(simpleHotel.getCategory());
            String photo = simpleHotel.getPhoto();
            if (photo != null) {
                ImageLoader.getInstance().displayImage(photo, mHotelImageView);
            }
        }
    }
}
