/*
 * Hotel catalog screen in the navigation stack, which filters a hotel list by country, place,
 * category, food, concept and keyword. A single string map of search parameters, seeded with
 * defaults in initialize, is updated by the setters and by refreshData, then passed to
 * CoralHotelListView before each reload. Food and concept option lists are fetched asynchronously
 * when the view is added to its parent, and each result is wrapped in a FilterAdapter for its
 * spinner. A keyword change from the edit box or a spinner selection that differs from the
 * adapter's current index triggers refreshData. The list view's load callbacks toggle the progress
 * bar.
 */
package com.elnotor.coral.catalog;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.elnotor.coral.filter.Filter;
import com.elnotor.coral.filter.FilterAdapter;
import com.elnotor.coral.list.CoralHotelListView;
import com.elnotor.coral.model.CoralConcept;
import com.elnotor.coral.model.CoralFood;
import com.elnotor.coral.model.CoralGsonListObject;
import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.utility.CoralUtility;
import com.elnotor.coral.view.CoralNavView;
import com.elnotor.coral.volley.CoralAPIClient;
import com.elnotor.view.VerticalTextView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import ru.nortevel.coral.R;

public class CoralHotelCatalogView extends CoralNavView implements View.OnClickListener,
    CoralHotelListView.OnHotelClickListener,
    CoralHotelListView.OnHotelLoadListener,
    AdapterView.OnItemSelectedListener,
    View.OnKeyListener {

  /**
   * Set to -1 in initialize and replaced only through setStar.
   */
  private int mStar;
  /**
   * Kept alongside the "countryId" entry in mSearchParameters, which is the value actually sent to
   * the list view.
   */
  private int mCountryId;
  private int mPlaceId;

  private CoralHotelListView mHotelListView;
  private ProgressBar mProgressBar;
  private ImageView mTitleImageView;
  private FrameLayout mPlaceFrameLayout;
  private RelativeLayout mRootRelativeLayout;

  private EditText mKeywordEditText;
  private VerticalTextView mPlaceTextView;
  private Spinner mFoodSpinner;
  private Spinner mConceptSpinner;

  /**
   * Every key the list view reads is present from initialize onward, so refreshData only
   * overwrites values and never removes them.
   */
  private Map<String, String> mSearchParameters;

  /**
   * Last accepted food response; null until the first usable response arrives, and compared by
   * expiry when later responses come from cache.
   */
  private CoralGsonListObject<CoralFood> mGsonFoods;
  private CoralGsonListObject<CoralConcept> mGsonConcepts;

  private FilterAdapter mFoodAdapter;
  private FilterAdapter mConceptAdapter;

  /**
   * Last keyword committed by search action or Enter, so an unchanged keyword does not reload the
   * list.
   */
  private String mKeyword;

  /**
   * Guards against starting a second food request while one is in flight; cleared at the end of
   * every onFinish call.
   */
  private boolean mLoadingFoods = false;
  private boolean mLoadingConcepts = false;

  public CoralHotelCatalogView(Context context) {
    super(context);
  }

  public CoralHotelCatalogView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CoralHotelCatalogView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void initialize(AttributeSet attrs, int defStyle) {
    super.initialize(attrs, defStyle);

    // -1 matches none of the 3, 4 or 5 cases in setStar.
    mStar = -1;
    mSearchParameters = new HashMap<>(6);
    mSearchParameters.put("countryId", "0");
    mSearchParameters.put("placeId", "0");
    mSearchParameters.put("categoryId", "0");
    mSearchParameters.put("foodId", "0");
    mSearchParameters.put("conceptId", "0");
    // An empty keyword is sent as a single space, never as "", and refreshData keeps the same
    // rule.
    mSearchParameters.put("keyword", " ");

    mKeyword = "";
  }

  @Override
  protected void initializeViews() {
    super.initializeViews();

    mRootRelativeLayout = (RelativeLayout) findViewById(R.id.root_relative_layout);
    mRootRelativeLayout.setOnClickListener(this);

    mPlaceFrameLayout = (FrameLayout) findViewById(R.id.place_frame_layout_hotel);
    mPlaceFrameLayout.setOnClickListener(this);

    mPlaceTextView = (VerticalTextView) findViewById(R.id.place_text_view_hotel);

    mTitleImageView = (ImageView) findViewById(R.id.title_image_view);

    mFoodSpinner = (Spinner) findViewById(R.id.food_spinner);
    mFoodSpinner.setOnItemSelectedListener(this);

    mConceptSpinner = (Spinner) findViewById(R.id.concept_spinner);
    mConceptSpinner.setOnItemSelectedListener(this);

    mHotelListView = (CoralHotelListView) findViewById(R.id.hotel_list_view);
    mHotelListView.setContainView(this);
    mHotelListView.setOnHotelClickListener(this);
    mHotelListView.setOnHotelLoadListener(this);

    mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

    mKeywordEditText = (EditText) findViewById(R.id.keyword_edit_text);
    mKeywordEditText.setOnKeyListener(this);
    // The keyboard's search action and a hardware Enter key in onKey run the same steps: hide the
    // keyboard, reload only if the text changed, and report the event as consumed.
    mKeywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          hideKeyboard();

          String keyword = mKeywordEditText.getText().toString();
          // Comparing with mKeyword prevents a repeated search on identical text from issuing
          // another request.
          if (!keyword.equals(mKeyword)) {
            mKeyword = keyword;
            refreshData();
          }

          handled = true;
        }

        return handled;
      }
    });
  }

  @Override
  public void refreshData() {
    super.refreshData();

    // The adapters exist only after the matching request has succeeded, so an early refresh falls
    // back to "0" for both filters.
    if (mFoodAdapter != null) {
      Filter filter = mFoodAdapter.getCurrentFilter();
      if (filter != null) {
        mSearchParameters.put("foodId", Integer.toString(filter.getId()));
      } else {
        mSearchParameters.put("foodId", "0");
      }
    } else {
      mSearchParameters.put("foodId", "0");
    }

    if (mConceptAdapter != null) {
      Filter filter = mConceptAdapter.getCurrentFilter();
      if (filter != null) {
        mSearchParameters.put("conceptId", Integer.toString(filter.getId()));
      } else {
        mSearchParameters.put("conceptId", "0");
      }
    } else {
      mSearchParameters.put("conceptId", "0");
    }

    if (mKeyword.length() != 0) {
      mSearchParameters.put("keyword", mKeyword);
    } else {
      mSearchParameters.put("keyword", " ");
    }

    mHotelListView.setSearchParameters(mSearchParameters);
    mHotelListView.refreshData();
  }

  @Override
  protected void didAddToParentView() {
    super.didAddToParentView();

    getFoods();
    getConcepts();

    refreshData();
  }

  @Override
  protected void didRemoveFromParentView() {
    super.didRemoveFromParentView();
    hideKeyboard();
  }

  @Override
  public void onClick(View v) {
    if (v == mPlaceFrameLayout) {
      // Tapping the place strip pops this view off the parent's stack, returning to the previous
      // screen.
      getParentView().popCoralView();
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    if (parent == mFoodSpinner) {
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

  protected void hideKeyboard() {
    InputMethodManager in = (InputMethodManager) getContext().getSystemService(
        Context.INPUT_METHOD_SERVICE);
    // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
    in.hideSoftInputFromWindow(mKeywordEditText.getApplicationWindowToken(),
        InputMethodManager.HIDE_NOT_ALWAYS);
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    boolean handled = false;

    // Only key-down of Enter is handled, so the matching key-up does not run the search a second
    // time.
    if ((v == mKeywordEditText) && (event.getAction() == KeyEvent.ACTION_DOWN) &&
        (keyCode == KeyEvent.KEYCODE_ENTER)) {
      hideKeyboard();

      String keyword = mKeywordEditText.getText().toString();
      if (!keyword.equals(mKeyword)) {
        mKeyword = keyword;
        refreshData();
      }

      handled = true;
    }

    return handled;
  }

  public void setPlace(CharSequence place) {
    init();

    mPlaceTextView.setText(place);
  }

  public void setStar(int star) {
    // init() runs before mTitleImageView is touched, as in setPlace.
    init();

    mStar = star;

    Resources res = getContext().getResources();
    // Only 3, 4 and 5 have images; any other value updates mStar but leaves the current image
    // unchanged.
    if (star == 3) {
      mTitleImageView.setImageDrawable(res.getDrawable(R.drawable.ic_3_stars_white));
    } else if (star == 4) {
      mTitleImageView.setImageDrawable(res.getDrawable(R.drawable.ic_4_stars_white));
    } else if (star == 5) {
      mTitleImageView.setImageDrawable(res.getDrawable(R.drawable.ic_5_stars_white));
    }
  }

  public void setCountryId(int countryId) {
    mCountryId = countryId;
    mSearchParameters.put("countryId", Integer.toString(countryId));
  }

  public void setPlaceId(int placeId) {
    mPlaceId = placeId;
    mSearchParameters.put("placeId", Integer.toString(placeId));
  }

  @Override
  public void onHotelClick(CoralSimpleHotel simpleHotel) {
  }

  @Override
  public void onHotelStartLoading() {
    mProgressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void onHotelFinishLoading() {
    mProgressBar.setVisibility(View.GONE);
  }

  /**
   * Categories 0 and 1 show a text title, and every other value maps to a star rating as 7 -
   * category. For example, 2 gives 5 stars, 3 gives 4 and 4 gives 3. The category id is stored as
   * a string for the next refreshData.
   */
  public void setCategory(int category) {
    Resources res = getContext().getResources();

    if (category == 0) {
      setTitle(res.getString(R.string.title_concept0_place));
    } else if (category == 1) {
      setTitle(res.getString(R.string.title_concept1_place));
    } else {
      setStar(7 - category);
    }

    mSearchParameters.put("categoryId", Integer.toString(category));
  }

  private void setGsonFoods(CoralGsonListObject<CoralFood> gsonFoods) {
    mGsonFoods = gsonFoods;

    // A null response or a null list keeps the spinner's previous adapter while mGsonFoods still
    // takes the new object.
    if ((mGsonFoods != null) && (mGsonFoods.getListData() != null)) {
      // A new adapter is built on every accepted response, so the spinner's selection starts from
      // the adapter's own current index again.
      mFoodAdapter = new FilterAdapter(getContext(), mGsonFoods.getListData(), true,
          CoralUtility.getInstance().
          getResourceString(R.string.title_food_filter));
      mFoodSpinner.setAdapter(mFoodAdapter);
    }
  }

  protected void setGsonConcepts(CoralGsonListObject<CoralConcept> gsonConcepts) {
    mGsonConcepts = gsonConcepts;

    if ((mGsonConcepts != null) && (mGsonConcepts.getListData() != null)) {
      mConceptAdapter = new FilterAdapter(getContext(), mGsonConcepts.getListData(), true,
          CoralUtility.getInstance().
          getResourceString(R.string.title_concept_filter));

      mConceptSpinner.setAdapter(mConceptAdapter);
    }
  }

  private void getFoods() {
    // A request starts only when none is in flight and there is no data yet or the held data has
    // expired.
    if (!mLoadingFoods && ((mGsonFoods == null) || mGsonFoods.isExpired())) {
      mLoadingFoods = true;

      Type type = new TypeToken<CoralGsonListObject<CoralFood>>() {}.getType();

      CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {

        @Override
        public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
          if (!serverError) {
            @SuppressWarnings("unchecked")
            CoralGsonListObject<CoralFood> gsonObject =
                (CoralGsonListObject<CoralFood>) responseObject;
            if (gsonObject != null) {
              if (gsonObject.getError() == null) {
                // A cached response replaces held data only if there is none, or if the held data
                // is expired and the cached copy is not. A network response always replaces it.
                if (fromCache) {
                  if ((mGsonFoods == null) ||
                      (mGsonFoods.isExpired() && !gsonObject.isExpired())) {
                    setGsonFoods(gsonObject);
                  }
                } else {
                  setGsonFoods(gsonObject);
                }
              }
            }
          }

          mLoadingFoods = false;
        }
      };

      // The food list is requested with no parameters, unlike the concept list.
      CoralAPIClient.getInstance().startRequest(0L,
          TAG, "food", null, type, finishListener);
    }
  }

  private void getConcepts() {
    if (!mLoadingConcepts && ((mGsonConcepts == null) || mGsonConcepts.isExpired())) {
      mLoadingConcepts = true;

      // Request parameters come from CoralConcept rather than from this view's search state.
      Map<String, String> parameters = CoralConcept.parametersForConceptsAPI();

      Type type = new TypeToken<CoralGsonListObject<CoralConcept>>() {}.getType();

      CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {

        @Override
        public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
          if (!serverError) {
            // Any exception while casting or applying the concept list is logged. Execution still
            // reaches the reset of mLoadingConcepts, so a later call can retry.
            try {
              @SuppressWarnings("unchecked")
              CoralGsonListObject<CoralConcept> gsonObject =
                  (CoralGsonListObject<CoralConcept>) responseObject;
              if (gsonObject != null) {
                if (gsonObject.getError() == null) {
                  if (fromCache) {
                    if ((mGsonConcepts == null) ||
                        (mGsonConcepts.isExpired() && !gsonObject.isExpired())) {
                      setGsonConcepts(gsonObject);

                    }
                  } else {
                    setGsonConcepts(gsonObject);
                  }
                }
              }
            } catch (Exception ex) {
              Log.e(TAG, "Can't show the concepts", ex);
            }

          }

          mLoadingConcepts = false;

        }
      };

      CoralAPIClient.getInstance().startRequest(0L,
          TAG, "concept", parameters, type, finishListener);
    }
  }
}
