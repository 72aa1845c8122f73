/*
 * Drives the search tab of CoralActivity under Robolectric against the local API server that
 * CoralTestSupport starts, and checks that the parameter form, its pickers and the result list
 * work together. Each test first calls openSearchTab, which launches the activity and sets
 * mActivity. current() then looks up whatever fragment fills the tab content, so a test sees every
 * switch between form, results and hotel detail. The helpers chain: open flips the form's
 * ViewAnimator to a picker and waits for its rows, pick clicks a row and checks the flip back, and
 * search presses the button and returns the result list.
 */
package com.elnotor.coral;

import static com.elnotor.coral.CoralTestSupport.hotel;
import static com.elnotor.coral.CoralTestSupport.text;
import static com.elnotor.coral.CoralTestSupport.waitCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import com.elnotor.coral.activity.CoralActivity;
import com.elnotor.coral.detail.CoralDetailSearchFragment;
import com.elnotor.coral.model.CoralCity;
import com.elnotor.coral.search.CoralSearchFragment;
import com.elnotor.coral.search.CoralSearchResultFragment;
import com.elnotor.coral.search.Parameter;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.nortevel.coral.R;

@RunWith(RobolectricTestRunner.class)
public class CoralSearchTest {

	/**
	 * Set by openSearchTab; current() and every helper read it, so each test must call
	 * openSearchTab before anything else.
	 */
	private CoralActivity mActivity;

	private View openSearchTab(boolean withCity) {
		// When withCity is true, launch stores city id 1 at position 0 before the activity starts.
		// It returns only after the API client holds a session token, so the form's requests can
		// be answered.
		mActivity = CoralTestSupport.launch(withCity).get();
		((TabHost) mActivity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("search");
		// settle idles the main looper 15 times with 20 ms pauses, giving the tab switch time to
		// finish before the fragment is checked.
		CoralTestSupport.settle();
		assertTrue(current() instanceof CoralSearchFragment);
		return current().getView();
	}

	private Fragment current() {
		// The fragment in R.id.realtabcontent is replaced as the flow moves on, so callers ask for
		// it again after each step instead of keeping a reference.
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/** Taps a form value and waits for its picker's list; checks the flip and the "All" row. */
	private ListView open(View form, int valueId, int pickerId, int child) {
		ViewAnimator animator = (ViewAnimator) form.findViewById(R.id.view_animator);
		form.findViewById(valueId).performClick();
		// child is the picker's index in the animator as the tests pass it: 1 country, 2 place, 3
		// catalog, 4 food, 5 concept; 0 is the form itself.
		assertEquals(child, animator.getDisplayedChild());
		assertEquals(pickerId, animator.getCurrentView().getId());
		assertTrue(animator.getInAnimation() instanceof ScaleAnimation);
		final ListView list = (ListView) animator.getCurrentView().findViewById(R.id.list_view_parameter);
		// More than one row is required because row 0 is always the "Любой" entry checked below,
		// so one row alone holds no value from the server yet; idleUntil fails after 15 seconds.
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		});
		assertEquals("Любой", ((Parameter) list.getAdapter().getItem(0)).getName());
		return list;
	}

	/** Picks a row; the form flips back. */
	private Parameter pick(View form, ListView list, int position) {
		// The row's item is read before the click and returned, so callers can compare its name
		// with the text the form then shows.
		Parameter parameter = (Parameter) list.getAdapter().getItem(position);
		// The click passes no view and id 0, so the picker has to act on the position alone.
		list.performItemClick(null, position, 0);
		assertEquals(0, ((ViewAnimator) form.findViewById(R.id.view_animator)).getDisplayedChild());
		return parameter;
	}

	private ListView search(View form) {
		form.findViewById(R.id.button_search).performClick();
		// After settling, the form must have been replaced by the result fragment; the returned
		// list may still be empty, so callers wait on it with waitCount.
		CoralTestSupport.settle();
		assertTrue(current() instanceof CoralSearchResultFragment);
		return (ListView) current().getView().findViewById(R.id.list_view);
	}

