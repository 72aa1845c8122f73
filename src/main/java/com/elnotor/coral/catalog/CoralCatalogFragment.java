/*
 * Shows the catalog screen as two 3D carousels, one of countries and one of concepts, of which
 * only the one held in mCarousel is visible, and the two buttons switch between them. Each list is
 * fetched through the shared CoralAPIClient with a cache. The fragment remembers the city id each
 * list was last loaded for, so a tab switch or refresh uses the cache only when the city is
 * unchanged. Between onResume and onPause the fragment observes CoralAPIClient and CoralUtility:
 * it refreshes on API notifications and reloads without cache on CoralUtility notifications.
 * Tapping the centered country flips every country card on the first tap and opens that country on
 * the second; tapping the centered concept opens its catalog.
 */
package com.elnotor.coral.catalog;

import android.graphics.Camera;
import android.os.Bundle;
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
import com.elnotor.coral.fragment.CoralBaseFragment;
import com.elnotor.coral.model.CoralConcept;
import com.elnotor.coral.model.CoralGsonListObject;
import com.elnotor.coral.model.CoralSimpleCountry;
import com.elnotor.coral.utility.CoralUtility;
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

public class CoralCatalogFragment extends CoralBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Observer {

    protected enum CoralCatalogSegmented {
        NONE,
        COUNTRY,
        CONCEPT,
    }

    // view
    private Button mCountryButton, mConceptButton;
    /**
     * mCarousel points at whichever of the two carousels is visible, and every reload and click
     * handler branches on which one it is.
     */
    private Carousel mConceptCarousel, mCountryCarousel, mCarousel;
    private ProgressBar mProgressBar;
    private View mViewOrientation;
    // data
    private CoralGsonListObject<CoralSimpleCountry> mGsonCountries;
    private CoralGsonListObject<CoralConcept> mGsonConcepts;
    /**
     * Each flag is true while a request for that list is in flight; the getters return early while
     * it is set, and that request's finish listener clears it.
     */
    private boolean mLoadingCountries, mLoadingConcepts;
    /**
     * True while the country cards show their flipped side; cards built later are flipped in
     * getView to match.
     */
    private boolean mCountriesFlipped;
    /**
     * Time of the last carousel selection update seen while the countries were flipped, used to
     * detect fast scrolling.
     */
    private Date mScrollDate;
    private FrameLayout.LayoutParams mCarouselItemLayoutParams;
    private CarouselConceptAdapter mConceptAdapter;
    private CarouselCountryAdapter mCountryAdapter;
    /**
     * City id each list was last loaded for. onCreate sets both to -100, which matches no city id
     * a load runs for (loads need an id of 0 or more), so the first load of each list bypasses the
     * cache.
     */
    private int mIdCityCountry,mIdCityConcept;

