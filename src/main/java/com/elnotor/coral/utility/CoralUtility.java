/*
 * Holds app-wide state in one lazily created instance. That state is an Activity context with its
 * display metrics, resource lookups, an alert dialog, a push registration ID tied to the app
 * version code, and the chosen city. setActivity must run before any method that reads resources,
 * preferences or package data, since they all go through the stored context. The city ID and the
 * city's position in the list are cached in fields and backed by a private SharedPreferences file.
 * setIdCity notifies observers with no argument, while setCities passes the new list and first
 * derives the position from the stored ID.
 */
package com.elnotor.coral.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnotor.coral.model.CoralCity;

import java.util.List;
import java.util.Observable;

import ru.nortevel.coral.R;

public final class CoralUtility extends Observable {

	private final String TAG = CoralUtility.class.getSimpleName();
	private static CoralUtility mInstance;

	private CoralUtility() {

	}

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static CoralUtility getInstance() {
		if (mInstance == null) {
			mInstance = new CoralUtility();
		}
		return mInstance;
	}

	/**
	 * The Activity given to setActivity; every resource, preference and package lookup below goes
	 * through it.
	 */
	private Context mContext;
	private List<CoralCity> mCities;

	private DisplayMetrics mDisplayMetrics;

	public DisplayMetrics getDisplayMetrics() {
		return mDisplayMetrics;
	}

	public void setActivity(Activity activity) {
		mContext = activity;
		mDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
	}

	/**
	 * Returns the rounded pixel size as decimal text, e.g. a dimension resolving to 24 pixels
	 * gives "24".
	 */
	public String getPixel(int id) {
		return Integer.toString(mContext.getResources()
				.getDimensionPixelSize(id));
	}

	/**
	 * The cast truncates the float pixel value, so 10.75 px becomes 10.
	 */
	public int getDimension(int id) {
		return (int) mContext.getResources().getDimension(id);
	}

	/**
	 * Returns null instead of throwing when the id has no string resource, so callers must handle
	 * null.
	 */
	public String getResourceString(int id) {
		String result = null;
		try {
			result = mContext.getResources().getString(id);
		} catch (Resources.NotFoundException e) {
		}
		return result;
	}

	/**
	 * Same as getResourceString: null when the array resource is not found.
	 */
	public String[] getResourceStringArray(int id) {
		String[] result = null;
		try {
			result = mContext.getResources().getStringArray(id);
		} catch (Resources.NotFoundException e) {
		}
		return result;
	}

	/**
	 * Delegates to the two-argument form with R.string.app_name passed as the title argument.
	 */
	public void showAlertDialog(int string) {
		showAlertDialog(R.string.app_name, string);
	}