	@Test
	public void eachParameterOpensItsPickerAndShowsThePick() {
		View form = openSearchTab(true);
		ListView places = (ListView) form.findViewById(R.id.place_parameter_view).findViewById(R.id.list_view_parameter);
		// With no country picked yet, the place picker (child 2) opens but its list gets no
		// adapter, so no places are loaded.
		form.findViewById(R.id.place_text_view_parameters_search).performClick();
		CoralTestSupport.settle();
		assertEquals(2, ((ViewAnimator) form.findViewById(R.id.view_animator)).getDisplayedChild());
		assertNull(places.getAdapter());
		// The picker's own button closes it without a pick and flips back to the form.
		form.findViewById(R.id.place_parameter_view).findViewById(R.id.button_parameter).performClick();

		// Row 1 is the first value after "Любой". The country is picked before the place because
		// the place list stays unloaded until a country is set.
		assertEquals("Турция", pick(form, open(form, R.id.country_text_view_parameters_search, R.id.country_parameter_view, 1), 1).getName());
		assertEquals("Турция", text(form, R.id.country_text_view_parameters_search));
		assertEquals("Анталья", pick(form, open(form, R.id.place_text_view_parameters_search, R.id.place_parameter_view, 2), 1).getName());
		assertEquals("Анталья", text(form, R.id.place_text_view_parameters_search));
		// A catalog pick is shown as an image rather than text, so only the drawable is checked.
		pick(form, open(form, R.id.catalog_text_view_parameters_search, R.id.catalog_parameter_view, 3), 1);
		assertNotNull(((ImageView) form.findViewById(R.id.catalog_image_view_parameters_search)).getDrawable());
		assertEquals("RO", pick(form, open(form, R.id.food_text_view_parameters_search, R.id.food_parameter_view, 4), 1).getName());
		assertEquals("RO", text(form, R.id.food_text_view_parameters_search));
		assertEquals("SPA", pick(form, open(form, R.id.concept_text_view_parameters_search, R.id.concept_parameter_view, 5), 1).getName());
		assertEquals("SPA", text(form, R.id.concept_text_view_parameters_search));
		((EditText) form.findViewById(R.id.keyword_edit_text_parameters_search)).setText("sea");
		assertEquals("sea", text(form, R.id.keyword_edit_text_parameters_search));
	}

	@Test
	public void searchPagesResultsOpensAHotelAndTheStripGoesBack() {
		View form = openSearchTab(true);
		assertTrue(form.findViewById(R.id.button_search).isEnabled());
		ListView results = search(form);
		// The first page holds 20 hotels. Selecting row 19, the last one, makes the list load
		// more, and the count reaching 31 means the next page added 11 rows.
		waitCount(results, 20);
		results.setSelection(19);
		waitCount(results, 31);

		// Clicking the search strip above the results goes back to the parameter form.
		current().getView().findViewById(R.id.search_frame_layout).performClick();
		CoralTestSupport.settle();
		assertTrue(current() instanceof CoralSearchFragment);

		EditText keyword = (EditText) current().getView().findViewById(R.id.keyword_edit_text_parameters_search);
		keyword.setText("beach");
		// The keyboard's search action on the keyword field starts a search just as the button
		// does.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		CoralTestSupport.settle();
		assertTrue(current() instanceof CoralSearchResultFragment);
		results = (ListView) current().getView().findViewById(R.id.list_view);
		// The server lowercases both the keyword and each hotel name before matching, so "beach"
		// finds the 8 names that contain "Beach".
		waitCount(results, 8);
		for (int i = 0; i < 8; i++)
			assertTrue(hotel(results, i).getName().contains("Beach"));

		results.performItemClick(null, 2, 0);
		CoralTestSupport.settle();
		assertTrue(current() instanceof CoralDetailSearchFragment);
	}

