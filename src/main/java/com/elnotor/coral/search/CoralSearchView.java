/*
 * Drives a search form held in a ViewAnimator whose child 0 is the form and children 1 to 5 are
 * pickers for country, place, category, food and concept. Tapping a value field flips to its
 * picker and, for every picker except category, starts a lazy fetch through the shared API client.
 * Choosing a row flips back, shows the row and writes its id into mSearchParameters under the
 * picker's name. Places depend on the chosen country, so picking a country drops all place state.
 * The search button stores the keyword and passes the map to a new result view given to
 * pushCoralView.
 */
package com.elnotor.coral.search;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.gson.reflect.TypeToken;
import com.elnotor.coral.model.CoralConcept;
import com.elnotor.coral.model.CoralCountry;
import com.elnotor.coral.model.CoralFood;
import com.elnotor.coral.model.CoralGsonListObject;
import com.elnotor.coral.model.CoralGsonSimpleObject;
import com.elnotor.coral.model.CoralSimpleCountry;
import com.elnotor.coral.view.CoralNavView;
import com.elnotor.coral.view.CoralView;
import com.elnotor.coral.volley.CoralAPIClient;
import com.tekle.oss.android.animation.AnimationFactory;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import ru.nortevel.coral.R;

/**
 * Acts as click listener for its own value fields and search button and as row listener for all
 * five pickers, so onClick and onItemParameterClickListener branch on which view is the source.
 */
public class CoralSearchView extends CoralNavView implements View.OnClickListener, CoralParameterView.OnItemParameterClickListener {

    private ViewAnimator mViewAnimator;
    private RelativeLayout mMainRelativeLayout;
    private TextView mCountryValueTextView;
    private TextView mPlaceValueTextView;
    private TextView mCatalogValueTextView;
    private ImageView mCatalogValueImageView;
    private TextView mFoodValueTextView;
    private TextView mConceptValueTextView;
    private EditText mKeywordEditText;
    private Button mSearchButton;

    private CoralParameterView mCountryParameter;
    private CoralParameterView mPlaceParameter;
    private CoralParameterView mCatalogParameter;
    private CoralParameterView mFoodParameter;
    private CoralParameterView mConceptParameter;

    private int mCurrentViewIndex;

    /**
     * Each mLoading flag is true while its request is in flight and makes the matching get method
     * return at once, so repeated taps start no second request.
     */
    private boolean mLoadingCountries = false;
    /**
     * Last accepted countries reply; while it is non-null and not expired, getCountries sends
     * nothing.
     */
    private CoralGsonListObject<CoralSimpleCountry> mGsonCountries;
    /**
     * Id of the chosen country, -1 until one is picked; getPlaces fetches nothing while it is zero
     * or less.
     */
    private int mCountryId = -1;

    private boolean mLoadingPlaces = false;
    /**
     * Last accepted reply for mCountryId, whose place list feeds the place picker; it is set back
     * to null when the country changes.
     */
    private CoralGsonSimpleObject<CoralCountry> mGsonCountry;

    private boolean mLoadingFoods = false;
    private CoralGsonListObject<CoralFood> mGsonFoods;

    private boolean mLoadingConcepts = false;
    private CoralGsonListObject<CoralConcept> mGsonConcepts;

    /**
     * Filter values as strings, keyed by the picker names set in initializeViews plus keyword;
     * this is the map the search button passes to the result view.
     */
    private Map<String, String> mSearchParameters;

    public CoralSearchView(Context context) {
        super(context);
    }

    public CoralSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();

        // Children are addressed by index in onClick and flipToView, so the code assumes the form
        // at 0 and the pickers at 1 to 5 in the order country, place, category, food, concept.
        mViewAnimator = (ViewAnimator) findViewById(R.id.view_animator);

