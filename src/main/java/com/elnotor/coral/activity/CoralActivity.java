/*
 * Hosts the app's main screen: a tab host with five tabs, a city picker, a splash dialog, location
 * lookup and push registration. onCreate first hands this activity to the shared API client,
 * utility and database helpers and starts the image loader. It then shows the splash, starts Play
 * Services work and opens a tab once a city is stored. The activity observes the API client; a
 * notification carrying data triggers getCities. Its result fills either a full-screen city list
 * (no city chosen yet) or the city spinner, and a pick in either stores the city's id and position
 * in CoralUtility. Location comes from a LocationClient that connects on resume while no fix is
 * known and is released after the first fix.
 */
package com.elnotor.coral.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.reflect.TypeToken;
import com.elnotor.coral.catalog.CoralCatalogFragment;
import com.elnotor.coral.catalog.CoralCatalogView;
import com.elnotor.coral.contact.CoralContactFragment;
import com.elnotor.coral.contact.CoralContactView;
import com.elnotor.coral.favorite.CoralFavoriteFragment;
import com.elnotor.coral.favorite.CoralFavoriteView;
import com.elnotor.coral.filter.FilterAdapter;
import com.elnotor.coral.fragment.CoralFragmentTabHost;
import com.elnotor.coral.hotel.CoralHotelFragment;
import com.elnotor.coral.hotel.CoralHotelView;
import com.elnotor.coral.model.CoralCity;
import com.elnotor.coral.model.CoralGsonListObject;
import com.elnotor.coral.ormlite.DatabaseHelper;
import com.elnotor.coral.search.CoralSearchFragment;
import com.elnotor.coral.search.CoralSearchView;
import com.elnotor.coral.utility.CoralUtility;
import com.elnotor.coral.view.CoralNavView;
import com.elnotor.coral.view.CoralTabbarView;
import com.elnotor.coral.view.CoralView;
import com.elnotor.coral.volley.CoralAPIClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.nortevel.coral.R;

public class CoralActivity extends FragmentActivity implements View.OnClickListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener, Observer, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, TabHost.OnTabChangeListener, FragmentManager.OnBackStackChangedListener {

