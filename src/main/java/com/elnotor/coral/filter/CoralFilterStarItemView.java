/*
 * A filter row that also shows a star-rating image; CoralFilterView uses it for the star rows
 * after its text entries, and the title and check come from the parent row class.
 */
package com.elnotor.coral.filter;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.nortevel.coral.R;

public class CoralFilterStarItemView extends CoralFilterItemView {
    private ImageView mTitleImageView;

    public CoralFilterStarItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoralFilterStarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralFilterStarItemView(Context context) {
        super(context);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();

        // Same id as the header image in CoralFilterView, but this lookup searches only this row's
        // own layout.
        mTitleImageView = (ImageView)findViewById(R.id.title_image_view);
    }

    public void setStar(int star){
        // Make sure the views are initialized.
        init();
        Resources res = getContext().getResources();
        // Only counts 1 to 5 set an image; any other value leaves the image the row showed before,
        // which matters when a recycled row is reused.
        if(star == 1) {
            mTitleImageView.setImageDrawable(res.getDrawable(R.drawable.ic_1_star_blue));
        }
        else if(star == 2) {
            mTitleImageView.setImageDrawable(res.getDrawable(R.drawable.ic_2_stars_blue));
        }
        else if(star == 3) {
            mTitleImageView.setImageDrawable(res.getDrawable(R.drawable.ic_3_stars_blue));
        }
        else if(star == 4) {
            mTitleImageView.setImageDrawable(res.getDrawable(R.drawable.ic_4_stars_blue));
        }
        else if(star == 5) {
            mTitleImageView.setImageDrawable(res.getDrawable(R.drawable.ic_5_stars_blue));
        }
    }
}