        mCountryValueTextView = (TextView) findViewById(R.id.country_text_view_parameters_search);
        mCountryValueTextView.setOnClickListener(this);
        mPlaceValueTextView = (TextView) findViewById(R.id.place_text_view_parameters_search);
        mPlaceValueTextView.setOnClickListener(this);
        mCatalogValueTextView = (TextView) findViewById(R.id.catalog_text_view_parameters_search);
        mCatalogValueTextView.setOnClickListener(this);
        // A category pick can show a star image with no text, so the image is clickable as well.
        mCatalogValueImageView = (ImageView) findViewById(R.id.catalog_image_view_parameters_search);
        mCatalogValueImageView.setOnClickListener(this);
        mFoodValueTextView = (TextView) findViewById(R.id.food_text_view_parameters_search);
        mFoodValueTextView.setOnClickListener(this);
        mConceptValueTextView = (TextView) findViewById(R.id.concept_text_view_parameters_search);
        mConceptValueTextView.setOnClickListener(this);
        // The keyword field has no listener; it is read only when the search button is pressed.
        mKeywordEditText = (EditText) findViewById(R.id.keyword_edit_text_parameters_search);

        mSearchButton = (Button) findViewById(R.id.button_search);
        mSearchButton.setOnClickListener(this);

        mCountryParameter = (CoralParameterView) findViewById(R.id.country_parameter_view);
        mCountryParameter.setOnItemParameterClickListener(this);
        mCountryParameter.setTitle(getResources().getString(R.string.title_country_search));
        // Each picker's name is the key its choice is written under in mSearchParameters, so these
        // strings must match the keys seeded in initialize.
        mCountryParameter.setName("countryId");
        mPlaceParameter = (CoralParameterView) findViewById(R.id.place_parameter_view);
        mPlaceParameter.setOnItemParameterClickListener(this);
        mPlaceParameter.setTitle(getResources().getString(R.string.title_place_search));
        mPlaceParameter.setName("placeId");
        mCatalogParameter = (CoralParameterView) findViewById(R.id.catalog_parameter_view);
        mCatalogParameter.setOnItemParameterClickListener(this);
        mCatalogParameter.setTitle(getResources().getString(R.string.title_catalog_search)) ;
        // Category rows are fixed data from CategoryParameter, so onClick starts no fetch for this
        // picker.
        mCatalogParameter.setData(CategoryParameter.getCategoryParameters());
        mCatalogParameter.setName("categoryId");
        mFoodParameter = (CoralParameterView) findViewById(R.id.food_parameter_view);
        mFoodParameter.setOnItemParameterClickListener(this);
        mFoodParameter.setTitle(getResources().getString(R.string.title_food_search));
        mFoodParameter.setName("foodId");
        mConceptParameter = (CoralParameterView) findViewById(R.id.concept_parameter_view);
        mConceptParameter.setOnItemParameterClickListener(this);
        mConceptParameter.setTitle(getResources().getString(R.string.title_concept_search));
        mConceptParameter.setName("conceptId");
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyle) {
        super.initialize(attrs, defStyle);

        mCurrentViewIndex = 0;

        // Seeds all six keys with neutral values, "0" for the five id filters and a single space
        // for keyword, so the map is complete before any pick.
        mSearchParameters = new HashMap<String, String>(6);
        mSearchParameters.put("countryId", "0");
        mSearchParameters.put("placeId", "0");
        mSearchParameters.put("categoryId", "0");
        mSearchParameters.put("foodId", "0");
        mSearchParameters.put("conceptId", "0");
        mSearchParameters.put("keyword", " ");
    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    @Override
    public void onClick(View v) {
        // Each branch flips first and then calls its loader, which returns at once when its data
        // is fresh or a request is running.
        if (v == mCountryValueTextView) {
            flipToView(1);
            getCountries();
        } else if (v == mPlaceValueTextView) {
            // getPlaces does nothing until a country with a positive id is picked, so the place
            // picker can open with no rows.
            flipToView(2);
            getPlaces();
        } else if (v == mCatalogValueTextView
                || v == mCatalogValueImageView) {
            flipToView(3);
        } else if (v == mFoodValueTextView) {
            flipToView(4);
            getFoods();
        } else if (v == mConceptValueTextView) {
            flipToView(5);
            getConcepts();
        } else if (v == mSearchButton) {
            CoralSearchResultView searchResultView = (CoralSearchResultView) CoralView.newInstance(getContext(), CoralSearchResultView.class);
            // An empty field is stored as a single space, the same value seeded in initialize, so
            // the keyword entry is never empty.
            mSearchParameters.put("keyword", TextUtils.isEmpty(mKeywordEditText.getText())?" ":mKeywordEditText.getText().toString());
            searchResultView.setSearchParameters(mSearchParameters);
            pushCoralView(searchResultView);
        }
    }

    /**
     * Called when a picker row is chosen. The form is shown again first. A null parameter is taken
     * as the "All" row, which resets that key to "0" and shows "All".
     */
    @Override
    public void onItemParameterClickListener(CoralParameterView parameterView, Parameter parameter) {
        flipToView(0);
        if (parameter != null) {
            // Example: a row with id 7 picked in mFoodParameter, named foodId, stores "7" under
            // foodId.
            mSearchParameters.put(parameterView.getName(), Integer.toString(parameter.getId()));
            if (parameterView == mCountryParameter) {
                mCountryValueTextView.setText(parameter.getName());
                // mCountryId gates getPlaces and is the value each places reply is checked
                // against.
                mCountryId = parameter.getId();
                // Dropping the place state for the previous country lets getPlaces pass its guard
                // and fetch the places of the new country. The picker list, the shown place and
                // the place filter are cleared as well.
                mLoadingPlaces = false;
                mGsonCountry = null;
                // Clearing the picker data keeps the old country's places from being offered while
                // the new ones load.
                mPlaceParameter.setData(null);
                mPlaceValueTextView.setText(null);
                mSearchParameters.put("placeId", "0");
            } else if (parameterView == mPlaceParameter) {
                mPlaceValueTextView.setText(parameter.getName());
            } else if (parameterView == mCatalogParameter) {
                // Category rows show only an image and clear the text. The "All" row shows only
                // text and clears the image.
                if (parameter instanceof CategoryParameter) {
                    CategoryParameter categoryParameter = (CategoryParameter) parameter;
                    // Example: a row with star 3 shows the three-star drawable; a star outside 1
                    // to 5 leaves the previous image in place while the text is still cleared.
                    int star = categoryParameter.getStar();
                    Resources res = getResources();
                    if (star == 1) {
                        mCatalogValueImageView.setImageDrawable(res.getDrawable(R.drawable.ic_1_star_blue));
                    } else if (star == 2) {
                        mCatalogValueImageView.setImageDrawable(res.getDrawable(R.drawable.ic_2_stars_blue));
                    } else if (star == 3) {
                        mCatalogValueImageView.setImageDrawable(res.getDrawable(R.drawable.ic_3_stars_blue));
                    } else if (star == 4) {
                        mCatalogValueImageView.setImageDrawable(res.getDrawable(R.drawable.ic_4_stars_blue));
                    } else if (star == 5) {
                        mCatalogValueImageView.setImageDrawable(res.getDrawable(R.drawable.ic_5_stars_blue));
                    }
                    mCatalogValueTextView.setText(null);
                } else {
                    mCatalogValueTextView.setText(parameter.getName());
                    mCatalogValueImageView.setImageDrawable(null);
                }
            } else if (parameterView == mFoodParameter) {
                mFoodValueTextView.setText(parameter.getName());
            } else if (parameterView == mConceptParameter) {
                mConceptValueTextView.setText(parameter.getName());
            }
        } else {
            // The nested call reuses the non-null path; its flipToView(0) returns at once because
            // the form is already shown.
            onItemParameterClickListener(parameterView, new AllParameter());
        }
    }

    @Override
    public void onParameterViewCancel() {
        // Closing a picker without a choice leaves mSearchParameters and the shown values
        // unchanged.
        flipToView(0);
    }

    /**
     * Going back to the form flips RIGHT_LEFT and going to any picker flips LEFT_RIGHT, with a
     * duration argument of 500.
     */
    private void flipToView(int index) {
        int currentIndex = mViewAnimator.getDisplayedChild();
        // Asking for the child already shown does nothing, so the nested call in
        // onItemParameterClickListener starts no second flip.
        if (currentIndex != index) {
            View fromView = mViewAnimator.getCurrentView();
            View toView = mViewAnimator.getChildAt(index);

            Animation animc[] = AnimationFactory.flipAnimation(
                    fromView,
                    toView,
                    index == 0 ? AnimationFactory.FlipDirection.RIGHT_LEFT : AnimationFactory.FlipDirection.LEFT_RIGHT,
                    500,
                    null);

            // The factory returns the outgoing animation first and the incoming one second; both
            // are set before setDisplayedChild so the switch uses them.
            mViewAnimator.setOutAnimation(animc[0]);
            mViewAnimator.setInAnimation(animc[1]);
            mViewAnimator.setDisplayedChild(index);
        }
    }

    /**
     * Stores the reply even when null, but only a non-null list replaces the picker data, so a
     * reply without a list keeps the old rows.
     */
    private void setGsonCountries(CoralGsonListObject<CoralSimpleCountry> mGsonCountries) {
        this.mGsonCountries = mGsonCountries;
        if (mGsonCountries != null && mGsonCountries.getListData() != null) {
            mCountryParameter.setData(mGsonCountries.getListData());
        }
    }

    private void getCountries() {
        // Once a stored reply expires, the next tap on the country field fetches again.
        if (mLoadingCountries || (mGsonCountries != null && !mGsonCountries.isExpired())) {
            return;
        }

        mLoadingCountries = true;

        // The spinner started here is stopped in onFinish on every outcome.
        mCountryParameter.startLoading();

        Map<String, String> parameters  = CoralSimpleCountry.parametersForCountriesAPI();

        // The TypeToken subclass keeps the generic type so the reply can be parsed into
        // CoralGsonListObject<CoralSimpleCountry>, the type onFinish casts back to.
        Type type = new TypeToken<CoralGsonListObject<CoralSimpleCountry>>(){}.getType();
        CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
            @Override
            public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
                if (!serverError) {
                    @SuppressWarnings("unchecked")
                    CoralGsonListObject<CoralSimpleCountry> gsonObject = (CoralGsonListObject<CoralSimpleCountry>) responseObject;
                    if (gsonObject != null && gsonObject.getError() == null) {
                        // A cached reply is taken only when nothing is stored yet, or when the
                        // stored reply has expired and the cached one has not; an expired stored
                        // list and an expired cached list keep the stored one. A reply not from
                        // cache always replaces it.
                        if (fromCache) {
                            // 如果本地缓存过期，而且API也请求不回数据，则不应该设定。
                            if (mGsonCountries == null || (mGsonCountries.isExpired() && !gsonObject.isExpired())) {
                                setGsonCountries(gsonObject);
                            }
                        } else {
                            setGsonCountries(gsonObject);
                        }
                    }
                }

                // Cleared for every reply, failed ones included, so a later tap can retry.
                mLoadingCountries = false;

                mCountryParameter.stopLoading();
            }
        };
        CoralAPIClient.getInstance().startRequest(0, TAG, "countries", parameters, type, finishListener);
    }

    private void setGsonCountry(CoralGsonSimpleObject<CoralCountry> mGsonCountry) {
        this.mGsonCountry = mGsonCountry;
        if (mGsonCountry != null && mGsonCountry.getSimpleData() != null && mGsonCountry.getSimpleData().getPlaces() != null) {
            // A reply with no country data or no places leaves the picker as it was, which after a
            // country change is the cleared state.
            mPlaceParameter.setData(mGsonCountry.getSimpleData().getPlaces());
        }
    }

    private void getPlaces() {
        // Needs a positive mCountryId; a place reply already held and not expired stops a second
        // fetch.
        if (mCountryId <= 0 || mLoadingPlaces || (mGsonCountry != null && !mGsonCountry.isExpired())) {
            return;
        }

        mLoadingPlaces = true;

        mPlaceParameter.startLoading();

        Map<String, String> parameters  = new HashMap<String, String>(1);
        // The id is fixed into this map at send time; onFinish compares it with mCountryId to spot
        // a reply for an earlier country.
        parameters.put("countryId", Integer.toString(mCountryId));

        Type type = new TypeToken<CoralGsonSimpleObject<CoralCountry>>(){}.getType();
        CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
            @Override
            public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
                // The late reply for a country no longer picked is not applied.
                if (!serverError && parameters.get("countryId").equals(Integer.toString(mCountryId))) {
                    @SuppressWarnings("unchecked")
                    CoralGsonSimpleObject<CoralCountry> gsonObject = (CoralGsonSimpleObject<CoralCountry>) responseObject;
                    if (gsonObject != null && gsonObject.getError() == null) {
                        setGsonCountry(gsonObject);
                    }
                }

                mLoadingPlaces = false;

                // As in the other loaders, the flag and spinner reset on every reply, stale or
                // failed.
                mPlaceParameter.stopLoading();
            }
        };
        CoralAPIClient.getInstance().startRequest(0, TAG, "country", parameters, type, finishListener);
    }

    private void setGsonFoods(CoralGsonListObject<CoralFood> mGsonFoods) {
        this.mGsonFoods = mGsonFoods;
        if (mGsonFoods != null && mGsonFoods.getListData() != null) {
            mFoodParameter.setData(mGsonFoods.getListData());
        }
    }

    private void getFoods() {
        // Same guard as getCountries, with no dependency on the chosen country.
        if (mLoadingFoods || (mGsonFoods != null && !mGsonFoods.isExpired())) {
            return;
        }

        mLoadingFoods = true;

        mFoodParameter.startLoading();

        Type type = new TypeToken<CoralGsonListObject<CoralFood>>(){}.getType();
        CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
            @Override
            public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
                if (!serverError) {
                    @SuppressWarnings("unchecked")
                    CoralGsonListObject<CoralFood> gsonObject = (CoralGsonListObject<CoralFood>) responseObject;
                    if (gsonObject != null && gsonObject.getError() == null) {
                        // Same cache rule as in getCountries.
                        if (fromCache) {
                            // 如果本地缓存过期，而且API也请求不回数据，则不应该设定。
                            if (mGsonFoods == null || (mGsonFoods.isExpired() && !gsonObject.isExpired())) {
                                setGsonFoods(gsonObject);
                            }
                        } else {
                            setGsonFoods(gsonObject);
                        }
                    }
                }

                mLoadingFoods = false;

                mFoodParameter.stopLoading();
            }
        };
        // This request passes no parameter map, unlike the country, place and concept requests.
        CoralAPIClient.getInstance().startRequest(0, TAG, "food", null, type, finishListener);

    }

    private void setGsonConcepts(CoralGsonListObject<CoralConcept> mGsonConcepts) {
        this.mGsonConcepts = mGsonConcepts;
        if (mGsonConcepts != null && mGsonConcepts.getListData() != null) {
            mConceptParameter.setData(mGsonConcepts.getListData());
        }
    }

    private void getConcepts() {
        if (mLoadingConcepts || (mGsonConcepts != null && !mGsonConcepts.isExpired())) {
            return;
        }

        mLoadingConcepts = true;

        mConceptParameter.startLoading();

        Map<String, String> parameters  = CoralConcept.parametersForConceptsAPI();

        Type type = new TypeToken<CoralGsonListObject<CoralConcept>>(){}.getType();
        CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
            @Override
            public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
                if (!serverError) {
                    // An exception while casting or applying the reply is dropped, so the flag and
                    // spinner below still reset.
                    try {
                        @SuppressWarnings("unchecked")
                        final CoralGsonListObject<CoralConcept> gsonObject = (CoralGsonListObject<CoralConcept>) responseObject;
                        if (gsonObject != null && gsonObject.getError() == null) {
                            if (fromCache) {
                                // 如果本地缓存过期，而且API也请求不回数据，则不应该设定。
                                if (mGsonConcepts == null || (mGsonConcepts.isExpired() && !gsonObject.isExpired())) {
                                    setGsonConcepts(gsonObject);
                                }
                            } else {
                                setGsonConcepts(gsonObject);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                mLoadingConcepts = false;

                mConceptParameter.stopLoading();
            }
        };
        CoralAPIClient.getInstance().startRequest(0, TAG, "concept", parameters, type, finishListener);
    }
}
