package com.elnotor.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class NetworkCustomImageView extends NetworkImageView {
	
	public static interface OnImageLoadedListener {
		public void onImageLoaded();
	}
	
	private OnImageLoadedListener mOnImageLoadedListener;
	
	public NetworkCustomImageView(Context context) {
		super(context);		
	}
	
	public NetworkCustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	public NetworkCustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if(mOnImageLoadedListener!=null) {
			// Posting defers the callback until setImageBitmap has returned, and it runs on the
			// view's UI thread. The listener field is read when it runs, not when it is posted, and a
			// listener cleared by then is not called.
			this.post(new Runnable() {				
				@Override
				public void run() {
					if(mOnImageLoadedListener!=null) {
						mOnImageLoadedListener.onImageLoaded();					
					}
				}
			});
		}
	}
	
	public void setOnImageLoadedListener(OnImageLoadedListener onImageLoadedListener) {
		this.mOnImageLoadedListener = onImageLoadedListener;		
	}
	

}
