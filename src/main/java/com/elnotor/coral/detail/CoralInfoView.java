/*
 * Info block whose four text views come from its layout and are looked up by id on each setInfo
 * call instead of being kept in fields. The overrides only defer to CoralView.
 */
package com.elnotor.coral.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnotor.coral.model.CoralHotelInfo;
import com.elnotor.coral.view.CoralView;

import ru.nortevel.coral.R;

public class CoralInfoView extends CoralView {

	public CoralInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CoralInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CoralInfoView(Context context) {
		super(context);
	}
	
	@Override
	protected void initializeViews() {
		super.initializeViews();
	}
	
	@Override
	protected void initialize(AttributeSet attrs, int defStyle) {
		super.initialize(attrs, defStyle);
	}
	
	/**
	 * Fills the founding date, location, area and phone from info, which must be non-null; calling
	 * it again overwrites the same four views.
	 */
	public void setInfo(CoralHotelInfo info) {
		TextView textView;
		
		textView = (TextView) findViewById(R.id.subtitle_date_foundation_text_view);
		textView.setText(info.getDateFoundation());
		
		textView = (TextView) findViewById(R.id.subtitle_location_text_view);
		textView.setText(info.getLocation());
		
		textView = (TextView) findViewById(R.id.subtitle_area_text_view);
		textView.setText(info.getArea());
		
		textView = (TextView) findViewById(R.id.subtitle_phone_text_view);
		textView.setText(info.getPhone());
	}

}
