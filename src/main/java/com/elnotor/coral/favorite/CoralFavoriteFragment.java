/*
 * Shows the user's favorite hotels in a list, narrowed by four spinners: country, place, star
 * category and concept. Each selection adds or removes a key in a shared filter map, and
 * reloadData hands that map to the hotel list view before refreshing it. Country and concept lists
 * are requested on every resume. Choosing a country with a positive id requests that country's
 * places, and the reply fills the place spinner. Loading flags stop overlapping requests. As an
 * Observer, it adds or removes single hotels when the database reports a change, and applies the
 * same filters to additions.
 */
package com.elnotor.coral.favorite;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.reflect.TypeToken;
import com.elnotor.coral.detail.CoralDetailFragment;
import com.elnotor.coral.filter.CategoryFilter;
import com.elnotor.coral.filter.Filter;
import com.elnotor.coral.filter.FilterAdapter;
import com.elnotor.coral.fragment.CoralBaseFragment;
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
import com.elnotor.coral.volley.CoralAPIClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import ru.nortevel.coral.R;

public class CoralFavoriteFragment extends CoralBaseFragment implements View.OnClickListener, Spinner.OnItemSelectedListener, CoralHotelListView.OnHotelClickListener, Observer {
	/**
	 * True while a countries request is in flight, so getCountries returns early. The listener
	 * clears it after every reply, error or not.
	 */
	private boolean mLoadingCountries = false;
	/**
	 * Last accepted countries reply. When null or expired, the next getCountries call requests
	 * again.
	 */
	private CoralGsonListObject<CoralSimpleCountry> mGsonCountries;
	/**
	 * Id of the chosen country, or -1 when none is chosen. getPlaces only requests for values
	 * above zero, and its listener compares replies against this id.
	 */
	private int mCountryId = -1;
	private boolean mLoadingPlaces = false;
	/**
	 * Country details whose places fill the place spinner. Reset to null on each country change so
	 * getPlaces fetches afresh.
	 */
	private CoralGsonSimpleObject<CoralCountry> mGsonCountry;
	private CoralGsonListObject<CoralConcept> mGsonConcepts;
	private boolean mLoadingConcepts = false;
	/**
	 * Holds the keys "country", "place", "category" and "concepts". When a spinner shows no
	 * specific choice, its key is removed rather than stored empty.
	 */
	private Map<String, Object> mFilter;
	
	private Spinner mCountrySpinner;
	/**
	 * Adapters are replaced whole when new data arrives, so code must read the current field
	 * rather than keep an older reference.
	 */
	private FilterAdapter mCountryAdapter;
	private Spinner mPlaceSpinner;
	private FilterAdapter mPlaceAdapter;
	private Spinner mCategorySpinner;
	private FilterAdapter mCategoryAdapter;
	private Spinner mConceptSpinner;
	private FilterAdapter mConceptAdapter;
	private CoralHotelListView mHotelListView;
	
