/*
 * A drop-down filter. Tapping the header text or image reveals the list and animates it up to the
 * expanded height. Picking a row checks it, shows it in the header and animates the list back
 * down. Rows are the strings given to setData, plus three star rows when setHasStar is on. The
 * click handler and the inner adapter share mCurrentPosition and mData, so setData must run before
 * the list is shown.
 */
package com.elnotor.coral.filter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotor.coral.view.CoralView;

import ru.nortevel.coral.R;

public class CoralFilterView extends CoralView implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Duration in milliseconds of both the expand and the collapse animation.
     */
    private static int mAnimationInterval = 500;

    private String [] mData;
    /**
     * Chosen list row, or -1 before any pick, which leaves every row unchecked.
     */
    private int mCurrentPosition;
    private TextView mTextView;
    private ImageView mImageView;
    private ListView mListView;
    /**
     * While this is null, each pick is copied into the header; a non-null value leaves the header
     * as it is.
     */
    private String mTitle;

    /**
     * The adapter reads this on every count, so call setHasStar before setData; otherwise the row
     * count stays stale until the list is refreshed.
     */
    private boolean mHasStar;

    private int mCollapsedHeight;
    private int mExpandedHeight;

    public CoralFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoralFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralFilterView(Context context) {
        super(context);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();

        mTextView = (TextView)findViewById(R.id.title_text_view);
        mTextView.setOnClickListener(this);

        mImageView = (ImageView)findViewById(R.id.title_image_view);
        mImageView.setOnClickListener(this);

        mListView = (ListView)findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyle){
        super.initialize(attrs, defStyle);
        mCurrentPosition = -1;

        // The dimension resources are read as pixels and truncated to int; the setters below can
        // replace these values.
        mCollapsedHeight = (int)getResources().getDimension(R.dimen.collapsed_height_filter);
        mExpandedHeight = (int)getResources().getDimension(R.dimen.expanded_height_filter);

        mHasStar = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mCurrentPosition = position;

        // This resolves to the inner FilterAdapter class below, not the top-level class of the
        // same name, because the member class shadows it here.
        FilterAdapter adapter = (FilterAdapter)parent.getAdapter();
        adapter.notifyDataSetChanged();

        if(mTitle == null) {
            if(position < mData.length) {
                mTextView.setText(mData[position]);
                if(mHasStar){
                    // A text pick clears any star image that an earlier star pick left in the
                    // header.
                    mImageView.setImageDrawable(null);
                }
            }
            else {
                mTextView.setText(null);
                // Star rows count down from 5: with two text entries, position 2 shows 5 stars, 3
                // shows 4 and 4 shows 3.
                int star = 5 - (position - mData.length);
                Resources res = getContext().getResources();
                if(star == 1) {
                    mImageView.setImageDrawable(res.getDrawable(R.drawable.ic_1_star_blue));
                }
                else if(star == 2) {
                    mImageView.setImageDrawable(res.getDrawable(R.drawable.ic_2_stars_blue));
                }
                else if(star == 3) {
                    mImageView.setImageDrawable(res.getDrawable(R.drawable.ic_3_stars_blue));
                }
                else if(star == 4) {
                    mImageView.setImageDrawable(res.getDrawable(R.drawable.ic_4_stars_blue));
                }
                else if(star == 5) {
                    mImageView.setImageDrawable(res.getDrawable(R.drawable.ic_5_stars_blue));
                }
            }
        }

        // This runs even when the header is left alone, so every pick closes the list.
        collapse();
    }

    public void collapse(){
        // Does nothing when the list is already hidden; otherwise the animation always starts from
        // mExpandedHeight, whatever height the list has at that moment.
        if(mListView.getVisibility() == VISIBLE) {
            ValueAnimator anim = ValueAnimator.ofInt(mExpandedHeight, mCollapsedHeight);
            anim.setDuration(mAnimationInterval);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (Integer) animation.getAnimatedValue();
                    mListView.getLayoutParams().height = height;
                    mListView.requestLayout();
                    // The list is hidden only on the last frame, when the animated value reaches
                    // the collapsed height exactly.
                    if (height == mCollapsedHeight) {
                        mListView.setVisibility(INVISIBLE);
                    }
                }
            });

            anim.start();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mTextView || v == mImageView ) {
            // The list is made visible before it grows, and it stays visible at the expanded
            // height afterwards.
            mListView.setVisibility(VISIBLE);
            ValueAnimator anim = ValueAnimator.ofInt(mCollapsedHeight, mExpandedHeight);
            anim.setDuration(mAnimationInterval);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (Integer) animation.getAnimatedValue();
                    mListView.getLayoutParams().height = height;
                    mListView.requestLayout();
                }
            });

            anim.start();
        }
    }

    public void setData(String[] data){
        mData = data;

        FilterAdapter adapter = new FilterAdapter();
        // Each call sets a new adapter, but mCurrentPosition is not reset, so an old check stays
        // on the same row number.
        mListView.setAdapter(adapter);
        adapter.notifyDataSetInvalidated();
    }

    public void setCollapsedHeight(int collapsedHeight) {
        mCollapsedHeight = collapsedHeight;
    }

    public void setExpandedHeight(int expandedHeight) {
        mExpandedHeight = expandedHeight;
    }

    public void setHasStar(boolean hasStar){
        mHasStar = hasStar;
    }

    protected class FilterAdapter extends BaseAdapter
    {
        @Override
        public int getCount(){
            // With stars on, three extra rows follow the text rows; for example, 4 entries give 7
            // rows.
            return mHasStar?mData.length + 3:mData.length;
        }

        @Override
        public Object getItem(int position){
            return null;
        }

        @Override
        public long getItemId(int position){
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // Rows are created according to their type, and getItemViewType keeps recycling within
            // a type, so the cast to the star class below always gets a star row.
            if (convertView == null) {
                if(position < mData.length) {
                    convertView = CoralView.newInstance(getContext(), CoralFilterItemView.class, parent);
                }
                else {
                    convertView = CoralView.newInstance(getContext(), CoralFilterStarItemView.class, parent);

                }
            }
            CoralFilterItemView itemView = (CoralFilterItemView)convertView;

            if(position < mData.length) {
                itemView.setTitle(mData[position]);
            }
            else {
                CoralFilterStarItemView starItemView = (CoralFilterStarItemView)convertView;
                starItemView.setStar(5 - (position - mData.length));
            }

            // Only the chosen row shows the check; every other row has it cleared, which recycled
            // rows need.
            itemView.hideCheckImage(position != mCurrentPosition);

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is for text rows and type 1 for star rows, matching the two classes built in
            // getView.
            return position < mData.length ? 0:1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }
}
