/*
 * Shows one hotel's detail screen inside a navigation stack. The screen has a header with the
 * name, stars and concept badges, a side strip that leads back to the list, and a list of detail
 * rows. A caller first hands over a summary with setSimpleHotel. When the view is attached,
 * refreshData calls getData, which requests the full hotel from the API client and passes it to
 * setHotel on success. setHotel installs a DetailAdapter, which reads the shared mHotel and
 * mSimpleHotel fields to build the offer, info, food, button and appendix rows, while ThumbAdapter
 * turns the same hotel's photos into network thumbnails.
 */
package com.elnotor.coral.detail;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.elnotor.coral.model.CoralGsonSimpleObject;
import com.elnotor.coral.model.CoralHotel;
import com.elnotor.coral.model.CoralHotelAppendix;
import com.elnotor.coral.model.CoralHotelPhoto;
import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.view.CoralNavView;
import com.elnotor.coral.view.CoralView;
import com.elnotor.coral.volley.CoralAPIClient;
import com.elnotor.view.VerticalTextView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import ru.nortevel.coral.R;

public class CoralDetailView extends CoralNavView implements View.OnClickListener {
	
	private ProgressBar mProgressBar;
	private FrameLayout mListFrameLayout;
	private TextView mListTextView;
	private ImageView mListImageView;

	private ImageView mTitleImageView;

	private ListView mDetailListView;

	/**
	 * Kept from the button row that DetailAdapter builds, so didRemoveFromParentView can clear its
	 * hotel; it stays null until that row is first created.
	 */
	private CoralButtonView mButtonView;
	/**
	 * Summary set by the caller; its id drives the request, and it is passed on to the button row.
	 */
	private CoralSimpleHotel mSimpleHotel;
	/**
	 * Full hotel from the last successful request; both adapters read it each time they bind a
	 * row.
	 */
	private CoralHotel mHotel;

	private TextView mRecommendedTextView;
	private TextView mSpaTextView;
	private TextView mCityTextView;
	private TextView mFamilyTextView;

	public CoralDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CoralDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CoralDetailView(Context context) {
		super(context);
	}
	
	@Override
	protected void initializeViews() {
		super.initializeViews();

		mListFrameLayout = (FrameLayout) findViewById(R.id.list_frame_layout_detail);
		// Clicks on the side strip reach onClick, which leaves this screen.
		mListFrameLayout.setOnClickListener(this);
		
		mListTextView = (VerticalTextView) findViewById(R.id.list_text_view_detail);
		mListImageView = (ImageView) findViewById(R.id.list_image_view_detail);
		
		mTitleImageView = (ImageView) findViewById(R.id.title_image_view);
		
		mRecommendedTextView = (TextView) findViewById(R.id.recommended_text_view);
		mSpaTextView = (TextView) findViewById(R.id.spa_text_view);
		mCityTextView = (TextView) findViewById(R.id.city_text_view);
		mFamilyTextView = (TextView) findViewById(R.id.family_text_view);

		mDetailListView = (ListView) findViewById(R.id.detail_list_view);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
	}
	
	@Override
	protected void initialize(AttributeSet attrs, int defStyle) {
		super.initialize(attrs, defStyle);
	}

	@Override
	public void refreshData() {
		super.refreshData();
		
		// getData does nothing until setSimpleHotel has supplied a hotel with a nonzero id.
		getData();
	}
	
	@Override
	protected void didAddToParentView() {
		super.didAddToParentView();
		
		// Each attach reloads the hotel, so coming back to this view fetches it again.
		refreshData();
	}
	
	@Override
	protected void didRemoveFromParentView() {
		super.didRemoveFromParentView();
		
		// Detaches the hotel from the button row; this is skipped when the list never built that
		// row.
		if (mButtonView != null) {
			mButtonView.setSimpleHotel(null);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == mListFrameLayout) {
			// Calls popCoralView on the parent view to take this screen off its stack.
			getParentView().popCoralView();
		}
	}
	