	/**
	 * Cache lifetime in milliseconds for the city request made in getCities: 24 * 60 * 60 * 1000 =
	 * 86,400,000, which is one day.
	 */
	private static final long ID_CITY_REQUEST_CACHE_INTERVAL = 24 * 60 * 60 * 1000;
	private static final String ID_CITY_REQUEST_TAG = "ID_CITY_REQUEST_TAG";
	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Set in onResume and cleared in onStop, so getInstance returns this activity only between
	 * those two calls and null otherwise.
	 */
	private static CoralActivity mInstance;
	private Dialog mSplashDialog;
	private ViewGroup mRootViewGroup;
	private LinearLayout mRootLinearLayout;
	private FrameLayout mMainFrameLayout;
	private CoralFragmentTabHost mTabHost;
	private CoralView mChildView;
	private LocationClient mLocationClient;
	private Location mCurrentLocation;
	private CameraUpdate mCameraUpdate;
	/**
	 * True from the start of a present or dismiss animation until its onAnimationEnd.
	 * presentCoralView and dismissCoralView ignore calls made during that time.
	 */
	private boolean mAnimating;
	private ViewGroup mCityViewGroup;
	private ListView mCityListView;
	private ProgressBar mCityProgressBar;
	/**
	 * Cities from the last accepted response. Spinner row p maps to index p - 1 here, because row
	 * 0 of the spinner is the prompt.
	 */
	private List<CoralCity> mCities;
	private CityAdapter mCityListAdapter;
	private Spinner mCitySpinner;
	private FilterAdapter mCityAdapter;
	private SupportMapFragment mMapFragment;
	/**
	 * Id of the container that holds mMapFragment. newMapFragment reuses the fragment only when it
	 * is asked for this same id again.
	 */
	private int mContainerViewId;
	private CoralTabbarView mCatalogTabbar;
	private CoralTabbarView mSearchTabbar;
	private CoralTabbarView mHotelTabbar;
	private CoralTabbarView mFavoriteTabbar;
	private CoralTabbarView mContactTabbar;
	/**
	 * Tab view that is currently highlighted. onClick and openHotelOfDayTab turn off the old one
	 * before turning on the new one.
	 */
	private CoralTabbarView mActiveTabbar;
	/**
	 * Content view currently attached to mMainFrameLayout and registered as an API client
	 * observer. updateActiveTabbar detaches and unregisters it before it attaches the next one.
	 */
	private CoralNavView mNavView;
	private CoralCatalogView mCatalogView;
	private CoralSearchView mSearchView;
	private CoralHotelView mHotelView;
	private CoralFavoriteView mFavoriteView;
	private CoralContactView mContactView;
	GoogleCloudMessaging gcm;
	/**
	 * Sender id passed to GoogleCloudMessaging.register in registerInBackground.
	 */
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private String TAG = getClass().getSimpleName();
	/**
	 * Push registration id. It is read from CoralUtility in onCreate and replaced on a background
	 * thread when registration runs. The new id is then sent to the backend and stored.
	 */
	String mRegistrationPushId;
	/**
	 * Built lazily by getCacheMemoryDisplayImageOptions and then shared by every caller.
	 */
	private DisplayImageOptions mCacheMemoryDisplayImageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.coral_activity);

		mRootViewGroup = (ViewGroup) findViewById(R.id.root_relative_layout);
		mRootLinearLayout = (LinearLayout) findViewById(R.id.root_linear_layout);
		mTabHost = (CoralFragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setOnTabChangedListener(this);

		mCityViewGroup = (ViewGroup) findViewById(R.id.city_relative_layout);
		mCityListView = (ListView) findViewById(R.id.city_list_view);
		mCityListView.setOnItemClickListener(this);
		mCityProgressBar = (ProgressBar) findViewById(R.id.city_progress_bar);

		mCitySpinner = (Spinner) findViewById(R.id.city_spinner);

		// The shared helpers receive this activity before anything below uses them.
		// DatabaseHelper.initialize is paired with DatabaseHelper.destroy in onDestroy.
		CoralAPIClient.getInstance().setContext(this);
		CoralUtility.getInstance().setActivity(this);
		DatabaseHelper.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

		// The splash shows at start, and again after a configuration change that took it down.
		CoralStateSaver stateSaver = (CoralStateSaver) getLastCustomNonConfigurationInstance();
		// If the splash had already closed before the change, isShowedSplash is false and the
		// splash is not shown a second time.
		if (stateSaver == null || stateSaver.isShowedSplash())
			showSplashScreen();

		// Push registration and location only run when Play Services is usable. Otherwise gcm and
		// mLocationClient stay null, and onResume and onPause check mLocationClient for that.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			mRegistrationPushId = CoralUtility.getInstance().getRegistrationPushId();
			// An empty stored id triggers registration on a background thread. A non-empty id is
			// kept as it is.
			if (mRegistrationPushId.isEmpty())
				registerInBackground();
			// Passing this as both callback arguments routes onConnected and onConnectionFailed to
			// this activity. The actual connect happens later, in onResume.
			mLocationClient = new LocationClient(this, this, this);
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}

		// The current orientation is applied here once; later changes arrive through
		// onConfigurationChanged when the activity handles them itself.
		updateOrientation(getResources().getConfiguration());
		setupTabs();

		// When no positive city id is stored, no tab is chosen here, and the city list shown by
		// update and getCities takes over.
		if (CoralUtility.getInstance().getIdCity() > 0) {
			// текущий город установлен
			Intent intent = getIntent();
			// A launch intent carrying the boolean extra "notification" set to true opens the
			// hotel tab through openHotelOfDayTab, instead of the catalog tab.
			if (intent != null && intent.getBooleanExtra("notification", false))
				openHotelOfDayTab();
			else
				// старт с вкладки «Каталог отелей»
				mTabHost.setCurrentTabByTag("catalog");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the backgrounds are switched; no layout is inflated again.
		updateOrientation(newConfig);
	}

	/**
	 * Registers five tabs in a fixed order. The tags "catalog", "search", "hotel", "favorite" and
	 * "contact" are the same strings that onCreate, onTabChanged, updateCitySpinnerState and
	 * openHotelOfDayTab use to find tabs and fragments. Renaming a tag therefore has to be done in
	 * all of those places.
	 */
	private void setupTabs() {
		FragmentManager fm = getSupportFragmentManager();
		// setup must run before any addTab call. realtabcontent is the container the tab fragments
		// are placed in.
		mTabHost.setup(this, fm, R.id.realtabcontent);

		Resources res = getResources();
		addTab("catalog", res.getString(R.string.title_catalog_tabbar), R.drawable.image_catalog_tabbar, CoralCatalogFragment.class);
		addTab("search", res.getString(R.string.title_search_tabbar), R.drawable.image_search_tabbar, CoralSearchFragment.class);
		addTab("hotel", res.getString(R.string.title_hotel_tabbar), R.drawable.image_hotel_tabbar, CoralHotelFragment.class);
		addTab("favorite", res.getString(R.string.title_favorite_tabbar), R.drawable.image_favorite_tabbar, CoralFavoriteFragment.class);
		addTab("contact", res.getString(R.string.title_contact_tabbar), R.drawable.image_contact_tabbar, CoralContactFragment.class);
	}

	/**
	 * Each tab gets its own CoralTabbarView as its indicator. Its fragment class is registered
	 * with a null argument bundle.
	 */
	private void addTab(String name, String title, int imageResourceId, Class<?> fragmentClass) {
		CoralTabbarView tabbarView = new CoralTabbarView(this, title, imageResourceId);
		mTabHost.addTab(mTabHost.newTabSpec(name).setIndicator(tabbarView), fragmentClass, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The activity re-registers as an observer on every resume.
		// java.util.Observable.addObserver skips an observer that is already registered, so this
		// adds no duplicates. The observer is removed only in onDestroy, so update can still fire
		// while the activity is paused.
		CoralAPIClient.getInstance().initialize();
		CoralAPIClient.getInstance().addObserver(this);
		setInstance(this);

		// Connects only while no fix is known. Once a fix arrives, mLocationClient is set to null,
		// so later resumes skip this step.
		if (mCurrentLocation == null && mLocationClient != null) {
			// Connect the client.
			mLocationClient.connect();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DatabaseHelper.destroy();
		CoralAPIClient.getInstance().deleteObserver(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// getInstance returns null from here until the next onResume.
		setInstance(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The client is kept, so that onResume connects it again while no location is known.
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the prompt row and is ignored. Selecting row 3, for example, stores
		// position 2 and the id of mCities.get(2). setCurrentIndex receives the spinner row
		// itself, 3, not the list index.
		if (parent == mCitySpinner && position > 0) {
			CoralUtility.getInstance().setPositionCity(position - 1);
			CoralCity city = mCities.get(position - 1);
			CoralUtility.getInstance().setIdCity(city.getId());
			mCityAdapter.setCurrentIndex(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onTabChanged(String tabId) {
		// The favorite and contact tabs hide the spinner and stop back stack changes from showing
		// it again. The other tabs register the listener, so updateCitySpinnerState follows their
		// fragment changes.
		boolean hideCitySpinner = tabId.equalsIgnoreCase("favorite") || tabId.equalsIgnoreCase("contact");
		if (hideCitySpinner)
			getSupportFragmentManager().removeOnBackStackChangedListener(this);
		else
			getSupportFragmentManager().addOnBackStackChangedListener(this);
		mCitySpinner.setVisibility(hideCitySpinner ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onBackStackChanged() {
		updateCitySpinnerState();
	}

	/**
	 * Shows the spinner when the catalog, search or hotel fragment is visible and hides it
	 * otherwise. It does nothing before showCitiesFilter has created mCityAdapter.
	 */
	protected void updateCitySpinnerState() {
		if (mCityAdapter != null) {
			FragmentManager fm = getSupportFragmentManager();
			boolean hideCitySpinner = true;
			Fragment fragment = fm.findFragmentByTag("catalog");
			if (fragment != null && fragment.isVisible())
				hideCitySpinner = false;
			if (hideCitySpinner) {
				fragment = fm.findFragmentByTag("search");
				if (fragment != null && fragment.isVisible())
					hideCitySpinner = false;
			}
			if (hideCitySpinner) {
				fragment = fm.findFragmentByTag("hotel");
				if (fragment != null && fragment.isVisible())
					hideCitySpinner = false;
			}
			mCitySpinner.setVisibility(hideCitySpinner ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Returns null outside the span from onResume to onStop.
	 */
	public static CoralActivity getInstance() {
		return mInstance;
	}

	public static void setInstance(CoralActivity instance) {
		mInstance = instance;
	}

	@Override
	public void onClick(View v) {
		// Clicking a different tab view moves the highlight and rebuilds the content. Clicking the
		// active catalog tab again is passed to the catalog view as a double click.
		if (v instanceof CoralTabbarView) {
			if (v != mActiveTabbar) {
				if (mActiveTabbar != null)
					mActiveTabbar.setActive(false);
				mActiveTabbar = (CoralTabbarView) v;
				mActiveTabbar.setActive(true);
				updateActiveTabbar();
			} else if (v == mCatalogTabbar) {
				mCatalogView.onDoubleTabbarClicked();
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only notifications from the API client that carry data reload the cities. A negative
		// city id, meaning none has been chosen yet, first shows the full-screen list and its
		// progress bar.
		if (observable == CoralAPIClient.getInstance()) {
			if (data != null) {
				if (CoralUtility.getInstance().getIdCity() < 0) {
					mCityViewGroup.setVisibility(View.VISIBLE);
					mCityProgressBar.setVisibility(View.VISIBLE);
				}
				getCities();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Choosing the current city again does nothing. Otherwise the city's id and position are
		// stored and the overlay is removed from the root. Its references are nulled, so
		// updateOrientation and getCities skip it later, and the spinner takes over city choice.
		if (parent == mCityListView) {
			CoralCity city = mCityListAdapter.getItem(position);
			if (city != null) {
				if (city.getId() != CoralUtility.getInstance().getIdCity()) {
					CoralUtility.getInstance().setPositionCity(position);
					CoralUtility.getInstance().setIdCity(city.getId());
					mRootViewGroup.removeView(mCityViewGroup);
					mCityViewGroup = null;
					mCityListView = null;
					mCityProgressBar = null;
					mCityListAdapter = null;
					showCitiesFilter();
				}
			}
		}
	}

	/**
	 * Each content view is created once and then kept. The first visit calls refreshData; later
	 * visits reattach the view and call reloadData, except the favorite view, which is only
	 * reattached. The view that is shown becomes mNavView, is registered with the API client and
	 * then receives onTabbarClicked.
	 */
	private void updateActiveTabbar() {
		if (mNavView != null) {
			mMainFrameLayout.removeView(mNavView);
			CoralAPIClient.getInstance().deleteObserver(mNavView);
		}
		if (mActiveTabbar == mCatalogTabbar) {
			if (mCatalogView == null) {
				mCatalogView = (CoralCatalogView) CoralView.newInstance(this, CoralCatalogView.class);
				mMainFrameLayout.addView(mCatalogView);
				mCatalogView.refreshData();
			} else {
				mMainFrameLayout.addView(mCatalogView);
				mCatalogView.reloadData();
			}
			mNavView = mCatalogView;
		} else if (mActiveTabbar == mSearchTabbar) {
			if (mSearchView == null) {
				mSearchView = (CoralSearchView) CoralView.newInstance(this, CoralSearchView.class);
				mMainFrameLayout.addView(mSearchView);
				mSearchView.refreshData();
			} else {
				mMainFrameLayout.addView(mSearchView);
				mSearchView.reloadData();
			}
			mNavView = mSearchView;
		} else if (mActiveTabbar == mHotelTabbar) {
			if (mHotelView == null) {
				mHotelView = (CoralHotelView) CoralView.newInstance(this, CoralHotelView.class);
				mMainFrameLayout.addView(mHotelView);
				mHotelView.refreshData();
			} else {
				mMainFrameLayout.addView(mHotelView);
				mHotelView.reloadData();
			}
			mNavView = mHotelView;
		} else if (mActiveTabbar == mFavoriteTabbar) {
			if (mFavoriteView == null) {
				mFavoriteView = (CoralFavoriteView) CoralView.newInstance(this, CoralFavoriteView.class);
				mMainFrameLayout.addView(mFavoriteView);
				mFavoriteView.refreshData();
			} else {
				mMainFrameLayout.addView(mFavoriteView);
			}
			mNavView = mFavoriteView;
		} else if (mActiveTabbar == mContactTabbar) {
			if (mContactView == null) {
				mContactView = (CoralContactView) CoralView.newInstance(this, CoralContactView.class);
				mMainFrameLayout.addView(mContactView);
				mContactView.refreshData();
			} else {
				mMainFrameLayout.addView(mContactView);
				mContactView.reloadData();
			}
			mNavView = mContactView;
		}
		CoralAPIClient.getInstance().addObserver(mNavView);
		mNavView.onTabbarClicked();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// When getLastLocation returns no fix, updates are requested every 5 s, at most every 1 s,
		// at balanced power. onLocationChanged then takes the first fix. When a fix is available,
		// the client is released at once, which also stops onResume from connecting again.
		mCurrentLocation = mLocationClient.getLastLocation();
		if (mCurrentLocation == null) {
			LocationRequest request = LocationRequest.create();
			request.setInterval(5000);
			request.setFastestInterval(1000);
			request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			mLocationClient.requestLocationUpdates(request, this);
		} else {
			mLocationClient.disconnect();
			mLocationClient = null;
		}
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the first update is kept. The client then stops its updates, disconnects and is
		// released.
		if (mCurrentLocation == null) {
			mCurrentLocation = location;
			mLocationClient.removeLocationUpdates(this);
			mLocationClient.disconnect();
			mLocationClient = null;
		}
	}

	public Location getCurrentLocation() {
		return mCurrentLocation;
	}

	public CameraUpdate getCameraUpdate() {
		return mCameraUpdate;
	}

	/**
	 * Adds the view as the last child of mRootLinearLayout and plays the present animation on it.
	 * An existing child is removed at once, without animation. Calls made while any animation runs
	 * are dropped.
	 */
	public void presentCoralView(CoralView view) {
		if (!mAnimating) {
			if (mChildView != null) {
				// dismiss current child and present new
				mRootLinearLayout.removeView(mChildView);
				mChildView = null;
			}
			mAnimating = true;
			mRootLinearLayout.addView(view);
			mChildView = view;
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.present);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mAnimating = false;
				}
			});
			view.startAnimation(animation);
		}
	}

	/**
	 * Plays the dismiss animation on the current child and removes the child only when the
	 * animation ends, so it stays laid out while it animates. A view must have been presented
	 * first, because mChildView is used without a check.
	 */
	public void dismissCoralView() {
		if (!mAnimating) {
			mAnimating = true;
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.dismiss);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mAnimating = false;
					mRootLinearLayout.removeView(mChildView);
					mChildView = null;
				}
			});
			mChildView.startAnimation(animation);
		}
	}

	/**
	 * Nulling the field turns a second call into a no-op. That matters because both the delayed
	 * runnable and onRetainCustomNonConfigurationInstance call this method.
	 */
	protected void removeSplashScreen() {
		if (mSplashDialog != null) {
			mSplashDialog.dismiss();
			mSplashDialog = null;
		}
	}

	/**
	 * The dialog cannot be cancelled by the user. A handler closes it after 3000 ms, unless a
	 * configuration change closes it earlier.
	 */
	protected void showSplashScreen() {
		mSplashDialog = new Dialog(this, R.style.SplashScreen);
		mSplashDialog.setContentView(R.layout.coral_splash);
		mSplashDialog.setCancelable(false);
		mSplashDialog.show();

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				removeSplashScreen();
			}
		}, 3000);
	}

	// класс для сохранения состояния
	private class CoralStateSaver {
		/**
		 * True when the splash was still showing at the configuration change, in which case the
		 * next onCreate shows it again.
		 */
		private boolean mShowedSplash;

		public boolean isShowedSplash() {
			return mShowedSplash;
		}

		public void setShowedSplash(boolean mShowedSplash) {
			this.mShowedSplash = mShowedSplash;
		}

		public CoralStateSaver() {
			this.mShowedSplash = false;
		}

	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Records whether the splash is up and closes it. The activity instance created next reads
		// the flag and shows its own splash.
		CoralStateSaver data = new CoralStateSaver();
		if (mSplashDialog != null) {
			data.setShowedSplash(true);
			removeSplashScreen();
		}
		return data;
	}

	/**
	 * Walks the view tree depth first, searching nested groups recursively, and gives every
	 * SurfaceView a transparent background.
	 */
	private void setMapTransparent(ViewGroup group) {
		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				setMapTransparent((ViewGroup) child);
			} else if (child instanceof SurfaceView) {
				child.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		}
	}

	@SuppressWarnings("deprecation")
	public GoogleMap newMapFragment(ViewGroup viewGroup) {
		int containerViewId = viewGroup.getId();
		GoogleMap map = null;
		if (mContainerViewId == containerViewId && mMapFragment != null) {
			map = mMapFragment.getMap();
		} else {
			mContainerViewId = containerViewId;
			if (mMapFragment != null) {
				getSupportFragmentManager().beginTransaction().remove(mMapFragment).commit();
				mMapFragment = null;
				getSupportFragmentManager().executePendingTransactions();
			}
			SupportMapFragment mapFragment = SupportMapFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(containerViewId, mapFragment).commit();
			// Asks the view hierarchy for a transparent region over the container so the map's
			// surface can show through.
			viewGroup.requestTransparentRegion(viewGroup);
			getSupportFragmentManager().executePendingTransactions();
			mMapFragment = mapFragment;
			map = mMapFragment.getMap();
		}
		return map;
	}

	/**
	 * This removal is committed without executePendingTransactions, unlike in newMapFragment.
	 * mContainerViewId is left as it is, but with mMapFragment null the next newMapFragment call
	 * builds a new fragment anyway.
	 */
	public void removeMapFragment() {
		if (mMapFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(mMapFragment).commit();
			mMapFragment = null;
		}
	}

	/**
	 * Returns true only on SUCCESS. A recoverable error shows the Play Services dialog to the
	 * user; in every failing case the caller skips push registration and location.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	private void registerInBackground() {
		// Registration runs inside an AsyncTask, off the main thread. The id is sent to the
		// backend before it is stored. An IOException is dropped, and then nothing is sent or
		// stored.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (gcm != null) {
						mRegistrationPushId = gcm.register(SENDER_ID);
						Log.v(TAG, "Device registered");

						sendRegistrationPushIdToBackend();
						CoralUtility.getInstance().storeRegistrationPushId(mRegistrationPushId);
					}
				} catch (IOException ex) {
				}
				return null;
			}
		}.execute(null, null, null);
	}

	/**
	 * Hands the id to the API client. This runs on the AsyncTask's background thread.
	 */
	private void sendRegistrationPushIdToBackend() {
		CoralAPIClient.getInstance().sendRegistrationPushId(mRegistrationPushId);
	}

	/**
	 * Switches the tab host to the hotel tab. Its CoralHotelFragment is told to reload in full: at
	 * once if it is showing, else when it resumes (a fragment not made yet loads fresh anyway).
	 */
	protected void openHotelOfDayTab() {
		// The highlight moves to mHotelTabbar only when that tab is not already active, so a
		// repeated call leaves the tab views as they are.
		if (mActiveTabbar != null) {
			if (mActiveTabbar != mHotelTabbar)
				mActiveTabbar.setActive(false);
		}
		if (mActiveTabbar != mHotelTabbar) {
			mActiveTabbar = mHotelTabbar;
			mActiveTabbar.setActive(true);
		}
		mTabHost.setCurrentTabByTag("hotel");
		CoralHotelFragment hotelFragment = (CoralHotelFragment) getSupportFragmentManager().findFragmentByTag("hotel");
		if (hotelFragment != null) {
			hotelFragment.setRefreshData(true);
			if (hotelFragment.isResumed())
				hotelFragment.refreshData();
		}
	}

	public void receiveNotificationMessage(final String message) {
		final CoralActivity activity = this;
		// This may be called from a non-UI thread, so the dialog is built on the main looper. The
		// first button only closes the dialog. The second also opens the hotel-of-the-day tab.
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.coral_alert_dialog_push, null, false);
				TextView textView = (TextView) contentView.findViewById(R.id.title_text_view);
				textView.setText(message);
				final Dialog dialog = new Dialog(activity, R.style.CoralDialog);
				// The dialog takes its size from the width_dialog_view and height_dialog_view
				// dimensions instead of wrapping its content.
				dialog.setContentView(contentView, new ViewGroup.LayoutParams(activity.getResources().getDimensionPixelSize(R.dimen.width_dialog_view), activity.getResources().getDimensionPixelSize(R.dimen.height_dialog_view)));
				Button button = (Button) contentView.findViewById(R.id.button1_alert_dialog);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				button = (Button) contentView.findViewById(R.id.button2_alert_dialog);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						openHotelOfDayTab();
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Options are built on the first call and cache images both in memory and on disk.
	 */
	public DisplayImageOptions getCacheMemoryDisplayImageOptions() {
		if (mCacheMemoryDisplayImageOptions == null)
			mCacheMemoryDisplayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		return mCacheMemoryDisplayImageOptions;
	}

	/**
	 * Backs the full-screen city list. A null list counts as empty, and positions outside 0 to
	 * count - 1 give a null item and an id of 0.
	 */
	public class CityAdapter extends BaseAdapter {
		private List<CoralCity> mCities;

		public CityAdapter(List<CoralCity> cities) {
			mCities = cities;
		}

		@Override
		public int getCount() {
			return mCities != null ? mCities.size() : 0;
		}

		@Override
		public CoralCity getItem(int position) {
			return position >= 0 && position < getCount() ? mCities.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			CoralCity city = getItem(position);
			return city != null ? city.getId() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) CoralActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.coral_city_item_view, parent, false);
			}
			TextView textView = (TextView) convertView;
			CoralCity city = getItem(position);
			textView.setText(city.getName());

			// The checkmark is cleared on every other row, because a recycled convertView may
			// still carry it from an earlier row.
			if (city.getId() == CoralUtility.getInstance().getIdCity())
				textView.setCompoundDrawablesWithIntrinsicBounds(null, null, CoralActivity.this.getResources().getDrawable(R.drawable.ic_check_blue), null); // устанавливаем флажок, если идентификаторы совпали
			else
				textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

			return convertView;
		}

	}

	/**
	 * Only landscape and portrait switch backgrounds; any other orientation value leaves them
	 * unchanged. The city overlay is skipped once it has been removed.
	 */
	protected void updateOrientation(Configuration config) {
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mRootLinearLayout.setBackgroundResource(R.drawable.ic_general_background);
			if (mCityViewGroup != null)
				mCityViewGroup.setBackgroundResource(R.drawable.ic_background_present);
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mRootLinearLayout.setBackgroundResource(R.drawable.ic_general_background_portrait);
			if (mCityViewGroup != null)
				mCityViewGroup.setBackgroundResource(R.drawable.ic_background_present_portrait);
		}
	}

	/**
	 * Requests "cities" with a one-day cache, and the TypeToken tells the API client to parse the
	 * response into CoralGsonListObject<CoralCity>. A server error or an empty list changes
	 * nothing except hiding the progress bar.
	 */
	protected void getCities() {
		Type type = new TypeToken<CoralGsonListObject<CoralCity>>() {}.getType();

		CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
				if (!serverError) {
					CoralGsonListObject<CoralCity> gsonObject = (CoralGsonListObject<CoralCity>) responseObject;
					if (gsonObject != null && gsonObject.getListData() != null && gsonObject.getListData().size() > 0) {
						List<CoralCity> cities = gsonObject.getListData();
						CoralUtility.getInstance().setCities(cities);
						if (CoralUtility.getInstance().getIdCity() < 0) {
							mCities = cities;
							mCityListAdapter = new CityAdapter(cities);
							mCityListView.setAdapter(mCityListAdapter);
						} else {
							// With a city already chosen, the spinner is built the first time a
							// list arrives. After that it is rebuilt only for data that did not
							// come from the cache, so a cached answer cannot replace fresh data.
							if (mCities == null ||  !fromCache) {
								mCities = cities;
								showCitiesFilter();
							}
						}
					}
				}
				// The progress bar is null after a city has been picked from the overlay, hence
				// the check.
				if (mCityProgressBar != null)
					mCityProgressBar.setVisibility(View.GONE);
			}
		};

		CoralAPIClient.getInstance().startRequest(ID_CITY_REQUEST_CACHE_INTERVAL, ID_CITY_REQUEST_TAG, "cities", null, type, finishListener);
	}

	/**
	 * Only valid while the overlay exists, because onItemClick sets mCityViewGroup to null.
	 */
	public void hideCities(boolean hidden) {
		mCityViewGroup.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	/**
	 * Builds a new FilterAdapter over mCities with the prompt string, then restores the stored
	 * position. A stored position p selects spinner row p + 1. A negative position leaves the
	 * prompt selected. The listener is set first, so a restored selection can reach
	 * onItemSelected, which stores the same city again.
	 */
	protected void showCitiesFilter() {
		mCitySpinner.setVisibility(View.VISIBLE);
		mCityAdapter = new FilterAdapter(this, mCities, false, getResources().getString(R.string.choose_your_city));
		mCitySpinner.setAdapter(mCityAdapter);
		mCitySpinner.setOnItemSelectedListener(this);
		int position = CoralUtility.getInstance().getPositionCity();
		if (position >= 0)
			mCitySpinner.setSelection(position + 1); // учитываем первый "фиктивный элемент"
	}

}
