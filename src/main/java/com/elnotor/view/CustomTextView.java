package com.elnotor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose constructors all end in initialize, which subclasses override to read their own
 * attributes.
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
		initialize(null, 0);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs, 0);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs, defStyle);
	}

	protected void initialize(AttributeSet attrs, int defStyle) {
	}
}
