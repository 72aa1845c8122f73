/*
 * Checks how CoralActivity settles on a city at start: a full-screen city list on first start, and
 * a preselected spinner when a city is already stored. Both tests wait on countriesLoaded, which
 * polls the catalog fragment's country carousel for an exact count. That count differs by city (2
 * or 3), so reaching it shows the catalog was reloaded for the chosen city.
 */
package com.elnotor.coral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.elnotor.carousel.Carousel;
import com.elnotor.coral.activity.CoralActivity;
import com.elnotor.coral.model.CoralCity;
import com.elnotor.coral.utility.CoralUtility;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.nortevel.coral.R;

@RunWith(RobolectricTestRunner.class)
public class CoralStartTest {

	private static Adapter countries(CoralActivity activity) {
		Fragment catalog = activity.getSupportFragmentManager().findFragmentByTag("catalog");
		return ((Carousel) catalog.getView().findViewById(R.id.country_carousel)).getAdapter();
	}

	private static Callable<Boolean> countriesLoaded(final CoralActivity activity, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The carousel may have no adapter until the first reply, so null is checked
				// before the count.
				return countries(activity) != null && countries(activity).getCount() == count;
			}
		};
	}

	@Test
	public void firstStartPicksACityFromTheFullScreenList() {
		final CoralActivity activity = CoralTestSupport.launch(false).get();
		ListView cityList = (ListView) activity.findViewById(R.id.city_list_view);
		CoralTestSupport.waitCount(cityList, 2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.city_relative_layout).getVisibility());
		Fragment catalog = activity.getSupportFragmentManager().findFragmentByTag("catalog");
		assertEquals(View.GONE, catalog.getView().findViewById(R.id.country_button_catalog).getVisibility());

		CoralCity second = (CoralCity) cityList.getAdapter().getItem(1);
		// Picking list position 1 shows as spinner position 2 below, one higher than in the list.
		cityList.performItemClick(null, 1, second.getId());
		CoralTestSupport.idleUntil(countriesLoaded(activity, 2));

		assertEquals(second.getId(), CoralUtility.getInstance().getIdCity());
		// Once a city is chosen, the full-screen city layout is removed from the view tree, not
		// merely hidden.
		assertNull(activity.findViewById(R.id.city_relative_layout));
		Spinner spinner = (Spinner) activity.findViewById(R.id.city_spinner);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(2, spinner.getSelectedItemPosition());
		// The country button, GONE before a city existed, becomes visible.
		assertEquals(View.VISIBLE, catalog.getView().findViewById(R.id.country_button_catalog).getVisibility());
	}

	@Test
	public void laterStartSelectsTheStoredCityAndReloadsForAnother() {
		// The activity is built here rather than through launch, because launch would store city
		// 1. This sets up the server and fresh singletons, then stores city id 2 at position 1.
		CoralTestSupport.server();
		CoralTestSupport.resetApp();
		CoralTestSupport.storeCity(2, 1);
		final CoralActivity activity = org.robolectric.Robolectric.buildActivity(CoralActivity.class).setup().get();
		Spinner spinner = (Spinner) activity.findViewById(R.id.city_spinner);
		CoralTestSupport.idleUntil(countriesLoaded(activity, 2));
		CoralTestSupport.waitAdapter(spinner);
		// Stored position 1 shows as spinner position 2, the same offset as in the first test.
		assertEquals(2, spinner.getSelectedItemPosition());
		assertTrue(activity.findViewById(R.id.city_relative_layout).getVisibility() != View.VISIBLE);

		// let the start's requests end first, so that the city picked below is the only reload
		CoralTestSupport.idleUntilQuiet();
		// Spinner position 1 is stored as city id 1 at position 0, and the catalog reloads to that
		// city's 3 countries.
		spinner.setSelection(1);
		CoralTestSupport.idleUntil(countriesLoaded(activity, 3));
		assertEquals(1, CoralUtility.getInstance().getIdCity());
		assertEquals(0, CoralUtility.getInstance().getPositionCity());
	}
}
