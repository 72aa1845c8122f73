/*
 * Shows a list of hotels for a country, place and category that are set before the fragment is
 * created, and lets the user narrow it with food and concept spinners and a keyword box. onCreate
 * fills one shared search-parameter map from those three objects. onResume starts the food and
 * concept list requests, which build the spinner adapters when they arrive, and loads hotels only
 * when the list is empty. Any change to a spinner position or to the keyword calls refreshData.
 * refreshData rewrites the map from the current adapters and keyword and passes it to
 * CoralHotelListView. The list view's callbacks show or hide the progress bar, and a hotel click
 * pushes a detail fragment.
 */
package com.elnotor.coral.catalog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elnotor.coral.detail.CoralDetailCatalogFragment;
import com.elnotor.coral.filter.Filter;
import com.elnotor.coral.filter.FilterAdapter;
import com.elnotor.coral.fragment.CoralBaseFragment;
import com.elnotor.coral.list.CoralHotelListView;
import com.elnotor.coral.model.CoralConcept;
import com.elnotor.coral.model.CoralFood;
import com.elnotor.coral.model.CoralGsonListObject;
import com.elnotor.coral.model.CoralSimpleCountry;
import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.model.CoralSimplePlace;
import com.elnotor.coral.search.CategoryParameter;
import com.elnotor.coral.utility.CoralUtility;
import com.elnotor.coral.volley.CoralAPIClient;
import com.elnotor.view.VerticalTextView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import ru.nortevel.coral.R;

/**
 * The fragment is its own click, item-selection, key and hotel-list listener, so each callback
 * checks which view sent the event before acting.
 */