	public void setLeftTitle(CharSequence leftTitle) {
		// Like every setter in this class, it calls init() before touching a child view, so the
		// field has been looked up.
		init();
		mListTextView.setText(leftTitle);
	}
	
	public void setLeftStar(int star) {
		init();
		Resources res = getResources();
		// Only 3, 4 and 5 have a drawable; any other value leaves the previous image in place.
		if (star == 5) {
			mListImageView.setImageDrawable(res.getDrawable(R.drawable.ic_5_stars_white_vertical));
		} else if (star == 4) {
			mListImageView.setImageDrawable(res.getDrawable(R.drawable.ic_4_stars_white_vertical));
		} else if (star == 3) {
			mListImageView.setImageDrawable(res.getDrawable(R.drawable.ic_3_stars_white_vertical));
		}
	}
	
	public void setStar(int star) {
		init();
		Resources res = getResources();
		if (star == 2) {
			mTitleImageView.setImageDrawable(res.getDrawable(R.drawable.ic_5_stars_white));
		} else if (star == 3) {
			mTitleImageView.setImageDrawable(res.getDrawable(R.drawable.ic_4_stars_white));
		} else if (star == 4) {
			mTitleImageView.setImageDrawable(res.getDrawable(R.drawable.ic_3_stars_white));
		}
	}
	
	public void setConcept(boolean spa, boolean city, boolean family) {
		// Each flag either shows its badge or sets it GONE, so a hidden badge also takes no layout
		// space.
		init();
		if (spa) {
			mSpaTextView.setVisibility(VISIBLE);
		} else {
			mSpaTextView.setVisibility(GONE);
		}
		if (city) {
			mCityTextView.setVisibility(VISIBLE);
		} else {
			mCityTextView.setVisibility(GONE);
		}
		if (family) {
			mFamilyTextView.setVisibility(VISIBLE);
		} else {
			mFamilyTextView.setVisibility(GONE);
		}
	}
	
	public void setRecommended(boolean recommended) {
		init();
		if (recommended) {
			mRecommendedTextView.setVisibility(VISIBLE);
		} else {
			mRecommendedTextView.setVisibility(GONE);
		}
	}

