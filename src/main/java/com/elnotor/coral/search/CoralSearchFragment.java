/*
 * Builds the hotel search form and hands the chosen filters to a result screen. A ViewAnimator
 * shows the form as child 0 and one CoralParameterView list per filter as children 1 to 5. Tapping
 * a form field flips to that list and fetches its data through CoralAPIClient. A pick or cancel in
 * the list flips back, writes the pick's id into mSearchParameters under the list's name and shows
 * it on the form. The fragment observes CoralAPIClient and CoralUtility only while resumed, so the
 * search button is enabled only when a session token exists and a city is set.
 */
package com.elnotor.coral.search;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.gson.reflect.TypeToken;
import com.elnotor.coral.fragment.CoralBaseFragment;
import com.elnotor.coral.model.CoralConcept;
import com.elnotor.coral.model.CoralCountry;
import com.elnotor.coral.model.CoralFood;
import com.elnotor.coral.model.CoralGsonListObject;
import com.elnotor.coral.model.CoralGsonSimpleObject;
import com.elnotor.coral.model.CoralSimpleCountry;
import com.elnotor.coral.utility.CoralUtility;
import com.elnotor.coral.volley.CoralAPIClient;
import com.tekle.oss.android.animation.AnimationFactory;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import ru.nortevel.coral.R;

public class CoralSearchFragment extends CoralBaseFragment implements View.OnClickListener, CoralParameterView.OnItemParameterClickListener, Observer {
	
	private Button mSearchButton;
	private EditText mKeywordEditText;
	private ViewAnimator mViewAnimator;
	private TextView mCountryValueTextView;
	private TextView mPlaceValueTextView;
	private TextView mCatalogValueTextView;
	private ImageView mCatalogValueImageView;
	private TextView mFoodValueTextView;
	private TextView mConceptValueTextView;
	
	private CoralParameterView mCountryParameter;
	private CoralParameterView mPlaceParameter;
	private CoralParameterView mCatalogParameter;
	private CoralParameterView mFoodParameter;
	private CoralParameterView mConceptParameter;
	
	/**
	 * Each list below pairs its last accepted response with a flag that is set while a request is
	 * in flight, so repeated taps start at most one request per list.
	 */
	private CoralGsonListObject<CoralSimpleCountry> mGsonCountries;
	private boolean mLoadingCountries = false;
	private CoralGsonSimpleObject<CoralCountry> mGsonCountry;
	/**
	 * Id of the picked country, or -1 before any pick; getPlaces sends no request while it is not
	 * positive.
	 */
	private int mCountryId = -1;
	private boolean mLoadingPlaces = false;
	private CoralGsonListObject<CoralFood> mGsonFoods;
	private boolean mLoadingFoods = false;
	private CoralGsonListObject<CoralConcept> mGsonConcepts;
	private boolean mLoadingConcepts = false;
	/**
	 * Filters sent to the result screen, keyed by the names given to the parameter views plus
	 * "keyword" and "id_city".
	 */
	private Map<String, String> mSearchParameters;

