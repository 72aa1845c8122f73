/*
 * Row with a title and a subtitle, whose text views are looked up in initializeViews. Each setter
 * calls init() first, so the lookup has happened before any text is set. The detail list fills
 * only the subtitle, with the hotel's food.
 */
package com.elnotor.coral.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnotor.coral.view.CoralView;

import ru.nortevel.coral.R;

public class CoralFoodView extends CoralView {
	
	private TextView mTitleTextView;
	private TextView mSubtitleTextView;

	public CoralFoodView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CoralFoodView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CoralFoodView(Context context) {
		super(context);
	}
	
	@Override
	protected void initializeViews() {
		super.initializeViews();
		
		mTitleTextView = (TextView) findViewById(R.id.title_text_view);
		mSubtitleTextView = (TextView) findViewById(R.id.subtitle_text_view);
	}
	
	public void setTitle(CharSequence title) {
		init();
		mTitleTextView.setText(title);
	}
	
	public void setSubtitle(CharSequence subtitle) {
		init();
		mSubtitleTextView.setText(subtitle);
	}

}
