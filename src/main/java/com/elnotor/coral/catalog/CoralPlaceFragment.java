/*
 * Fragment for one place: a map, an HTML description, a country strip for going back, and a list
 * of category parameters that opens a hotel catalog. The caller must set the country and place
 * before the views are built, because initializeViews and setSimplePlace read them directly.
 * onResume fetches the place details once, through getData and the "place" API. setPlace then
 * fills the description, the list adapter and the map viewport. Selecting a list row pushes a
 * CoralHotelCatalogFragment carrying the chosen CategoryParameter, place and country.
 */
package com.elnotor.coral.catalog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.reflect.TypeToken;
import com.elnotor.coral.activity.CoralActivity;
import com.elnotor.coral.fragment.CoralBaseFragment;
import com.elnotor.coral.model.CoralGsonSimpleObject;
import com.elnotor.coral.model.CoralPlace;
import com.elnotor.coral.model.CoralSimpleCountry;
import com.elnotor.coral.model.CoralSimplePlace;
import com.elnotor.coral.search.CategoryParameter;
import com.elnotor.coral.view.CustomHtmlTextView;
import com.elnotor.coral.volley.CoralAPIClient;
import com.elnotor.view.VerticalTextView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.nortevel.coral.R;

public class CoralPlaceFragment extends CoralBaseFragment implements
    AdapterView.OnItemClickListener,
    View.OnClickListener {

  private ViewGroup mRootRelativeLayout;
  private ViewGroup mMainLinearLayout;
  private FrameLayout mMapFrameLayout;
  private FrameLayout mCountryFrameLayout;
  private VerticalTextView mCountryTextView;
  private CustomHtmlTextView mDescriptionTextView;
  private ListView mConceptListView;
  private ProgressBar mProgressBar;

  private CoralSimplePlace mSimplePlace;
  private CoralSimpleCountry mSimpleCountry;
  private CoralPlace mPlace;

  private SupportMapFragment mMapFragment;
  private GoogleMap mMap;
  /**
   * Set once the camera has been moved to the device location, so later resumes do not pull the
   * map back there.
   */
  private boolean mCenterMap = false;

  /**
   * Filled once in onCreate; ConceptAdapter and onItemClick both index this same list, so a row
   * position maps directly to its parameter.
   */
  private List<CategoryParameter> mParameters;

  @Override
  protected void initializeViews(View view) {
    super.initializeViews(view);

    mRootRelativeLayout = (ViewGroup) view.findViewById(R.id.root_relative_layout);

    mMainLinearLayout = (ViewGroup) view.findViewById(R.id.main_relative_layout);

    mMapFrameLayout = (FrameLayout) view.findViewById(R.id.place_map_frame);

    // The map fragment is added to place_map_frame through the child fragment manager so it lives
    // inside this fragment.
    mMapFragment = new SupportMapFragment();

    FragmentManager fm = getChildFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.add(R.id.place_map_frame, mMapFragment);
    ft.commit();

    mCountryFrameLayout = (FrameLayout) view.findViewById(R.id.country_frame_layout_place);
    mCountryFrameLayout.setOnClickListener(this);

    mCountryTextView = (VerticalTextView) view.findViewById(R.id.country_text_view_place);
    mDescriptionTextView = (CustomHtmlTextView) view.findViewById(R.id.description_text_view);

    mConceptListView = (ListView) view.findViewById(R.id.place_list_view);
    mConceptListView.setOnItemClickListener(this);

    mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

    // mSimpleCountry must already be set here; setSimpleCountry has to be called before the
    // fragment builds its views.
    mCountryTextView.setText(mSimpleCountry.getName());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mParameters = CategoryParameter.getAllCategoryParameters();
  }

  @Override
  public void onResume() {
    super.onResume();

    // The map is fetched again on every resume and may still be null; each camera move below
    // checks for that.
    mMap = mMapFragment.getMap();

    if (!mCenterMap) {
      CoralActivity activity = (CoralActivity) getActivity();
      Location currentLocation = activity.getCurrentLocation();

      if ((currentLocation != null) && (mMap != null)) {
          // Zoom level 5 frames the area around the device location until setPlace narrows the
          // view to the place's bounds.
          CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
              new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()),
              5);
          mMap.animateCamera(cameraUpdate);
          mCenterMap = true;

      }
    }


    // Details are requested only while no place has been loaded, so returning from a pushed
    // catalog reuses the loaded data.
    if (mPlace == null) {
      refreshData();
    }
  }

  @Override
  public void refreshData() {
    super.refreshData();
    getData();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    CoralHotelCatalogFragment fragment = new CoralHotelCatalogFragment();

    // Row positions are valid indices because the adapter's getCount is mParameters.size().
    CategoryParameter parameter = mParameters.get(position);
    fragment.setCategoryParameter(parameter);
    fragment.setSimplePlace(mSimplePlace);
    fragment.setSimpleCountry(mSimpleCountry);

    pushCoralFragment(fragment, "hotel_catalog");
  }

  @Override
  public void onClick(View v) {
    if (v == mCountryFrameLayout) {
      popCoralFragment(null);
    }
  }

  @Override
  protected void updateOrientation(boolean portrait) {
    super.updateOrientation(portrait);

    mRootRelativeLayout.setBackgroundResource(portrait ? R.drawable.ic_general_background_portrait :
      R.drawable.ic_general_background);

    mMainLinearLayout.setBackgroundResource(portrait ? R.drawable.ic_background_map_portrait :
      R.drawable.ic_background_map);

    // The country strip's width comes from a dimension resource that differs by orientation, and
    // its height fills the parent.
    int width = (int) (portrait ? getResources().getDimension(R.dimen.width_country_layout_place_portrait) :
      getResources().getDimension(R.dimen.width_country_layout_place));

    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        width, ViewGroup.LayoutParams.MATCH_PARENT);

    mCountryFrameLayout.setLayoutParams(layoutParams);

    // With height 0 the weight sets the map frame's share of the space: 1 in portrait and 2 in
    // landscape.
    int layoutWeight = portrait ? 1 : 2;
    LinearLayout.LayoutParams mapLayoutParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, 0, layoutWeight);

    mMapFrameLayout.setLayoutParams(mapLayoutParams);
  }

  public void setSimpleCountry(CoralSimpleCountry simpleCountry) {
    mSimpleCountry = simpleCountry;
  }

  public void setSimplePlace(CoralSimplePlace simplePlace) {
    mSimplePlace = simplePlace;
    // The place name becomes the fragment title, so simplePlace must be non-null.
    mTitle = mSimplePlace.getName();
  }

  protected void setPlace(CoralPlace place) {
    mPlace = place;

    if (place != null) {
      mDescriptionTextView.setHtmlString(place.getHtmlDescription());
      mConceptListView.setAdapter(new ConceptAdapter());

      // Padding 0 fits the place's viewport bounds exactly to the map; if the map is not ready
      // yet, the camera is left where it is.
      LatLngBounds bounds = mPlace.getViewport().getBounds();
      if ((bounds != null) && (mMap != null)) {
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
      }

      mConceptListView.setAdapter(new ConceptAdapter());
    }
  }

  protected void getData() {

    mProgressBar.setVisibility(View.VISIBLE);

    Map<String, String> parameters = new HashMap<String, String>(1);
    // The place id is sent as "townId", the only request parameter.
    parameters.put("townId", Integer.toString(mSimplePlace.getId()));
    Type type = new TypeToken<CoralGsonSimpleObject<CoralPlace>>() {}.getType();

    CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {

      @Override
      public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
        if (!serverError) {
          @SuppressWarnings("unchecked")
          CoralGsonSimpleObject<CoralPlace> gsonObject = (CoralGsonSimpleObject<CoralPlace>) responseObject;

          if (gsonObject != null) {
            if (gsonObject.getError() == null) {
              CoralPlace place = gsonObject.getSimpleData();
              if (place != null) {
                setPlace(gsonObject.getSimpleData());
              }
            }
          }
        }

        // The progress bar is hidden after every response, including server errors and empty
        // results.
        mProgressBar.setVisibility(View.GONE);
      }
    };


    CoralAPIClient.getInstance().startRequest(0L, TAG, "place",
        parameters, type, finishListener);
  }

  protected class ConceptAdapter extends BaseAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView textView;
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.coral_parameter_item_view, parent, false);
      }

      // The item layout's root must be a TextView, since the reused or inflated view is cast
      // directly.
      textView = (TextView) convertView;
      CategoryParameter categoryParameter = getItem(position);
      int star = categoryParameter.getStar();
      // The star icon sits to the left of the text; a null drawable leaves the row without an
      // icon.
      textView.setCompoundDrawablesWithIntrinsicBounds(getDrawableStar(star),
          null, null, null);

      textView.setText(categoryParameter.getName());
      return convertView;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public CategoryParameter getItem(int position) {
      return mParameters.get(position);
    }

    @Override
    public int getCount() {
      return mParameters.size();
    }

    protected Drawable getDrawableStar(int star) {
      Resources res = CoralPlaceFragment.this.getResources();
      // Stars 1 through 5 map to blue rating images, and any other value returns null.
      return (star == 1) ? res.getDrawable(R.drawable.ic_1_star_blue) :
        (star == 2) ? res.getDrawable(R.drawable.ic_2_stars_blue) :
          (star == 3) ? res.getDrawable(R.drawable.ic_3_stars_blue) :
            (star == 4) ? res.getDrawable(R.drawable.ic_4_stars_blue) :
              (star == 5) ? res.getDrawable(R.drawable.ic_5_stars_blue) : null;
    }
  }
}
