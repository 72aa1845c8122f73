/*
 * Shows the hotels of the day for the current city in a circular carousel, with a discount line
 * and an info button. While resumed it observes CoralAPIClient and CoralUtility; their
 * notifications and onResume go through refreshData or reloadData into getData. getData starts one
 * hotelsofday request at a time and stores an accepted response through setGsonHotelOfDay, which
 * updates the carousel adapter; the adapter reads mGsonHotelOfDay directly. Tapping the centred
 * item pushes a detail screen, and the info button presents CoralHotelInfoFragment with the
 * discount terms.
 */
package com.elnotor.coral.hotel;

import android.content.Context;
import android.graphics.Camera;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elnotor.carousel.Carousel;
import com.elnotor.coral.detail.CoralDetailFragment;
import com.elnotor.coral.fragment.CoralBaseFragment;
import com.elnotor.coral.model.CoralConcept;
import com.elnotor.coral.model.CoralGsonSimpleObject;
import com.elnotor.coral.model.CoralHotelOfDay;
import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.utility.CoralUtility;
import com.elnotor.coral.volley.CoralAPIClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.nortevel.coral.R;

public class CoralHotelFragment extends CoralBaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, Observer {

	/**
	 * Equals 300000, which is five minutes when read as milliseconds; passed to startRequest with
	 * each hotelsofday request.
	 */
	private static final long HOTELS_OF_DAY_CACHE_EXPIRED_TIME = 5 * 60 * 1000;

	private ProgressBar mProgressBar;
	private TextView mInfoTextView;
	private Button mInfoButton;
	private Carousel mHotelCarousel;
	private CarouselHotelAdapter mHotelAdapter;
	private CoralGsonSimpleObject<CoralHotelOfDay> mGsonHotelOfDay;
	/**
	 * True from request start until onFinish, so getData does not start a second request in the
	 * meantime.
	 */
	private boolean mLoading;
	private RelativeLayout.LayoutParams mCarouselItemLayoutParams;
	/**
	 * City of the last finished request; refreshData forces a reload when the current city
	 * differs.
	 */
	private int mIdCity;
	/**
	 * When true, getData treats held data as expired and loads regardless; every onFinish clears
	 * it.
	 */
	private boolean mRefreshData;

	public CoralHotelFragment() {
		super();
	}

	@Override
	protected void initializeViews(View view) {
		super.initializeViews(view);

		mInfoButton = (Button) view
				.findViewById(R.id.info_button);
		mInfoButton.setOnClickListener(this);
		
		mInfoTextView = (TextView) view
				.findViewById(R.id.info_text_view);
		
		mHotelCarousel = (Carousel) view
				.findViewById(R.id.hotel_carousel);
		mHotelCarousel.setType(10);
		mHotelCarousel.setOverScrollBounceEnabled(false);
		mHotelCarousel.setInfiniteScrollEnabled(true);
		mHotelCarousel.setItemRearrangeEnabled(false);
		mHotelCarousel.setUnselectedAlpha(0.5f);
		mHotelCarousel.setScrollSpeed(0.75f);
		mHotelCarousel.setTransformationListener(new Carousel.ChildStaticTransformationListener() {

			// places each item on a circular arc around the carousel center
			@Override
			public boolean setChildStaticTransformation(View child, Camera cam) {

				int childCenter = child.getLeft() + (child.getWidth() / 2);
				int childWidth = child.getWidth();
				int centerX = mHotelCarousel.getCenterOfCarousel();
				final float TOTAL_ANGLE = 2.0f * (float) Math.PI;
				// The radius is (childWidth / 2) / tan(π / 20), about 3.16 × childWidth, and the
				// angle is distance × 2π / 4000, so an item 200 px right of centre turns by π /
				// 10.
				float radius = ((float) childWidth / 2) / (float) Math
						.tan(TOTAL_ANGLE / 2 / 20.0f);
				int centerXDistance = childCenter - centerX;
				float angle = centerXDistance / 200.0f / 20.0f * TOTAL_ANGLE;

				// Cancels the item's horizontal offset from the centre, so the next translate
				// alone decides where it sits.
				cam.translate(-centerXDistance, 0.0f, 0.0f);

				// Example: childWidth 200 gives a radius of about 631, and at 200 px the item
				// lands about 195 px right and 31 px back. At distance 0 both shifts are 0 and the
				// centred item stays flat.
				float translateZ = (float) (-radius * Math.cos(angle) + radius);
				cam.translate((float) (radius * Math.sin(angle)), 0.0f,
						translateZ);

				return true;
			}

		});
		mHotelCarousel.setOnItemClickListener(this);
		
		mProgressBar  = (ProgressBar)view.findViewById(R.id.progress_bar);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getDimension returns pixels as a float; truncated once into a single LayoutParams shared
		// by every carousel item view.
		int width = (int) getResources().getDimension(R.dimen.width_item_carousel);
		int height = (int) getResources().getDimension(R.dimen.height_item_carousel);
		mCarouselItemLayoutParams = new RelativeLayout.LayoutParams(width, height);
		
		mRefreshData = true;
		// Negative start value; getData requests only for a non-negative city, so the first
		// finished load replaces it.
		mIdCity = -100;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Added here and removed in onPause, so update is reached only while the fragment is
		// resumed.
		CoralAPIClient.getInstance().addObserver(this);
		CoralUtility.getInstance().addObserver(this);
		
		refreshData();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		CoralAPIClient.getInstance().deleteObserver(this);
		CoralUtility.getInstance().deleteObserver(this);
	}

