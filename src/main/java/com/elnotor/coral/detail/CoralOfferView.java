package com.elnotor.coral.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnotor.coral.view.CoralView;

import ru.nortevel.coral.R;

/**
 * Row with a title and a subtitle. The detail list passes the hotel description and its price.
 */
public class CoralOfferView extends CoralView {
	
	private TextView mTitleTextView;
	private TextView mSubtitleTextView;

	public CoralOfferView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CoralOfferView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CoralOfferView(Context context) {
		super(context);
	}
	
	@Override
	protected void initializeViews() {
		super.initializeViews();
		
		mTitleTextView = (TextView) findViewById(R.id.title_text_view);
		mSubtitleTextView = (TextView) findViewById(R.id.subtitle_text_view);
	}
	
	/**
	 * init() runs first so the text views have been looked up.
	 */
	public void setTitle(CharSequence title) {
		init();
		mTitleTextView.setText(title);
	}
	
	public void setSubtitle(CharSequence subtitle) {
		init();
		mSubtitleTextView.setText(subtitle);
	}

}