public class CoralHotelCatalogFragment extends CoralBaseFragment implements View.OnClickListener, CoralHotelListView.OnHotelClickListener,
        CoralHotelListView.OnHotelLoadListener, AdapterView.OnItemSelectedListener, View.OnKeyListener{

    private CoralHotelListView mHotelListView;
    private ViewGroup mRootViewGroup;
    private FrameLayout mCountryFrameLayout;
    private VerticalTextView mCountryTextView;
    private VerticalTextView mPlaceTextView;
    private FrameLayout mPlaceFrameLayout;
    private ImageView mTitleImageView;
    /**
     * Stays null until the first successful food response; getFoods requests again while this is
     * null or expired.
     */
    private CoralGsonListObject<CoralFood> mGsonFoods = null;
    private Spinner mFoodSpinner;
    private FilterAdapter mFoodAdapter;
    private Spinner mConceptSpinner;
    private FilterAdapter mConceptAdapter;
    private CoralGsonListObject<CoralConcept> mGsonConcepts = null;
    private EditText mKeywordEditText;
    private ProgressBar mProgressBar;
    private CoralSimpleCountry mSimpleCountry;
    private CoralSimplePlace mSimplePlace;
    private CategoryParameter mCategoryParameter;
    /**
     * One map is reused for every search, and refreshData overwrites its entries in place; the
     * list view receives this same instance each time.
     */
    private Map<String, String> mSearchParameters;
    /**
     * Holds the last keyword that was actually searched, so pressing search again with unchanged
     * text does not reload the list.
     */
    private String mKeyword;

    /**
     * Each flag is set when its request starts and cleared in that request's finish listener, so a
     * second onResume does not start a duplicate request.
     */
    private boolean mLoadingFoods = false;
    private boolean mLoadingConcepts = false;

    @Override
    protected void initializeViews(View rootView) {
        super.initializeViews(rootView);

        mRootViewGroup = (ViewGroup)rootView.findViewById(R.id.root_relative_layout);

        mCountryFrameLayout = (FrameLayout)rootView.findViewById(R.id.country_frame_layout_hotel);
        mCountryFrameLayout.setOnClickListener(this);
        mCountryTextView = (VerticalTextView)rootView.findViewById(R.id.country_text_view_hotel);
        mPlaceFrameLayout = (FrameLayout)rootView.findViewById(R.id.place_frame_layout_hotel);
        mPlaceFrameLayout.setOnClickListener(this);
        mPlaceTextView = (VerticalTextView)rootView.findViewById(R.id.place_text_view_hotel);
        mTitleImageView = (ImageView)rootView.findViewById(R.id.title_image_view);

        mFoodSpinner = (Spinner)rootView.findViewById(R.id.food_spinner);
        mFoodSpinner.setOnItemSelectedListener(this);
        mConceptSpinner = (Spinner)rootView.findViewById(R.id.concept_spinner);
        mConceptSpinner.setOnItemSelectedListener(this);

        mHotelListView = (CoralHotelListView)rootView.findViewById(R.id.hotel_list_view);
        mHotelListView.setOnHotelClickListener(this);
        mHotelListView.setOnHotelLoadListener(this);

        mProgressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar);

        mKeywordEditText = (EditText)rootView.findViewById(R.id.keyword_edit_text);
        mKeywordEditText.setOnKeyListener(this);
        // The IME search action follows the same path as Enter in onKey: hide the keyboard, then
        // refresh only if the text differs from mKeyword.
        mKeywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean returnValue = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // User clicked search
                    hideKeyboard();
                    String keyword = mKeywordEditText.getText().toString();
                    // mKeyword starts as "", so a search with an empty box at first does nothing,
                    // while typing "spa" sets mKeyword to "spa" and reloads.
                    if (!keyword.equals(mKeyword)) {
                        mKeyword = keyword;
                        refreshData();
                    }
                    returnValue = true;
                }
                return returnValue;
            }
        });

        // These lines dereference the country, place and category objects, so their setters need
        // to have been called before the views are initialized.
        mCountryTextView.setText(mSimpleCountry.getName());
        mPlaceTextView.setText(mSimplePlace.getName());

        mTitleTextView.setText(mCategoryParameter.getName());
        // Puts the category's star image in the title; setStar leaves the image unchanged for
        // values outside 1 to 5.
        setStar(mCategoryParameter.getStar());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Country, place and category take their ids. Food and concept start at "0" and the keyword
        // at a single space; refreshData overwrites these three and adds "id_city".
        mSearchParameters = new HashMap<String, String>(6);
        // If setSimpleCountry, setSimplePlace or setCategoryParameter has not been called before
        // onCreate, these reads throw a NullPointerException.
        mSearchParameters.put("countryId", Integer.toString(mSimpleCountry.getId()));
        mSearchParameters.put("placeId", Integer.toString(mSimplePlace.getId()));
        mSearchParameters.put("categoryId", Integer.toString(mCategoryParameter.getId()));
        mSearchParameters.put("foodId", "0");
        mSearchParameters.put("conceptId", "0");
        mSearchParameters.put("keyword", " ");
        // This stays an empty string while the map holds a space, because refreshData maps an
        // empty keyword to " ".
        mKeyword = "";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both loaders run on every resume but return at once while a request is in flight or when
        // loaded data is not expired.
        getFoods();
        getConcepts();

        // Refreshing only an empty list keeps the results and filters in place when the user comes
        // back from a detail or picker screen.
        if (!mHotelListView.hasData()) {
            refreshData();
        }
    }

    /**
     * Refresh data in hotel list view
     */
    @Override
    public void refreshData() {
        super.refreshData();

        // Get city identifier
        String idString = CoralUtility.getInstance().getIdCityString();
        // Without a city id the method returns after the base refresh, leaving both the map and
        // the list as they were.
        if (idString == null) return;

        mSearchParameters.put("id_city", idString);
        // The adapters stay null until their filter lists load, and a null current filter means
        // nothing is chosen; in both cases "0" is sent.
        if (mFoodAdapter != null) {
            Filter filter = mFoodAdapter.getCurrentFilter();
            if (filter != null) {
                mSearchParameters.put("foodId", Integer.toString(filter.getId()));
            }
            else
                mSearchParameters.put("foodId", "0");
        }
        else
            mSearchParameters.put("foodId", "0");

        if (mConceptAdapter != null) {
            Filter filter = mConceptAdapter.getCurrentFilter();
            if (filter != null) {
                mSearchParameters.put("conceptId", Integer.toString(filter.getId()));
            }
            else
                mSearchParameters.put("conceptId", "0");
        }
        else
            mSearchParameters.put("conceptId", "0");

        // An empty keyword is sent as a single space, the same value onCreate used at first.
        if (mKeyword.length()!=0) {
            mSearchParameters.put("keyword", mKeyword);
        }
        else
            mSearchParameters.put("keyword", " ");

        // For example, food filter id 3, no concept filter and keyword "sea" send foodId "3",
        // conceptId "0" and keyword "sea", together with the fixed ids and id_city.
        mHotelListView.setSearchParameters(mSearchParameters);
        mHotelListView.refreshData();
    }

    /**
     * Click listener
     */
    @Override
    public void onClick(View view) {
        // These are identity checks against the two frames set up in initializeViews; any other
        // view is ignored.
        if (view == mPlaceFrameLayout) {
            popCoralFragment("place");
        }
        else if (view == mCountryFrameLayout) {
            popCoralFragment("country");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mFoodSpinner) {
            // Comparing with the adapter's current index skips events that report the
            // already-current item, so only a real change of choice triggers a new search.
            if (position != mFoodAdapter.getCurrentIndex()) {
                mFoodAdapter.setCurrentIndex(position);
                refreshData();
            }
        }
        else if (parent == mConceptSpinner) {
            if (position != mConceptAdapter.getCurrentIndex()) {
                mConceptAdapter.setCurrentIndex(position);
                refreshData();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Set views according to orientation
     */
    @Override
    protected void updateOrientation(boolean portrait) {
        super.updateOrientation(portrait);

        // Both the background and the frame widths are chosen per orientation every time the
        // orientation is updated.
        mRootViewGroup.setBackgroundResource(portrait ? R.drawable.ic_general_background_portrait : R.drawable.ic_general_background);

        // Country and place frames
        float dimenCountryPlace = portrait ? getResources().getDimension(R.dimen.width_country_layout_place_portrait) : getResources().getDimension(R.dimen.width_country_layout_place);
        // The dimension is a float in pixels; the cast drops the fraction, so 120.75 becomes a
        // width of 120.
        int widthCountryPlace = (int)dimenCountryPlace;

        RelativeLayout.LayoutParams layoutCountry = new RelativeLayout.LayoutParams(widthCountryPlace, RelativeLayout.LayoutParams.MATCH_PARENT);
        mCountryFrameLayout.setLayoutParams(layoutCountry);
        RelativeLayout.LayoutParams layoutPlace = new RelativeLayout.LayoutParams(widthCountryPlace, RelativeLayout.LayoutParams.MATCH_PARENT);
        // New layout params replace the previous ones, so this rule is re-added on every call to
        // keep the place frame to the right of the country frame.
        layoutPlace.addRule(RelativeLayout.RIGHT_OF, R.id.country_frame_layout_hotel);
        mPlaceFrameLayout.setLayoutParams(layoutPlace);
    }

    /**
     * Hide the keyboard
     */
    protected void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS closes the keyboard unless the user opened it explicitly.
        inputManager.hideSoftInputFromWindow(mKeywordEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Key listener
     */
    @Override
    public boolean onKey(View view, int keycode, KeyEvent keyEvent) {
        boolean returnValue = false;

        if (view == mKeywordEditText) {
            // Only the ACTION_DOWN of Enter is handled, so one press searches once instead of
            // again on key up; returning true consumes the key.
            if ((keyEvent.getAction()==KeyEvent.ACTION_DOWN) && (keycode == KeyEvent.KEYCODE_ENTER)) {
                // User clicked Go
                hideKeyboard();
                String keyword = mKeywordEditText.getText().toString();
                if (!keyword.equals(mKeyword)) {
                    mKeyword = keyword;
                    refreshData();
                }
                returnValue = true;
            }
        }
        return returnValue;
    }

    public void setStar(int star) {
        Resources res = getResources();
        // Star values are matched one by one from 1 to 5; 0 or any other value sets no image.
        if (star == 1) {
            mTitleImageView.setImageDrawable(res.getDrawable(R.drawable.ic_1_star_white));
        }
        else if (star == 2) {
            mTitleImageView.setImageDrawable(res.getDrawable(R.drawable.ic_2_stars_white));
        }
        else if (star == 3) {
            mTitleImageView.setImageDrawable(res.getDrawable(R.drawable.ic_3_stars_white));
        }
        else if (star == 4) {
            mTitleImageView.setImageDrawable(res.getDrawable(R.drawable.ic_4_stars_white));
        }
        else if (star == 5) {
            mTitleImageView.setImageDrawable(res.getDrawable(R.drawable.ic_5_stars_white));
        }
    }

    /* Simple country and simple place */
    public void setSimpleCountry(CoralSimpleCountry simpleCountry) {
        mSimpleCountry = simpleCountry;
    }
    public void setSimplePlace(CoralSimplePlace simplePlace) {
        mSimplePlace = simplePlace;
    }

    /**
     * Hotel listener
     */
    @Override
    public void onHotelClick(CoralSimpleHotel simpleHotel) {
        CoralDetailCatalogFragment catalogFragment = new CoralDetailCatalogFragment();
        catalogFragment.setSimpleHotel(simpleHotel);
        catalogFragment.setSimpleCountry(mSimpleCountry);
        catalogFragment.setSimplePlace(mSimplePlace);

        // A category with stars passes its star count to the detail screen's left side; otherwise
        // the category name is shown as a title.
        int star = mCategoryParameter.getStar();
        if (star > 0) {
            catalogFragment.setLeftStar(star);
        }
        else {
            catalogFragment.setLeftTitle(mCategoryParameter.getName());
        }

        pushCoralFragment(catalogFragment, "detail_catalog");
    }

    @Override
    public void onHotelStartLoading() {
        // The list view reports when a load starts and ends; the bar is visible only between those
        // two calls.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHotelFinishLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    public void setCategoryParameter(CategoryParameter categoryParameter) {
        mCategoryParameter = categoryParameter;
    }

    private void setGsonFoods(CoralGsonListObject<CoralFood> gsonFoods) {
        mGsonFoods = gsonFoods;
        // A null response or a null list leaves the current spinner and adapter untouched, so the
        // previous filter choices remain.
        if (mGsonFoods != null && mGsonFoods.getListData() != null) {
            // A new adapter is created for each accepted response, and refreshData reads its
            // current filter from whichever adapter was set last.
            mFoodAdapter = new FilterAdapter(getActivity(), mGsonFoods.getListData(), true, CoralUtility.getInstance().getResourceString(R.string.title_food_filter));
            mFoodSpinner.setAdapter(mFoodAdapter);
        }
    }

    protected void setGsonConcepts(CoralGsonListObject<CoralConcept> gsonConcepts) {
        mGsonConcepts = gsonConcepts;
        if (mGsonConcepts != null && mGsonConcepts.getListData() != null) {
            mConceptAdapter = new FilterAdapter(getActivity(), mGsonConcepts.getListData(), true, CoralUtility.getInstance().getResourceString(R.string.title_concept_filter));
            mConceptSpinner.setAdapter(mConceptAdapter);
        }
    }

    private void getFoods() {
        if (mLoadingFoods) return;

        // A request starts only when nothing is loaded or the loaded list has expired; fresh data
        // is kept as it is.
        if (mGsonFoods==null || mGsonFoods.isExpired()) {
            mLoadingFoods = true;

            Type listType = new TypeToken<CoralGsonListObject<CoralFood>>() {}.getType();
            CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
                @Override
                public void onFinish(Object responseObject, boolean error, boolean fromCache) {
                    // Check error
                    if (!error) {
                        // The response is cast to the generic list type named by listType, so the
                        // client is expected to parse it with that type.
                        CoralGsonListObject<CoralFood> gsonObject = (CoralGsonListObject<CoralFood>)responseObject;
                        if (gsonObject!=null && gsonObject.getError()==null) {
                            // Check if from cache
                            if (fromCache) {
                                // Use cached data only if nothing is loaded yet, or the loaded data is expired and the cached one is not
                                if (mGsonFoods==null || (mGsonFoods.isExpired() && !gsonObject.isExpired())) {
                                    // For example, if the loaded list has expired and the cached
                                    // one has not, the cached list is used; if the loaded list is
                                    // still fresh, a cached one is ignored.
                                    setGsonFoods(gsonObject);
                                }
                            }
                            else {
                                // Not from cache
                                setGsonFoods(gsonObject);
                            }
                        }
                    }
                    // The flag is cleared after errors too, so the next onResume can try again.
                    mLoadingFoods = false;
                }
            };
            // Foods are requested under the name "food" with no extra parameters; the listener
            // runs both for cached and for network responses.
            CoralAPIClient.getInstance().startRequest(0L, TAG, "food", null, listType, finishListener);
        }
    }

    private void getConcepts() {
        // Already loading concepts, just wait
        if (mLoadingConcepts) return;

        if (mGsonConcepts==null || mGsonConcepts.isExpired()) {
            mLoadingConcepts = true;

            Type listType = new TypeToken<CoralGsonListObject<CoralConcept>>() {}.getType();
            // Concepts need extra request parameters, which are built by CoralConcept rather than
            // in this class.
            Map<String, String> parameters = CoralConcept.parametersForConceptsAPI();
            CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
                @Override
                public void onFinish(Object responseObject, boolean error, boolean fromCache) {
                    // Check error
                    if (!error) {
                        // Any exception from the cast or from building the adapter is logged and
                        // not rethrown, and the loading flag is still cleared below.
                        try {
                            CoralGsonListObject<CoralConcept> gsonObject = (CoralGsonListObject<CoralConcept>) responseObject;
                            if (gsonObject != null && gsonObject.getError() == null) {
                                // Check if from cache
                                if (fromCache) {
                                    // Use cached data only if nothing is loaded yet, or the loaded data is expired and the cached one is not
                                    if (mGsonConcepts == null || (mGsonConcepts.isExpired() && !gsonObject.isExpired())) {
                                        setGsonConcepts(gsonObject);
                                    }
                                } else {
                                    // Not from cache
                                    setGsonConcepts(gsonObject);
                                }
                            }
                        }
                        catch (Exception e) {
                            Log.e(TAG, "Can't show the concepts", e);
                        }
                    }
                    mLoadingConcepts = false;
                }
            };
            // This matches the food request apart from the "concept" name, the parameters and the
            // listener.
            CoralAPIClient.getInstance().startRequest(0L, TAG, "concept", parameters, listType, finishListener);
        }
    }
}
