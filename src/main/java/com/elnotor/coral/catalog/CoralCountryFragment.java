/*
 * Country screen with an embedded map, the country's HTML description and a list of its places.
 * setSimpleCountry must be called before the fragment is shown, because it sets the title and
 * getData reads the country id from it. initializeViews adds a SupportMapFragment into the map
 * frame, and onResume reads the map. On the first resume where both the map and a location are
 * available, the camera is centered on the user's location, and data is requested whenever no
 * country is loaded yet. The request callback passes the result to setCountry, which fills the
 * description, installs PlaceAdapter and fits the camera to the country's viewport. Tapping a
 * place pushes a CoralPlaceFragment for it.
 */
package com.elnotor.coral.catalog;

import android.location.Location;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.reflect.TypeToken;
import com.elnotor.coral.activity.CoralActivity;
import com.elnotor.coral.fragment.CoralBaseFragment;
import com.elnotor.coral.model.CoralCountry;
import com.elnotor.coral.model.CoralGsonSimpleObject;
import com.elnotor.coral.model.CoralSimpleCountry;
import com.elnotor.coral.model.CoralSimplePlace;
import com.elnotor.coral.view.CoralView;
import com.elnotor.coral.view.CustomHtmlTextView;
import com.elnotor.coral.volley.CoralAPIClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.nortevel.coral.R;

public class CoralCountryFragment extends CoralBaseFragment implements AdapterView.OnItemClickListener {

    private ViewGroup mRootRelativeLayout;

    private ViewGroup mMainLinearLayout;

    private CustomHtmlTextView mDescriptionTextView;

    private FrameLayout mCountryMap;

    private SupportMapFragment mMapFragment;

    private ListView mPlaceListView;

    /**
     * Summary passed in by the caller; its id drives the request and its name becomes the title.
     */
    private CoralSimpleCountry mSimpleCountry;

    /**
     * Full country returned by the server; it stays null until a load succeeds, and both the place
     * list and the item taps read from it.
     */
    private CoralCountry mCountry;

    private GoogleMap mMap;

    /**
     * Becomes true only once the camera has been centered on the user, so it is retried on each
     * resume until both the location and the map exist. After that, later resumes do not move the
     * camera back.
     */
    private boolean mCenterMap = false;

    private ProgressBar mProgressBar;

    @Override
    protected void initializeViews(View v) {
        super.initializeViews(v);
        mRootRelativeLayout = (ViewGroup) v.findViewById(R.id.root_relative_layout);
        mMainLinearLayout = (ViewGroup) v.findViewById(R.id.main_relative_layout);
        mCountryMap = (FrameLayout) v.findViewById(R.id.country_map_frame);

        // init map
        mMapFragment = new SupportMapFragment();
        // The map fragment is nested through the child fragment manager into the country_map_frame
        // container. The map itself is only read later, in onResume.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.country_map_frame, mMapFragment);
        ft.commit();

        mDescriptionTextView = (CustomHtmlTextView) v.findViewById(R.id.description_text_view);
        mPlaceListView = (ListView) v.findViewById(R.id.place_list_view);
        mPlaceListView.setOnItemClickListener(this);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
    }

    @Override
    public void onResume() {
        super.onResume();

        // MAP
        mMap = mMapFragment.getMap();

        if (!mCenterMap) {
            CoralActivity activity = (CoralActivity) getActivity();
            Location location = activity.getCurrentLocation();
            if (null != location && null != mMap) {
                // Centers on the user's coordinates at zoom level 5.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 5);
                mMap.animateCamera(cameraUpdate);
                mCenterMap = true;
            }
        }
        // A fetch happens only while no country is loaded. A failed load leaves mCountry null, so
        // the next resume retries, and a loaded country is not fetched again.
        if (null == mCountry) refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CoralPlaceFragment destination = new CoralPlaceFragment();
        // The position indexes mCountry.getPlaces() directly, the same list PlaceAdapter reads, so
        // a row and its place always match.
        CoralSimplePlace simplePlace = mCountry.getPlaces().get(position);
        destination.setSimplePlace(simplePlace);
        destination.setSimpleCountry(mSimpleCountry);
        pushCoralFragment(destination, "place");
    }

