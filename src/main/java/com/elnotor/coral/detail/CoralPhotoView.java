/*
 * Custom view with close, left and right buttons and a list adapter over hotel photos whose rows
 * are CoralPhotoItemView instances. initializeViews finds the buttons and routes their clicks to
 * onClick, whose body is empty.
 */
package com.elnotor.coral.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;

import com.elnotor.coral.model.CoralHotelPhoto;
import com.elnotor.coral.view.CoralView;

import java.util.List;

import ru.nortevel.coral.R;

public class CoralPhotoView extends CoralView implements View.OnClickListener {

	/**
	 * When no view is offered for reuse, newInstance creates a CoralPhotoItemView for the row.
	 * Each call then rebinds the row to the photo at its position.
	 */
	protected class PhotoAdapter extends BaseAdapter{
		@Override
		public long getItemId(int position){
			// Every row reports id 0.
			return 0;
		}

		@Override
		public CoralHotelPhoto getItem(int position){
			// Positions outside 0 to mCountPhotos - 1 give null, which setPhoto ignores.
			return ((position >=0) && (position < mCountPhotos)) ? mPhotos.get(position) : null;
		}

		@Override
		public int getCount(){
			return mCountPhotos;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup viewGroup){
			if(contentView == null){
				contentView = newInstance(getContext(), CoralPhotoItemView.class, viewGroup);
			}

			CoralPhotoItemView photoItemView = (CoralPhotoItemView)contentView; 
			photoItemView.setPhoto(getItem(position));

			return contentView;
		}
	}

	private Button mCloseButton;
	private ImageButton mLeftButton;
	private ImageButton mRightButton;

	/**
	 * mCountPhotos is the adapter's item count and bounds each lookup into mPhotos.
	 */
	private List<CoralHotelPhoto> mPhotos;
	private int mCountPhotos;
	private int mInitialIndex;


	public CoralPhotoView(Context context){
		super(context);
	}

	public CoralPhotoView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public CoralPhotoView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	protected void initialize(AttributeSet attrs, int defStyle) {
		super.initialize(attrs, defStyle);

	}

	@Override
	protected void initializeViews() {
		super.initializeViews();

		mCloseButton=(Button)findViewById(R.id.close_button);
		mCloseButton.setOnClickListener(this);

		mLeftButton=(ImageButton)findViewById(R.id.left_button_photo);
		mLeftButton.setOnClickListener(this);

		mRightButton=(ImageButton)findViewById(R.id.right_button_photo);
		mRightButton.setOnClickListener(this);
	}

	@Override
	public void onClick(final View view){
	}

	public void setInitialIndex(int pos){
		mInitialIndex = pos;
	}

}