	@Override
	protected void initializeViews(View view) {
		super.initializeViews(view);

		mViewAnimator = (ViewAnimator) view.findViewById(R.id.view_animator);
		
		mCountryValueTextView = (TextView) view.findViewById(R.id.country_text_view_parameters_search);
		mCountryValueTextView.setOnClickListener(this);
		
		mPlaceValueTextView = (TextView) view.findViewById(R.id.place_text_view_parameters_search);
		mPlaceValueTextView.setOnClickListener(this);
		
		mCatalogValueTextView = (TextView) view.findViewById(R.id.catalog_text_view_parameters_search);
		mCatalogValueTextView.setOnClickListener(this);
		
		mCatalogValueImageView = (ImageView) view.findViewById(R.id.catalog_image_view_parameters_search);
		mCatalogValueImageView.setOnClickListener(this);
		
		mFoodValueTextView = (TextView) view.findViewById(R.id.food_text_view_parameters_search);
		mFoodValueTextView.setOnClickListener(this);
		
		mConceptValueTextView = (TextView) view.findViewById(R.id.concept_text_view_parameters_search);
		mConceptValueTextView.setOnClickListener(this);
		
		mKeywordEditText = (EditText) view.findViewById(R.id.keyword_edit_text_parameters_search);
		// The keyboard's search action runs the same path as the search button, including its
		// enabled check.
		mKeywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					handled = true;
				}
				return handled;
			}
		});

		mSearchButton = (Button) view.findViewById(R.id.button_search);
		mSearchButton.setOnClickListener(this);
		// Same enable rule as in update(), applied once here because no notification may arrive
		// before the user first sees the form.
		mSearchButton.setEnabled(CoralAPIClient.getInstance().getSessionToken() != null &&
				CoralUtility.getInstance().getIdCity() > 0);
		
		mCountryParameter = (CoralParameterView)view.findViewById(R.id.country_parameter_view);
		mCountryParameter.setOnItemParameterClickListener(this);
		mCountryParameter.setTitle(getResources().getString(R.string.title_country_search));
		// Each name must match a key put into mSearchParameters in onCreate, because picks are
		// stored under parameterView.getName().
		mCountryParameter.setName("countryId");
		
		mPlaceParameter = (CoralParameterView)view.findViewById(R.id.place_parameter_view);
		mPlaceParameter.setOnItemParameterClickListener(this);
		mPlaceParameter.setTitle(getResources().getString(R.string.title_place_search));
		mPlaceParameter.setName("placeId");
		
		mCatalogParameter = (CoralParameterView)view.findViewById(R.id.catalog_parameter_view);
		mCatalogParameter.setOnItemParameterClickListener(this);
		mCatalogParameter.setTitle(getResources().getString(R.string.title_catalog_search));
		// Categories are a fixed local list, so this view is filled here and getCountries-style
		// fetching is never run for it.
		mCatalogParameter.setData(CategoryParameter.getCategoryParameters());
		mCatalogParameter.setName("categoryId");
		
		mFoodParameter = (CoralParameterView)view.findViewById(R.id.food_parameter_view);
		mFoodParameter.setOnItemParameterClickListener(this);
		mFoodParameter.setTitle(getResources().getString(R.string.title_food_search));
		mFoodParameter.setName("foodId");
		
		mConceptParameter = (CoralParameterView)view.findViewById(R.id.concept_parameter_view);
		mConceptParameter.setOnItemParameterClickListener(this);
		mConceptParameter.setTitle(getResources().getString(R.string.title_concept_search));
		mConceptParameter.setName("conceptId");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Every filter starts as "0" and the keyword as a single space, so the map always has all
		// six keys even if the user picks nothing.
		mSearchParameters = new HashMap<String, String>(6);
		mSearchParameters.put("countryId", "0");
		mSearchParameters.put("placeId", "0");
		mSearchParameters.put("categoryId", "0");
		mSearchParameters.put("foodId", "0");
		mSearchParameters.put("conceptId", "0");
		mSearchParameters.put("keyword", " ");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Observers are removed on pause and added back on resume, so update() never touches the
		// button while the fragment is not in the foreground.
		CoralAPIClient.getInstance().deleteObserver(this);
		CoralUtility.getInstance().deleteObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		CoralAPIClient.getInstance().addObserver(this);
		CoralUtility.getInstance().addObserver(this);
	}

	@Override
	public void onClick(View v) {
		// Indices passed to flipToView follow the child order inside the ViewAnimator: 1 country,
		// 2 place, 3 category, 4 food, 5 concept.
		if(v == mCountryValueTextView){
			hideKeyboard();
			flipToView(1);
			getCountries();
		}else if(v == mPlaceValueTextView){
			hideKeyboard();
			flipToView(2);
			getPlaces();
		}else if(v == mCatalogValueTextView || v == mCatalogValueImageView){
			hideKeyboard();
			// No fetch for categories because their data was set once in initializeViews.
			flipToView(3);
		}else if(v == mFoodValueTextView){
			hideKeyboard();
			flipToView(4);
			getFoods();
		}else if(v == mConceptValueTextView){
			hideKeyboard();
			flipToView(5);
			getConcepts();
		}else if(v == mSearchButton){
			performSearch();
		}
	}
	
	@Override
	public void onItemParameterClickListener(CoralParameterView parameterView, Parameter parameter) {
		flipToView(0);
		if(parameter != null){
			// The id is stored as text, so picking a parameter with id 7 makes the map entry "7"
			// under that view's name.
			mSearchParameters.put(parameterView.getName(), Integer.toString(parameter.getId()));
			if(parameterView == mCountryParameter){
				mCountryValueTextView.setText(parameter.getName());
				// Resetting the loading flag and the cached country lets the next place tap start
				// a request for the new country even if one for the old country is still running.
				mCountryId = parameter.getId();
				mLoadingPlaces = false;
				mGsonCountry = null;
				mPlaceParameter.setData(null);
				mPlaceValueTextView.setText(null);
				// The shown place is cleared, so the old country's place must leave the search too.
				mSearchParameters.put("placeId", "0");
			}else if(parameterView == mPlaceParameter){
				mPlaceValueTextView.setText(parameter.getName());
			}else if(parameterView == mCatalogParameter){
				if(parameter instanceof CategoryParameter){
					CategoryParameter categoryParameter = (CategoryParameter)parameter;
					int star = categoryParameter.getStar();
					Resources res = getResources();
					// Star counts 1 to 5 choose a matching icon; any other count shows the name
					// alone with no icon.
					if(star == 1){
						mCatalogValueImageView.setImageDrawable(res.getDrawable(R.drawable.ic_1_star_blue));
					}else if(star == 2){
						mCatalogValueImageView.setImageDrawable(res.getDrawable(R.drawable.ic_2_stars_blue));
					}else if(star == 3){
						mCatalogValueImageView.setImageDrawable(res.getDrawable(R.drawable.ic_3_stars_blue));
					}else if(star == 4){
						mCatalogValueImageView.setImageDrawable(res.getDrawable(R.drawable.ic_4_stars_blue));
					}else if(star == 5){
						mCatalogValueImageView.setImageDrawable(res.getDrawable(R.drawable.ic_5_stars_blue));
					}else{
						mCatalogValueImageView.setImageDrawable(null);
					}
					mCatalogValueTextView.setText(parameter.getName());
				}else{
					mCatalogValueTextView.setText(parameter.getName());
					mCatalogValueImageView.setImageDrawable(null);
				}
			}else if(parameterView == mFoodParameter){
				mFoodValueTextView.setText(parameter.getName());
			}else if(parameterView == mConceptParameter){
				mConceptValueTextView.setText(parameter.getName());
			}
		}else{
			// A cleared pick is taken as the "All" row, so the form shows what is searched.
			onItemParameterClickListener(parameterView, new AllParameter());
		}
	}
	
	@Override
	public void onParameterViewCancel() {
		// Cancel only returns to the form; the previous pick and its map entry stay as they were.
		flipToView(0);
	}

	@Override
	public void update(Observable observable, Object data) {
		// A notification from the API client with null data is ignored, while any notification
		// from CoralUtility rechecks the rule.
		if(observable == CoralAPIClient.getInstance() && data != null ||
				observable == CoralUtility.getInstance()){
			mSearchButton.setEnabled(CoralAPIClient.getInstance().getSessionToken() != null &&
					CoralUtility.getInstance().getIdCity() > 0);
		}
	}
	
	/**
	 * Does nothing when the target child is already shown. Going back to the form (index 0) flips
	 * right to left and opening a list flips left to right, each over 500 ms; element 0 of the
	 * returned pair is the outgoing animation and element 1 the incoming one.
	 */
	private void flipToView(int index){
		int currentIndex = mViewAnimator.getDisplayedChild();
		if(currentIndex != index){
			View fromView = mViewAnimator.getCurrentView();
			View toView = mViewAnimator.getChildAt(index);
			
			Animation[] animc = AnimationFactory.flipAnimation(fromView, toView,
					(index == 0) ? AnimationFactory.FlipDirection.RIGHT_LEFT : AnimationFactory.FlipDirection.LEFT_RIGHT,
						500L, null);
			mViewAnimator.setOutAnimation(animc[0]);
			mViewAnimator.setInAnimation(animc[1]);
			mViewAnimator.setDisplayedChild(index);
		}
	}
	
	/**
	 * Stores the response even when it has no list, but only a non-null list replaces the country
	 * view's rows.
	 */
	private void setGsonCountries(CoralGsonListObject<CoralSimpleCountry> gsonCountries){
		mGsonCountries = gsonCountries;
		if(mGsonCountries != null && mGsonCountries.getListData() != null){
			mCountryParameter.setData(mGsonCountries.getListData());
		}
	}
	
	private void getCountries(){
		// A request is sent only when none is running and there is no stored list or the stored
		// one is expired; otherwise the list already shown is reused.
		if(mLoadingCountries == false && (mGsonCountries == null || mGsonCountries.isExpired())){
			mLoadingCountries = true;
			mCountryParameter.startLoading();
			
			final Map<String, String> parameters = CoralSimpleCountry.parametersForCountriesAPI();
			Type type = new TypeToken<CoralGsonListObject<CoralSimpleCountry>>(){}.getType();
			
			CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
					if(serverError == false){
						CoralGsonListObject<CoralSimpleCountry> gsonCountries = (CoralGsonListObject<CoralSimpleCountry>)responseObject;
						if(gsonCountries != null && gsonCountries.getError() == null){
							if(fromCache){
								// A cached reply may arrive along with a network one. It is
								// applied only when nothing is stored yet or the stored list is
								// expired and the cached one is not. For example, a fresh stored
								// list keeps its place over an expired cached one, while a network
								// reply always replaces the stored list.
								if(mGsonCountries == null || (mGsonCountries.isExpired() && gsonCountries.isExpired() == false)){
									setGsonCountries(gsonCountries);
								}
							}else{
								setGsonCountries(gsonCountries);
							}
						}
					}
					// Cleared in every outcome, including server errors, so a later tap can retry.
					mLoadingCountries = false;
					mCountryParameter.stopLoading();
				}
			};
			// The first argument is 0L, and TAG is passed in the same place in every request this
			// class makes.
			CoralAPIClient.getInstance().startRequest(0L, TAG, "countries", parameters, type, finishListener);
		}
	}
	
	private void setGsonCountry(CoralGsonSimpleObject<CoralCountry> gsonCountry){
		mGsonCountry = gsonCountry;
		// Places come nested inside the country object, so any missing level leaves the place
		// view's current rows untouched.
		if(mGsonCountry != null && mGsonCountry.getSimpleData() != null && mGsonCountry.getSimpleData().getPlaces() != null){
			mPlaceParameter.setData(mGsonCountry.getSimpleData().getPlaces());
		}
	}
	
	private void getPlaces(){
		if(mCountryId > 0 && mLoadingPlaces == false && (mGsonCountry == null || mGsonCountry.isExpired())){
			mLoadingPlaces = true;
			mPlaceParameter.startLoading();
			
			final Map<String, String> parameters = new HashMap<String, String>(1);
			// The country id is captured in this map so the reply can be matched against the
			// country picked when it arrives.
			parameters.put("countryId", Integer.toString(mCountryId));
			Type type = new TypeToken<CoralGsonSimpleObject<CoralCountry>>(){}.getType();

			CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
					// Unlike the other lists, a cached response here is applied the same as a
					// network one, but not the late reply for a country no longer picked.
					if(serverError == false && parameters.get("countryId").equals(Integer.toString(mCountryId))){
						CoralGsonSimpleObject<CoralCountry> gsonCountry = (CoralGsonSimpleObject<CoralCountry>)responseObject; 
						if(gsonCountry != null && gsonCountry.getError() == null){
							setGsonCountry(gsonCountry);
						}
					}
					mLoadingPlaces = false;
					mPlaceParameter.stopLoading();
				}
			};
			// The endpoint is "country", not a places endpoint, because the places are read from
			// the returned country.
			CoralAPIClient.getInstance().startRequest(0L, TAG, "country", parameters, type, finishListener);
		}
	}
	
	private void setGsonFoods(CoralGsonListObject<CoralFood> gsonFoods){
		mGsonFoods = gsonFoods;
		if(mGsonFoods != null && mGsonFoods.getListData() != null){
			mFoodParameter.setData(mGsonFoods.getListData());
		}
	}
	
	private void getFoods(){
		// Same request and cache rules as getCountries, but no parameters are sent to the "food"
		// endpoint.
		if(mLoadingFoods == false && (mGsonFoods == null || mGsonFoods.isExpired())){
			mLoadingFoods = true;
			mFoodParameter.startLoading();
			
			Type type = new TypeToken<CoralGsonListObject<CoralFood>>(){}.getType();

			CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
					if(serverError == false){
						CoralGsonListObject<CoralFood> gsonFoods = (CoralGsonListObject<CoralFood>)responseObject; 
						if(gsonFoods != null && gsonFoods.getError() == null){
							if(fromCache){
								if(mGsonFoods == null || (mGsonFoods.isExpired() && gsonFoods.isExpired() == false)){
									setGsonFoods(gsonFoods);
								}
							}else{
								setGsonFoods(gsonFoods);
							}
						}
					}
					mLoadingFoods = false;
					mFoodParameter.stopLoading();
				}
			};
			CoralAPIClient.getInstance().startRequest(0L, TAG, "food", null, type, finishListener);
		}
	}
	
	private void setGsonConcepts(CoralGsonListObject<CoralConcept> gsonConcepts){
		mGsonConcepts = gsonConcepts;
		if(mGsonConcepts != null && mGsonConcepts.getListData() != null){
			mConceptParameter.setData(mGsonConcepts.getListData());
		}
	}
	
	private void getConcepts(){
		// Same request and cache rules as getCountries, with parameters supplied by CoralConcept.
		if(mLoadingConcepts == false && (mGsonConcepts == null || mGsonConcepts.isExpired())){
			mLoadingConcepts = true;
			mConceptParameter.startLoading();
			
			final Map<String, String> parameters = CoralConcept.parametersForConceptsAPI();
			Type type = new TypeToken<CoralGsonListObject<CoralConcept>>(){}.getType();
			
			CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
					if(serverError == false){
						try{
							CoralGsonListObject<CoralConcept> gsonConcepts = (CoralGsonListObject<CoralConcept>)responseObject;
							if(gsonConcepts != null && gsonConcepts.getError() == null){
								if(fromCache){
									if(mGsonConcepts == null || (mGsonConcepts.isExpired() && gsonConcepts.isExpired() == false)){
										setGsonConcepts(gsonConcepts);
									}
								}else{
									setGsonConcepts(gsonConcepts);
								}
							}
						}catch(Exception e){
						}
					}
					mLoadingConcepts = false;
					mConceptParameter.stopLoading();
				}
			};
			CoralAPIClient.getInstance().startRequest(0L, TAG, "concept", parameters, type, finishListener);
		}
	}
	
	private void hideKeyboard(){
		// The keyword field's window token is used whichever view was tapped, since all of them
		// share that window.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mKeywordEditText.getWindowToken(), 0);
	}
	
	private void performSearch(){
		hideKeyboard();
		// Checking the button state here also guards the keyboard search action, which bypasses
		// the button.
		if(mSearchButton.isEnabled()){
			CoralSearchResultFragment searchResultFragment = new CoralSearchResultFragment();
			// An empty field is sent as a single space, the same value onCreate puts in the map.
			mSearchParameters.put("keyword",
				TextUtils.isEmpty(mKeywordEditText.getText()) ? " " : mKeywordEditText.getText().toString());
			mSearchParameters.put("id_city", CoralUtility.getInstance().getIdCityString());
			// The result fragment stores this same map object, so later picks on this form also
			// change the map it holds.
			searchResultFragment.setSearchParameters(mSearchParameters);
			pushCoralFragment(searchResultFragment, "search_result");
		}
	}
}