	@Override
	protected void initializeViews(View view) {
		super.initializeViews(view);
		
		mHotelListView =  (CoralHotelListView)view.findViewById(R.id.hotel_list_view);
		mHotelListView.setOnHotelClickListener(this);
		mHotelListView.setFavorite(true);
		// The list's empty state shows while no stored hotel passes the filters.
		((ListView)view.findViewById(R.id.list_view)).setEmptyView(view.findViewById(R.id.error_relative_layout));
		
		mCountrySpinner = (Spinner)view.findViewById(R.id.country_spinner);
		mCountrySpinner.setOnItemSelectedListener(this);
    	mPlaceSpinner = (Spinner)view.findViewById(R.id.place_spinner);
    	mPlaceSpinner.setOnItemSelectedListener(this);
    	mCategorySpinner = (Spinner)view.findViewById(R.id.category_spinner);
    	mCategorySpinner.setOnItemSelectedListener(this);
    	mConceptSpinner = (Spinner)view.findViewById(R.id.concept_spinner);
    	mConceptSpinner.setOnItemSelectedListener(this);
    	
    	// The adapters are built in onCreate, which runs before the views exist, so they are ready
    	// here and a recreated view reuses the same adapter objects.
    	mCountrySpinner.setAdapter(mCountryAdapter);
    	mPlaceSpinner.setAdapter(mPlaceAdapter);
    	mCategorySpinner.setAdapter(mCategoryAdapter);
    	mConceptSpinner.setAdapter(mConceptAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Starts empty, so no filter applies until a spinner choice is made.
		mFilter = new HashMap<String, Object>(7);
		
		// The country, place and concept adapters start with no data and are replaced once replies
		// arrive. The category adapter gets its fixed star entries at once.
		mCountryAdapter = new FilterAdapter(getActivity(), null, true, CoralUtility.getInstance().getResourceString(R.string.title_country_filter));
		mPlaceAdapter = new FilterAdapter(getActivity(), null, true, CoralUtility.getInstance().getResourceString(R.string.title_place_filter));
		mCategoryAdapter = new FilterAdapter(getActivity(), CategoryFilter.getStarFilters(), true, CoralUtility.getInstance().getResourceString(R.string.title_category_filter));
		mConceptAdapter = new FilterAdapter(getActivity(), null, true, CoralUtility.getInstance().getResourceString(R.string.title_concept_filter));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshing on each resume re-requests any list that has expired and reloads the hotel
		// list.
		refreshData();
	}

	@Override
	public void refreshData() {
		super.refreshData();
		
		// Both requests run asynchronously, and reloadData runs at once with the current filters
		// rather than waiting for them.
		getCountries();
		getConcepts();
		reloadData();
	}
	
	@Override
	public void reloadData() {
		super.reloadData();

		// Filters are set before the refresh so the list uses the latest spinner choices.
		mHotelListView.setFavoriteFilters(mFilter);
		mHotelListView.refreshData();
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Each branch acts only when the position differs from the adapter's stored index. A
		// callback for the position already stored, such as a spinner reporting its current
		// selection, therefore changes nothing.
		if (parent == mCountrySpinner) {
			if (position != mCountryAdapter.getCurrentIndex()) {
				mCountryAdapter.setCurrentIndex(position);
				Filter filter = mCountryAdapter.getCurrentFilter();
				// Only a CoralSimpleCountry entry sets the country filter. Any other entry clears
				// it and sets the id back to -1.
				if ((filter != null) && (filter instanceof CoralSimpleCountry)) {
					mFilter.put("country", filter.getName());
					mCountryId = filter.getId();
				} else {
					mFilter.remove("country");
					mCountryId = -1;
				}
				
				// A new country makes the old places invalid. The loading flag is cleared so
				// getPlaces can start at once, the held country is dropped and the place filter is
				// removed. For example, if country 3 is chosen and then country 7 before the
				// reply, the reply for "3" no longer matches "7" and is not applied.
				mLoadingPlaces = false;
				mGsonCountry = null;
				mFilter.remove("place");
				if (mCountryId > 0) {
					getPlaces();
				} else {
					// With no country chosen, a fresh empty place adapter replaces the old one, so
					// the previous country's places are no longer offered.
					mPlaceAdapter = new FilterAdapter(getActivity(), null, true, CoralUtility.getInstance().getResourceString(R.string.title_place_filter));
					mPlaceSpinner.setAdapter(mPlaceAdapter);
				}
				
				reloadData();
			}
		} else if (parent == mPlaceSpinner) {
			if (position != mPlaceAdapter.getCurrentIndex()) {
				mPlaceAdapter.setCurrentIndex(position);
				Filter filter = mPlaceAdapter.getCurrentFilter();
				if ((filter != null) && (filter instanceof CoralSimplePlace)) {
					mFilter.put("place", filter.getName());
				} else {
					mFilter.remove("place");
				}
				
				reloadData();
			}
		} else if (parent == mCategorySpinner) {
			if (position != mCategoryAdapter.getCurrentIndex()) {
				mCategoryAdapter.setCurrentIndex(position);
				Filter filter = mCategoryAdapter.getCurrentFilter();
				// Only entries with an id above zero set the category filter. Any other entry
				// clears it.
				if ((filter != null) && (filter.getId() > 0)) {
					mFilter.put("category", filter.getId());
				} else {
					mFilter.remove("category");
				}
				
				reloadData();
			}
		} else if (parent == mConceptSpinner) {
			if (position != mConceptAdapter.getCurrentIndex()) {
				mConceptAdapter.setCurrentIndex(position);
				Filter filter = mConceptAdapter.getCurrentFilter();
				// A null entry or a concept id of 0 clears the concepts filter.
				if (filter != null) {
					if (filter.getId() != 0) {
						// Builds a pattern of the id between ';'s, e.g. concept id 5 becomes "%;5;%",
						// which no id 15 or 51 matches.
						mFilter.put("concepts", String.format("%%;%d;%%", filter.getId()));
					} else {
						mFilter.remove("concepts");
					}
				} else {
					mFilter.remove("concepts");
				}
				
				reloadData();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	public void onHotelClick(CoralSimpleHotel simpleHotel) {
		// Opens the detail screen for the tapped hotel, with the favorites title as its left
		// title, pushed under the "detail_favorite" tag.
		CoralDetailFragment fragment = new CoralDetailFragment();
		fragment.setSimpleHotel(simpleHotel);
		fragment.setLeftTitle(getResources().getString(R.string.title_favorite));
		pushCoralFragment(fragment, "detail_favorite");
	}
	
	/**
	 * A null response or null list leaves the old adapter and spinner untouched; a new list keeps
	 * the chosen country.
	 */
	private void setGsonCountries(CoralGsonListObject<CoralSimpleCountry> gsonCountries) {
		mGsonCountries = gsonCountries;
		if ((mGsonCountries != null) && (mGsonCountries.getListData() != null)) {
			// The current choice is read before the old adapter is discarded, and keepChoice then
			// reapplies it to the new adapter on the spinner.
			Filter chosen = mCountryAdapter.getCurrentFilter();
			mCountryAdapter = new FilterAdapter(getActivity(), mGsonCountries.getListData(), true, CoralUtility.getInstance().getResourceString(R.string.title_country_filter));
			mCountrySpinner.setAdapter(mCountryAdapter);
			mCountryAdapter.keepChoice(mCountrySpinner, chosen);
		}
	}
	
	private void getCountries() {
		if (mLoadingCountries) {
			return;
		}
		
		// A held, unexpired list is reused and no request is sent.
		if ((mGsonCountries == null) || mGsonCountries.isExpired()) {
			mLoadingCountries = true;
			Map<String, String> parameters = CoralSimpleCountry.parametersForCountriesAPI();
			Type responseType = new TypeToken<CoralGsonListObject<CoralSimpleCountry>>(){}.getType();
			CoralAPIClient.FinishListener listener = new CoralAPIClient.FinishListener() {
				@Override
				public void onFinish(Object responseObject, boolean errorHappen, boolean resultFromCache) {
					if (!errorHappen) {
						@SuppressWarnings("unchecked")
						CoralGsonListObject<CoralSimpleCountry> gsonCountries = (CoralGsonListObject<CoralSimpleCountry>)responseObject;
						if ((gsonCountries != null) && (gsonCountries.getError() == null)) {
							if (resultFromCache) {
								// A cached reply is applied only when nothing is held yet, or when
								// the held list has expired and the cached one has not. For
								// example, an expired held list and a fresh cache means the cache
								// is applied, while both expired keeps the held list. A network
								// reply always replaces the held list.
								if ((mGsonCountries == null) || (mGsonCountries.isExpired() && !gsonCountries.isExpired())) {
									setGsonCountries(gsonCountries);
								}
							} else {
								setGsonCountries(gsonCountries);
							}
						}
					}
					
					// Cleared after any reply, including errors, so the next refresh can try
					// again.
					mLoadingCountries = false;
				}
			};
			CoralAPIClient.getInstance().startRequest(0L, TAG, "countries", parameters, responseType, listener);
		}
	}
	
	private void setGsonCountry(CoralGsonSimpleObject<CoralCountry> gsonCountry) {
		mGsonCountry = gsonCountry;
		if ((mGsonCountry != null) && (mGsonCountry.getSimpleData() != null)) {
			// The previous place choice is not carried over, because the places come from the
			// newly chosen country.
			mPlaceAdapter = new FilterAdapter(getActivity(), mGsonCountry.getSimpleData().getPlaces(), true, CoralUtility.getInstance().getResourceString(R.string.title_place_filter));
			mPlaceSpinner.setAdapter(mPlaceAdapter);
		}
	}
	
	protected void setGsonConcepts(CoralGsonListObject<CoralConcept> gsonConcepts) {
		mGsonConcepts = gsonConcepts;
		if ((mGsonConcepts != null) && (mGsonConcepts.getListData() != null)) {
			// As with countries, the current concept choice is captured before the adapter is
			// swapped and then reapplied to the new one.
			Filter chosen = mConceptAdapter.getCurrentFilter();
			mConceptAdapter = new FilterAdapter(getActivity(), mGsonConcepts.getListData(), true, CoralUtility.getInstance().getResourceString(R.string.title_concept_filter));
			mConceptSpinner.setAdapter(mConceptAdapter);
			mConceptAdapter.keepChoice(mConceptSpinner, chosen);
		}
	}
	
	private void getPlaces() {
		// No request is sent without a positive country id or while one is already running. An
		// unexpired held country also skips the request.
		if (mCountryId <= 0) {
			return;
		} else if (mLoadingPlaces) {
			return;
		}
		
		if ((mGsonCountry == null) || mGsonCountry.isExpired()) {
			mLoadingPlaces = true;
			Map<String, String> parameters = new HashMap<String, String>(1);
			// The country id is kept in the parameters map, which the listener later compares with
			// the current mCountryId.
			parameters.put("countryId", Integer.toString(mCountryId));
			Type responseType = new TypeToken<CoralGsonSimpleObject<CoralCountry>>(){}.getType();
			CoralAPIClient.FinishListener listener = new CoralAPIClient.FinishListener() {
				@Override
				public void onFinish(Object responseObject, boolean errorHappen, boolean resultFromCache) {
					// The late reply for a country no longer chosen is not applied.
					if (!errorHappen && parameters.get("countryId").equals(Integer.toString(mCountryId))) {
						@SuppressWarnings("unchecked")
						CoralGsonSimpleObject<CoralCountry> gsonCountry = (CoralGsonSimpleObject<CoralCountry>)responseObject;
						if ((gsonCountry != null) && (gsonCountry.getError() == null)) {
							setGsonCountry(gsonCountry);
						}
					}
					
					mLoadingPlaces = false;
				}
			};
			CoralAPIClient.getInstance().startRequest(0L, TAG, "country", parameters, responseType, listener);
		}
	}
	
	private void getConcepts() {
		if (mLoadingConcepts) {
			return;
		}
		
		if ((mGsonConcepts == null) || mGsonConcepts.isExpired()) {
			mLoadingConcepts = true;
			Map<String, String> parameters = CoralConcept.parametersForConceptsAPI();
			Type responseType = new TypeToken<CoralGsonListObject<CoralConcept>>(){}.getType();
			CoralAPIClient.FinishListener listener = new CoralAPIClient.FinishListener() {
				@Override
				public void onFinish(Object responseObject, boolean errorHappen, boolean resultFromCache) {
					// Any exception while applying the reply is swallowed, so mLoadingConcepts is
					// still cleared below.
					try {
						if (!errorHappen) {
							@SuppressWarnings("unchecked")
							CoralGsonListObject<CoralConcept> gsonConcepts = (CoralGsonListObject<CoralConcept>)responseObject;
							if ((gsonConcepts != null) && (gsonConcepts.getError() == null)) {
								if (resultFromCache) {
									if ((mGsonConcepts == null) || (mGsonConcepts.isExpired() && !gsonConcepts.isExpired())) {
										setGsonConcepts(gsonConcepts);
									}
								} else {
									setGsonConcepts(gsonConcepts);
								}
							}
						}
					} catch (Exception e) {
					}
					
					mLoadingConcepts = false;
				}
			};
			CoralAPIClient.getInstance().startRequest(0L, TAG, "concept", parameters, responseType, listener);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Notifications carry the changed hotel. Data of any other type is dropped by the caught
		// ClassCastException.
		if (data != null) {
			try {
				CoralSimpleHotel simpleHotel = (CoralSimpleHotel)data;
				
				DatabaseHelper dbHelper = DatabaseHelper.getInstance();
				// An added hotel is shown only if it passes every active spinner, and each check
				// returns early on a mismatch. Country and place compare names ignoring case,
				// category compares ids, and a concept id of 0 means no concept filter.
				if (dbHelper.isAddNotifier(observable)) {
					// If current country filter != new added favorite hotel's country, ignore.
					Filter filter = mCountryAdapter.getCurrentFilter();
					if ((filter != null) && (filter instanceof CoralSimpleCountry)) {
						if (filter.getName().compareToIgnoreCase(simpleHotel.getCountry()) != 0) {
							return;
						}
					}
					// If current place filter != new added favorite hotel's place, ignore.
					filter = mPlaceAdapter.getCurrentFilter();
					if ((filter != null) && (filter instanceof CoralSimplePlace)) {
						if (filter.getName().compareToIgnoreCase(simpleHotel.getPlace()) != 0) {
							return;
						}
					}
					// If current category filter != new added favorite hotel's category, ignore.
					filter = mCategoryAdapter.getCurrentFilter();
					if ((filter != null) && (filter instanceof CategoryFilter)) {
						if (filter.getId() != simpleHotel.getCategory()) {
							return;
						}
					}
					// If current concept filter not in new added favorite hotel's concepts, ignore.
					filter = mConceptAdapter.getCurrentFilter();
					if ((filter != null) && (filter instanceof CoralConcept)) {
						int conceptId = filter.getId();
						if (conceptId != 0) {
							if (!simpleHotel.hasConcept(conceptId)) {
								return;
							}
						}
					}

					// A hotel that passes every check is inserted into the list directly instead
					// of reloading the whole list.
					mHotelListView.addSimpleHotel(simpleHotel);
				}
				
				// Removal runs with no filter checks. It is a separate test from the add check, so
				// one notifier could trigger both.
				if (dbHelper.isRemoveNotifier(observable)) {
					mHotelListView.removeSimpleHotel(simpleHotel);
				}
			} catch (ClassCastException e) {
			}
		}
	}
}