	@Test
	public void searchIsRefusedUntilACityIsChosen() {
		View form = openSearchTab(false);
		View button = form.findViewById(R.id.button_search);
		// With no stored city the button starts disabled. Neither a click nor the keyboard action
		// below may leave the form.
		assertFalse(button.isEnabled());
		button.performClick();
		((EditText) form.findViewById(R.id.keyword_edit_text_parameters_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		CoralTestSupport.settle();
		assertTrue(current() instanceof CoralSearchFragment);

		// The city list belongs to the activity, not to the form fragment.
		ListView cityList = (ListView) mActivity.findViewById(R.id.city_list_view);
		CoralTestSupport.waitCount(cityList, 2);
		// The click passes the city's own id as the item id.
		cityList.performItemClick(null, 0, ((CoralCity) cityList.getAdapter().getItem(0)).getId());
		CoralTestSupport.settle();
		// The same button instance becomes enabled, so picking a city updates the form that is
		// already shown.
		assertTrue(button.isEnabled());
	}

	@Test
	public void anotherCountryDropsThePlaceFromFormAndSearch() {
		View form = openSearchTab(true);
		pick(form, open(form, R.id.country_text_view_parameters_search, R.id.country_parameter_view, 1), 1);
		pick(form, open(form, R.id.place_text_view_parameters_search, R.id.place_parameter_view, 2), 1);
		// Switching to the country in row 2 must clear the place text chosen for the former
		// country.
		assertEquals("Египет", pick(form, open(form, R.id.country_text_view_parameters_search, R.id.country_parameter_view, 1), 2).getName());
		assertEquals("", text(form, R.id.place_text_view_parameters_search));
		// Reopening the place picker now lists the new country's places.
		ListView places = open(form, R.id.place_text_view_parameters_search, R.id.place_parameter_view, 2);
		assertEquals("Хургада", ((Parameter) places.getAdapter().getItem(1)).getName());
		form.findViewById(R.id.place_parameter_view).findViewById(R.id.button_parameter).performClick();

		ListView results = search(form);
		// Three hotels, all of "Египет", come back, so the search carried no place filter from the
		// former country.
		waitCount(results, 3);
		for (int i = 0; i < 3; i++)
			assertEquals("Египет", hotel(results, i).getCountry());
	}

	@Test
	public void theLatePlacesOfTheFormerCountryAreNotShown() {
		View form = openSearchTab(true);
		ListView countries = open(form, R.id.country_text_view_parameters_search, R.id.country_parameter_view, 1);
		// Picking the first country starts loading its places; the list is kept so the next
		// country can be picked without waiting in open again.
		pick(form, countries, 1);
		// Egypt is picked while Turkey's places are still asked for
		form.findViewById(R.id.place_text_view_parameters_search).performClick();
		form.findViewById(R.id.place_parameter_view).findViewById(R.id.button_parameter).performClick();
		form.findViewById(R.id.country_text_view_parameters_search).performClick();
		assertEquals("Египет", pick(form, countries, 2).getName());
		// Waits until the app's request queue has no pending request, so the late reply for the
		// former country has arrived before the check.
		CoralTestSupport.idleUntilQuiet();
		// The place list is still empty, so that late reply did not fill it.
		assertEquals(0, ((ListView) form.findViewById(R.id.place_parameter_view).findViewById(R.id.list_view_parameter)).getAdapter().getCount());
	}

	@Test
	public void cancelKeepsThePickAndAllLiftsTheFilter() {
		View form = openSearchTab(true);
		pick(form, open(form, R.id.country_text_view_parameters_search, R.id.country_parameter_view, 1), 2);
		open(form, R.id.country_text_view_parameters_search, R.id.country_parameter_view, 1);
		// Pressing the picker's button without a row returns to the form and keeps the earlier
		// pick.
		form.findViewById(R.id.country_parameter_view).findViewById(R.id.button_parameter).performClick();
		assertEquals(0, ((ViewAnimator) form.findViewById(R.id.view_animator)).getDisplayedChild());
		assertEquals("Египет", text(form, R.id.country_text_view_parameters_search));

		// Row 0, "Любой", is shown as the country, and the following search returns a full first
		// page of 20 hotels.
		pick(form, open(form, R.id.country_text_view_parameters_search, R.id.country_parameter_view, 1), 0);
		assertEquals("Любой", text(form, R.id.country_text_view_parameters_search));
		waitCount(search(form), 20);
	}
}
