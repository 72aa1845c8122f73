/*
 * Custom view that, after CoralView sets up its child views, keeps the image view with id
 * title_image_view in mTitleImageView.
 */
package com.elnotor.coral.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnotor.coral.view.CoralView;

import ru.nortevel.coral.R;

public class CoralThumbView extends CoralView {
	private ImageView mTitleImageView;
	
	public CoralThumbView(Context context){
		super(context);
	}

	public CoralThumbView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public CoralThumbView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	protected void initializeViews() {
		super.initializeViews();
		mTitleImageView=(ImageView)findViewById(R.id.title_image_view);
	}
}
