/*
 * Shows a scrolling list of hotels that comes either from paged search requests or, in favorite
 * mode, from a local database query. In search mode refreshData resets the list to page 1 and
 * calls getData, which sends one request at a time. The finish listener appends each page,
 * advances or ends paging and toggles the empty-state layout, and the adapter's getView calls
 * getData again as rows near the end. setSearchParameters must run before the first search, since
 * getData writes the page number into that map. Taps go to an optional click listener, and load
 * start and finish to a load listener.
 */
package com.elnotor.coral.list;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elnotor.coral.model.CoralConcept;
import com.elnotor.coral.model.CoralGsonSimpleObject;
import com.elnotor.coral.model.CoralHotelSearch;
import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.ormlite.DatabaseHelper;
import com.elnotor.coral.utility.CoralUtility;
import com.elnotor.coral.view.CoralNavView;
import com.elnotor.coral.view.CoralView;
import com.elnotor.coral.volley.CoralAPIClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.nortevel.coral.R;

public class CoralHotelListView extends CoralView implements AdapterView.OnItemClickListener {

	/**
	 * Page size sent as the count parameter; the finish listener treats any page shorter than this
	 * as the last one.
	 */
	private final static int NUMBER_HOTEL_PER_PAGE      = 20;
	/**
	 * How close to the end a displayed row must be to trigger the next page: with 20 rows loaded,
	 * showing position 10 or later starts a request.
	 */
	private final static int NUMBER_HOTEL_DELTA_LOADING = 10;

	/**
	 * Caches the child views of one inflated row so getView does not look them up again when the
	 * row is reused.
	 */
	protected class CoralHotelItemListViewHolder {
		private ImageView mTitleImageView;
		private TextView  mTitleTextView;
		private TextView  mSubtitleTextView;
		private ImageView mConceptImageView;
		private TextView  mCategoryTextView;

		public CoralHotelItemListViewHolder(View view) {
			mTitleImageView   = (ImageView)view.findViewById(R.id.title_image_view);
			mTitleTextView    = (TextView) view.findViewById(R.id.title_text_view);
			mSubtitleTextView = (TextView) view.findViewById(R.id.subtitle_text_view);
			mConceptImageView = (ImageView)view.findViewById(R.id.concept_image_view);
			mCategoryTextView = (TextView)	view.findViewById(R.id.category_text_view);
		}

		public void setTitle(CharSequence title) {
			mTitleTextView.setText(title);
		}

		public void setSubtitle(CharSequence subtitle) {
			mSubtitleTextView.setText(subtitle);
		}