	protected void getData() {
		// No request is made without a summary or with id 0, and the progress bar is left as it
		// was.
		if (mSimpleHotel == null || mSimpleHotel.getId() == 0) {
			return;
		}
		
		mProgressBar.setVisibility(View.VISIBLE);

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("id", Integer.toString(mSimpleHotel.getId()));
		// Thumbnail edge in pixels for this screen's density, sent as both width and height.
		int size = getResources().getDimensionPixelSize(R.dimen.size_thumb_item_list_view_detail);
		parameters.put("width", Integer.toString(size));
		parameters.put("height", Integer.toString(size));
		
		// A TypeToken captures the full generic type, because erasure would otherwise lose
		// CoralHotel, and the client needs that type to parse the reply.
		Type type = new TypeToken<CoralGsonSimpleObject<CoralHotel>>(){}.getType();
		CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
				CoralGsonSimpleObject<CoralHotel> gsonObject = (CoralGsonSimpleObject<CoralHotel>) responseObject;
				// A null response, or one that carries an error, leaves the current hotel and list
				// untouched.
				if (gsonObject != null && gsonObject.getError() == null) {
					setHotel(gsonObject.getSimpleData());
				}
				// Hidden whether or not the request succeeded.
				mProgressBar.setVisibility(View.GONE);
			}
		};
		CoralAPIClient.getInstance().startRequest(-1, TAG, 
				"hotel", parameters, 
				type, finishListener);
	}
	
	public void setSimpleHotel(CoralSimpleHotel simpleHotel) {
		mSimpleHotel = simpleHotel;
		
		if (mSimpleHotel != null) {
			setTitle(mSimpleHotel.getName());
			setStar(mSimpleHotel.getCategory());
		}
	}
	
	protected void setHotel(CoralHotel hotel) {
		mHotel = hotel;
		
		// A null hotel or id 0 is stored, but the existing adapter stays in place.
		if (mHotel == null || mHotel.getId() == 0) {
			return;
		}
		
		// A new adapter each time makes the list rebuild every row from the new hotel.
		mDetailListView.setAdapter(new DetailAdapter());
	}
	
	// Rows 0-3 are offer, info, food and buttons; the hotel's appendix entries follow.
	private class DetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mHotel == null) {
				return 0;
			}
			
			if (mHotel.getDetail() != null) {
				// Four fixed rows plus one per appendix entry: three entries give 7 rows, a null
				// list gives 4, and no hotel gives 0.
				return mHotel.getDetail().size() + 4;
			}
			
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Rows 0 to 3 each get their own type and all appendix rows share type 4, which is why
			// getViewTypeCount returns 5 and a recycled view always matches the kind of row.
			if (position == 0) {
				return 0;
			} else if (position == 1) {
				return 1;
			} else if (position == 2) {
				return 2;
			} else if (position == 3) {
				return 3;
			} else if (position >= 4) {
				return 4;
			}
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 5;
		}

		@Override
		public boolean isEnabled(int position) {
			// No row reacts to list selection or clicks.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows 0 to 3 are filled only when first created; a recycled view of the same type
			// keeps what it already shows.
			if (convertView == null) {
				if (position == 0) {
					convertView = CoralView.newInstance(getContext(), 
							CoralOfferView.class, parent);
					CoralOfferView offerView = (CoralOfferView) convertView;
					offerView.setTitle(mHotel.getDescription());
					offerView.setSubtitle(mHotel.getPrice());
				} else if (position == 1) {
					convertView = CoralView.newInstance(getContext(), 
							CoralInfoView.class, parent);
					CoralInfoView infoView = (CoralInfoView) convertView;
					infoView.setInfo(mHotel.getInfo());
				} else if (position == 2) {
					convertView = CoralView.newInstance(getContext(), 
							CoralFoodView.class, parent);
					CoralFoodView foodView = (CoralFoodView) convertView;
					foodView.setSubtitle(mHotel.getFood());
				} else if (position == 3) {
					convertView = CoralView.newInstance(getContext(), 
							CoralButtonView.class, parent);
					CoralButtonView buttonView = (CoralButtonView) convertView;
					buttonView.setSimpleHotel(mSimpleHotel);
					// Remembered so this view can clear it when removed from its parent.
					mButtonView = buttonView;
				} else if (position >= 4) {
					convertView = CoralView.newInstance(getContext(), 
							CoralAppendixView.class, parent);
				}
			}
			
			// Appendix rows are rebound on every call, since a recycled type-4 view may hold
			// another entry; position 6, for example, shows detail entry 2.
			if (position >= 4) {
				CoralAppendixView appendixView = (CoralAppendixView) convertView;
				CoralHotelAppendix appendix = mHotel.getDetail().get(position - 4);
				appendixView.setAppendix(appendix);
			}
			
			return convertView;
		}
		
	}
	
	protected class ThumbAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// No hotel or no photo list gives an empty adapter.
			return (mHotel != null && mHotel.getPhotos() != null) ? 
					mHotel.getPhotos().size() : 0;
		}

		@Override
		public CoralHotelPhoto getItem(int position) {
			return (mHotel != null && mHotel.getPhotos() != null) ? 
					mHotel.getPhotos().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
		        LayoutInflater inflater = (LayoutInflater) getContext()
		        		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        // The default image is set once per inflated view, and NetworkImageView shows it
		        // until the URL has loaded.
		        convertView = inflater.inflate(R.layout.coral_thumb_view, parent, false);
		        NetworkImageView imageView = (NetworkImageView) convertView;
		        imageView.setDefaultImageResId(R.drawable.ic_default_thumb_hotel);
			}
			
			NetworkImageView imageView = (NetworkImageView) convertView;
			CoralHotelPhoto photo = getItem(position);
			// A photo without a thumbnail URL gets the placeholder, also in a recycled view.
			if (photo != null) {
				// The shared image loader fetches the thumbnail for this view.
				imageView.setImageUrl(photo.getThumb(), 
						CoralAPIClient.getInstance().getImageLoader());
			}
			
			return convertView;
		}
		
	}

}