	/**
	 * The dialog is sized from width_dialog_view and height_dialog_view, and its button closes
	 * it.
	 */
	public void showAlertDialog(int title, int string) {
		// Inflated with no parent, so the size comes only from the layout params given to
		// setContentView below.
		ViewGroup layout = (ViewGroup) ((LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.coral_alert_dialog, null, false);
		final TextView textView = (TextView) layout
				.findViewById(R.id.title_text_view);
		textView.setText(string);
		final Dialog dialog = new Dialog(this.mContext, R.style.CoralDialog);
		dialog.setContentView(layout, new ViewGroup.LayoutParams(
				mContext.getResources().getDimensionPixelSize(
						R.dimen.width_dialog_view), mContext.getResources()
						.getDimensionPixelSize(R.dimen.height_dialog_view)));
		Button button = (Button) layout
				.findViewById(R.id.button_alert_dialog);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private static final String PROPERTY_APP_VERSION = "app_version";
	public static final String PROPERTY_REGISTRATION_PUSH_ID = "registration_push_id";

	/**
	 * Gets the stored push registration ID.
	 *
	 * @return registration ID, or empty string if there is no stored
	 *         registration ID or it was stored by another app version.
	 */
	public String getRegistrationPushId() {
		// The "" default makes a missing key and a stored empty value take the same branch.
		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString(PROPERTY_REGISTRATION_PUSH_ID,
				"");
		if (registrationId.isEmpty()) {
			registrationId = "";
		} else {

			// A stored ID is discarded when the app version has changed
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
					Integer.MIN_VALUE);
			// A missing version reads as Integer.MIN_VALUE, so an ID saved without a version
			// differs from any current versionCode other than that value.
			int currentVersion = getAppVersion();
			if (registeredVersion != currentVersion) {
				registrationId = "";
			}
		}
		return registrationId;
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param registrationId
	 *            registration ID
	 */
	public void storeRegistrationPushId(String registrationId) {
		final SharedPreferences prefs = getGCMPreferences();
		int appVersion = getAppVersion();
		Log.i(TAG, "Saving registrationPushId on app version " + appVersion);
		// The ID and version go in one edit, so they are written together and stay paired; commit
		// writes synchronously.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REGISTRATION_PUSH_ID, registrationId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	private static final String GCM_PREFERENCES = "GCM_PREFERENCES";

	private SharedPreferences getGCMPreferences() {
		return mContext.getSharedPreferences(GCM_PREFERENCES,
				Context.MODE_PRIVATE);
	}

	/**
	 * Reads the versionCode of this app's own package and turns the checked lookup exception into
	 * a RuntimeException.
	 */
	private int getAppVersion() {
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private static final String CORAL_PREFERENCES = "CORAL_PREFERENCES";

	protected SharedPreferences getCoralPreferences() {
		return mContext.getSharedPreferences(CORAL_PREFERENCES,
				Context.MODE_PRIVATE);
	}

	/**
	 * -1 means not loaded; because the stored default is also -1, the getter re-reads preferences
	 * on each call until some non-negative ID has been stored.
	 */
	private int mIdCity = -1;

	public int getIdCity() {
		if (mIdCity < 0) {
			SharedPreferences preferences = getCoralPreferences();
			mIdCity = preferences.getInt(CoralUtility.ID_CITY_PREFERENCE, -1);
		}
		return mIdCity;
	}

	/**
	 * Only positive IDs become text, e.g. 12 gives "12"; 0 and a missing city both give null.
	 */
	public String getIdCityString() {
		if (mIdCity < 0) {
			getIdCity();
		}
		if (mIdCity > 0) {
			return Integer.toString(mIdCity);
		}
		return null;
	}

	private static final String ID_CITY_PREFERENCE = "ID_CITY_PREFERENCE";

	/**
	 * Writes and notifies only when the value differs from the cached one; observers receive no
	 * argument.
	 */
	public void setIdCity(int value) {
		if (mIdCity != value) {
			SharedPreferences preferences = getCoralPreferences();
			SharedPreferences.Editor e = preferences.edit();
			e.putInt(CoralUtility.ID_CITY_PREFERENCE, value);
			e.commit();
			mIdCity = value;
			this.setChanged();
			this.notifyObservers();
		}
	}

	private int mPositionCity = -1;

	public int getPositionCity() {
		if (mPositionCity < 0) {
			SharedPreferences preferences = getCoralPreferences();
			mPositionCity = preferences.getInt(
					CoralUtility.POSITION_CITY_PREFERENCE, -1);
		}
		return mPositionCity;
	}

	private static final String POSITION_CITY_PREFERENCE = "POSITION_CITY_PREFERENCE";

	/**
	 * Same caching as setIdCity, but no observers are notified.
	 */
	public void setPositionCity(int value) {
		if (mPositionCity != value) {
			SharedPreferences preferences = getCoralPreferences();
			SharedPreferences.Editor e = preferences.edit();
			e.putInt(CoralUtility.POSITION_CITY_PREFERENCE, value);
			e.commit();
			mPositionCity = value;
		}
	}

	public List<CoralCity> getCities() {
		return mCities;
	}

	/**
	 * The position saved is the index of the city whose ID matches the stored one. For example,
	 * IDs [5, 12, 7] with stored ID 12 give position 1. If no city matches or the ID is not
	 * positive, the position is left unchanged. A null list clears the field without notifying.
	 */
	public void setCities(List<CoralCity> cities) {
		mCities = cities;
		if (cities != null) {
			int idCity = CoralUtility.getInstance().getIdCity();
			if (idCity > 0) {
				for (int i = 0; i < cities.size(); i++) {
					CoralCity city = cities.get(i);
					if (city.getId() == idCity) {
						CoralUtility.getInstance().setPositionCity(i);
						break;
					}
				}
			}
			this.setChanged();
			this.notifyObservers(mCities);
		}
	}
}
