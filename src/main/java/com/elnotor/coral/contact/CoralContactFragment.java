/*
 * Shows the offices of a chosen city contact as markers on a child map fragment. On resume the
 * fragment registers as an observer of the API client, takes the map, centres it once on the
 * user's location, and loads the "contacts" list with a six-hour cache. setGsonContacts sorts the
 * list and fills the city spinner. Choosing spinner entry n > 0 draws the offices of contact n - 1
 * and fits the camera to them. Each marker title stores the office index as text, which
 * getInfoWindow parses to fill a shared popover.
 */
package com.elnotor.coral.contact;

import android.location.Location;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdate;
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
import com.elnotor.coral.fragment.CoralBaseFragment;
import com.elnotor.coral.model.CoralContact;
import com.elnotor.coral.model.CoralCoordinate;
import com.elnotor.coral.model.CoralGsonListObject;
import com.elnotor.coral.model.CoralOffice;
import com.elnotor.coral.utility.CoralUtility;
import com.elnotor.coral.view.CoralView;
import com.elnotor.coral.volley.CoralAPIClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.nortevel.coral.R;

public class CoralContactFragment extends CoralBaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, GoogleMap.InfoWindowAdapter, Observer
{
	/**
	 * 1000*60*60*6 = 21,600,000 ms, which fits in an int before it is widened to long.
	 */
	private static final long CONTACTS_CACHE_EXPIRED_TIME = 1000*60*60*6;	// 6 hours
	
	private SupportMapFragment mMapFragment;
	private GoogleMap mMap;
	private CoralPopoverView mPopoverView;
	private Spinner mCitySpinner;
	private Button mCallButton;
	private ProgressBar mProgressBar;
	private boolean mLoading = false;
	
	private CoralGsonListObject<CoralContact> mGsonContacts;
	private FilterAdapter mCityAdapter;
	private CoralContact mContact;
	/**
	 * -2 means the camera has not been positioned yet. -1 means it was centred on the user's
	 * location. 0 or more is the index of the contact drawn on the map.
	 */
	private int mContactIndex = -2;
	/**
	 * Markers of the contact now on the map. They are removed before another contact is drawn.
	 */
	private List<Marker> mContactMarkers = new ArrayList<Marker>();
	
	@Override
	protected void initializeViews(View view)
	{
		super.initializeViews(view);
		
		/// map
		mMapFragment = new SupportMapFragment();
		FragmentManager fm = getChildFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	// The commit is asynchronous, so getMap() in onResume may still return null. Every map use
    	// below checks for that.
    	ft.add(R.id.contact_map_frame, mMapFragment);
    	ft.commit();
		
		mCitySpinner = (Spinner)view.findViewById(R.id.city_spinner);
		mCitySpinner.setOnItemSelectedListener(this);
		
		mCallButton = (Button)view.findViewById(R.id.call_button);
		mCallButton.setOnClickListener(this);
		
		mProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
	}
	
