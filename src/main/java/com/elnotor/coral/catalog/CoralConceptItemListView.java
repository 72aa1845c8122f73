/*
 * List row for a concept that shows a star rating image and a divider. setStar picks one of five
 * blue star drawables. It hides the divider only for a one-star rating and shows it for two to
 * five stars. init() runs first so the image views from initializeViews are ready.
 */
package com.elnotor.coral.catalog;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elnotor.coral.view.CoralView;

import ru.nortevel.coral.R;

public class CoralConceptItemListView extends CoralView {

    private ImageView mStarImageView;
    private ImageView mDividerImageView;

    public CoralConceptItemListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoralConceptItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralConceptItemListView(Context context) {
        super(context);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();
        mStarImageView = (ImageView) findViewById(R.id.star_image_view);
        mDividerImageView = (ImageView) findViewById(R.id.divider_image_view);
    }

    /**
     * set image of stars for the current concept
     */
    public void setStar(int star) {
        // Called first so mStarImageView and mDividerImageView are available even on a new row.
        init();
        Resources res = getContext().getResources();

        // Only the values 1 to 5 are handled. Any other value (0, 6 or a negative number) leaves
        // both the star image and the divider as they were, which can show a stale rating on a
        // reused row.
        if (star == 1) {
            mStarImageView.setImageDrawable(res.getDrawable(R.drawable.ic_1_star_blue));
            // The one-star row is the only case that hides the divider. Every higher rating makes
            // it visible again.
            mDividerImageView.setVisibility(View.GONE);
        } else if (star == 2) {
            mStarImageView.setImageDrawable(res.getDrawable(R.drawable.ic_2_stars_blue));
            mDividerImageView.setVisibility(View.VISIBLE);
        } else if (star == 3) {
            mStarImageView.setImageDrawable(res.getDrawable(R.drawable.ic_3_stars_blue));
            mDividerImageView.setVisibility(View.VISIBLE);
        } else if (star == 4) {
            mStarImageView.setImageDrawable(res.getDrawable(R.drawable.ic_4_stars_blue));
            mDividerImageView.setVisibility(View.VISIBLE);
        } else if (star == 5) {
            mStarImageView.setImageDrawable(res.getDrawable(R.drawable.ic_5_stars_blue));
            mDividerImageView.setVisibility(View.VISIBLE);
        }
    }
}
