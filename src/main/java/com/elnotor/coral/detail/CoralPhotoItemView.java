/*
 * Custom view for one photo row. After initializeViews finds its child views, setPhoto loads the
 * photo's image into the image view with this view as the listener. The loader callbacks show the
 * progress bar while the load runs and hide it when the load is cancelled, completes or fails.
 */
package com.elnotor.coral.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elnotor.coral.model.CoralHotelPhoto;
import com.elnotor.coral.view.CoralView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import ru.nortevel.coral.R;

public class CoralPhotoItemView extends CoralView implements ImageLoadingListener{
	/**
	 * Both are looked up in initializeViews, and the loader callbacks use mProgressBar, so the
	 * lookup must happen before setPhoto starts a load.
	 */
	private ImageView mImageView;
	private ProgressBar mProgressBar;

	public CoralPhotoItemView(Context context){
		super(context);
	}

	public CoralPhotoItemView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public CoralPhotoItemView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	protected void initializeViews(){
		super.initializeViews();
		mImageView=(ImageView)findViewById(R.id.title_image_view);
		mProgressBar=(ProgressBar)findViewById(R.id.progress_bar);
	}

	/**
	 * A cancelled, completed or failed load hides the bar, and only a started load shows it.
	 */
	@Override
	public void onLoadingCancelled(String imageUri, View view){
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason){
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view){
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * If the photo is null, neither init nor the load runs. Otherwise init always runs before the
	 * load starts; a photo without an image clears the view, so a recycled row keeps no old picture.
	 */
	public void setPhoto(CoralHotelPhoto photo){
		if(photo != null){
			init();
			ImageLoader.getInstance().displayImage(photo.getImage(), mImageView, this);
		}
	}
}
