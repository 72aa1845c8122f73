/*
 * Shows two carousels, countries and concepts, of which only the one held in mCarousel is visible;
 * the two buttons switch between them and each switch starts loading that list. getCountries and
 * getConcepts request lists from the CoralAPIClient singleton, and their callbacks hand the
 * response to setGsonCountries or setGsonConcepts, which build or reset the private adapters that
 * cache one cell per position. A tap on the centered country first flips every country cell and,
 * once they are flipped, pushes a country view; a tap on the centered concept pushes a concept
 * catalog view. Both loads share one progress bar.
 */
package com.elnotor.coral.catalog;

import android.content.Context;
import android.graphics.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.elnotor.carousel.Carousel;
import com.elnotor.coral.model.CoralConcept;
import com.elnotor.coral.model.CoralGsonListObject;
import com.elnotor.coral.model.CoralSimpleCountry;
import com.elnotor.coral.view.CoralNavView;
import com.elnotor.coral.view.CoralView;
import com.elnotor.coral.volley.CoralAPIClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import ru.nortevel.coral.R;

/**
 * For catalog screen - that contains country or concept catalog
 */
public class CoralCatalogView extends CoralNavView
    implements View.OnClickListener, AdapterView.OnItemClickListener, Observer {

  private Button mCountryButton, mConceptButton;
  private ProgressBar mProgressBar;
  /**
   * mCarousel points at whichever of the two carousels is shown; every branch on the current list
   * compares it by reference with the other two, and it is null until initializeViews sets it.
   */
  private Carousel mCarousel, mCountryCarousel, mConceptCarousel;
  private FrameLayout.LayoutParams mCarouselItemLayoutParams;
  /**
   * Set while a request for that list is in flight, so a second getCountries or getConcepts call
   * does nothing; each callback clears its own flag and reads the other one to decide whether the
   * shared progress bar may be hidden.
   */
  private boolean mLoadingCountries, mLoadingConcepts;
  /**
   * Last accepted responses; null until the first one arrives, and each adapter reads its list
   * from here on every call, which is why the setters notify the adapter after replacing them.
   */
  private CoralGsonListObject<CoralConcept> mGsonConcepts;
  private CoralGsonListObject<CoralSimpleCountry> mGsonCountries;
  /**
   * Created on the first accepted response and reused afterwards; the country adapter is also what
   * flipCountries walks to reach the cells.
   */
  private CarouselCountryAdapter mCountryAdapter;
  private CarouselConceptAdapter mConceptAdapter;
  /**
   * True while the country cells show their flipped side; getView flips newly built cells to
   * match, and onItemClick reads it to choose between flipping and opening a country.
   */
  private boolean mCountriesFlipped;
  /**
   * Time of the last selection change seen while countries were flipped, used to measure how fast
   * the user scrolls.
   */
  private Date mScrollDate;

  public CoralCatalogView(Context context) {
    super(context);
  }

  public CoralCatalogView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public CoralCatalogView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void initialize(AttributeSet attrs, int defStyle) {
    super.initialize(attrs, defStyle);
    mLoadingConcepts = false;
    mLoadingCountries = false;
    mCountriesFlipped = false;
    mScrollDate = new Date();
    // The item size comes from dimension resources and goes into one LayoutParams object,
    // centered, that every cell built by both adapters shares.
    int width =
        (int) getResources().getDimension(R.dimen.width_item_carousel);
    int height =
        (int) getResources().getDimension(R.dimen.height_item_carousel);
    mCarouselItemLayoutParams =
        new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
  }

  @Override
  protected void initializeViews() {
    super.initializeViews();
    mCountryButton = (Button) this.findViewById(R.id.country_button_catalog);
    mCountryButton.setOnClickListener(this);

    mConceptButton = (Button) this.findViewById(R.id.concept_button_catalog);
    mConceptButton.setOnClickListener(this);

    mCountryCarousel = (Carousel) this.findViewById(R.id.country_carousel);
    mCountryCarousel.setType(10);
    mCountryCarousel.setOverScrollBounceEnabled(false);
    mCountryCarousel.setInfiniteScrollEnabled(true);
    mCountryCarousel.setItemRearrangeEnabled(false);
    mCountryCarousel.setUnselectedAlpha(0.5f);
    mCountryCarousel.setScrollSpeed(0.75f);
    mCountryCarousel
        .setTransformationListener(new Carousel.ChildStaticTransformationListener() {
          @Override
          public boolean setChildStaticTransformation(View child, Camera camera) {
            // Places each child on a circle: it is first moved to the carousel center, then out
            // along a circle whose radius makes a child of this width span one twentieth of a full
            // turn, at an angle that grows by one twentieth of a turn for every 200 px of distance
            // from the center.
            int center = child.getLeft() + child.getWidth() / 2;
            int width = child.getWidth();
            int carouselCenter = mCountryCarousel.getCenterOfCarousel();
            float maxRotation = (float) (Math.PI * 2.0);
            float radius =
                width / 2f
                    / (float) (Math.tan(maxRotation / 2f / 20f));
            // Example with width 200 and a child 200 px right of center: radius = 100 / tan(pi/20)
            // ≈ 631 and radian = 2pi * 200 / 4000 ≈ 0.314, so x moves by -200 + 631 * sin(0.314) ≈
            // -5 and z by 631 * (1 - cos(0.314)) ≈ 31.
            float radian =
                (float) (maxRotation * ((center - carouselCenter) / 200.0f / 20f));
            camera.translate((carouselCenter - center), 0f, 0f);
            camera.translate((float) (radius * Math.sin(radian)), 0f,
                (float) (-1 * radius * Math.cos(radian) + radius));
            return true;
          }
        });
    mCountryCarousel.setOnItemClickListener(this);
    mCountryCarousel
        .setOnItemSelectionUpdatedListener(new Carousel.OnItemSelectionUpdatedListener() {
          @Override
          public void onItemSelectionUpdated(AdapterView<?> parent,
              View view, int position) {
            // Keeps the adapter's centered position current, so both existing cells and cells
            // built later mark the right one.
            mCountryAdapter.setSelectionItemPosition(position);
            if (mCountriesFlipped) {
              Date current = new Date();
              // Flip the countries back when scrolling fast
              if (current.getTime() - mScrollDate.getTime() <= 100) {
                // Two selection updates at most 100 ms apart count as a fast scroll;
                // flipCountries(false) toggles the flag back, so updates stop being timed until
                // the next flip.
                flipCountries(false);
              }
              // The time is stored only while flipped, so the first update after a flip is
              // compared with the last update of an earlier flipped period or with the time set in
              // initialize.
              mScrollDate = current;
            }
          }
        });

    mConceptCarousel = (Carousel) this.findViewById(R.id.concept_carousel);
    mConceptCarousel.setType(10);
    mConceptCarousel.setOverScrollBounceEnabled(false);
    mConceptCarousel.setInfiniteScrollEnabled(true);
    mConceptCarousel.setItemRearrangeEnabled(false);
    mConceptCarousel.setUnselectedAlpha(0.5f);
    mConceptCarousel.setScrollSpeed(0.75f);
    // Same circle placement as for the country carousel, measured against this carousel's own
    // center.
    mConceptCarousel
        .setTransformationListener(new Carousel.ChildStaticTransformationListener() {
          @Override
          public boolean setChildStaticTransformation(View child, Camera camera) {
            int center = child.getLeft() + child.getWidth() / 2;
            int width = child.getWidth();
            int carouselCenter = mConceptCarousel.getCenterOfCarousel();
            float maxRotation = (float) (Math.PI * 2.0);
            float radius =
                width / 2f
                    / (float) (Math.tan(maxRotation / 2f / 20f));
            float radian =
                (float) (maxRotation * ((center - carouselCenter) / 200.0f / 20f));
            camera.translate((carouselCenter - center), 0f, 0f);
            camera.translate((float) (radius * Math.sin(radian)), 0f,
                (float) (-1 * radius * Math.cos(radian) + radius));
            return true;
          }
        });
    mConceptCarousel.setOnItemClickListener(this);
    mProgressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
    // mCarousel is set to the concept carousel first so that onClick sees a different carousel,
    // hides the concept one, shows the country one, selects the country button and starts loading
    // countries; with mCarousel still null the country branch would run too, but the concept
    // carousel would keep the visibility the layout gave it.
    mCarousel = mConceptCarousel;
    onClick(mCountryButton);
  }

  @Override
  public void refreshData() {
    super.refreshData();
    // Only the visible list is requested, and getCountries and getConcepts skip the request while
    // a load is running or while the held data is not expired, so for fresh data this does
    // nothing.
    if (mCarousel == mCountryCarousel) {
      getCountries();
    } else if (mCarousel == mConceptCarousel) {
      getConcepts();
    }
  }

  @Override
  public void reloadData() {
    super.reloadData();
    // Same dispatch as refreshData, run after the base class reload.
    if (mCarousel == mCountryCarousel) {
      getCountries();
    } else if (mCarousel == mConceptCarousel) {
      getConcepts();
    }
  }

  @Override
  public void onTabbarClicked() {
    // Forward the tabbar click to the pushed country view
    if (mChildView != null) {
      // Children of any other class ignore the single tap.
      if (mChildView instanceof CoralCountryView) {
        CoralCountryView navView = (CoralCountryView) mChildView;
        navView.onTabbarClicked();
      }
    }
  }

  public void onDoubleTabbarClicked() {
    // If a child view is pushed, go back to the root level
    if (mChildView != null) {
      popCoralView();
    } else {
      // If we currently stay at country flipping back, internally we flip the country view totally
      if (mCarousel == mCountryCarousel) {
        // flipCountries toggles, so calling it only while flipped always returns the cells to
        // their unflipped side, with animation.
        if (mCountriesFlipped) {
          flipCountries(true);
        }
      }
    }
  }

  @Override
  public void onClick(View view) {
    if (view == mCountryButton) {
      // Tapping the button of the list already shown does nothing, so no duplicate load or
      // visibility change happens.
      if (mCarousel != mCountryCarousel) {
        if (mCarousel != null) {
          mCarousel.setVisibility(View.INVISIBLE);
        }
        mCountryButton.setSelected(true);
        mConceptButton.setSelected(false);
        mCarousel = mCountryCarousel;
        mCarousel.setVisibility(View.VISIBLE);
        getCountries();
      }
    } else { // if(view == mConceptButton)
      // Any view other than the country button reaches this branch.
      if (mCarousel != mConceptCarousel) {
        if (mCarousel != null) {
          mCarousel.setVisibility(View.INVISIBLE);
        }
        mCountryButton.setSelected(false);
        mConceptButton.setSelected(true);
        mCarousel = mConceptCarousel;
        mCarousel.setVisibility(View.VISIBLE);
        getConcepts();
      }
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    // Only process when the item is in center of carousel
    int center = mCarousel.getCenterOfCarousel();
    int left = view.getLeft();
    int right = view.getLeft() + view.getWidth();
    // The comparison is strict: with a carousel center of 540, an item spanning 440 to 640 is
    // handled while one spanning 540 to 740 is ignored.
    if (left < center && center < right) {
      if (mCarousel == mCountryCarousel) {
        if (mCountriesFlipped) {
          CoralCountryView countryView =
              (CoralCountryView) CoralView.newInstance(getContext(),
                  CoralCountryView.class);
          CoralSimpleCountry simpleCountry =
              mGsonCountries.getListData().get(position);
          countryView.setTitle(simpleCountry.getName());
          countryView.setCountryId(simpleCountry.getId());
          pushCoralView(countryView);
        } else {
          // The first tap on the centered country only flips all country cells; a later tap while
          // they are flipped opens the country.
          flipCountries(true);
        }
      } else if (mCarousel == mConceptCarousel) {
        CoralConceptCatalogView conceptView =
            (CoralConceptCatalogView) CoralView.newInstance(getContext(),
                CoralConceptCatalogView.class);
        // getItem returns null for a position outside the list.
        CoralConcept concept = mConceptAdapter.getItem(position);
        conceptView.setConcept(concept);
        pushCoralView(conceptView);
      }
    }
  }

  @Override
  public void update(Observable observable, Object data) {
    // Only notifications from the API client singleton that carry data count; refreshData then
    // still requests only a list that is missing or expired.
    if ((observable == CoralAPIClient.getInstance()) && (data != null)) {
      // refresh view when CoralApiClient cache is updated
      refreshData();
    }
  }

  protected void getCountries() {
    if (!mLoadingCountries
        && (mGsonCountries == null || mGsonCountries.isExpired())) {
      // The flag is set before the request, so any call made before the callback runs is ignored.
      mLoadingCountries = true;
      mProgressBar.setVisibility(View.VISIBLE);
      Map<String, String> parameters =
          CoralSimpleCountry.parametersForCountriesAPI();
      Type type =
          new TypeToken<CoralGsonListObject<CoralSimpleCountry>>() {
          }.getType();
      CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onFinish(Object responseObject, boolean serverError,
            boolean fromCache) {
          // If error or null, we will keep current reponse
          if (!serverError) {
            CoralGsonListObject<CoralSimpleCountry> gsonObject;
            gsonObject =
                (CoralGsonListObject<CoralSimpleCountry>) responseObject;
            if (gsonObject != null && gsonObject.getError() == null) {
              // A cached response replaces the held list only when none is held, or when the held
              // one is expired and the cached one is not; a network response always replaces it.
              // Example: held list expired and cached copy expired too, so the held list stays
              // until a network reply arrives.
              if (fromCache) {
                if (mGsonCountries == null
                    || (mGsonCountries.isExpired() && (!gsonObject
                        .isExpired()))) {
                  setGsonCountries(gsonObject);
                }
              } else {
                setGsonCountries(gsonObject);
              }
            }
          }
          // update flag after setting the data
          mLoadingCountries = false;
          // only hide the busy indicator when current carousel is country carousel, or concepts
          // are not loading
          if (mCarousel == mCountryCarousel || !mLoadingConcepts) {
            // Example: countries and concepts both loading with concepts shown; when countries
            // finish first the bar stays visible, and it hides when concepts finish.
            mProgressBar.setVisibility(View.GONE);
          }
        }
      };
      // Results arrive in finishListener, the only place that clears mLoadingCountries.
      CoralAPIClient.getInstance().startRequest(0, TAG, "countries",
          parameters, type, finishListener);
    }
  }

  protected void getConcepts() {
    if (!mLoadingConcepts
        && (mGsonConcepts == null || mGsonConcepts.isExpired())) {
      mLoadingConcepts = true;
      mProgressBar.setVisibility(View.VISIBLE);
      Map<String, String> parameters = CoralConcept.parametersForConceptsAPI();
      Type type =
          new TypeToken<CoralGsonListObject<CoralConcept>>() {
          }.getType();
      CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onFinish(Object responseObject, boolean serverError,
            boolean fromCache) {
          // If error or null, we will keep current reponse
          try {
            // Same acceptance rules as for countries; here any exception thrown while casting or
            // applying the response is logged and the flag below is still cleared, so a later load
            // can start.
            if (!serverError) {
              CoralGsonListObject<CoralConcept> gsonObject;
              gsonObject = (CoralGsonListObject<CoralConcept>) responseObject;
              if (gsonObject != null && gsonObject.getError() == null) {
                if (fromCache) {
                  if (mGsonConcepts == null
                      || (mGsonConcepts.isExpired() && (!gsonObject
                          .isExpired()))) {
                    setGsonConcepts(gsonObject);
                  }
                } else {
                  setGsonConcepts(gsonObject);
                }
              }
            }
          } catch (Exception exception) {
            Log.e(TAG, "Can't show the concepts", exception);
          }
          // update flag after setting the data
          mLoadingConcepts = false;
          // only hide the busy indicator when current carousel is concept carousel, or countries
          // are not loading
          if (mCarousel == mConceptCarousel || !mLoadingCountries) {
            mProgressBar.setVisibility(View.GONE);
          }
        }
      };
      // The endpoint name here is "concept", and finishListener again is the only place that
      // clears mLoadingConcepts.
      CoralAPIClient.getInstance().startRequest(0, TAG, "concept", parameters,
          type, finishListener);
    }
  }

  /**
   * flip all the country items to country or city
   */
  protected void flipCountries(boolean animated) {
    // The flag is toggled before the cells are flipped, and getView reads it too, so cells built
    // later match the new state.
    mCountriesFlipped = !mCountriesFlipped;
    // Instead of check the visibility of each carousel items,
    // use adapter here to reduce carousel child items access.
    // We want to keep the CountryView created all and in changing its internal state.
    // Therefore we need to iterator all the CountryView in list.
    for (CoralCountryItemCarouselView countryView : mCountryAdapter
        .getAllViews()) {
      // Only cells the adapter has already built are flipped; mListViews is replaced when the data
      // changes, so cells of an older list are no longer reached.
      countryView.flip(animated);
    }
  }

  protected void countryClick(int position) {
    // While flipped a new country view is pushed as is; otherwise every country cell flips with
    // animation.
    if (mCountriesFlipped) {
      CoralCountryView view = new CoralCountryView(getContext());
      pushCoralView(view);
    } else {
      flipCountries(true);
    }
  }

  protected void conceptClick(int position) {
    // The concept catalog view is built directly and pushed without a concept being set.
    CoralConceptCatalogView conceptView = new CoralConceptCatalogView(getContext());
    pushCoralView(conceptView);
  }

  /**
   * Called by the concept adapter with the position stored in the cell's tag; the concept's name
   * and full description fill a detail view that is presented rather than pushed.
   */
  protected void conceptDetailClick(int position) {
    CoralConceptDetailView detailView =
        (CoralConceptDetailView) CoralView.newInstance(getContext(),
            CoralConceptDetailView.class);
    CoralConcept concept = mConceptAdapter.getItem(position);
    detailView.setTitle(concept.getName());
    detailView.setDescription(concept.getFullDescription());
    presentCoralView(detailView);
  }

  protected void setGsonCountries(
      CoralGsonListObject<CoralSimpleCountry> gsonCountries) {
    mGsonCountries = gsonCountries;
    // The first accepted list creates and attaches the adapter; later lists go through the
    // overridden notifyDataSetChanged, which drops every cached cell so cells are rebuilt from the
    // new list.
    if (mCountryAdapter == null) {
      mCountryAdapter = new CarouselCountryAdapter();
      mCountryCarousel.setAdapter(mCountryAdapter);
    } else {
      mCountryAdapter.notifyDataSetChanged();
    }
  }

  protected void setGsonConcepts(CoralGsonListObject<CoralConcept> gsonConcepts) {
    mGsonConcepts = gsonConcepts;
    // Same as for countries: create the adapter on the first list, otherwise drop cached cells and
    // notify.
    if (mConceptAdapter == null) {
      mConceptAdapter = new CarouselConceptAdapter();
      mConceptCarousel.setAdapter(mConceptAdapter);
    } else {
      mConceptAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Carousel country adapter
   */
  private class CarouselCountryAdapter extends BaseAdapter {
    /**
     * One cell per position is kept until the data changes, and convertView is never used.
     * mListViews holds the same cells in creation order so flipCountries can reach them all.
     */
    private SparseArray<CoralCountryItemCarouselView> mAllViews;
    private List<CoralCountryItemCarouselView> mListViews;
    /**
     * Position whose cell is marked as centered; starts at 0 and is updated by the carousel's
     * selection listener.
     */
    private int mSelectionItemPosition;

    public CarouselCountryAdapter() {
      int count = 0;
      mSelectionItemPosition = 0;
      // The size only sizes the initial containers; getCount reads the list size afresh on each
      // call.
      if (mGsonCountries != null && mGsonCountries.getListData() != null) {
        count = mGsonCountries.getListData().size();
      }
      mAllViews = new SparseArray<CoralCountryItemCarouselView>(count);
      mListViews = new ArrayList<CoralCountryItemCarouselView>(count);
    }

    @Override
    public int getCount() {
      // Zero while no list or no list data is held, so the carousel is empty before the first
      // response.
      return (mGsonCountries != null && mGsonCountries.getListData() != null) ? mGsonCountries
          .getListData().size() : 0;
    }

    @Override
    public CoralSimpleCountry getItem(int position) {
      // Out-of-range positions yield null instead of throwing, and getItemId then returns 0.
      return (position >= 0 && position < getCount()) ? mGsonCountries
          .getListData().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
      CoralSimpleCountry object = getItem(position);
      return object != null ? object.getId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A cell built earlier for this position is returned as it is, keeping its flip state.
      CoralCountryItemCarouselView cell = mAllViews.get(position);
      if (cell == null) {
        cell =
            (CoralCountryItemCarouselView) CoralView.newInstance(
                getContext(), CoralCountryItemCarouselView.class);
        cell.setLayoutParams(mCarouselItemLayoutParams);
        CoralSimpleCountry simpleCountry = getItem(position);
        if (simpleCountry != null) {
          cell.setSimpleCountry(simpleCountry);
        }
        // A cell built while countries are flipped is flipped at once without animation so it
        // matches the cells already shown.
        if (mCountriesFlipped) {
          cell.flip(false);
        }
        mAllViews.append(position, cell);
        mListViews.add(cell);
      } else {
        cell.resetFlipAnimation();
      }
      // Every call, for new or cached cells, refreshes whether this cell is the centered one.
      cell.setInCenterPosition(position == mSelectionItemPosition);
      return cell;
    }

    public List<CoralCountryItemCarouselView> getAllViews() {
      return mListViews;
    }

    public void setSelectionItemPosition(int selectionItemPosition) {
      mSelectionItemPosition = selectionItemPosition;
      // Walks every position but touches only cells already built; unbuilt ones get the right flag
      // from getView later.
      for (int i = 0; i < getCount(); i++) {
        CoralCountryItemCarouselView cell = mAllViews.get(i);
        if (cell != null) {
          cell.setInCenterPosition(selectionItemPosition == i);
        }
      }
    }

    @Override
    public void notifyDataSetChanged() {
      // Cells show the list they were made from, so new data needs new cells.
      mAllViews = new SparseArray<CoralCountryItemCarouselView>();
      // Cleared as well, so flipCountries stops reaching cells of the old list.
      mListViews = new ArrayList<CoralCountryItemCarouselView>();
      super.notifyDataSetChanged();
    }
  }

  /**
   * Carousel concept adapter
   */
  private class CarouselConceptAdapter extends BaseAdapter implements
      CoralConceptItemCarouselView.OnConceptDetailClickListener {
    /**
     * One cell per position, kept until the data changes, as in the country adapter; convertView
     * is not used here either.
     */
    private SparseArray<CoralConceptItemCarouselView> mAllViews;

    public CarouselConceptAdapter() {
      int count = 0;
      if (mGsonConcepts != null && mGsonConcepts.getListData() != null) {
        count = mGsonConcepts.getListData().size();
      }
      mAllViews = new SparseArray<CoralConceptItemCarouselView>(count);
    }

    @Override
    public int getCount() {
      return (mGsonConcepts != null && mGsonConcepts.getListData() != null) ? mGsonConcepts
          .getListData().size() : 0;
    }

    @Override
    public CoralConcept getItem(int position) {
      return (position >= 0 && position < getCount()) ? mGsonConcepts
          .getListData().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
      CoralConcept object = getItem(position);
      return object != null ? object.getId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      CoralConceptItemCarouselView cell = mAllViews.get(position);
      if (cell == null) {
        cell =
            (CoralConceptItemCarouselView) CoralView.newInstance(getContext(),
                CoralConceptItemCarouselView.class);
        cell.setLayoutParams(mCarouselItemLayoutParams);
        // The position goes into the tag so onConceptDetailClick can map the tapped cell back to
        // its concept.
        cell.setTag(position);
        cell.setOnConceptDetailClickListener(this);
        CoralConcept concept = getItem(position);
        cell.setConcept(concept);
        mAllViews.append(position, cell);
      }
      // A cached cell is returned unchanged, since concept cells carry no flip or center state.
      return cell;
    }

    @Override
    public void onConceptDetailClick(CoralConceptItemCarouselView cell) {
      // The tag holds the position set in getView.
      conceptDetailClick((Integer) cell.getTag());
    }

    @Override
    public void notifyDataSetChanged() {
      // Cells show the list they were made from, so new data needs new cells.
      mAllViews = new SparseArray<CoralConceptItemCarouselView>();
      super.notifyDataSetChanged();
    }
  }

}
