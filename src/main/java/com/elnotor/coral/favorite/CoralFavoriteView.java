/*
 * Shows a hotel list in favorite mode that four spinners (country, place, category, concept)
 * narrow down, and keeps it in step with hotels added to or removed from the local database. Each
 * spinner choice writes or removes one key in the shared mFilter map, and reloadData hands that
 * map to the list view and refreshes it. The country and concept lists come from the API client,
 * and place lists are fetched for a country once one with a positive id is chosen. Database
 * notifications arrive through update, which adds a saved hotel only if it passes every current
 * spinner choice. refreshData must run before spinner callbacks or database updates, because it
 * creates the place and category adapters that those paths use without null checks.
 */
package com.elnotor.coral.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.gson.reflect.TypeToken;
import com.elnotor.coral.filter.CategoryFilter;
import com.elnotor.coral.filter.Filter;
import com.elnotor.coral.filter.FilterAdapter;
import com.elnotor.coral.list.CoralHotelListView;
import com.elnotor.coral.model.CoralConcept;
import com.elnotor.coral.model.CoralCountry;
import com.elnotor.coral.model.CoralGsonListObject;
import com.elnotor.coral.model.CoralGsonSimpleObject;
import com.elnotor.coral.model.CoralSimpleCountry;
import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.model.CoralSimplePlace;
import com.elnotor.coral.ormlite.DatabaseHelper;
import com.elnotor.coral.utility.CoralUtility;
import com.elnotor.coral.view.CoralNavView;
import com.elnotor.coral.volley.CoralAPIClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import ru.nortevel.coral.R;

/**
 * Serves as its own click, spinner, hotel-click and database observer listener; onClick,
 * onNothingSelected and onHotelClick have empty bodies.
 */
