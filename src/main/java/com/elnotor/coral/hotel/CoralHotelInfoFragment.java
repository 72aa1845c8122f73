/*
 * Panel presented over the hotel screen. It shows the discount terms passed to setDescription and
 * closes by dismissing its own back-stack entry.
 */
package com.elnotor.coral.hotel;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elnotor.coral.fragment.CoralBaseFragment;
import com.elnotor.coral.view.CustomHtmlTextView;

import ru.nortevel.coral.R;

public class CoralHotelInfoFragment extends CoralBaseFragment implements
		View.OnClickListener {
	
	private ViewGroup mRootViewGroup;
	private Button mCloseButton;
	private CharSequence mDescription;
	private CustomHtmlTextView mDescriptionTextView;

	public CoralHotelInfoFragment() {
		super();
	}

	@Override
	protected void initializeViews(View view) {
		super.initializeViews(view);
		
		mRootViewGroup = (ViewGroup)view.findViewById(R.id.root_frame_layout);
		mCloseButton = (Button) view.findViewById(R.id.close_button);
		mCloseButton.setOnClickListener(this);
		mDescriptionTextView = (CustomHtmlTextView)view.findViewById(R.id.description_text_view);
	}


	@Override
	public void onResume() {
		super.onResume();

		// If setDescription was never called, %s prints null. Html.fromHtml parses the wrapped
		// markup and toString keeps only its text, so setHtmlString receives the description
		// without tags.
		String htmlString 
			= String.format("<body style='color:#2e5db4;font-size:16px;'>%s</body>", mDescription);
		String descriptionString = Html.fromHtml(htmlString).toString();
		mDescriptionTextView.setHtmlString(descriptionString);
	}

	@Override
	public void onClick(View v) {
		if (v == mCloseButton) {
			// hotel_info is the tag CoralHotelFragment presents this panel under; inclusive pops
			// that entry as well, returning to the hotel screen.
			dismissCoralFragment("hotel_info", true);
		}
	}

	@Override
	protected void updateOrientation(boolean isPortrait) {
		super.updateOrientation(isPortrait);
		
		// mRootFrameLayout is set before onCreateView calls this, so the background follows each
		// orientation change.
		mRootFrameLayout.setBackgroundResource(isPortrait ? R.drawable.ic_background_present_portrait : R.drawable.ic_background_present);
	}

	public void setDescription(CharSequence description) {
		mDescription = description;
	}
}
