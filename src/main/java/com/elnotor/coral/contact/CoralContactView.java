/*
 * Shows a city picker and a map of offices. getData fetches the contact list through
 * CoralAPIClient, setGsonContacts sorts it and fills the spinner, and choosing a spinner entry
 * calls setContactIndex, which replaces the markers with one per office and moves the camera to
 * fit them. Each marker's title holds its office's index in the current contact's office list, and
 * getInfoWindow parses that index back to fill one reused CoralPopoverView. The view observes
 * CoralAPIClient and refreshes when it is notified with data. mLoading stops getData from starting
 * a new request until the listener of the last one runs.
 */
package com.elnotor.coral.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.elnotor.coral.activity.CoralActivity;
import com.elnotor.coral.filter.FilterAdapter;
import com.elnotor.coral.model.CoralContact;
import com.elnotor.coral.model.CoralCoordinate;
import com.elnotor.coral.model.CoralGsonListObject;
import com.elnotor.coral.model.CoralOffice;
import com.elnotor.coral.utility.CoralUtility;
import com.elnotor.coral.view.CoralNavView;
import com.elnotor.coral.view.CoralView;
import com.elnotor.coral.volley.CoralAPIClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.nortevel.coral.R;

public class CoralContactView extends CoralNavView implements View.OnClickListener, AdapterView.OnItemSelectedListener, GoogleMap.InfoWindowAdapter, Observer {
    /**
     * 6 × 3600 × 1000 = 21,600,000, which is six hours counted in milliseconds; getData passes it
     * as the first argument of the contacts request.
     */
    private static final long CONTACTS_CACHE_EXPIRED_TIME = 6 * 3600 * 1000;
    /**
     * True from the start of a contacts request until its listener runs; getData refuses to start
     * another request while it is set.
     */
    private boolean mLoading = false;
    private Button mCallButton;
    private Spinner mCitySpinner;
    private FilterAdapter mCityAdapter;
    private ProgressBar mProgressBar;
    private CoralGsonListObject<CoralContact> mGsonContacts;
    private SupportMapFragment mMapFragment;
    private GoogleMap mMap;
    /**
     * Index into the contact list of the contact whose offices are on the map. It is -1 until a
     * contact is chosen, so even a first choice of index 0 passes the change check in
     * setContactIndex.
     */
    private int mContactIndex = -1;
    /**
     * Markers placed for the current contact, kept so that the next setContactIndex can remove
     * them before it adds new ones.
     */
    private List<Marker> mContactMarkers = new ArrayList<>();
    /**
     * Contact whose office list the marker titles index into; getInfoWindow reads it. It is
     * assigned only when the map exists.
     */
    private CoralContact mContact;
    /**
     * Created on the first info window request and reused for every marker after that, refilled
     * through setOffice each time.
     */
    private CoralPopoverView mPopoverView;

    public CoralContactView(Context context) {
        super(context);
    }