public class CoralFavoriteView extends CoralNavView
		implements View.OnClickListener, AdapterView.OnItemSelectedListener,
		CoralHotelListView.OnHotelClickListener, Observer {
	
	/**
	 * Keys are "country" and "place" (names), "category" (an Integer id) and "concepts" (a
	 * LIKE-style pattern); an absent key means no restriction on that field.
	 */
	private Map<String, Object> mFilter;
	
	private Spinner mCountrySpinner;
	private Spinner mPlaceSpinner;
	private Spinner mCategorySpinner;
	private Spinner mConceptSpinner;
	
	private FilterAdapter mCountryAdapter;
	private FilterAdapter mPlaceAdapter;
	private FilterAdapter mCategoryAdapter;
	private FilterAdapter mConceptAdapter;
	
	/**
	 * Last accepted replies; null or expired data lets the matching get method start a new
	 * request.
	 */
	private CoralGsonListObject<CoralSimpleCountry> mGsonCountries;
	private CoralGsonSimpleObject<CoralCountry> mGsonCountry;
	private CoralGsonListObject<CoralConcept> mGsonConcepts;
	
	/**
	 * Each loading flag blocks a second request while one is pending and is cleared in that
	 * request's onFinish whatever the outcome.
	 */
	private boolean mLoadingCountries = false;
	/**
	 * -1 means no country is chosen; places are requested only for ids above zero.
	 */
	private int mCountryId = -1;
	private boolean mLoadingPlaces = false;
	private boolean mLoadingConcepts = false;
	
	private RelativeLayout mRootRelativeLayout;
	private CoralHotelListView mHotelListView;

	public CoralFavoriteView(Context context) {
		super(context);
	}
	
	public CoralFavoriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CoralFavoriteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void initializeViews() {
		super.initializeViews();
		
		mHotelListView = (CoralHotelListView) findViewById(R.id.hotel_list_view);
		// The list view gets this view as its container and reports hotel clicks back to
		// onHotelClick.
		mHotelListView.setContainView(this);
		mHotelListView.setOnHotelClickListener(this);
		mHotelListView.setFavorite(true);
		
		mCountrySpinner = (Spinner) findViewById(R.id.country_spinner);
		mCountrySpinner.setOnItemSelectedListener(this);
		mPlaceSpinner = (Spinner) findViewById(R.id.place_spinner);
		mPlaceSpinner.setOnItemSelectedListener(this);
		mCategorySpinner = (Spinner) findViewById(R.id.category_spinner);
		mCategorySpinner.setOnItemSelectedListener(this);
		mConceptSpinner = (Spinner) findViewById(R.id.concept_spinner);
		mConceptSpinner.setOnItemSelectedListener(this);
	}
	
	@Override
	protected void initialize(AttributeSet attrs, int defStyle) {
		super.initialize(attrs, defStyle);
		// Created here so the map exists before any spinner callback or reloadData call reads it.
		mFilter = new HashMap<String, Object>(7);
	}
	
	@Override
	public void refreshData() {
		super.refreshData();
		
		// Prepare to listen to database
		DatabaseHelper.getInstance().registerAddingHotelObserver(this);
		DatabaseHelper.getInstance().registerRemovingHotelObserver(this);
				
		// Set default adapters
		mCategoryAdapter = new FilterAdapter(getContext(), CategoryFilter.getStarFilters(), true, 
				CoralUtility.getInstance().getResourceString(R.string.title_category_filter));
		// Country and concept adapters stay null until their replies arrive, which is why
		// setGsonCountries, setGsonConcepts and update check them for null.
		mCategorySpinner.setAdapter(mCategoryAdapter);

		mPlaceAdapter = new FilterAdapter(getContext(), null, true, 
				CoralUtility.getInstance().getResourceString(R.string.title_place_filter));
		// The place adapter starts with no data until a country is picked.
		mPlaceSpinner.setAdapter(mPlaceAdapter);
		
		// Request data
		getCountries();
		getConcepts();		
		reloadData();
	}
	
	@Override
	public void reloadData() {
		super.reloadData();
		
		// Passes the live map, so later filter changes take effect on the next refresh.
		mHotelListView.setFavoriteFilters(mFilter);
		mHotelListView.refreshData();
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// In every branch, a callback whose position equals the adapter's current index is
		// ignored, so choosing the same entry again does not reload the list.
		if (parent == mCountrySpinner) {
			// Check is something changed
			if (position != mCountryAdapter.getCurrentIndex()) {
				mCountryAdapter.setCurrentIndex(position);
				
				// Change filter
				CoralSimpleCountry simpleCountry = null;
				{
					Filter filter = mCountryAdapter.getCurrentFilter();
					if (filter != null && filter instanceof CoralSimpleCountry) {
						simpleCountry = (CoralSimpleCountry) filter;
					}
				}
				if (simpleCountry != null) {
					mFilter.put("country", simpleCountry.getName());
					mCountryId = simpleCountry.getId();
				} else {
					mFilter.remove("country");
					mCountryId = -1;
				}
				
				// Get places
				mLoadingPlaces = false;
				mGsonCountry = null;
				mFilter.remove("place");
				if (mCountryId > 0) {
					getPlaces();
				} else {
					// With no country chosen the place spinner gets a fresh empty adapter, which
					// also drops the old place choice.
					mPlaceAdapter = new FilterAdapter(getContext(), null, true, 
							CoralUtility.getInstance().getResourceString(R.string.title_place_filter));
					mPlaceSpinner.setAdapter(mPlaceAdapter);
				}
				
				// Reload data
				reloadData();
			}
		} else if (parent == mPlaceSpinner) {
			// Check is something changed
			if (position != mPlaceAdapter.getCurrentIndex()) {
				mPlaceAdapter.setCurrentIndex(position);
				
				// Change filter
				CoralSimplePlace simplePlace = null;
				{
					Filter filter =  mPlaceAdapter.getCurrentFilter();
					if (filter != null && filter instanceof CoralSimplePlace) {
						simplePlace = (CoralSimplePlace) filter;
					}
				}
				if (simplePlace != null) {
					mFilter.put("place", simplePlace.getName());
				} else {
					mFilter.remove("place");
				}
				
				// Reload data
				reloadData();
			}
		} else if (parent == mCategorySpinner) {
			// Check is something changed
			if (position != mCategoryAdapter.getCurrentIndex()) {
				mCategoryAdapter.setCurrentIndex(position);
				
				// Change filter
				int categoryId = -1;
				{
					Filter filter = mCategoryAdapter.getCurrentFilter();
					// Only positive ids count as a category; an entry with id 0 or below removes
					// the key.
					if (filter != null && filter.getId() > 0) {
						categoryId = filter.getId();
					}
				}
				if (categoryId > 0) {
					mFilter.put("category", categoryId);
				} else {
					mFilter.remove("category");
				}
				
				// Reload data
				reloadData();
			}
		} else if (parent == mConceptSpinner) {
			// Check is something changed
			if (position != mConceptAdapter.getCurrentIndex()) {
				mConceptAdapter.setCurrentIndex(position);
				
				// Change filter
				Filter filter = mConceptAdapter.getCurrentFilter();
				// Id 0 means no concept chosen. For id 12 the stored value is "%;12;%", because each
				// %% in the format is a literal percent sign.
				if (filter != null && filter.getId() != 0) {
					// Concept must be presented in string like "%;conceptId;%" to filter hotels
					mFilter.put("concepts", String.format("%%;%d;%%", filter.getId()));
				} else {
					mFilter.remove("concepts");
				}
				
				// Reload data
				reloadData();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	

	@Override
	public void onHotelClick(CoralSimpleHotel simpleHotel) {		
	}
	
	/**
	 * A null reply or an empty list body leaves the previous adapter in place; a new list keeps the
	 * chosen country.
	 */
	private void setGsonCountries(final CoralGsonListObject<CoralSimpleCountry> gsonCountries) {
		mGsonCountries = gsonCountries;

		if (mGsonCountries != null && mGsonCountries.getListData() != null) {
			// The current choice is read before the adapter is replaced, so keepChoice can select
			// the same entry in the new list.
			Filter chosen = mCountryAdapter == null ? null : mCountryAdapter.getCurrentFilter();
			mCountryAdapter = new FilterAdapter(getContext(), mGsonCountries.getListData(), true, 
					CoralUtility.getInstance().getResourceString(R.string.title_country_filter));
			mCountrySpinner.setAdapter(mCountryAdapter);
			mCountryAdapter.keepChoice(mCountrySpinner, chosen);
		}
	}
	
	private void getCountries() {
		// A request starts only when none is pending and there is no data yet or it has expired.
		if (!mLoadingCountries && (mGsonCountries == null || mGsonCountries.isExpired())) {
			mLoadingCountries = true;

			Map<String, String> parameters = CoralSimpleCountry.parametersForCountriesAPI();
			Type type = new TypeToken<CoralGsonListObject<CoralSimpleCountry>>() {}.getType();
			CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
				@Override
				public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
					if (!serverError) {
						@SuppressWarnings("unchecked")
						CoralGsonListObject<CoralSimpleCountry> gsonCountries = (CoralGsonListObject<CoralSimpleCountry>) responseObject;
						if (gsonCountries != null && gsonCountries.getError() == null) {
							if (fromCache) {
								// Response from cache might be not fresh. Continue to wait for server response
								if (mGsonCountries == null || (mGsonCountries.isExpired() && !gsonCountries.isExpired())) {
									setGsonCountries(gsonCountries);
								}
							} else {
								setGsonCountries(gsonCountries);
							}
						}
					}
				
					// Cleared after errors too, so the next call to getCountries can try again.
					mLoadingCountries = false;
				}
			};
			CoralAPIClient.getInstance().startRequest(0L, TAG, 
					"countries", parameters, type, finishListener);
		}
	}
	
	private void setGsonCountry(final CoralGsonSimpleObject<CoralCountry> gsonCountry) {
		mGsonCountry = gsonCountry;

		if (mGsonCountry != null && mGsonCountry.getSimpleData() != null) {
			// Unlike the country and concept lists, the previous place choice is not carried over
			// to the new adapter.
			mPlaceAdapter = new FilterAdapter(getContext(), mGsonCountry.getSimpleData().getPlaces(), true, 
					CoralUtility.getInstance().getResourceString(R.string.title_place_filter));
			mPlaceSpinner.setAdapter(mPlaceAdapter);
		}
	}
	
	protected void setGsonConcepts(final CoralGsonListObject<CoralConcept> gsonConcepts) {
		mGsonConcepts = gsonConcepts;

		if (mGsonConcepts != null && mGsonConcepts.getListData() != null) {
			Filter chosen = mConceptAdapter == null ? null : mConceptAdapter.getCurrentFilter();
			mConceptAdapter = new FilterAdapter(getContext(), mGsonConcepts.getListData(), true, 
					CoralUtility.getInstance().getResourceString(R.string.title_concept_filter));
			mConceptSpinner.setAdapter(mConceptAdapter);
			mConceptAdapter.keepChoice(mConceptSpinner, chosen);
		}
	}
	
	private void getPlaces() {
		// Needs a chosen country, no pending request, and no fresh place data.
		if (mCountryId > 0 && !mLoadingPlaces && (mGsonCountry == null || mGsonCountry.isExpired())) {
			mLoadingPlaces = true;

			Map<String, String> parameters = new HashMap<String, String>(1);
			// The id sent is kept in this map so the listener can compare it with mCountryId when
			// the reply comes.
			parameters.put("countryId", Integer.toString(mCountryId));
			Type type = new TypeToken<CoralGsonSimpleObject<CoralCountry>>() {}.getType();
			CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
				@Override
				public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
					// The late reply for a country no longer chosen is not applied.
					if (!serverError && parameters.get("countryId").equals(Integer.toString(mCountryId))) {
						@SuppressWarnings("unchecked")
						CoralGsonSimpleObject<CoralCountry> gsonCountry = (CoralGsonSimpleObject<CoralCountry>) responseObject;
						if (gsonCountry != null && gsonCountry.getError() == null) {
							setGsonCountry(gsonCountry);
						}
					}
				
					mLoadingPlaces = false;
				}
			};
			CoralAPIClient.getInstance().startRequest(0L, TAG, 
					"country", parameters, type, finishListener);
		}
	}
	
	private void getConcepts() {
		if (!mLoadingConcepts && (mGsonConcepts == null || mGsonConcepts.isExpired())) {
			mLoadingConcepts = true;

			Map<String, String> parameters = CoralConcept.parametersForConceptsAPI();
			Type type = new TypeToken<CoralGsonListObject<CoralConcept>>() {}.getType();
			CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
				@Override
				public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
					if (!serverError) {
						// Any exception while casting or applying the reply is swallowed, and the
						// loading flag below is still cleared.
						try {
							@SuppressWarnings("unchecked")
							CoralGsonListObject<CoralConcept> gsonConcepts = (CoralGsonListObject<CoralConcept>) responseObject;
							if (gsonConcepts != null && gsonConcepts.getError() == null) {
								if (fromCache) {
									// Response from cache might be not fresh. Continue to wait for server response
									if (mGsonConcepts == null || (mGsonConcepts.isExpired() && !gsonConcepts.isExpired())) {
										setGsonConcepts(gsonConcepts);
									}
								} else {
									setGsonConcepts(gsonConcepts);
								}
							}							
						} catch (Exception e) {
						}
					}
				
					mLoadingConcepts = false;
				}
			};
			CoralAPIClient.getInstance().startRequest(0L, TAG,
					"concept", parameters, type, finishListener);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Adding and removing items in database
		if (data != null) {
			try {
				CoralSimpleHotel simpleHotel = (CoralSimpleHotel) data;
				DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
				
				if (databaseHelper.isAddNotifier(observable)) {
					Filter filter;
					
					// Skip the hotel if it does not match any of the current filters. The country
					// and concept adapters are missing until their lists arrive: no filter then.
					filter = mCountryAdapter == null ? null : mCountryAdapter.getCurrentFilter();
					if (filter != null && filter instanceof CoralSimpleCountry &&
							filter.getName().compareToIgnoreCase(simpleHotel.getCountry()) != 0) {
						return;
					}
					
					// The place and category adapters are created in refreshData and are
					// dereferenced here without a null check.
					filter = mPlaceAdapter.getCurrentFilter();
					if (filter != null && filter instanceof CoralSimplePlace &&
							filter.getName().compareToIgnoreCase(simpleHotel.getPlace()) != 0) {
						return;
					}
					
					filter = mCategoryAdapter.getCurrentFilter();
					if (filter != null && filter instanceof CategoryFilter &&
							filter.getId() != simpleHotel.getCategory()) {
						return;
					}
					
					filter = mConceptAdapter == null ? null : mConceptAdapter.getCurrentFilter();
					if (filter != null && filter instanceof CoralConcept) {
						int id = filter.getId();
						if (id != 0) {
							// One of the hotel's concepts must have the chosen id, as the "%;id;%"
							// pattern asks.
							if (!simpleHotel.hasConcept(id)) {
								return;
							}
						}
					}
					
					// Matches all filters, add it
					mHotelListView.addSimpleHotel(simpleHotel);
				}
				
				// Checked separately from the add case; a removed hotel is taken out of the list
				// whatever filters are chosen.
				if (databaseHelper.isRemoveNotifier(observable)) {
					mHotelListView.removeSimpleHotel(simpleHotel);
				}
			} catch (ClassCastException e) {
			}
		}
	}
}