	@Override
	public void onResume()
	{
		// The observer is added here and removed in onPause, so API client updates reach this
		// fragment only while it is resumed.
		super.onResume();
		
		/// Observable
		CoralAPIClient.getInstance().addObserver(this);
		
		mMap = mMapFragment.getMap();
		if (mMap != null)
		{
			mMap.setInfoWindowAdapter(this);
		}
		
		// Runs only while the index is -2. It moves to -1 only when both a location and a map
		// exist, so later resumes retry until both are available. Zoom 5 is a wide regional view.
		if (mContactIndex < -1)
		{
			CoralActivity activity = (CoralActivity)getActivity();
			Location location = activity.getCurrentLocation();
			if (location != null && mMap != null)
			{
				LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(currentLatLng, 5);
				mMap.animateCamera(cu);
				mContactIndex = -1;
			}
		}
		
		refreshData();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		/// Observable
		CoralAPIClient.getInstance().deleteObserver(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == mCallButton)
		{
			CoralSubmitFragment fragment = new CoralSubmitFragment();
			presentCoralFragment(fragment, null);
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Re-selecting the current entry is ignored. Entry 0 of the filter adapter is the filter
		// title, so only entries above 0 pick a contact. For example, position 3 selects contact
		// index 2.
		if (parent == mCitySpinner && position != mCityAdapter.getCurrentIndex())
		{
			mCityAdapter.setCurrentIndex(position);
			if (position > 0)
			{
				setContactIndex(position - 1);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	@Override
	public void refreshData()
	{
		super.refreshData();
		
		getData();
	}
	
	@Override
	public void reloadData()
	{
		super.reloadData();
		
		getData();
	}
	
	public View getInfoWindow(Marker marker) 
	{
		// The title is the office index written by setContactIndex. It is checked against the
		// offices of the contact currently drawn.
		int officeIndex = Integer.parseInt(marker.getTitle());
		if (officeIndex >= 0 && officeIndex < mContact.getOffices().size())
		{
			// One popover is created and reused; each call swaps in the office for the tapped
			// marker.
			if (mPopoverView == null)
			{
				mPopoverView = (CoralPopoverView)CoralView.newInstance(getActivity(), CoralPopoverView.class);
				mPopoverView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			}
			CoralOffice office = mContact.getOffices().get(officeIndex);
			mPopoverView.setOffice(office);
			
			return mPopoverView;
		}
		
	    return null;
	}

	/**
	 * With both methods returning null, the map falls back to its default info window.
	 */
	public View getInfoContents(Marker marker)
	{
	    return null;
	}
	
	@Override
	public void update(Observable observable, Object data)
	{
		// Only notifications from the API client that carry non-null data trigger a refresh.
		if (observable == CoralAPIClient.getInstance())
		{
			if (data != null)
				refreshData();
		}
	}
	
	protected void getData()
	{
		// A request is skipped while one is in flight, and while the loaded contacts have not
		// expired.
		if (!mLoading && (mGsonContacts == null || mGsonContacts.isExpired()))
		{
			mProgressBar.setVisibility(View.VISIBLE);
			mLoading = true;
			
	        Type type = new TypeToken<CoralGsonListObject<CoralContact>>(){}.getType();
	        CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener()
	        {
				@SuppressWarnings("unchecked")
				@Override
				public void onFinish(Object responseObject, boolean serverError, boolean fromCache)
				{		
					if (!serverError)
					{
				        CoralGsonListObject<CoralContact> gsonObject = (CoralGsonListObject<CoralContact>) responseObject;        
				        if (gsonObject != null && gsonObject.getError() == null)
				        {
				        	// A cached reply replaces the data only if nothing is loaded, or if
				        	// the loaded data has expired and the cached copy has not. A network
				        	// reply always replaces it.
				        	if (fromCache)
				        	{
				        		if (mGsonContacts == null 
				        		|| (mGsonContacts.isExpired() && !gsonObject.isExpired()))
				        		{
				        			setGsonContacts(gsonObject);
				        		}
				        	}
				        	else
				        	{
				        		setGsonContacts(gsonObject);
				        	}
				        }
					}
					
					// The spinner and the loading flag are reset on every outcome, so a failed
					// request does not block later ones.
					mProgressBar.setVisibility(View.GONE);
					mLoading = false;
				}
	        };
	        
	        CoralAPIClient.getInstance().startRequest(CONTACTS_CACHE_EXPIRED_TIME, TAG, "contacts", null, type, finishListener);
		}
    }
	
	protected void setGsonContacts(CoralGsonListObject<CoralContact> gsonContacts)
	{
		mGsonContacts = gsonContacts;
		
		// A null or empty list keeps the old spinner adapter even though mGsonContacts is
		// replaced. The list is sorted in place and then given to the adapter, so spinner order
		// matches the indices that setContactIndex reads.
		if (mGsonContacts.getListData() != null && mGsonContacts.getListData().size() != 0)
        {
			List<CoralContact> contacts = mGsonContacts.getListData();
	    	Collections.sort(contacts);
			
            mCityAdapter = new FilterAdapter(getActivity(), mGsonContacts.getListData(), false, CoralUtility.getInstance().getResourceString(R.string.title_contact_filter));                
            mCitySpinner.setAdapter(mCityAdapter);
        }
	}
	
	@SuppressWarnings("deprecation")
	protected void setContactIndex(int contactIndex)
	{
		if (mContactIndex != contactIndex)
		{
			// Without a map nothing is drawn, so the index is not stored and a later pick draws it.
			if (mMap == null)
				return;
			
			mContactIndex = contactIndex;
			
			/// remove old markers
			for (Marker marker : mContactMarkers)
				marker.remove();
			mContactMarkers.clear();
			
			/// prepare for updating map camera
			double maxlat = -1000;
	        double maxlong = -1000;
	        double minlat = 1000;
	        double minlong = 1000;
			
			CoralContact contact = mGsonContacts.getListData().get(contactIndex);
			List<CoralOffice> offices = contact.getOffices();
			if (offices != null && offices.size() > 0)
			{
				int officeIndex = 0;
				for (CoralOffice office : offices)
				{
					Marker marker = mMap.addMarker(new MarkerOptions().position(office.getCoordinate().getPoint()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_map)));
			        
			        // Titles run 0, 1, 2 and so on, in the order of the offices list, which is the
			        // same list getInfoWindow indexes.
			        marker.setTitle(Integer.toString(officeIndex++));
			        
			        mContactMarkers.add(marker);
			        
			        /// prepare for updating map camera
			        CoralCoordinate coordinate = office.getCoordinate(); 
			        if (minlat > coordinate.getLatitude())
			        	minlat = coordinate.getLatitude();
			        if (minlong > coordinate.getLongitude())
			        	minlong = coordinate.getLongitude();
			        if (maxlat < coordinate.getLatitude())
			        	maxlat = coordinate.getLatitude();
			        if (maxlong < coordinate.getLongitude())
			        	maxlong = coordinate.getLongitude();
				}
			}
			
			// If the offices differ in either axis, bounds are used. Padding widens both axes by
			// 0.05 degrees. For example, latitudes 55.70 and 55.80 become 55.65 to 55.85, so a row
			// of offices at one longitude still gets a nonzero width. Without offices the sentinels
			// stay and the camera is not moved.
			if (maxlat > minlat || maxlong > minlong)
			{
				/// update map camera
		        maxlat += 0.05;
		        minlat -= 0.05;
		        maxlong += 0.05;
		        minlong -= 0.05;
				
		        LatLng leftBottomCorner = new LatLng(minlat, minlong);
	            LatLng rightTopCorner = new LatLng(maxlat, maxlong);
	            LatLngBounds bounds = new LatLngBounds(leftBottomCorner, rightTopCorner);
		        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
			}
			else if (maxlat == minlat)
			{				
				LatLng target = new LatLng(maxlat, maxlong);
				
				CameraPosition cameraPosition = new CameraPosition.Builder()
					    .target(target)
					    .zoom(17)
					    .build();				
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
			
			
			// Stored after drawing, so getInfoWindow reads offices from the contact that is on the
			// map.
			mContact = contact;
		}
	}
}
