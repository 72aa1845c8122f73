/*
 * Shows one place: a map, an HTML description and a fixed five-row list. Each time the view is
 * added to its parent, refreshData installs a fresh adapter and getData requests "place" for the
 * town id of mSimplePlace. A successful reply goes to setPlace, which fills the description,
 * resets the list and moves the map camera to the place's viewport. Tapping a row pushes a hotel
 * catalog view for that row, and tapping the country frame pops back to the previous view.
 * setSimplePlace must be called before the view is added, and setCountry before any row tap.
 */
package com.elnotor.coral.catalog;

import android.content.Context;
import android.content.res.Resources;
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
import com.elnotor.coral.model.CoralPlace;
import com.elnotor.coral.model.CoralSimplePlace;
import com.elnotor.coral.view.CoralNavView;
import com.elnotor.coral.view.CoralView;
import com.elnotor.coral.view.CustomHtmlTextView;
import com.elnotor.coral.volley.CoralAPIClient;
import com.elnotor.view.VerticalTextView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import ru.nortevel.coral.R;

public class CoralPlaceView extends CoralNavView implements AdapterView.OnItemClickListener, View.OnClickListener  
{
	private VerticalTextView mCountryTextView;
	private FrameLayout mCountryFrameLayout;
	private VerticalTextView mCountryTextView1;
	private FrameLayout mCountryFrameLayout1;
	
	private SupportMapFragment mMapFragment;
	private GoogleMap mMap;
	private ListView mConceptListView;
	private CustomHtmlTextView mDescriptionTextView;
	private ProgressBar mProgressBar;
	
	private CoralCountry mCountry;
	private CoralSimplePlace mSimplePlace;
	private CoralPlace mPlace;
	
	public CoralPlaceView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public CoralPlaceView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public CoralPlaceView(Context context) 
	{
		super(context);
	}
		
	@Override
	protected void initializeViews()
	{
		super.initializeViews();
		
		// The context is cast to CoralActivity, so the view must be inflated with that activity.
		// The map fragment is looked up in the activity's fragment manager, so it lives in the
		// activity layout rather than inside this view.
		CoralActivity activity = (CoralActivity)getContext();
		mMapFragment = (SupportMapFragment)activity.getSupportFragmentManager().findFragmentById(R.id.place_map_fragment);
		// getMap can return null, for example before the map is ready, so setPlace checks mMap
		// before it moves the camera.
		mMap = mMapFragment.getMap();
		
		mCountryFrameLayout = (FrameLayout)findViewById(R.id.country_frame_layout_place);
		mCountryFrameLayout.setOnClickListener(this);
		mCountryTextView = (VerticalTextView)findViewById(R.id.country_text_view_place);
		
		mDescriptionTextView = (CustomHtmlTextView)findViewById(R.id.description_text_view);
		
		mConceptListView = (ListView)findViewById(R.id.place_list_view);
		mConceptListView.setOnItemClickListener(this);
	    
		mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
	}
	
	@Override
	protected void initialize(AttributeSet attrs, int defStyle)
	{
		super.initialize(attrs, defStyle);
		
	}

    @Override
    public void refreshData()
    {
    	super.refreshData();
    	
    	// The rows are reset at once, before the request below returns.
    	mConceptListView.setAdapter(new ConceptAdapter());
    	
    	getData();
    }
    
    @Override
    protected void didAddToParentView()
	{
		super.didAddToParentView();	
		
		// Every time the view is added to its parent, the place is fetched again.
		refreshData();
	}
	
	@Override
	protected void didRemoveFromParentView()
	{		
		super.didRemoveFromParentView();
		
		// Each removal drops the map fragment and clears both map fields, so no map calls are made
		// after that.
		removeMap();
	}
	
	@Override
	public void onTabbarClicked()
	{
		addMap();
	}
	