	public void refreshData() {
		super.refreshData();
		
		// A city change since the last finished load forces a reload even when the held data has
		// not expired.
		if (mIdCity != CoralUtility.getInstance().getIdCity()) {
			mRefreshData = true;
		}
		getData();
	}

	public void reloadData() {
		super.reloadData();
		
		getData();
	}
	
	@Override
	public void onClick(View v) {
		if (v == mInfoButton) {
			// Needs loaded data; before the first accepted response the tap does nothing. The tag
			// hotel_info is the one CoralHotelInfoFragment dismisses on close.
			if(mGsonHotelOfDay != null && mGsonHotelOfDay.getSimpleData() != null) {
				CoralHotelInfoFragment hotelInfoFragment = new CoralHotelInfoFragment();
				hotelInfoFragment.setDescription(mGsonHotelOfDay.getSimpleData().getTermDiscount());
				
				presentCoralFragment(hotelInfoFragment, "hotel_info");
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the item spanning the carousel centre opens details: with centre 540, an item at
		// left 400 and width 300 gives 400 < 540 < 700 and opens, while side items are ignored
		// here.
		int center = mHotelCarousel.getCenterOfCarousel();
		int left = view.getLeft();
		int right = view.getLeft() + view.getWidth();
		if (left < center && center < right) {
			CoralDetailFragment detailFragment = new CoralDetailFragment();
			CoralSimpleHotel simpleHotel = mGsonHotelOfDay.getSimpleData().getHotels().get(position);
			detailFragment.setSimpleHotel(simpleHotel);
			detailFragment.setLeftTitle(getResources().getString(R.string.title_hotel));
			
			pushCoralFragment(detailFragment, "detail_hotel");
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// A client notification with non-null data goes through refreshData, which reloads only
		// for a changed city or expired data; any CoralUtility notification forces a reload.
		if (observable == CoralAPIClient.getInstance()) {
			if (data != null) {
				refreshData();
			}
		} else if (observable == CoralUtility.getInstance()) {
			mRefreshData = true;
			reloadData();
		}
	}

	public void getData() {
		if(CoralUtility.getInstance().getIdCity() < 0) {
			return;
		}
		// Marking the held data expired lets the fromCache check in onFinish accept a fresh cached
		// copy in its place.
		if(mRefreshData && mGsonHotelOfDay != null) {
			mGsonHotelOfDay.makeExpired();
		}
		
		if (mLoading == false
				&& (mRefreshData
						|| mGsonHotelOfDay == null 
						|| mGsonHotelOfDay.isExpired())) {
			mLoading = true;
			mProgressBar.setVisibility(View.VISIBLE);
			// Captured now so onFinish records the city this request was made for, even if the
			// city changes before it returns.
			final int idCity = CoralUtility.getInstance().getIdCity();
			
			Type responseType = new TypeToken<CoralGsonSimpleObject<CoralHotelOfDay>>() {}.getType();
			CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
				
				@Override
				public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
					if (serverError == false) {
						@SuppressWarnings("unchecked")
						CoralGsonSimpleObject<CoralHotelOfDay> gsonObject = (CoralGsonSimpleObject<CoralHotelOfDay>)responseObject;

						if(gsonObject != null
								&& gsonObject.getError() == null
								&& gsonObject.getSimpleData() != null) {
							// A cached response is taken if nothing is held yet, or if the held
							// data has expired and the cached copy has not (&& binds tighter than
							// ||). A network response always replaces the held data.
							if(fromCache) {
								if( mGsonHotelOfDay == null
										|| mGsonHotelOfDay.isExpired()
										&& gsonObject.isExpired() == false) {
									setGsonHotelOfDay(gsonObject);		
								}
							}  else {
								setGsonHotelOfDay(gsonObject);
							}
						}
					}
					
					// Runs on error too, so a failed load still clears mRefreshData and records
					// the city it asked for. Nothing retries until expiry or another notification,
					// unless the city changed while this request was in flight: that city loads now.
					mLoading = false;
					mRefreshData = false;
					mIdCity = idCity;
					mProgressBar.setVisibility(View.GONE);
					if (mIdCity != CoralUtility.getInstance().getIdCity()) {
						refreshData();
					}
				}
			};
			CoralAPIClient.getInstance().startRequest(
					HOTELS_OF_DAY_CACHE_EXPIRED_TIME, 
					TAG,
					"hotelsofday",
					CoralHotelOfDay.parametersForHotelsOfDayAPI(),
					responseType,
					finishListener);
			
		}
	}

	/**
	 * The adapter is created with the first data and only notified after that; notifying also
	 * discards its per-position view cache.
	 */
	protected void setGsonHotelOfDay(CoralGsonSimpleObject<CoralHotelOfDay> gsonHotelOfDay) {
		mGsonHotelOfDay = gsonHotelOfDay;
		
		if(gsonHotelOfDay != null) {
			mInfoButton.setVisibility(View.VISIBLE);
			mInfoTextView.setText(mGsonHotelOfDay.getSimpleData().getDiscount());
			mInfoButton.setEnabled(true);
			
			try {
				if (mHotelAdapter == null) {
					mHotelAdapter = new CarouselHotelAdapter();
					mHotelCarousel.setAdapter(mHotelAdapter);
				} else {
					mHotelAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	public void setRefreshData(boolean refreshData) {
		mRefreshData = refreshData;
	}

	/**
	 * Any missing level of mGsonHotelOfDay counts as 0 items, so the carousel shows nothing until
	 * data arrives.
	 */
	private class CarouselHotelAdapter extends BaseAdapter {
		/**
		 * Built views keyed by position. getView returns these instead of using convertView, so
		 * each position is inflated and bound once per data set.
		 */
		private SparseArray<RelativeLayout> mAllViews;

		@Override
		public int getCount() {
			if (mGsonHotelOfDay != null
					&& mGsonHotelOfDay.getSimpleData() != null
					&& mGsonHotelOfDay.getSimpleData().getHotels() != null) {
				return mGsonHotelOfDay.getSimpleData().getHotels().size();
			} else {
				return 0;
			}
		}

		@Override
		public CoralSimpleHotel getItem(int position) {
			// Out-of-range positions return null, which getItemId turns into id 0.
			if (position >= 0 && position < getCount()) {
				try {
					return mGsonHotelOfDay.getSimpleData().getHotels().get(position);
				} catch (Exception e) {
				}
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			CoralSimpleHotel simpleHotel = getItem(position);
			long id = 0;
			if (simpleHotel != null)
				id = simpleHotel.getId();

			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout view = mAllViews.get(position);
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				view = (RelativeLayout) inflater
						.inflate(R.layout.coral_hotel_item_carousel_view,
								parent, false);
				
				view.setLayoutParams(mCarouselItemLayoutParams);
				CoralHotelItemCarouselViewHolder holder = new CoralHotelItemCarouselViewHolder(view);
				
				CoralSimpleHotel simpleHotel = getItem(position);
				holder.setSimpleHotel(simpleHotel);
				
				mAllViews.put(position, view);
			}

			return view;
		}
		
		public CarouselHotelAdapter() {
			mAllViews = new SparseArray<RelativeLayout>(getCount());
		}
		
		@Override 
		public void notifyDataSetChanged() {
			// A fresh cache before notifying makes the following getView calls inflate and bind
			// views from the new data.
			mAllViews = new SparseArray<RelativeLayout>();
			super.notifyDataSetChanged();		
		}
	}

	protected class CoralHotelItemCarouselViewHolder {
		private TextView mTitleTextView;
		private TextView mCountryTextView;
		private ImageView mHotelImageView;
		private ImageView mConceptImageView;
		private TextView mCategoryTextView;

		public CoralHotelItemCarouselViewHolder(View view) {
			mTitleTextView = (TextView) view
					.findViewById(R.id.title_text_view);
			mCountryTextView = (TextView)view
					.findViewById(R.id.country_text_view);
			mHotelImageView = (ImageView) view
					.findViewById(R.id.hotel_image_view);
			mConceptImageView = (ImageView) view
					.findViewById(R.id.concept_image_view);

			mCategoryTextView = (TextView) view
					.findViewById(R.id.category_text_view);
		}
		
		public void setTitle(CharSequence title) {
			mTitleTextView.setText(title);
		}
		
		public void setCountry(CharSequence country) {
			mCountryTextView.setText(country);
		}

		/**
		 * Stars 1 to 5 pick the matching blue icon, drawn left of the category text; any other
		 * value, such as 0 or 6, clears the icon.
		 */
		public void setStar(int star) {
			if(star == 1) {
				mCategoryTextView
				.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(
								R.drawable.ic_1_star_blue),
						null, null, null);
			} else if (star == 2) {
				mCategoryTextView
				.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(
								R.drawable.ic_2_stars_blue),
						null, null, null);
			} else if (star == 3) {
				mCategoryTextView
				.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(
								R.drawable.ic_3_stars_blue),
						null, null, null);
			} else if (star == 4) {
				mCategoryTextView
				.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(
								R.drawable.ic_4_stars_blue),
						null, null, null);
			} else if (star == 5) {
				mCategoryTextView
				.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(
								R.drawable.ic_5_stars_blue),
						null, null, null);
			} else {
				mCategoryTextView
				.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
		
		public void setConcepts(List<CoralConcept> concepts){
			mConceptImageView.setImageDrawable(CoralConcept.getDrawable(concepts));
		}
		
		public void setSimpleHotel(CoralSimpleHotel simpleHotel){
			if(simpleHotel != null){
				setTitle(simpleHotel.getName());
				setCountry(simpleHotel.getCountry());
				setStar(simpleHotel.getStar());
				mCategoryTextView.setText(simpleHotel.getCategoryName());
				
				String photo = simpleHotel.getPhoto();
				// Without a photo URL the image view keeps what the layout gives it; otherwise
				// ImageLoader loads the image into it.
				if(photo != null){
					ImageLoader.getInstance().displayImage(photo, mHotelImageView);
				}
				setConcepts(simpleHotel.getConcepts());
			}
		}
	}
}
