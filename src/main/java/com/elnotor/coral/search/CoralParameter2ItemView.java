/*
 * A list row showing a star-count image and a check mark. Both child views are found in
 * initializeViews, which must run before the setters are used.
 */
package com.elnotor.coral.search;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnotor.coral.view.CoralView;

import ru.nortevel.coral.R;

public class CoralParameter2ItemView extends CoralView {

    private ImageView mStarImageView;
    private ImageView mCheckImageView;

    public CoralParameter2ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoralParameter2ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralParameter2ItemView(Context context) {
        super(context);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();

        mStarImageView = (ImageView) findViewById(R.id.star_image_view);
        mCheckImageView = (ImageView) findViewById(R.id.check_image_view);
    }

    /**
     * Only 1 to 5 pick a drawable. Any other value, such as the 0 that CategoryParameter.getStar()
     * gives for non-star categories, leaves the previous image in place.
     */
    public void setStar(int star) {
        Resources res = getContext().getResources();
        if (star == 1) {
            mStarImageView.setImageDrawable(res.getDrawable(R.drawable.ic_1_star_blue));
        } else if (star == 2) {
            mStarImageView.setImageDrawable(res.getDrawable(R.drawable.ic_2_stars_blue));
        } else if (star == 3) {
            mStarImageView.setImageDrawable(res.getDrawable(R.drawable.ic_3_stars_blue));
        } else if (star == 4) {
            mStarImageView.setImageDrawable(res.getDrawable(R.drawable.ic_4_stars_blue));
        } else if (star == 5) {
            mStarImageView.setImageDrawable(res.getDrawable(R.drawable.ic_5_stars_blue));
        }
    }

    /**
     * Uses GONE, so the hidden check mark takes no space.
     */
    public void hideCheckImage(boolean hide) {
        if (hide) {
            mCheckImageView.setVisibility(GONE);
        } else {
            mCheckImageView.setVisibility(VISIBLE);
        }
    }
}
