/*
 * View form of the hotel info panel. It shows a description and asks its parent view to dismiss it
 * when the close button is pressed.
 */
package com.elnotor.coral.hotel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnotor.coral.view.CoralView;

import ru.nortevel.coral.R;

public class CoralHotelInfoView extends CoralView implements View.OnClickListener{
	private Button mCloseButton;
	private TextView mDescriptionTextView;

	public CoralHotelInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CoralHotelInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoralHotelInfoView(Context context) {
		super(context);
	}

	@Override
	protected void initializeViews() {
		super.initializeViews();
		
		mCloseButton = (Button)findViewById(R.id.close_button);
		mCloseButton.setOnClickListener(this);
		mDescriptionTextView = (TextView)findViewById(R.id.description_text_view);
	}

	@Override
	public void onClick(View v) {
		if(v == mCloseButton){
			getParentView().dismissCoralView();
		}
	}
	
	public void setDescription(CharSequence description){
		// mDescriptionTextView is assigned only in initializeViews, which must have run before the
		// setText below; init() is called first on every call.
		init();
		mDescriptionTextView.setText(description);
	}
}