	/**
	 * The row position becomes the hotel category. The place id comes from mSimplePlace, set before
	 * the rows are shown; mCountry must already be set.
	 */
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) 
	{
		CoralHotelCatalogView hotelView = (CoralHotelCatalogView)CoralView.newInstance(getContext(), CoralHotelCatalogView.class); 
		
		hotelView.setPlace(mTitleTextView.getText());
		hotelView.setCategory(position);
		hotelView.setPlaceId(mSimplePlace.getId());
		hotelView.setCountryId(mCountry.getId());
		
		pushCoralView(hotelView);
	}
	
	public void onClick(View v) 
	{
		if (v == mCountryFrameLayout)
		{
			getParentView().popCoralView();
		}
	}
	
	/**
	 * A null country clears the field but leaves the label unchanged and skips init.
	 */
	public void setCountry(CoralCountry country)
	{
		mCountry = country;
		if (country != null)
		{			
			init();
			mCountryTextView.setText(country.getName());
		}
	}
	
	public void addMap()
	{
	}
	
	protected void removeMap()
	{
		CoralActivity activity = (CoralActivity)getContext();
		// After an earlier removal the field is null and there is nothing left to remove.
		if (mMapFragment != null)
		{
			activity.getSupportFragmentManager().beginTransaction().remove(mMapFragment).commit();
		}
		mMap = null;
		mMapFragment = null;
	}
	
	public void setSimplePlace(CoralSimplePlace simplePlace)
	{
		mSimplePlace = simplePlace;
	}
	
	protected void setPlace(CoralPlace place)
	{
		mPlace = place;
		
		// place is non-null here because getData calls this only after a null check on the
		// response data.
		mDescriptionTextView.setHtmlString(place.getHtmlDescription());
		
		mConceptListView.setAdapter(new ConceptAdapter());
		
		// getViewport() is dereferenced directly. Only its bounds may be null, and in that case
		// the camera is left as it was. Padding 0 fits the bounds to the map edges.
		LatLngBounds bounds = mPlace.getViewport().getBounds();
		if (bounds != null && mMap != null)
		{
			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
		}
        
        mConceptListView.setAdapter(new ConceptAdapter());
	}
	
	protected void getData()
	{
		// The spinner stays visible until the listener hides it, which happens on every outcome,
		// including a server error.
		mProgressBar.setVisibility(View.VISIBLE);
		
    	Map<String, String> parameters = new HashMap<>(1);
    	// The id is sent as decimal text, so id 42 becomes "42". mSimplePlace must already be set,
    	// or this line fails.
    	parameters.put("townId", Integer.toString(mSimplePlace.getId()));
    	
        Type type = new TypeToken<CoralGsonSimpleObject<CoralPlace>>(){}.getType();
        CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener()
        {
			@Override
			public void onFinish(Object responseObject, boolean serverError, boolean fromCache)
			{		
				if (!serverError)
				{
					@SuppressWarnings("unchecked")
					CoralGsonSimpleObject<CoralPlace> gsonObject = (CoralGsonSimpleObject<CoralPlace>) responseObject;        
			        // setPlace runs only if there is no server error, the object is not null, it
			        // has no error and it has data. In any other case the view keeps its previous
			        // content.
			        if (gsonObject != null && gsonObject.getError() == null && gsonObject.getSimpleData() != null)
			        	setPlace(gsonObject.getSimpleData());
				}
				
				mProgressBar.setVisibility(View.GONE);
			}
        };

        CoralAPIClient.getInstance().startRequest(0L, TAG, "place", parameters, type, finishListener);
    }
	
	/**
	 * Five fixed rows. Rows 0 and 1 are titled place items. Rows 2 to 4 are concept items whose
	 * star value is 7 minus the position, so position 2 gives 5, position 3 gives 4 and position 4
	 * gives 3.
	 */
	protected class ConceptAdapter extends BaseAdapter
	{
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			
			if (view == null)
			{
				// Split at position 2, which matches getItemViewType. A recycled convertView is
				// therefore always of the class that the casts below expect.
				if (position < 2)
					view = CoralView.newInstance(getContext(), CoralPlaceItemView.class, parent);
				else
					view = CoralView.newInstance(getContext(), CoralConceptItemListView.class, parent);
			}
			
			if (position < 2)
			{
				Resources res = getResources();
				CoralPlaceItemView placeItemView = (CoralPlaceItemView)view;			
				if (position == 0)
					placeItemView.setTitle(res.getString(R.string.title_concept0_place));
				else
					placeItemView.setTitle(res.getString(R.string.title_concept1_place));
			}
			else
			{
				CoralConceptItemListView itemView = (CoralConceptItemListView)view;
				itemView.setStar(7 - position);
			}				
			
			return view;
		}
		
		@Override
		public int getCount()
		{
			return 5;
		}
		
		@Override
		public int getViewTypeCount()
		{
			return 2;
		}
		
		@Override
		public int getItemViewType(int position)
		{
			return position < 2 ? 0 : 1;
		}
				
		@Override
		public long getItemId(int position)
		{
			// Rows carry no data: the id is 0 and the item is null, so onItemClick works from the
			// position alone.
			return 0;
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}
	}
}
