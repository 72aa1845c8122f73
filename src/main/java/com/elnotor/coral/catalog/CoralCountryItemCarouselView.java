/*
 * A carousel cell that shows one country on two faces held in a ViewAnimator: the first face
 * carries the name and flag image, the second the name, description and logo image.
 * setSimpleCountry fills both faces at once, and flip switches between them, with or without a
 * flip animation, while mFlipped records which face is up. setInCenterPosition recolors the first
 * face's name unless that name is in a static set loaded once from a string-array resource. The
 * view lookups in initializeViews must run before any of the other methods touch the views.
 */
package com.elnotor.coral.catalog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.elnotor.coral.activity.CoralActivity;
import com.elnotor.coral.model.CoralSimpleCountry;
import com.elnotor.coral.utility.CoralUtility;
import com.elnotor.coral.view.CoralView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tekle.oss.android.animation.AnimationFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.nortevel.coral.R;

public class CoralCountryItemCarouselView extends CoralView {

    // Country names whose text color is not changed by the carousel position.
    private static Set<String> mSpecialCountries = null;

    private ViewAnimator mViewAnimator;

    private RelativeLayout mRelativeLayout1;
    private RelativeLayout mRelativeLayout2;

    private TextView mTextView1;
    private TextView mTextView2;

    private ImageView mImageView1;
    private ImageView mImageView2;

    private TextView mDescriptionTextView;

    /**
     * False after initializeViews, meaning child 0 of the animator is showing; each flip call
     * inverts it.
     */
    private boolean mFlipped;

    private String mName;

    private Animation mOutAnimation;
    private Animation mInAnimation;

    public CoralCountryItemCarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoralCountryItemCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralCountryItemCarouselView(Context context) {
        super(context);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();

        mViewAnimator = (ViewAnimator)findViewById(R.id.view_animator);
        mRelativeLayout1 = (RelativeLayout)findViewById(R.id.country1_relative_layout);
        mRelativeLayout2 = (RelativeLayout)findViewById(R.id.country2_relative_layout);

        mTextView1 = (TextView)findViewById(R.id.country1_text_view);
        mTextView2 = (TextView)findViewById(R.id.country2_text_view);

        mImageView1 = (ImageView)findViewById(R.id.country1_image_view);
        mImageView2 = (ImageView)findViewById(R.id.country2_image_view);

        mDescriptionTextView = (TextView)findViewById(R.id.description_country2_text_view);

        mFlipped = false;
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyle) {
        super.initialize(attrs, defStyle);
    }

    protected void swapRelativeLayout() {
        RelativeLayout temp = mRelativeLayout2;
        mRelativeLayout2 = mRelativeLayout1;
        mRelativeLayout1 = temp;
    }

    /**
     * Either branch shows the child that is not showing now and then inverts mFlipped. For
     * example, with mFlipped false, child 0 animates out, child 1 animates in left to right over
     * 500 ms, and mFlipped becomes true; the next call reverses the direction.
     */
    public void flip(boolean animate) {

        init();

        if (animate) {
            View toBeAnimatedOutChildView = mViewAnimator.getChildAt(mFlipped ? 1 : 0);
            View toBeAnimatedInChildView = mViewAnimator.getChildAt(mFlipped ? 0 : 1);

            // The factory returns the out animation at index 0 and the in animation at index 1,
            // matching the two setters below.
            Animation[] animationArray = AnimationFactory.flipAnimation(toBeAnimatedOutChildView, toBeAnimatedInChildView,
                    mFlipped ? AnimationFactory.FlipDirection.RIGHT_LEFT : AnimationFactory.FlipDirection.LEFT_RIGHT, 500, null);
            mViewAnimator.setOutAnimation(animationArray[0]);
            mViewAnimator.setInAnimation(animationArray[1]);
            mViewAnimator.setDisplayedChild(mFlipped? 0 : 1);

            mFlipped = !mFlipped;
        }
        else {
            // Animations from an earlier animated flip stay set on the animator, so they are
            // cleared here to make the switch immediate.
            resetFlipAnimation();
            mViewAnimator.setDisplayedChild(mFlipped? 0 : 1);

            mFlipped = !mFlipped;
        }
    }

    public void showPhotoSide() {
        init();
    }

    public void resetFlipAnimation() {
        mViewAnimator.setInAnimation(null);
        mViewAnimator.setOutAnimation(null);

        mRelativeLayout1.setAnimation(null);
        mRelativeLayout2.setAnimation(null);
    }

    @Override
    public void updateAlpha(float alpha) {
        init();

        super.updateAlpha(alpha);

        mViewAnimator.setAlpha(alpha);
    }

    /**
     * A null country is ignored and the view keeps its current content.
     */
    public void setSimpleCountry(CoralSimpleCountry simpleCountry) {
        if (simpleCountry != null) {
            init();

            mTextView1.setText(simpleCountry.getName());
            mTextView2.setText(simpleCountry.getName());

            mDescriptionTextView.setText(simpleCountry.getDescription());

            String flag = simpleCountry.getFlag();
            // A null flag or logo URL leaves whatever image that ImageView already shows.
            if (flag != null) {
                ImageLoader.getInstance().displayImage(flag, mImageView1, CoralActivity.getInstance().getCacheMemoryDisplayImageOptions());
            }

            String logo = simpleCountry.getLogo();
            if (logo != null) {
                ImageLoader.getInstance().displayImage(logo, mImageView2, CoralActivity.getInstance().getCacheMemoryDisplayImageOptions());
            }
        }
    }

    public void setInCenterPosition(boolean inCenter) {
        // The first face's text holds the country name set by setSimpleCountry, so it serves as
        // the lookup key.
        String countryName = (String) mTextView1.getText();
        Set<String> specialCountryNames = CoralCountryItemCarouselView.getSpecialCountries();
        // Names in the set are matched exactly and keep whatever color they already have.
        if (!specialCountryNames.contains(countryName)) {
            if (inCenter) {
                mTextView1.setTextColor(getResources().getColor(R.color.country_in_center));
            }
            else {
                mTextView1.setTextColor(getResources().getColor(R.color.country_not_in_center));
            }
        }
    }

    /**
     * Built on the first call and then reused by every instance of this view.
     */
    protected static Set<String> getSpecialCountries() {
        if (mSpecialCountries == null) {
            String[] countryNamesArray = CoralUtility.getInstance().getResourceStringArray(R.array.countries_no_change_color);
            mSpecialCountries = new HashSet<>(Arrays.asList(countryNamesArray));
        }

        return mSpecialCountries;
    }


}