    @Override
    protected void initializeViews(View view) {
        super.initializeViews(view);
        // country
        mCountryButton = (Button) view.findViewById(R.id.country_button_catalog);
        // Both buttons are handled by this fragment's onClick, which tells them apart by identity.
        mCountryButton.setOnClickListener(this);
        // concept
        mConceptButton = (Button) view.findViewById(R.id.concept_button_catalog);
        mConceptButton.setOnClickListener(this);
        // A negative city id hides both buttons; update shows them again once CoralUtility reports
        // an id above 0.
        if ( CoralUtility.getInstance().getIdCity() < 0) {
            mCountryButton.setVisibility(View.GONE);
            mConceptButton.setVisibility(View.GONE);
        }
        // country carousel 
        mCountryCarousel = (Carousel) view.findViewById(R.id.country_carousel);
        mCountryCarousel.setType(10);
        mCountryCarousel.setOverScrollBounceEnabled(false);
        mCountryCarousel.setInfiniteScrollEnabled(true);
        mCountryCarousel.setItemRearrangeEnabled(false);
        mCountryCarousel.setUnselectedAlpha(0.5f);
        mCountryCarousel.setScrollSpeed(0.75f);
        mCountryCarousel.setTransformationListener(new Carousel.ChildStaticTransformationListener() {

            // Places each item on a cylinder. radius = (w/2)/tan(π/20) makes an item of width w
            // span 18°, so 20 items fill the circle, and angle turns 18° (2π/20) per 200 px of
            // offset from the carousel center. The first translate cancels the item's horizontal
            // offset; the second moves it to r·sin(angle) and r·(1−cos(angle)) along Z, which is 0
            // at the center. Example: w = 200 and an offset of 200 px give r ≈ 631, angle ≈ 0.314
            // rad, x ≈ 195, Z ≈ 31.
            @Override
            public boolean setChildStaticTransformation(View item, Camera camera) {
                // calc 3D 
                final int centerX = item.getLeft() + item.getWidth() / 2;
                final int width = item.getWidth();
                final int centerOfCarousel = mCountryCarousel.getCenterOfCarousel();
                // radius 
                final float radius = (width/2.0f) / (float)Math.tan(Math.PI/20.0f);
                // ratation
                final float angle = (float) ((centerX - centerOfCarousel)/200.0f/20.0f*2*Math.PI); 
                // transfor 3D.
                camera.translate(centerOfCarousel - centerX, 0.0f, 0.0f);
                float translateZ = (float) (-radius * Math.cos(angle) + radius);
                camera.translate((float)(radius*Math.sin(angle)), 0.0f, translateZ);
                return true;
            }
        });
        mCountryCarousel.setOnItemClickListener(this);
        // Runs as the centered item changes. The adapter moves its highlight, and while the
        // countries are flipped, two updates at most 100 ms apart count as fast scrolling and flip
        // the cards back without animation. For example, updates at 0 and 60 ms flip back, but
        // updates at 0 and 150 ms do not. mScrollDate only advances while flipped, so the first
        // update after a flip is compared with an older time.
        mCountryCarousel.setOnItemSelectionUpdatedListener(new Carousel.OnItemSelectionUpdatedListener() {
            
            @Override
            public void onItemSelectionUpdated(AdapterView<?> parent, View view, int position) {
                mCountryAdapter.setSelectionItemPosition(position);
                // flipped
                if ( mCountriesFlipped ) {
                    final Date date = new Date();
                    // if time diff <= 100 milisec 
                    if ( date.getTime() - mScrollDate.getTime() <= 100) {
                        flipCountries(false);
                    }
                    mScrollDate = date;
                }
            }
        });
        // concept carousel
        mConceptCarousel = (Carousel) view.findViewById(R.id.concept_carousel);
        mConceptCarousel.setType(10);
        mConceptCarousel.setOverScrollBounceEnabled(false);
        mConceptCarousel.setInfiniteScrollEnabled(true);
        mConceptCarousel.setItemRearrangeEnabled(false);
        mConceptCarousel.setUnselectedAlpha(0.5f);
        mConceptCarousel.setScrollSpeed(0.75f);
        // Same cylinder transformation as the country carousel, measured against the concept
        // carousel's own center.
        mConceptCarousel.setTransformationListener(new Carousel.ChildStaticTransformationListener() {
            @Override
            public boolean setChildStaticTransformation(View item, Camera camera) {
                // calc 3D 
                final int centerX = item.getLeft() + item.getWidth() / 2;
                final int width = item.getWidth();
                final int centerOfCarousel = mConceptCarousel.getCenterOfCarousel();
                // radius 
                final float radius = (width/2.0f) / (float)Math.tan(Math.PI/20.0f);
                // ratation
                final float angle = (float) ((centerX - centerOfCarousel)/200.0f/20.0f*2*Math.PI); 
                // transfor 3D.
                camera.translate(centerOfCarousel - centerX, 0.0f, 0.0f);
                float translateZ = (float) (-radius * Math.cos(angle) + radius);
                camera.translate((float)(radius*Math.sin(angle)), 0.0f, translateZ);
                return true;
            }
        });
        mConceptCarousel.setOnItemClickListener(this);
        // progress bar
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mViewOrientation = view.findViewById(R.id.view_orientation);
        // carousel
        mCarousel = mConceptCarousel;
        // change select state. 
        onClick(mCountryButton);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // data init
        mLoadingConcepts = false;
        mLoadingCountries = false;
        mCountriesFlipped = false;
        mScrollDate = new Date();
        // layout params
        final int viewWidth = (int) getResources().getDimension(R.dimen.width_item_carousel);
        final int viewHeight = (int) getResources().getDimension(R.dimen.height_item_carousel);
        mCarouselItemLayoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
        mIdCityConcept = -100;
        mIdCityCountry = -100;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so update runs only while the fragment is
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
    
    @Override
    public void refreshData() {
        super.refreshData();
        if ( mCarousel == mCountryCarousel ) {
            if ( mIdCityCountry == CoralUtility.getInstance().getIdCity() ) {
                getCountries(true);
            }
            else {
                getCountries(false);
            }
        }
        else if ( mCarousel == mConceptCarousel ) {
            if ( mIdCityConcept == CoralUtility.getInstance().getIdCity() ) {
                getConcepts(true);
            }
            else {
                mIdCityConcept = CoralUtility.getInstance().getIdCity();
                getConcepts(false);
            }
        }
    }
    
    @Override
    public void reloadData() {
        super.reloadData();
        if ( mCarousel == mCountryCarousel ) {
            getCountries(true);
        }
        else if ( mCarousel == mConceptCarousel ) {
            getConcepts(true);
        }
    }
    
    @Override
    public void reloadData(boolean allow_cache) {
        super.reloadData(allow_cache);
        if ( mCarousel == mCountryCarousel ) {
            getCountries(allow_cache);
        }
        else if ( mCarousel == mConceptCarousel ) {
            getConcepts(allow_cache);
        }
    }

    @Override
    public void onClick(View v) {
        if ( v == mCountryButton ) {
            if ( mCarousel != mCountryCarousel ) {
                if ( mCarousel != null ) {
                    mCarousel.setVisibility(View.INVISIBLE);
                }
                mCountryButton.setSelected(true);
                mConceptButton.setSelected(false);
                mCarousel = mCountryCarousel;
                mCarousel.setVisibility(View.VISIBLE);
                if ( mIdCityCountry == CoralUtility.getInstance().getIdCity() ) {
                    getCountries(true);
                }
                else {
                    mIdCityCountry = CoralUtility.getInstance().getIdCity();
                    getCountries(false);
                }
            }
        }
        else {
            // concept 
            if ( mCarousel != mConceptCarousel ) {
                if ( mCarousel != null ) {
                    mCarousel.setVisibility(View.INVISIBLE);
                }
                mCountryButton.setSelected(false);
                mConceptButton.setSelected(true);
                mCarousel = mConceptCarousel;
                mCarousel.setVisibility(View.VISIBLE);
                if ( mIdCityConcept == CoralUtility.getInstance().getIdCity() ) {
                    getConcepts(true);
                }
                else {
                    getConcepts(false);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int centerOfCarousel = mCarousel.getCenterOfCarousel();
        int left = view.getLeft();
        int right = view.getLeft()+view.getWidth();
        // click
        if ( left < centerOfCarousel && centerOfCarousel < right ) {
            // check selected state
            if ( mCarousel == mCountryCarousel ) {
                // The first tap flips all country cards; once they are flipped, a tap opens the
                // tapped country in a pushed CoralCountryFragment.
                if ( mCountriesFlipped ) {
                    // push
                    CoralCountryFragment fragment = new CoralCountryFragment();
                    CoralSimpleCountry country = mGsonCountries.getListData().get(position);
                    fragment.setSimpleCountry(country);
                    pushCoralFragment(fragment, "country");
                }
                else {
                    // flip
                    flipCountries(true);
                }
                
            }
            else if ( mCarousel == mConceptCarousel ) {
                // push 
                CoralConceptCatalogFragment fragment = new CoralConceptCatalogFragment();
                // getItem returns null for a position outside the list, and that null is then
                // handed to setConcept.
                CoralConcept concept = mConceptAdapter.getItem(position);
                fragment.setConcept(concept);
                pushCoralFragment(fragment, "concept_catalog");
            }
        }
    }
    
    @Override
    public void update(Observable observable, Object data) {
        if ( observable == CoralAPIClient.getInstance() ) {
            if ( null != data ) {
                refreshData(); 
            }
        }
        else if ( observable == CoralUtility.getInstance() ) {
            if ( CoralUtility.getInstance().getIdCity() > 0 ) {
                mCountryButton.setVisibility(View.VISIBLE);
                mConceptButton.setVisibility(View.VISIBLE);
            }
            reloadData(false);
        }
    }
    
    @Override
    protected void updateOrientation(boolean isPortrait) {
        super.updateOrientation(isPortrait);
        // set gone
        if ( isPortrait ) {
            mViewOrientation.setVisibility(View.VISIBLE);
        }
        else {
            mViewOrientation.setVisibility(View.GONE);
        }
    }
    
    /**
     * Requests the country list for the current city and shows the progress bar until the finish
     * listener runs; a negative city id makes it do nothing.
     */
    protected void getCountries(boolean allow_cache) {
        if ( CoralUtility.getInstance().getIdCity() >= 0 ) {
            if ( !allow_cache && mGsonCountries != null ) mGsonCountries.makeExpired();
            // At most one request per list is in flight. A forced reload for another city that
            // arrives during loading is made when that request ends. Cached data that has not
            // expired is kept as it is. With allow_cache false, the data was just marked expired,
            // so only the loading flag can stop the request.
            if ( mLoadingCountries || ( allow_cache && mGsonCountries != null && !mGsonCountries.isExpired() ) )
                return;
            mLoadingCountries = true;
            mProgressBar.setVisibility(View.VISIBLE);
            // The city id is captured now so the finish listener can record what was loaded and
            // detect a city change during the request.
            final int id_city = CoralUtility.getInstance().getIdCity();
            // content
            Map<String , String > params = CoralSimpleCountry.parametersForCountriesAPI();
            // type
            Type type = new TypeToken<CoralGsonListObject<CoralSimpleCountry>>(){}.getType();
            // finish listener
            CoralAPIClient.FinishListener finish_listener = new CoralAPIClient.FinishListener() {
                
                @Override
                public void onFinish(Object object, boolean error, boolean cached) {
                    // success
                    if ( !error ) {
                        CoralGsonListObject<CoralSimpleCountry> gson_object = ((CoralGsonListObject<CoralSimpleCountry>)object);
                        if ( null != gson_object && null == gson_object.getError() ) {
                            if ( cached ) {
                                // A cached response replaces the held list only when none is held,
                                // or when the held one has expired and the cached one has not; a
                                // fresh response always replaces it. For example, an expired held
                                // list is replaced by an unexpired cached copy, but an expired
                                // cached copy does not replace an existing list.
                                if (mGsonCountries == null || ( mGsonCountries.isExpired() && !gson_object.isExpired() ) ) {
                                    setGsonCountries(gson_object);
                                }
                            }
                            else {
                                setGsonCountries(gson_object);
                            }   
                        }
                    }
                    // data
                    mLoadingCountries = false;
                    // The flag and the city are updated even after an error. The list is then
                    // counted as loaded for the city it was asked for, so a later tab switch asks
                    // for cache again.
                    mIdCityCountry = id_city;
                    // view
                    mProgressBar.setVisibility(View.GONE);
                    // the city changed during the request: load the new city's list now
                    if ( id_city != CoralUtility.getInstance().getIdCity() ) getCountries(false);
                }
            };
            // request
            CoralAPIClient.getInstance().startRequest(0, TAG, "countries", params, type, finish_listener);
        }
    }
    
    /**
     * Follows the same flow as getCountries for the concepts list, under the "concept" request
     * name, with its own loading flag and city id.
     */
    protected void getConcepts(boolean allow_cache) {
        if ( CoralUtility.getInstance().getIdCity() >= 0 ) {
            if ( !allow_cache && mGsonConcepts != null ) mGsonConcepts.makeExpired();
            if ( mLoadingConcepts || (allow_cache && mGsonConcepts != null && !mGsonConcepts.isExpired()) )
                return;
            mLoadingConcepts = true;
            mProgressBar.setVisibility(View.VISIBLE);
            final int id_city = CoralUtility.getInstance().getIdCity();
            // content
            Map<String , String > params = CoralConcept.parametersForConceptsAPI();
            // type
            Type type = new TypeToken<CoralGsonListObject<CoralConcept>>(){}.getType();
            // finish listener
            CoralAPIClient.FinishListener finish_listener = new CoralAPIClient.FinishListener() {
                
                @Override
                public void onFinish(Object object, boolean error, boolean cached) {
                    // success
                    if ( !error ) {
                        // Any exception from the cast or from setGsonConcepts is logged. The
                        // loading flag below is still cleared, so later requests are not blocked.
                        try {
                            CoralGsonListObject<CoralConcept> gson_object = ((CoralGsonListObject<CoralConcept>)object);
                            if ( null != gson_object && null == gson_object.getError() ) {
                                if ( cached ) {
                                    // Same cache rule as for countries: a cached response wins
                                    // only over no list, or over an expired list when it is itself
                                    // unexpired.
                                    if ( mGsonConcepts == null || ( mGsonConcepts.isExpired() && !gson_object.isExpired() ) ) {
                                        setGsonConcepts(gson_object);
                                    }
                                }
                                else {
                                    setGsonConcepts(gson_object);
                                }
                            }
                        }
                        catch (Exception e) {
                            Log.e(TAG, "Can't show the concepts", e);
                        }
                        
                    }
                    // data
                    mLoadingConcepts = false;
                    mIdCityConcept = id_city;
                    // view
                    mProgressBar.setVisibility(View.GONE);
                    if ( id_city != CoralUtility.getInstance().getIdCity() ) getConcepts(false);
                }
            };
            // request
            CoralAPIClient.getInstance().startRequest(0, TAG, "concept", params, type, finish_listener);
        }
    }
    
    /*
     * flip
     */
    protected void flipCountries(boolean animated) {
        // The flag is toggled before the loop so that views getView builds afterwards match it.
        // The loop reaches only views built since the adapter last reset its collections.
        mCountriesFlipped = !mCountriesFlipped;
        // view
        for (CoralCountryItemCarouselView view : mCountryAdapter.getAllViews()) {
            view.flip(animated);
        }
    }
    
    /*
     * show detail
     */
    protected void conceptDetailClick(int position) {
        // The detail screen gets the concept's name and full description, and it is presented with
        // presentCoralFragment instead of pushed like the catalog screens.
        CoralConceptDetailFragment fragment = new CoralConceptDetailFragment();
        // The position comes from the tag the concept adapter set in getView.
        CoralConcept concept = mConceptAdapter.getItem(position);
        fragment.setTitle(concept.getName());
        fragment.setDescription(concept.getFullDescription());
        presentCoralFragment(fragment, "detail_concept");
    }
    
    /*
     * data
     */
    protected void setGsonCountries(CoralGsonListObject<CoralSimpleCountry> object) {
        // The first call creates the adapter and attaches it to the carousel; later calls notify
        // it, which also drops its cached views.
        mGsonCountries = object;
        if ( null != mCountryAdapter ) {
            mCountryAdapter.notifyDataSetChanged();
        }
        else {
            mCountryAdapter = new CarouselCountryAdapter();
            mCountryCarousel.setAdapter(mCountryAdapter);
        }
    }
    
    protected void setGsonConcepts(CoralGsonListObject<CoralConcept> object) {
        // Same pattern as setGsonCountries for the concept carousel.
        mGsonConcepts = object;
        if ( null != mConceptAdapter ) {
            mConceptAdapter.notifyDataSetChanged();
        }
        else {
            mConceptAdapter = new CarouselConceptAdapter();
            mConceptCarousel.setAdapter(mConceptAdapter);
        }
    }
    
    /**
     * 
     * adapter for concept
     *
     */
    private class CarouselConceptAdapter extends BaseAdapter implements CoralConceptItemCarouselView.OnConceptDetailClickListener {
        // views
        private SparseArray<CoralConceptItemCarouselView> mAllViews;
        
        /**
         * constructor
         */
        public CarouselConceptAdapter() {
            // Sized to the current list, or 0 when none is loaded; the count is only an initial
            // capacity.
            final int count = (null != mGsonConcepts && mGsonConcepts.getListData() != null? mGsonConcepts.getListData().size(): 0);
            mAllViews = new SparseArray<CoralConceptItemCarouselView>(count);
        }
        
        @Override
        public int getCount() {
            // A missing list object or missing list data counts as empty, so the carousel shows
            // nothing.
            return null != mGsonConcepts && mGsonConcepts.getListData() != null? mGsonConcepts.getListData().size(): 0;
        }
        
        @Override
        public CoralConcept getItem(int position) {
            // Positions outside 0..count−1 give null.
            return position < 0 || position >= getCount() ? null : mGsonConcepts.getListData().get(position);
        }
        
        @Override
        public long getItemId(int position) {
            CoralConcept item = getItem(position);
            // A position without an item gets id 0.
            return item != null ? item.getId() : 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not used: each position keeps its own view until the data changes.
            // The view is built once with its concept and tagged with its position so the detail
            // callback can find the item.
            CoralConceptItemCarouselView view = mAllViews.get(position);
            if ( view == null ) {
                view = (CoralConceptItemCarouselView) CoralView.newInstance(getActivity(), CoralConceptItemCarouselView.class);
                view.setLayoutParams(mCarouselItemLayoutParams);
                view.setTag(position);
                // listener
                view.setOnConceptDetailClickListener(this);
                // set concept.
                view.setConcept(getItem(position));
                mAllViews.put(position, view);
            }
            return view;
        }

        // interface OnConceptDetailClickListener
        @Override 
        public void onConceptDetailClick(CoralConceptItemCarouselView view) {
            // The tag holds the position set when the view was built.
            int position = (Integer) view.getTag();
            conceptDetailClick(position);
        }
        
        @Override
        public void notifyDataSetChanged() {
            // A new empty SparseArray makes every position build a fresh view with the new data on
            // the next getView.
            mAllViews = new SparseArray<CoralConceptItemCarouselView>();
            super.notifyDataSetChanged();
        }
    }

    /**
     * 
     * Adapter for country
     *
     */
    private class CarouselCountryAdapter extends BaseAdapter {
        // position in carousel center
        private int mSelectionItemPosition;
        // views
        private SparseArray<CoralCountryItemCarouselView> mAllViews;
        /**
         * Holds the same views as mAllViews in creation order, so flipCountries can reach every
         * built card.
         */
        private List<CoralCountryItemCarouselView> mListViews;
        
        /**
         * constructor
         */
        public CarouselCountryAdapter() {
            // views
            final int count = (null != mGsonCountries && mGsonCountries.getListData() != null? mGsonCountries.getListData().size(): 0);
            // Position 0 is highlighted until the carousel reports a selection.
            mSelectionItemPosition = 0;
            mAllViews = new SparseArray<CoralCountryItemCarouselView>(count);
            mListViews = new ArrayList<CoralCountryItemCarouselView>(count);
        }
        
        @Override
        public int getCount() {
            return null != mGsonCountries && mGsonCountries.getListData() != null? mGsonCountries.getListData().size(): 0;
        }
        
        @Override
        public CoralSimpleCountry getItem(int position) {
            return position < 0 || position >= getCount() ? null : mGsonCountries.getListData().get(position);
        }
        
        @Override
        public long getItemId(int position) {
            CoralSimpleCountry item = getItem(position);
            return item != null ? item.getId() : 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A newly built view is flipped without animation when the cards are currently
            // flipped, and a reused view has its flip animation reset. Either way, the center
            // highlight is set from mSelectionItemPosition.
            CoralCountryItemCarouselView view = mAllViews.get(position);
            if ( view == null ) {
                view = (CoralCountryItemCarouselView) CoralView.newInstance(getActivity(), CoralCountryItemCarouselView.class);
                view.setLayoutParams(mCarouselItemLayoutParams);
                // set country.
                CoralSimpleCountry country = getItem(position);
                if ( country != null ) {
                    view.setSimpleCountry(country);
                }
                // flip animation
                if ( mCountriesFlipped ) {
                    view.flip(false);
                }
                mAllViews.put(position, view);
                mListViews.add(view);
            }
            else {
                view.resetFlipAnimation();
            }
            view.setInCenterPosition(position == mSelectionItemPosition);
            return view;
        }
        
        /**
         * get all views
         */
        public List<CoralCountryItemCarouselView> getAllViews() {
            // Returns the list itself, which notifyDataSetChanged later replaces with a new empty
            // one.
            return mListViews;
        }
        
        /**
         * set selection
         */
        public void setSelectionItemPosition(int position) {
            // Updates every built view so that only the one at the given position is marked as
            // centered; views not built yet get the mark in getView.
            mSelectionItemPosition = position;
            for ( int i=0; i < getCount(); i++ ) {
                CoralCountryItemCarouselView viewItem = mAllViews.get(i);
                if ( viewItem != null ) {
                    viewItem.setInCenterPosition(position == i);
                }
            }
        }
        
        @Override
        public void notifyDataSetChanged() {
            // Both collections are replaced, so flipCountries no longer reaches the old views and
            // each position is rebuilt from the new data.
            mAllViews = new SparseArray<CoralCountryItemCarouselView>();
            mListViews = new ArrayList<CoralCountryItemCarouselView>();
            super.notifyDataSetChanged();
        }
    }
}
