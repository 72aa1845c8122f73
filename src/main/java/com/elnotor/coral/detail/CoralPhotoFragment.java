/*
 * Shows hotel photos as a swipeable pager with left and right arrow buttons and a close button,
 * and opens a tapped page in a zoomable overlay. The caller passes the list and start index
 * through setPhotos and setInitialIndex before onResume, which counts the photos, installs the
 * pager adapter and jumps to the start page. The adapters and click handlers share mPhotos and
 * mCountPhotos, and they check indexes against the count set in onResume. A tapped photo's overlay
 * fades in only after its image has loaded, and tapping the zoomed photo fades it out and brings
 * the buttons back.
 */
package com.elnotor.coral.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnotor.coral.fragment.CoralBaseFragment;
import com.elnotor.coral.model.CoralHotelPhoto;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

import ru.nortevel.coral.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CoralPhotoFragment extends CoralBaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener
									, AdapterView.OnItemClickListener, PhotoViewAttacher.OnPhotoTapListener, ViewPager.OnPageChangeListener{

	/**
	 * List adapter that reuses rows: when no view is offered, it inflates the item layout and
	 * stores a holder in the view's tag, and later calls only rebind that holder to the new
	 * position's photo.
	 */
	protected class PhotoAdapter extends BaseAdapter{
		@Override
		public long getItemId(int position){
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}
		
		@Override
		public CoralHotelPhoto getItem(int position){
			// Out-of-range positions, and any position while the count is 0, give null, which
			// setPhoto ignores.
			return ((position >=0) && (position < mCountPhotos)) ? mPhotos.get(position) : null;
		}
		
		@Override
		public int getCount(){
			return mCountPhotos;
		}
		
		@Override
		public View getView(int position, View contentView, ViewGroup viewGroup){
			if(contentView == null){
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				contentView = inflater.inflate(R.layout.coral_photo_item_view, viewGroup, false);
				
				ImageView imageView = (ImageView)contentView.findViewById(R.id.title_image_view);
				ProgressBar progressBar = (ProgressBar)contentView.findViewById(R.id.progress_bar);
				PhotoItemViewHolder viewHolder = new PhotoItemViewHolder(imageView, progressBar);
				contentView.setTag(viewHolder);
			}
			
			PhotoItemViewHolder viewHolder = (PhotoItemViewHolder)contentView.getTag();
			viewHolder.setPhoto(getItem(position));
			
			return contentView;
		}
	}
	
	/**
	 * Loads a photo into an image view and shows the progress bar while loading.
	 */
	protected class PhotoItemViewHolder implements ImageLoadingListener{
		private ImageView mImageView;
		private ProgressBar mProgressBar;
		
		public PhotoItemViewHolder(ImageView imageView, ProgressBar progressBar){
			mImageView = imageView;
			mProgressBar = progressBar;
		}
		
		/**
		 * Only a started load shows the bar; a cancelled, completed or failed load hides it.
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
		 * If the photo is null, nothing is loaded and the progress bar is not touched. A photo
		 * without an image clears the view, so a recycled row keeps no old picture.
		 */
		public void setPhoto(CoralHotelPhoto photo){
			if(photo != null){
				// The holder itself is the listener, so this row's progress bar follows this row's
				// load.
				ImageLoader.getInstance().displayImage(photo.getImage(), mImageView, this);
			}
		}
	}

	/**
	 * Builds a fresh page each time the pager asks for a position and removes it when the pager
	 * drops it; pages are not recycled, so each one starts its own image load.
	 */
	protected class PhotoPagerAdapter extends PagerAdapter implements View.OnClickListener {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public int getCount() {
			return mCountPhotos;
		}
		
		public CoralHotelPhoto getItem(int position){
			return ((position >=0) && (position < mCountPhotos)) ? mPhotos.get(position) : null;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(R.layout.coral_photo_item_view, container, false);
			ImageView imageView = (ImageView)contentView.findViewById(R.id.title_image_view);
			ProgressBar progressBar = (ProgressBar)contentView.findViewById(R.id.progress_bar);
			PhotoItemViewHolder holder=new PhotoItemViewHolder(imageView, progressBar);
			holder.setPhoto(getItem(position));
			// the page position is kept as tag so a click can find its photo
			contentView.setTag(position);
			contentView.setOnClickListener(this);
			container.addView(contentView);
			return contentView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is the
			// match.
			return view == object;
		}

		@Override
		public void onClick(View view) {
			// The tag holds the page position as an Integer, which was below mCountPhotos when the
			// page was built.
			int pos = (Integer)(view.getTag());
			zoomImage(mPhotos.get(pos));
		}
	}

	private Button mCloseButton;
	private ImageButton mLeftButton;
	private ImageButton mRightButton;
	private RelativeLayout mExpandedRelativeLayout;
	private ViewGroup mRootViewGroup;
	private PhotoView mExpandedImageView;
	private ViewPager mPhotoPager;

	/**
	 * Read by both adapters and the click handlers, which bound it by mCountPhotos.
	 */
	private List<CoralHotelPhoto> mPhotos;
	/**
	 * Stays 0 until onResume finds a non-empty list; both adapters report it as their item count.
	 */
	private int mCountPhotos;
	private int mInitialIndex;
	
	
	@Override
	protected void initializeViews(View v) {
		super.initializeViews(v);
		
		mRootViewGroup = (ViewGroup)v.findViewById(R.id.root_relative_layout);
		mCloseButton=(Button)v.findViewById(R.id.close_button);
		mCloseButton.setOnClickListener(this);
		
		mLeftButton=(ImageButton)v.findViewById(R.id.left_button_photo);
		mLeftButton.setOnClickListener(this);
		
		mRightButton=(ImageButton)v.findViewById(R.id.right_button_photo);
		mRightButton.setOnClickListener(this);
		
		mPhotoPager = (ViewPager)v.findViewById(R.id.photo_gallery);
		mPhotoPager.setOnPageChangeListener(this);
		
		mExpandedRelativeLayout=(RelativeLayout)v.findViewById(R.id.expanded_relative_layout);
		mExpandedImageView=(PhotoView)v.findViewById(R.id.expanded_image);
		mExpandedImageView.setOnPhotoTapListener(this);
	}

	@Override
	public void onResume(){
		super.onResume();
		// A null or empty list leaves the count at 0 and installs no adapter, so the pager stays
		// empty.
		if((mPhotos == null) || (mPhotos.size() == 0)){
			mCountPhotos = 0;
		} else {
			mCountPhotos = mPhotos.size();
			// A new adapter on each resume rebuilds the pages from the current list.
			mPhotoPager.setAdapter(new PhotoPagerAdapter());
			mPhotoPager.setCurrentItem(mInitialIndex);
			// Called directly so the arrows match the start page, because the pager may raise no
			// page event, for example when the start index is 0 on a fresh adapter.
			onPageSelected(mInitialIndex);
		}
	}
	
	@Override
	public void onClick(final View view){
		if(view == mCloseButton){
			dismissCoralFragment("photo", true);
		} else if(view == mLeftButton){
			int pos = mPhotoPager.getCurrentItem();
			// Moves back with a smooth scroll only from page 1 or later, and the resulting
			// onPageSelected updates the arrows.
			if(pos > 0){
				mPhotoPager.setCurrentItem(pos - 1, true);
			}
		} else if(view == mRightButton){
			int pos = mPhotoPager.getCurrentItem();
			// With 3 photos, page 1 moves to page 2, but page 2 stays put because 2 < 2 fails.
			if(pos < (mCountPhotos - 1)){
				mPhotoPager.setCurrentItem(pos + 1, true);
			}
		} else if(view == mPhotoPager){
			int pos = mPhotoPager.getCurrentItem();
			// The count check means an empty pager opens nothing.
			if((pos >= 0) && (pos < mCountPhotos)){
				zoomImage(mPhotos.get(pos));
			}
		}
	}
	
	/**
	 * The gallery selection and click callbacks have empty bodies, and paging is tracked only
	 * through the ViewPager callbacks.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
	}
	
	@Override
	public void onPageScrollStateChanged(int state){
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
		
	}


	@Override
	public void onPageSelected(int position){
		// An arrow is enabled only when a page lies on its side. With 3 photos, page 0 disables
		// left and page 2 disables right, and with 1 photo both are disabled.
		mLeftButton.setEnabled(position > 0);
		mRightButton.setEnabled(position < (mCountPhotos - 1));
	}

	@Override
	public void onPhotoTap(View view, float x, float y){
		// The overlay fades out. Its layout hides and the buttons return only when the animation
		// ends, so the overlay stays on screen during the fade.
		Animation closeAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		closeAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation){}
			
			@Override
			public void onAnimationRepeat(Animation animation){}
			
			@Override
			public void onAnimationEnd(Animation animation){
				mExpandedRelativeLayout.setVisibility(View.GONE);
				mLeftButton.setVisibility(View.VISIBLE);
				mRightButton.setVisibility(View.VISIBLE);
				mCloseButton.setVisibility(View.VISIBLE);
			}
		});
		
		mExpandedRelativeLayout.startAnimation(closeAnimation);
	}
	
	@Override
	protected void updateOrientation(boolean portrait){
		super.updateOrientation(portrait);
		
		// The root and the overlay get the same background, chosen by orientation.
		mRootViewGroup.setBackgroundResource(portrait ? R.drawable.ic_background_present_portrait : R.drawable.ic_background_present);
		mExpandedRelativeLayout.setBackgroundResource(portrait ? R.drawable.ic_background_present_portrait : R.drawable.ic_background_present);
	}
	
	/**
	 * The list is stored as given and is counted only on the next onResume.
	 */
	public void setPhotos(List<CoralHotelPhoto> photos){
		mPhotos = photos;
	}
	
	/**
	 * The index is not range-checked here and is passed unchanged to the pager and to
	 * onPageSelected.
	 */
	public void setInitialIndex(int pos){
		mInitialIndex = pos;
	}
	
	private void zoomImage(CoralHotelPhoto photo){
		// Clears the last zoomed picture before the new load begins.
		mExpandedImageView.setImageDrawable(null);
		ImageLoader.getInstance().displayImage(photo.getImage(), mExpandedImageView, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view){}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason){}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
				// The expanded view opens only when loading completes. After a failure or cancel
				// it stays hidden and the buttons stay visible. The view's own context is used,
				// because the fragment may have been closed before the load ended.
				mExpandedRelativeLayout.setVisibility(View.VISIBLE);
				Animation openAnimation=AnimationUtils.loadAnimation(mExpandedRelativeLayout.getContext(), R.anim.fade_in);
				mExpandedRelativeLayout.startAnimation(openAnimation);
				// The arrows and close button stay hidden while the overlay is open, and
				// onPhotoTap shows them again.
				mLeftButton.setVisibility(View.GONE);
				mRightButton.setVisibility(View.GONE);
				mCloseButton.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view){}
		});
	}

}
