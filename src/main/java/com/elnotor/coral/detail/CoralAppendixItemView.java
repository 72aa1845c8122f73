/*
 * Shows a single title text; setTitle writes straight into the TextView that initializeViews looks
 * up.
 */
package com.elnotor.coral.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnotor.coral.view.CoralView;

import ru.nortevel.coral.R;

public class CoralAppendixItemView extends CoralView {
	
	private TextView mTitleTextView;

	public CoralAppendixItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CoralAppendixItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoralAppendixItemView(Context context) {
		super(context);
	}

	
	protected void initializeViews() {
		super.initializeViews();

		mTitleTextView = (TextView) findViewById(R.id.title_text_view);
	}
	
	/**
	 * Unlike CoralAppendixView.setTitle it does not call init(), so initializeViews must already
	 * have set mTitleTextView.
	 */
	public void setTitle(CharSequence title) {
		mTitleTextView.setText(title);
	}
}
