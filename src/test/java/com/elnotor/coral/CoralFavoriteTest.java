/*
 * Robolectric tests of the favourites tab. Each test launches the activity after emptying the
 * database helper, then stores hotels from the test server's simple-hotel list through
 * DatabaseHelper and switches the TabHost to "favorite". The tests then read the list and spinners
 * of whatever fragment occupies realtabcontent. The helpers poll the main looper through
 * CoralTestSupport until the shown ids equal an expected TreeSet, so assertions run only after the
 * fragment's asynchronous loads finish, and the comparison ignores row order. Spinner entries are
 * picked by position only after their names are checked, so a shifted entry list fails the test
 * instead of filtering by something else.
 */
package com.elnotor.coral;

import static com.elnotor.coral.CoralTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.elnotor.coral.activity.CoralActivity;
import com.elnotor.coral.detail.CoralButtonView;
import com.elnotor.coral.detail.CoralDetailFragment;
import com.elnotor.coral.favorite.CoralFavoriteFragment;
import com.elnotor.coral.filter.Filter;
import com.elnotor.coral.filter.FilterAdapter;
import com.elnotor.coral.model.CoralConcept;
import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.ormlite.DatabaseHelper;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.nortevel.coral.R;

/** The favourites tab: hotels stored as the detail screen's favourite button stores them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class CoralFavoriteTest {

	/**
	 * Kept so that tearDown can drive the same activity down through its lifecycle.
	 */
	private ActivityController<CoralActivity> mController;
	private CoralActivity mActivity;

	@Before
	public void setUp() {
		// A helper left open by an earlier test class would keep that test's database.
		DatabaseHelper.destroy();
		mController = CoralTestSupport.launch(true);
		mActivity = mController.get();
	}

	@After
	public void tearDown() {
		// Steps down in the order Android uses, so the fragments' pause and stop callbacks run
		// before destroy.
		mController.pause().stop().destroy();
	}

	/**
	 * Looked up afresh on every call because switching tabs or opening the detail screen replaces
	 * the fragment in this container, so a cached reference would go stale.
	 */
	private Fragment current() {
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/** Stores the server's hotels with these ids (all when none given) as the detail screen does. */
	private void store(Integer... ids) {
		// Each add must report true. This includes a hotel stored a second time, which the first
		// test relies on.
		for (CoralSimpleHotel hotel : CoralTestSupport.simpleHotels())
			if (ids.length == 0 || Arrays.asList(ids).contains(hotel.getId()))
				assertTrue(DatabaseHelper.getInstance().addSimpleHotel(hotel));
	}

	private View openFavorites() {
		((TabHost) mActivity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("favorite");
		CoralTestSupport.settle();
		// This check makes the later casts and view lookups on current() valid.
		assertTrue(current() instanceof CoralFavoriteFragment);
		return current().getView();
	}

	private ListView list() {
		return (ListView) current().getView().findViewById(R.id.list_view);
	}

	/** Stores every hotel, opens the favourites and chooses Turkey, whose places then load. */
	private void openAllStoredAndChooseTurkey() {
		// The server holds hotels 1 to 31. The Turkey choice narrows them to 1 to 25, and both
		// spinners show 5 entries: the title row, "All" and three choices.
		store();
		openFavorites();
		waitShown(ids(1, 31));
		waitEntries(R.id.country_spinner, 5);
		waitEntries(R.id.concept_spinner, 5);
		choose(R.id.country_spinner, 2, "Турция", ids(1, 25));
		waitEntries(R.id.place_spinner, 6);
	}

	private static TreeSet<Integer> set(Integer... ids) {
		return new TreeSet<Integer>(Arrays.asList(ids));
	}

	/**
	 * Both ends are inclusive, so ids(1, 31) holds 31 values.
	 */
	private static TreeSet<Integer> ids(int from, int to) {
		TreeSet<Integer> ids = new TreeSet<Integer>();
		for (int id = from; id <= to; id++)
			ids.add(id);
		return ids;
	}

	private TreeSet<Integer> shownIds() {
		TreeSet<Integer> ids = new TreeSet<Integer>();
		ListView list = list();
		// A missing adapter counts as an empty list, and the condition re-reads the adapter on
		// each pass while a load may replace it.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			ids.add(((CoralSimpleHotel) list.getAdapter().getItem(i)).getId());
		return ids;
	}

	private void waitShown(final TreeSet<Integer> ids) {
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// For up to five hotels, the wait also needs one laid-out child per hotel so that
				// row() can find them. For example, set(1, 3, 12) needs 3 children. Longer lists
				// may not fit on screen, so only the adapter is compared.
				return shownIds().equals(ids) && (ids.size() > 5 || list().getChildCount() == ids.size());
			}
		});
	}

	/** The shown row of the hotel named name. */
	private View row(String name) {
		// Only laid-out children are searched, so the named hotel must be visible on screen. An
		// absent name fails the test with an AssertionError.
		for (int i = 0; i < list().getChildCount(); i++)
			if (name.equals(text(list().getChildAt(i), R.id.title_text_view)))
				return list().getChildAt(i);
		throw new AssertionError("no row " + name);
	}

	private static int color(LayerDrawable concepts, int layer) {
		// Each concept layer is assumed to be a ShapeDrawable whose paint carries the concept's
		// colour.
		return ((ShapeDrawable) concepts.getDrawable(layer)).getPaint().getColor();
	}

	private Spinner spinner(int id) {
		return (Spinner) current().getView().findViewById(id);
	}

	private void waitEntries(int id, int count) {
		CoralTestSupport.waitCount(spinner(id), count);
	}

	/** Chooses an entry as a user would (row 0 is the title, row 1 "All") and waits for the list. */
	private void choose(int id, int position, String name, TreeSet<Integer> shown) {
		// For category entries a null name is passed, which matches an entry whose getName()
		// returns null.
		assertEquals(name, ((FilterAdapter) spinner(id).getAdapter()).getItem(position).getName());
		// Selecting by position goes through the spinner's selection listener as a user's tap
		// would. The list is then reloaded asynchronously, hence the wait that follows.
		spinner(id).setSelection(position);
		waitShown(shown);
	}

	@Test
	public void listsTheStoredHotelsOrTheEmptyState() {
		final View view = openFavorites();
		assertEquals("Избранное", text(view, R.id.title_text_view));
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// An empty database makes the fragment show its error layout, and this waits for
				// that to happen.
				return view.findViewById(R.id.error_relative_layout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, list().getAdapter().getCount());

		// stored from the detail screen of another tab: the tab shows them on return, each once
		store(1, 3, 12);
		// Storing hotel 3 a second time still reports success, yet waitShown below expects it only
		// once.
		store(3);
		((TabHost) mActivity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("catalog");
		CoralTestSupport.settle();
		openFavorites();
		waitShown(set(1, 3, 12));
		assertEquals(View.GONE, current().getView().findViewById(R.id.error_relative_layout).getVisibility());

		// Golden Sand: Сиде, category 4 = three stars, concepts SPA and family
		final View golden = row("Golden Sand");
		assertEquals("Сиде", text(golden, R.id.subtitle_text_view));
		// The star rating is the left compound drawable, identified by the resource it was created
		// from.
		assertEquals(R.drawable.ic_3_stars_blue, Shadows.shadowOf(((TextView) golden.findViewById(R.id.category_text_view)).getCompoundDrawables()[0]).getCreatedFromResId());
		LayerDrawable concepts = (LayerDrawable) ((ImageView) golden.findViewById(R.id.concept_image_view)).getDrawable();
		assertEquals(2, concepts.getNumberOfLayers());
		// The layers follow the hotel's concept order: concept 23 first, then 30.
		assertEquals(CoralConcept.getColor(23), color(concepts, 0));
		assertEquals(CoralConcept.getColor(30), color(concepts, 1));
		// The title image loads asynchronously, so the wait ends once a drawable is set.
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) golden.findViewById(R.id.title_image_view)).getDrawable() != null;
			}
		});
		// Crystal Sun: category 7 is named, without stars
		View crystal = row("Crystal Sun");
		assertEquals("Аланья", text(crystal, R.id.subtitle_text_view));
		assertEquals("Апартаменты", text(crystal, R.id.category_text_view));
		assertNull(((TextView) crystal.findViewById(R.id.category_text_view)).getCompoundDrawables()[0]);
	}

	@Test
	public void spinnersNarrowTheListAndAnotherCountryDropsThePlace() {
		openAllStoredAndChooseTurkey();
		// Анталья holds every fourth hotel from 1: 1, 5, 9, 13, 17, 21, 25. Each later choice
		// narrows that set further.
		choose(R.id.place_spinner, 2, "Анталья", set(1, 5, 9, 13, 17, 21, 25));
		choose(R.id.category_spinner, 2, null, set(1, 9, 13, 21, 25));
		choose(R.id.concept_spinner, 2, "SPA", set(1, 9, 21));

		// Egypt's category-2 SPA hotels, in any of its places
		choose(R.id.country_spinner, 3, "Египет", set(26, 28));
		// Four entries here are the title, "All" and Egypt's two places.
		waitEntries(R.id.place_spinner, 4);
		assertEquals("Хургада", ((FilterAdapter) spinner(R.id.place_spinner).getAdapter()).getItem(2).getName());
	}

	@Test
	public void tapOpensTheDetailAndAHotelRemovedThereIsLeftOut() {
		store(1, 2, 3, 26);
		openFavorites();
		waitShown(set(1, 2, 3, 26));
		waitEntries(R.id.country_spinner, 5);
		waitEntries(R.id.concept_spinner, 5);
		// Within Turkey only hotels 1, 2 and 3 are stored, and the family concept keeps 2 and 3.
		choose(R.id.country_spinner, 2, "Турция", set(1, 2, 3));
		choose(R.id.concept_spinner, 3, "Семейный отдых", set(2, 3));

		View palm = row("Palm Beach Hotel");
		// Palm Beach Hotel is hotel 2, which is why its removal below leaves only 3.
		list().performItemClick(palm, list().indexOfChild(palm), 2);
		CoralTestSupport.settle();
		assertTrue(current() instanceof CoralDetailFragment);
		final View detail = current().getView();
		assertEquals("Palm Beach Hotel", text(detail, R.id.title_text_view));
		// The detail screen labels its back control with the tab it was opened from.
		assertEquals("Избранное", text(detail, R.id.list_text_view_detail));

		final ListView rows = (ListView) detail.findViewById(R.id.detail_list_view);
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The favourite button sits in the fourth row of the detail list, which appears
				// only once the detail has loaded.
				return rows.getChildCount() > 3 && rows.getChildAt(3) instanceof CoralButtonView;
			}
		});
		Button favorite = (Button) rows.getChildAt(3).findViewById(R.id.favorite_button);
		assertEquals("Убрать из избранного", favorite.getText().toString());
		// The label changes at once on click, with no looper step in between.
		favorite.performClick();
		assertEquals("В избранное", favorite.getText().toString());

		detail.findViewById(R.id.list_frame_layout_detail).performClick();
		CoralTestSupport.settle();
		assertTrue(current() instanceof CoralFavoriteFragment);
		// The Turkey and family filters survive the round trip, so only hotel 3 remains after
		// hotel 2 is removed.
		waitShown(set(3));
	}

	@Test
	public void allEntriesClearTheirFiltersAndAConceptMatchesAnyOfAHotelsConcepts() {
		openAllStoredAndChooseTurkey();
		choose(R.id.place_spinner, 3, "Кемер", set(2, 6, 10, 14, 18, 22));

		// "All" countries drops the place too, and leaves the place spinner without places
		choose(R.id.country_spinner, 1, "Все", ids(1, 31));
		// The only entry left is the title row.
		assertEquals(1, spinner(R.id.place_spinner).getAdapter().getCount());
		// hotels with several concepts (3, 15, 23, 28: SPA and family; 11, 20: city and family) match each
		TreeSet<Integer> family = set(2, 3, 5, 8, 11, 13, 15, 17, 20, 23, 25, 27, 28, 29);
		choose(R.id.concept_spinner, 3, "Семейный отдых", family);
		choose(R.id.category_spinner, 2, null, set(13, 25, 28));
		// Choosing "Все" for the category brings back the family set exactly, which shows that the
		// concept filter stays in force.
		choose(R.id.category_spinner, 1, "Все", family);
	}

	@Test
	public void theCountryAndConceptListsReloadedOnReturnKeepTheChoice() {
		openAllStoredAndChooseTurkey();
		TreeSet<Integer> spa = set(1, 3, 7, 9, 12, 15, 18, 21, 23);
		choose(R.id.concept_spinner, 2, "SPA", spa);
		// The adapter objects are kept so that the wait below can detect their replacement.
		final Object countries = spinner(R.id.country_spinner).getAdapter();
		final Object concepts = spinner(R.id.concept_spinner).getAdapter();

		((TabHost) mActivity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("catalog");
		CoralTestSupport.settle();
		openFavorites();
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The check compares object identity, so it waits for new adapter objects rather
				// than for changed content.
				return spinner(R.id.country_spinner).getAdapter() != countries && spinner(R.id.concept_spinner).getAdapter() != concepts;
			}
		});
		waitShown(spa);
		// The reloaded lists restore the earlier choices by name.
		assertEquals("Турция", ((Filter) spinner(R.id.country_spinner).getSelectedItem()).getName());
		assertEquals("SPA", ((Filter) spinner(R.id.concept_spinner).getSelectedItem()).getName());
	}

	@Test
	public void theLatePlacesOfACountryLeftForAllAreNotShown() {
		store(1, 26);
		openFavorites();
		waitShown(set(1, 26));
		waitEntries(R.id.country_spinner, 5);
		Spinner countries = spinner(R.id.country_spinner);
		// runOneTask steps the main looper one task at a time. The loop stops right after the
		// Turkey choice registers, before Turkey's places arrive.
		countries.setSelection(2);
		while (((FilterAdapter) countries.getAdapter()).getCurrentIndex() != 2)
			Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
		// "All" is chosen while Turkey's places are still asked for
		countries.setSelection(1);
		CoralTestSupport.idleUntilQuiet();
		// Turkey's places, arriving after "All" was chosen, are left out, so the place spinner
		// holds only its title row.
		assertEquals(1, spinner(R.id.place_spinner).getAdapter().getCount());
	}

	@Test
	public void aConceptMatchesOnlyItsWholeId() {
		// stored while the server still had a concept 123: it is no SPA (23) hotel
		store(1, 6);
		// Gson builds the hotel straight from JSON, bypassing the server list. This gives it a
		// concept id that appears nowhere else.
		assertTrue(DatabaseHelper.getInstance().addSimpleHotel(new Gson().fromJson("{\"id\": 90, \"name\": \"Beach 90\", \"category\": 2,"
				+ " \"country\": \"Турция\", \"place\": \"Анталья\", \"concept\": [{\"id\": 123, \"name\": \"Пляжный\"}]}", CoralSimpleHotel.class)));
		openFavorites();
		waitShown(set(1, 6, 90));
		waitEntries(R.id.concept_spinner, 5);
		// Hotel 90's concept 123 does not match the SPA entry, so only hotel 1 is shown.
		choose(R.id.concept_spinner, 2, "SPA", set(1));
	}
}
