/*
 * A list row with a title and a check mark. Its child views are found in initializeViews, so
 * setTitle and hideCheckImage need that to have run first.
 */
package com.elnotor.coral.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotor.coral.view.CoralView;

import ru.nortevel.coral.R;

public class CoralParameter1ItemView extends CoralView {

    private TextView mTitleTextView;
    private ImageView mCheckImageView;

    public CoralParameter1ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoralParameter1ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralParameter1ItemView(Context context) {
        super(context);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();

        mTitleTextView = (TextView) findViewById(R.id.title_text_view);
        mCheckImageView = (ImageView) findViewById(R.id.check_image_view);
    }

    public void setTitle(CharSequence title) {
        mTitleTextView.setText(title);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden check mark takes no space in the row.
     */
    public void hideCheckImage(boolean hide) {
        if (hide) {
            mCheckImageView.setVisibility(GONE);
        } else {
            mCheckImageView.setVisibility(VISIBLE);
        }
    }
}