    @Override
    protected void updateOrientation(boolean portrait) {
        super.updateOrientation(portrait);
        if (portrait) {
            mRootRelativeLayout.setBackgroundResource(R.drawable.ic_general_background_portrait);
            mMainLinearLayout.setBackgroundResource(R.drawable.ic_background_map_portrait);
        } else {
            mRootRelativeLayout.setBackgroundResource(R.drawable.ic_general_background);
            mMainLinearLayout.setBackgroundResource(R.drawable.ic_background_map);
        }
        // The map gets weight 1 in portrait and 2 in landscape. Its height is set to 0 so the
        // weight decides its share of the parent LinearLayout's height.
        int weight = portrait ? 1 : 2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight);
        mCountryMap.setLayoutParams(layoutParams);
    }

    public void setSimpleCountry(CoralSimpleCountry simpleCountry) {
        mSimpleCountry = simpleCountry;
        // mTitle is inherited from CoralBaseFragment; this sets the screen title to the country's
        // name.
        mTitle = simpleCountry.getName();
    }

    /**
     * get country data from server
     */
    public void getData() {
        mProgressBar.setVisibility(View.VISIBLE);
        // The only parameter is the country id as a string, for example 7 becomes "7". The
        // TypeToken tells the client to parse the reply as CoralGsonSimpleObject<CoralCountry>.
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("countryId", Integer.toString(mSimpleCountry.getId()));
        Type type = new TypeToken<CoralGsonSimpleObject<CoralCountry>>() {}.getType();
        CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
            @Override
            public void onFinish(Object object, boolean error, boolean fromCache) {
                // The country is applied only when the request succeeded, a response object came
                // back, its error field is null and it carries data. The progress bar is hidden in
                // every case.
                if (!error) {
                    CoralGsonSimpleObject<CoralCountry> countryObject = (CoralGsonSimpleObject<CoralCountry>) object;
                    if (countryObject != null && countryObject.getError() == null && countryObject.getSimpleData() != null) {
                        setCountry(countryObject.getSimpleData());
                    }
                }
                mProgressBar.setVisibility(View.GONE);
            }
        };
        CoralAPIClient.getInstance().startRequest(0, TAG, "country", params, type, finishListener);
    }

    protected void setCountry(CoralCountry country) {
        mCountry = country;
        if (mCountry != null) {
            mDescriptionTextView.setHtmlString(country.getHtmlDescription());
            // A new adapter is set each time, so the list redraws from the new mCountry.
            mPlaceListView.setAdapter(new PlaceAdapter());

            LatLngBounds latLngBounds = mCountry.getViewport().getBounds();
            if (latLngBounds != null && mMap != null) {
                // Padding 0 fits the country's bounds to the edges of the map view.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 0);
                mMap.animateCamera(cameraUpdate);
            }
        }
    }

    /**
     * Reads mCountry on every call rather than keeping a copy, so a missing country or missing
     * place list gives an empty list.
     */
    protected class PlaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mCountry != null && null != mCountry.getPlaces()) {
                return mCountry.getPlaces().size();
            } else {
                return 0;
            }
        }

        @Override
        public CoralSimplePlace getItem(int position) {
            if (null != mCountry && null!= mCountry.getPlaces())
                return mCountry.getPlaces().get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            CoralSimplePlace simplePlace = getItem(position);
            if (simplePlace != null) return simplePlace.getId();
            else return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new CoralPlaceItemView is inflated only when there is no row to recycle.
            if (convertView == null) {
                convertView = CoralView.newInstance(getActivity(), CoralPlaceItemView.class, parent);
            }

            CoralPlaceItemView coralPlaceItemView = (CoralPlaceItemView) convertView;
            CoralSimplePlace simplePlace = getItem(position);
            // The title is set on every call, to null when there is no place, so a recycled row
            // never keeps an old name.
            if (null != simplePlace) coralPlaceItemView.setTitle(simplePlace.getName());
            else coralPlaceItemView.setTitle(null);

            return convertView;
        }
    }
}
