/*
 * A navigation screen for one country: adding it to a parent calls refreshData, which shows the
 * progress bar and requests the "country" endpoint for mCountryId. A successful response goes to
 * setCountry, which fills the HTML description, attaches a PlaceAdapter over the country's places
 * and moves the map camera to the country's viewport. Tapping a place builds a CoralPlaceView for
 * that place and pushes it. setCountryId has to be called before the view is added, because the
 * request is sent with whatever id the field holds then, and that is 0 if it was never set.
 */
package com.elnotor.coral.catalog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.reflect.TypeToken;
import com.elnotor.coral.activity.CoralActivity;
import com.elnotor.coral.model.CoralCountry;
import com.elnotor.coral.model.CoralGsonSimpleObject;
import com.elnotor.coral.model.CoralSimplePlace;
import com.elnotor.coral.view.CoralNavView;
import com.elnotor.coral.view.CoralView;
import com.elnotor.coral.view.CustomHtmlTextView;
import com.elnotor.coral.volley.CoralAPIClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.nortevel.coral.R;

public class CoralCountryView extends CoralNavView implements AdapterView.OnItemClickListener {
    private int mCountryId;
    private CoralCountry mCountry;

    private ProgressBar mProgressBar;
    private FrameLayout mMapFrameLayout;
    private SupportMapFragment mMapFragment;
    private GoogleMap mMap;
    private CustomHtmlTextView mDescriptionTextView;

    private ListView mPlaceListView;

    // Init
    public CoralCountryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoralCountryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralCountryView(Context context) {
        super(context);
    }


    // UI
    @Override
    protected void initializeViews() {
        super.initializeViews();

        // The map is a fragment owned by the hosting activity, so it is found through the
        // activity's fragment manager rather than findViewById; the context must be a
        // CoralActivity or this cast fails.
        CoralActivity activity = (CoralActivity)getContext();
        mMapFragment = (SupportMapFragment)activity.getSupportFragmentManager().findFragmentById(R.id.country_map_fragment);
        mMap =  mMapFragment.getMap();

        mDescriptionTextView = (CustomHtmlTextView)findViewById(R.id.description_text_view);

        mPlaceListView = (ListView)findViewById(R.id.place_list_view);
        mPlaceListView.setOnItemClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyle) {
        super.initialize(attrs, defStyle);
    }


    // Lifecycle
    @Override
    public void refreshData() {
        super.refreshData();

        // Start Data Request
        getData();
    }

    @Override
    protected void didAddToParentView() {
        super.didAddToParentView();

        refreshData();
    }

    @Override
    protected void didRemoveFromParentView() {
        super.didRemoveFromParentView();

        removeMap();
    }

    @Override
    protected void didRemoveCoralView() {
        super.didRemoveCoralView();

        addMap();
    }

    @Override
    public void onTabbarClicked() {
        // When a place screen has been pushed on top, the tab bar click is passed to it instead of
        // being handled here.
        if (mChildView != null && mChildView instanceof CoralPlaceView) {
            CoralPlaceView placeView = (CoralPlaceView)mChildView;
            placeView.onTabbarClicked();
        }
        else {
            addMap();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CoralPlaceView placeView = (CoralPlaceView)CoralView.newInstance(getContext(), CoralPlaceView.class);

        // The position indexes the same places list that PlaceAdapter.getItem reads, so the tapped
        // row and the chosen place match.
        CoralSimplePlace simplePlace = mCountry.getPlaces().get(position);
        placeView.setTitle(simplePlace.getName());

        placeView.setSimplePlace(simplePlace);

        placeView.setCountry(mCountry);

        pushCoralView(placeView);
    }

    // Map
    public void addMap() {
    }

    /**
     * Runs when this view leaves its parent, and removes the map fragment from the activity.
     */
    protected void removeMap() {
        CoralActivity activity = (CoralActivity) getContext();
        // After an earlier removal the field is null and there is nothing left to remove.
        if (mMapFragment != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(mMapFragment).commit();
        }
        // Clearing mMap also makes setCountry skip the camera move if a response arrives after
        // removal.
        mMap = null;
        mMapFragment = null;
        System.gc();
    }

    // Public
    public void setCountryId(int countryId) {
        mCountryId = countryId;
    }

    public void getData() {
        mProgressBar.setVisibility(View.VISIBLE);

        // The single entry sends the id as a decimal string, for example countryId 12 becomes
        // "12".
        Map<String, String> parameters = new HashMap<String, String>(1);
        parameters.put("countryId", Integer.toString(mCountryId));

        Type returnType = new TypeToken<CoralGsonSimpleObject<CoralCountry>>(){}.getType();
        CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
            @Override
            public void onFinish(Object responseObj, boolean serverError, boolean fromCache) {
                // A server error, a response carrying an error, or one with no data leaves the
                // current country unchanged; the progress bar is hidden in every case, including
                // cached responses.
                if (!serverError) {
                    CoralGsonSimpleObject<CoralCountry> coralCountryResponse = (CoralGsonSimpleObject<CoralCountry>)responseObj;
                    if (coralCountryResponse != null && coralCountryResponse.getError() == null && coralCountryResponse.getSimpleData() != null) {
                        setCountry(coralCountryResponse.getSimpleData());
                    }
                }

                mProgressBar.setVisibility(View.GONE);
            }
        };

        CoralAPIClient.getInstance().startRequest(0, TAG, "country", parameters, returnType, finishListener);
    }

    /**
     * Expects a non-null country that has a viewport; only the bounds and the map are checked for
     * null.
     */
    protected void setCountry(CoralCountry country) {
        mCountry = country;

        mDescriptionTextView.setHtmlString(mCountry.getHtmlDescription());

        // A new adapter is set on each call so the list reads the newly stored country.
        mPlaceListView.setAdapter(new PlaceAdapter());

        LatLngBounds bounds = mCountry.getViewport().getBounds();
        if (bounds != null && mMap != null) {
            // Padding 0 fits the bounds to the map's edges.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        }
    }

    /**
     * Reads mCountry on every call rather than holding its own copy, so it reflects whatever
     * setCountry last stored.
     */
    protected class PlaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Stays 0 when no country has loaded yet or it has no places list, so the list shows
            // no rows.
            int result = 0;

            if (mCountry != null) {
                List<CoralSimplePlace> places = mCountry.getPlaces();
                if (places != null) {
                    result = places.size();
                }
            }

            return result;
        }

        @Override
        public CoralSimplePlace getItem(int position) {
            CoralSimplePlace result = null;

            if (mCountry != null) {
                List<CoralSimplePlace> places = mCountry.getPlaces();
                if (places != null) {
                    result = places.get(position);
                }
            }

            return result;
        }

        @Override
        public long getItemId(int position) {
            // A missing place gives id 0 instead of failing.
            long result = 0;

            CoralSimplePlace simplePlace = getItem(position);
            if (simplePlace != null) {
                result = simplePlace.getId();
            }

            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled: a new CoralPlaceItemView is inflated only when the list
                // offers none to reuse.
                convertView = CoralView.newInstance(getContext(), CoralPlaceItemView.class, parent);
            }

            CoralPlaceItemView itemView = (CoralPlaceItemView)convertView;

            CoralSimplePlace place = getItem(position);
            if (place != null) {
                itemView.setTitle(place.getName());
            }
            else {
                // Clears the title so a recycled row does not keep the previous place's name.
                itemView.setTitle(null);
            }

            return convertView;
        }
    }

}