		/**
		 * Puts a star drawable to the left of the category text for 1 to 5 stars; any other value
		 * clears every compound drawable on it.
		 */
		public void setStar(int star) {
			if (star == 1) {
				mCategoryTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_1_star_blue),
				                                                          null, null, null);
			}
			else if (star == 2) {
				mCategoryTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_2_stars_blue),
						 																											null, null, null);
			}
			else if (star == 3) {
				mCategoryTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_3_stars_blue),
																																	null, null, null);
			}
			else if (star == 4) {
				mCategoryTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_4_stars_blue),
						null, null, null);
			}
			else if (star == 5) {
				mCategoryTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_5_stars_blue),
						null, null, null);
			}
			else {
				mCategoryTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}

		}

		public void setConcepts(List<CoralConcept> concepts) {
			mConceptImageView.setImageDrawable(CoralConcept.getDrawable(concepts));
		}

		/**
		 * A null hotel leaves the row as it was, so a reused row would keep the previous hotel's
		 * content.
		 */
		public void setSimpleHotel(CoralSimpleHotel simpleHotel) {
			if (simpleHotel != null) {
				setTitle(simpleHotel.getName());
				setSubtitle(simpleHotel.getPlace());

				ImageLoader.getInstance().displayImage(simpleHotel.getPhoto(), mTitleImageView);

				setStar(simpleHotel.getStar());
				mCategoryTextView.setText(simpleHotel.getCategoryName());

				setConcepts(simpleHotel.getConcepts());
			}
		}

	}

	/**
	 * Reads straight from mSimpleHotels, so any code that replaces or changes that list must call
	 * notifyDataSetChanged afterwards, as each method here that changes it does.
	 */
	protected class HotelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A list not yet created, before the first refresh or addSimpleHotel, counts as empty.
			return mSimpleHotels != null ? mSimpleHotels.size() : 0;
		}

		@Override
		public CoralSimpleHotel getItem(int position) {
			// Out-of-range positions give null instead of throwing, and getItemId then reports 0.
			return (position >= 0 && position < getCount()) ? mSimpleHotels.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			CoralSimpleHotel item = getItem(position);
			return item != null ? item.getId() : 0;
		}

		/**
		 * Paging is skipped in favorite mode, where the whole list comes from the database at
		 * once, and after mPageNumber has become -1.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Load the next page when the list gets close to its end
			if (mFavorite == false &&
					mPageNumber >= 0 &&
					mLoading == false &&
					position >= getCount() - NUMBER_HOTEL_DELTA_LOADING) {
				getData();
			}

			View view = convertView;

			// Inflates and builds a holder only when the ListView offers no recycled row; a reused
			// row already carries its holder in the tag.
			if (view == null) {
				LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.coral_hotel_item_list_view, parent,false);
				CoralHotelItemListViewHolder holder = new CoralHotelItemListViewHolder(view);
				view.setTag(holder);
			}

			CoralHotelItemListViewHolder holder = (CoralHotelItemListViewHolder)view.getTag();

			CoralSimpleHotel simpleHotel = getItem(position);

			holder.setSimpleHotel(simpleHotel);

			return view;
		}
	}

	public static interface OnHotelClickListener {
		public void onHotelClick(CoralSimpleHotel simpleHotel);
	}

	/**
	 * onHotelStartLoading fires when getData sends a request, and onHotelFinishLoading when its
	 * response arrives, server errors included.
	 */
	public static interface OnHotelLoadListener {
		public void onHotelStartLoading();
		public void onHotelFinishLoading();
	}

	private ListView         mListView;
	private HotelAdapter     mAdapter;
	private Type             mType;
	private CoralAPIClient.FinishListener   mFinishListener;
	/**
	 * Next page to request, starting at 1; -1 means the last page has arrived and blocks further
	 * requests.
	 */
	private int              mPageNumber;
	/**
	 * True while one search request is in flight, so getData sends no second one.
	 */
	private boolean          mLoading;
	/**
	 * Rows backing the adapter; appended page by page in search mode and replaced whole in
	 * favorite mode.
	 */
	private List<CoralSimpleHotel> mSimpleHotels;
	private OnHotelClickListener   mOnHotelClickListener;
	private OnHotelLoadListener    mOnHotelLoadListener;
	private Map<String, String>    mSearchParameters;
	private Map<String, Object>    mFavoriteFilters;
	/**
	 * Held weakly so this view does not keep its container alive; getContainView returns null once
	 * the container has been collected.
	 */
	private WeakReference<CoralNavView>     mContainView;
	private boolean                         mFavorite;
	private RelativeLayout                  mErrorRelativeLayout;


	public CoralHotelListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CoralHotelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoralHotelListView(Context context) {
		super(context);
	}

	@Override
	protected void initializeViews() {
		super.initializeViews();

		mListView = (ListView)this.findViewById(R.id.list_view);
		mListView.setOnItemClickListener(this);

		mAdapter = new HotelAdapter();
		mListView.setAdapter(mAdapter);

		mErrorRelativeLayout = (RelativeLayout)this.findViewById(R.id.error_relative_layout);
	}

	@Override
	protected void initialize(AttributeSet attrs, int defStyle) {
		super.initialize(attrs, defStyle);
		// Passed with each request as the response type that the finish listener's cast expects.
		mType = new TypeToken<CoralGsonSimpleObject<CoralHotelSearch>>(){}.getType();
		mFinishListener = new CoralAPIClient.FinishListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
				// On a server error the list, page number and error layout stay as they were, so
				// once mLoading is cleared below, the next scroll near the end asks for the same
				// page again.
				if (!serverError) {
					CoralGsonSimpleObject<CoralHotelSearch> gsonObject = (CoralGsonSimpleObject<CoralHotelSearch>)responseObject;
					if (gsonObject != null) {
						if (gsonObject.getError() == null) {
							if (gsonObject.getSimpleData() != null) {
								CoralHotelSearch	hotelSearch = gsonObject.getSimpleData();
								List<CoralSimpleHotel> simpleHotels = hotelSearch.getSimpleHotels();
								// An empty page ends paging without touching the list.
								if (simpleHotels.size() == 0) {
									mPageNumber = -1;
								}
								else {
									// A short page means there are no more pages
									if (simpleHotels.size() < NUMBER_HOTEL_PER_PAGE) {
										mPageNumber = -1;
									} else {
										// A full page of 20 advances to the next page number; a
										// page of 13 would have set -1 above, yet both are
										// appended below.
										mPageNumber++;
									}

									mSimpleHotels.addAll(simpleHotels);
									mAdapter.notifyDataSetChanged();
								}
							}
						}
					}

					// The empty-state layout shows only when no hotel has been loaded at all,
					// which also covers a response with an error field or no data.
					if (mSimpleHotels.size() == 0) {
						mErrorRelativeLayout.setVisibility(View.VISIBLE);
					} else {
						mErrorRelativeLayout.setVisibility(View.GONE);
					}
				}

				// Cleared after every response, error or not, so getData can send the next
				// request.
				mLoading = false;

				if (mOnHotelLoadListener != null) {
					mOnHotelLoadListener.onHotelFinishLoading();
				}
			}

		};
	}

	@Override
	public void refreshData() {
		super.refreshData();

		// Favorite mode replaces the list from the database using the stored filters and sends no
		// search request.
		if (mFavorite) {
			new AsyncTask<Void, Void, List<CoralSimpleHotel>>() {

				@Override
				protected List<CoralSimpleHotel> doInBackground(Void... params) {
					// Queries off the UI thread. The list is replaced in onPostExecute, on the UI
					// thread, and the adapter is notified at once.
					return DatabaseHelper.getInstance().queryForSimpleHotels(mFavoriteFilters);
				}

				@Override
				protected void onPostExecute(List<CoralSimpleHotel> result) {
					mSimpleHotels = result;
					mAdapter.notifyDataSetChanged();
				}


			}.execute(null, null, null);
		}
		else {
			// Search mode starts again at page 1 with an empty list.
			mPageNumber      = 1;
			mLoading         = false;
			mSimpleHotels = new ArrayList<CoralSimpleHotel>();
			mAdapter.notifyDataSetChanged();
			// Cancels requests still queued under this view's TAG so a reply to the previous
			// search is not delivered into the new list.
			CoralAPIClient.getInstance().getRequestQueue().cancelAll(TAG);
			getData();
		}

	}

	@Override
	public void didRemoveFromParentView() {
		super.didRemoveFromParentView();
	}

	public CoralNavView getContainView() {
		return mContainView.get();
	}

	public void setContainView(CoralNavView containView) {
		mContainView = new WeakReference<CoralNavView>(containView);
	}

	public void setOnHotelClickListener(OnHotelClickListener listener) {
		mOnHotelClickListener = listener;
	}

	/**
	 * Copies the caller's map so the parameters added here and the page number added by getData
	 * leave the original untouched.
	 */
	public void setSearchParameters(Map<String, String> parameters) {
		mSearchParameters = new HashMap<String, String>(parameters);

		// Width and height both take the value returned for the row image dimension resource.
		String imageSize = CoralUtility.getInstance().getPixel(R.dimen.size_image_view_hotel_item_list_view);
		mSearchParameters.put("width",  imageSize);
		mSearchParameters.put("height", imageSize);
		// This count must match NUMBER_HOTEL_PER_PAGE, which the finish listener relies on to
		// detect the last page.
		mSearchParameters.put("count",  Integer.toString(NUMBER_HOTEL_PER_PAGE));
	}

	public void setOnHotelLoadListener(OnHotelLoadListener listener) {
		mOnHotelLoadListener = listener;
	}

	private void getData() {
		// Does nothing while a request is in flight or after paging has ended.
		if (!mLoading && mPageNumber >= 0) {
			mLoading = true;
			if (mOnHotelLoadListener != null) mOnHotelLoadListener.onHotelStartLoading();
			// Overwrites the previous page number in the shared parameter map before each request.
			mSearchParameters.put("pageNumber", Integer.toString(mPageNumber));
			CoralAPIClient.getInstance().startRequest(0,
																								TAG,
																								"search",
																								mSearchParameters,
																								mType,
																								mFinishListener);

		}
	}

	/**
	 * Chooses the source used by the next refreshData and turns off scroll paging, so it must be
	 * set before refreshing.
	 */
	public void setFavorite(boolean favorite) {
		mFavorite = favorite;
	}

	public void setFavoriteFilters(Map<String, Object> favoriteFilters) {
		mFavoriteFilters = favoriteFilters;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mOnHotelClickListener != null) {
			// The position indexes mSimpleHotels directly, the same list the adapter shows.
			CoralSimpleHotel simpleHotel = mSimpleHotels.get(position);
			mOnHotelClickListener.onHotelClick(simpleHotel);
		}
	}

	/**
	 * Creates the list on first use, so rows can be added before any refresh.
	 */
	public void addSimpleHotel(CoralSimpleHotel simpleHotel) {
		if (mSimpleHotels == null) {
			mSimpleHotels = new ArrayList<CoralSimpleHotel>();
		}
		mSimpleHotels.add(simpleHotel);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Matches by id rather than by identity and removes only the first match; when none matches, i
	 * ends equal to the size and nothing changes.
	 */
	public void removeSimpleHotel(CoralSimpleHotel simpleHotel) {
		if (mSimpleHotels != null) {
			int i = 0;
			for (i = 0; i < mSimpleHotels.size(); i++) {
				CoralSimpleHotel sh = mSimpleHotels.get(i);
				if (sh.getId() == simpleHotel.getId()) {
					break;
				}
			}
			if (i < mSimpleHotels.size()) {
				mSimpleHotels.remove(i);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * False both when no list exists yet and when it is empty.
	 */
	public boolean hasData() {
		return mSimpleHotels != null && mSimpleHotels.size() > 0;
	}

}
