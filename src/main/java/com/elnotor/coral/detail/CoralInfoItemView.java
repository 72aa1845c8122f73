/*
 * Row with a title, a subtitle and a divider image, all looked up in initializeViews.
 */
package com.elnotor.coral.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotor.coral.view.CoralView;

import ru.nortevel.coral.R;

public class CoralInfoItemView extends CoralView {
	
	private TextView mTitleTextView;
	private TextView mSubtitleTextView;
	private ImageView mDividerImageView;

	public CoralInfoItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CoralInfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CoralInfoItemView(Context context) {
		super(context);
	}
	
	@Override
	protected void initializeViews() {
		super.initializeViews();
		
		mTitleTextView = (TextView) findViewById(R.id.title_text_view);
		mSubtitleTextView = (TextView) findViewById(R.id.subtitle_text_view);
		
		mDividerImageView = (ImageView) findViewById(R.id.divider_image_view);
	}
	
	/**
	 * These setters use the fields without calling init(), so initializeViews must already have
	 * run; otherwise the fields are still null.
	 */
	public void setTitle(CharSequence title) {
		mTitleTextView.setText(title);
	}
	
	public void setSubtitle(CharSequence subtitle) {
		mSubtitleTextView.setText(subtitle);
	}
	
	/**
	 * The divider is set GONE, and this class offers no call that shows it again.
	 */
	public void hideDivider() {
		mDividerImageView.setVisibility(GONE);
	}

}