    public CoralContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralContactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();
        CoralActivity activity = (CoralActivity) getContext();
        // The map lives in a fragment of the hosting activity's layout, so it is found through the
        // activity's fragment manager; the cast requires the context to be a CoralActivity.
        mMapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contact_map_fragment);
        // getMap can return null, so each map use below first checks mMap; with no map, no markers
        // are ever drawn.
        mMap = mMapFragment.getMap();
        if (mMap != null) {
            mMap.setInfoWindowAdapter(this);
        }
        mCitySpinner = (Spinner) findViewById(R.id.city_spinner);
        mCitySpinner.setOnItemSelectedListener(this);
        mCallButton = (Button) findViewById(R.id.call_button);
        mCallButton.setOnClickListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyle) {
        super.initialize(attrs, defStyle);
    }

    @Override
    public void onClick(View v) {
        if (v == mCallButton) {
            // Only one child view is shown at a time, so taps while the submit view is presented
            // do nothing.
            if (mChildView == null) {
                CoralSubmitView view = (CoralSubmitView) CoralView.newInstance(getContext(), CoralSubmitView.class);
                presentCoralView(view);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mCitySpinner && position != mCityAdapter.getCurrentIndex()) {
            mCityAdapter.setCurrentIndex(position);
            // Spinner position 0 selects no contact; a position p > 0 selects contact p − 1. For
            // example, position 3 shows contact index 2.
            if (position > 0) {
                --position;
                setContactIndex(position);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void refreshData() {
        super.refreshData();
        // getData itself skips the request while one is running or while the held list has not
        // expired.
        getData();
    }

    @Override
    public void reloadData() {
        super.reloadData();
        getData();
    }

    @Override
    public void onTabbarClicked() {
        addMap();
    }

    protected void addMap() {

    }

    @Override
    public View getInfoWindow(Marker marker) {
        View ret = null;
        // setContactIndex sets each title to its office index, so parsing recovers the office. For
        // example, title "2" gives the third office of mContact.
        int officeIndex = Integer.parseInt(marker.getTitle());
        // An index out of range returns null. Under the Maps InfoWindowAdapter contract the map
        // then asks getInfoContents, which also returns null, so the default window is used.
        if (officeIndex >= 0 && officeIndex < mContact.getOffices().size()) {
            if (mPopoverView == null) {
                mPopoverView = (CoralPopoverView) CoralView.newInstance(getContext(), CoralPopoverView.class);
                // Wrap-content layout params size the popover to its address and phone content.
                ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopoverView.setLayoutParams(lp);
            }
            CoralOffice office = mContact.getOffices().get(officeIndex);
            mPopoverView.setOffice(office);
            ret = mPopoverView;
        }
        return ret;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Reacts only to notifications from the API client singleton that carry data; refreshData
        // then reaches getData, which decides whether to request.
        if (observable == CoralAPIClient.getInstance() && data != null) {
            refreshData();
        }
    }

    protected void removeMap() {

    }

    protected void getData() {
        // A request starts only when none is running and there is either no list yet or the held
        // list has expired.
        if (!mLoading && (mGsonContacts == null || mGsonContacts.isExpired())) {
            mProgressBar.setVisibility(View.VISIBLE);
            mLoading = true;
            // The TypeToken keeps the generic type CoralGsonListObject<CoralContact> at runtime,
            // so the response can be parsed as a list of contacts despite erasure.
            Type type = new TypeToken<CoralGsonListObject<CoralContact>>(){}.getType();
            CoralAPIClient.FinishListener listener = new CoralAPIClient.FinishListener() {
                @Override
                public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
                    if (!serverError) {
                        CoralGsonListObject<CoralContact> gsonObject = (CoralGsonListObject<CoralContact>) responseObject;
                        if (gsonObject != null && gsonObject.getError() == null) {
                            // A cached response replaces the held data only when there is none, or
                            // when the held data has expired and the cached copy has not. A
                            // network response always replaces it.
                            if (fromCache) {
                                if (mGsonContacts == null || (mGsonContacts.isExpired() && !gsonObject.isExpired())) {
                                    setGsonContacts(gsonObject);
                                }
                            } else {
                                setGsonContacts(gsonObject);
                            }
                        }
                    }
                    // Runs on every outcome, errors included, so the progress bar hides and
                    // getData may try again.
                    mProgressBar.setVisibility(View.GONE);
                    mLoading = false;
                }
            };
            CoralAPIClient.getInstance().startRequest(CONTACTS_CACHE_EXPIRED_TIME, this.TAG, "contacts", null, type, listener);
        }
    }

    protected void setGsonContacts(CoralGsonListObject<CoralContact> gsonContacts) {
        mGsonContacts = gsonContacts;
        // A null or empty list is still stored, but the spinner's adapter stays unchanged, so the
        // previous cities remain selectable.
        if ((mGsonContacts.getListData() != null) && (mGsonContacts.getListData().size() !=  0)) {
            List<CoralContact> contacts = mGsonContacts.getListData();
            // Sorting before the adapter is built fixes the order the spinner lists;
            // setContactIndex reads the contacts through getListData by the matching index.
            Collections.sort(contacts);
            mCityAdapter = new FilterAdapter(getContext(), mGsonContacts.getListData(), false, CoralUtility.getInstance().getResourceString(R.string.title_contact_filter));
            mCitySpinner.setAdapter(mCityAdapter);
        }
    }

    protected void setContactIndex(int contactIndex) {
        // Choosing the same index again leaves the map untouched. A new index is recorded even
        // when there is no map.
        if (mContactIndex != contactIndex) {
            mContactIndex = contactIndex;
            if (mMap != null) {
                for (Marker marker : mContactMarkers) {
                    marker.remove();
                }
                mContactMarkers.clear();
                // These sentinels lie outside the valid latitude and longitude ranges, so the
                // first office replaces all four. With no offices they stay inverted, with max
                // below min.
                double minlong = 1000, maxlong = -1000, minlat = 1000, maxlat = -1000;
                CoralContact contact =  mGsonContacts.getListData().get(contactIndex);
                List<CoralOffice> offices = contact.getOffices();
                if (offices != null && offices.size() > 0) {
                    int officeIndex = 0;
                    for (CoralOffice office : offices) {
                        Marker marker = mMap.addMarker(new MarkerOptions().position(office.getCoordinate().getPoint()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_map)));
                        // The title carries the office's position in the list, which is how
                        // getInfoWindow finds the office.
                        marker.setTitle(Integer.toString(officeIndex));
                        ++officeIndex;
                        mContactMarkers.add(marker);
                        CoralCoordinate coordinate = office.getCoordinate();
                        if (minlat > coordinate.getLatitude()) {
                            minlat = coordinate.getLatitude();
                        }
                        if (minlong > coordinate.getLongitude()) {
                            minlong = coordinate.getLongitude();
                        }
                        if (maxlat < coordinate.getLatitude()) {
                            maxlat = coordinate.getLatitude();
                        }
                        if (maxlong < coordinate.getLongitude()) {
                            maxlong = coordinate.getLongitude();
                        }
                    }
                }
                // A span on either axis means several distinct points: fit them all. Otherwise all
                // offices share one point and the camera centres on it; without offices the
                // sentinels stay and the camera is not moved.
                if (maxlat > minlat || maxlong > minlong) {
                    // Pads the box by 0.05 degrees on every side. For example, offices at (55.70,
                    // 37.50) and (55.80, 37.60) give bounds from (55.65, 37.45) to (55.85, 37.65);
                    // the camera padding argument stays at 0 pixels.
                    double fillIndent = 0.05;
                    maxlat += fillIndent;
                    minlat -= fillIndent;
                    maxlong += fillIndent;
                    minlong -= fillIndent;
                    LatLng southwest = new LatLng(minlat, minlong);
                    LatLng northeast = new LatLng(maxlat, maxlong);
                    LatLngBounds bounds = new LatLngBounds(southwest, northeast);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                } else if (maxlat == minlat) {
                    // With a single distinct point, the camera targets it at zoom 17 instead of
                    // fitting a box of zero size.
                    LatLng center = new LatLng(maxlat, maxlong);
                    CameraPosition position = new CameraPosition.Builder().target(center).zoom(17f).build();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                }

                // Stored after the markers, so info windows for the new markers resolve against
                // this contact's offices.
                mContact = contact;
            }
        }
    }
}
