/*
 * Carousel card for one concept, showing its name, short description and logo. setConcept stores
 * the concept and fills the views, and the logo is fetched through Universal Image Loader using
 * the activity's cache display options. updateAlpha fades the root layout along with the base
 * view, and flip plays the flip animator on the whole card. Taps on the detail button are
 * forwarded, with this card as the argument, to an optional OnConceptDetailClickListener.
 */
package com.elnotor.coral.catalog;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnotor.coral.activity.CoralActivity;
import com.elnotor.coral.model.CoralConcept;
import com.elnotor.coral.view.CoralView;
import com.nostra13.universalimageloader.core.ImageLoader;

import ru.nortevel.coral.R;

public class CoralConceptItemCarouselView extends CoralView implements  View.OnClickListener {

    private RelativeLayout mRootRelativeLayout;
    private ImageView mImageView;

    private TextView mTextView;

    private TextView mDescriptionTextView;

    private Button mButton;

    private CoralConcept mConcept;

    /**
     * Optional; while it is null, taps on the detail button do nothing.
     */
    private OnConceptDetailClickListener mOnConceptDetailClickListener;

    public interface OnConceptDetailClickListener {
        /**
         * Receives the card itself, so one listener can serve every card in the carousel.
         */
        public void onConceptDetailClick(CoralConceptItemCarouselView view);
    }
    public CoralConceptItemCarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoralConceptItemCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralConceptItemCarouselView(Context context) {
        super(context);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();
        mRootRelativeLayout = (RelativeLayout) findViewById(R.id.root_relative_layout);
        mImageView = (ImageView) findViewById(R.id.concept_image_view);
        mTextView = (TextView) findViewById(R.id.concept_text_view);
        mDescriptionTextView = (TextView) findViewById(R.id.description_concept_text_view);
        mButton = (Button) findViewById(R.id.concept_button);
        mButton.setOnClickListener(this);
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyle) {
        super.initialize(attrs, defStyle);
    }


    @Override
    public void onClick(View v) {
        // Both checks are needed: the tap must come from the detail button, and a listener must be
        // registered.
        if (v == mButton && mOnConceptDetailClickListener != null) {
            mOnConceptDetailClickListener.onConceptDetailClick(this);
        }
    }

    public void setOnConceptDetailClickListener(OnConceptDetailClickListener onConceptDetailClickListener) {
        mOnConceptDetailClickListener = onConceptDetailClickListener;
    }

    @Override
    public void updateAlpha(float alpha) {
        super.updateAlpha(alpha);
        // The root layout is faded as well as the view itself, so the card's contents follow the
        // carousel's alpha.
        mRootRelativeLayout.setAlpha(alpha);
    }

    public void flip(){
        // Loads the flip animator from resources and casts it to ObjectAnimator so it can be aimed
        // at this card. The duration is then fixed at 1000 ms, whatever the resource sets.
        ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(),R.anim.flip);
        anim.setTarget(this);
        anim.setDuration(1000);
        anim.end();
        anim.start();
    }

    public void setConcept(CoralConcept concept) {
        mConcept = concept;
        // A null concept still clears mConcept, but the views keep whatever they showed before.
        if (concept != null) {
            init();
            mTextView.setText(concept.getName());
            mDescriptionTextView.setText(concept.getShortDescription());
            String logo = mConcept.getLogo();
            // When there is no logo, the image view keeps its previous image, which matters if the
            // card is reused.
            if (null != logo) {
                ImageLoader.getInstance().displayImage(logo, mImageView, CoralActivity.getInstance().getCacheMemoryDisplayImageOptions());
            }
        }
    }
}
