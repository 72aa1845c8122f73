/*
 * Robolectric tests that drive the catalog tab of CoralActivity from the country and concept
 * carousels, through the country and place screens, into the hotel catalog and on to a hotel's
 * detail. The private helpers build on each other: openCatalog launches the app and waits for the
 * carousel, openCountry and openPlace each start from the previous step, and openCategory taps a
 * category row and waits for the hotel list. Every view lookup goes through current(), the
 * fragment now in the tab container, so each navigation step must settle before the next lookup.
 * Some tests stop the app's shared Volley queue to hold requests, then read them with waiting().
 * Those tests must start the queue again before expecting replies.
 */
package com.elnotor.coral;

import static com.elnotor.coral.CoralTestSupport.hotel;
import static com.elnotor.coral.CoralTestSupport.text;
import static com.elnotor.coral.CoralTestSupport.waitCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.elnotor.carousel.Carousel;
import com.elnotor.coral.activity.CoralActivity;
import com.elnotor.coral.catalog.CoralConceptCatalogFragment;
import com.elnotor.coral.catalog.CoralConceptDetailFragment;
import com.elnotor.coral.catalog.CoralCountryFragment;
import com.elnotor.coral.catalog.CoralCountryItemCarouselView;
import com.elnotor.coral.catalog.CoralHotelCatalogFragment;
import com.elnotor.coral.catalog.CoralPlaceFragment;
import com.elnotor.coral.detail.CoralDetailCatalogFragment;
import com.elnotor.coral.model.CoralConcept;
import com.elnotor.coral.model.CoralSimpleCountry;
import com.elnotor.coral.volley.CoralAPIClient;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.nortevel.coral.R;

@RunWith(RobolectricTestRunner.class)
public class CoralCatalogTest {

	/**
	 * Set only in openCatalog. current() and view() dereference it, so every test reaches
	 * openCatalog first, directly or through the helpers.
	 */
	private CoralActivity mActivity;

	@After
	public void tearDown() {
		// Tests that give the app a user location set this system property, so it is cleared here
		// to keep it out of later tests in the same JVM.
		System.clearProperty("coral.location");
	}

	private Fragment current() {
		// Re-queried on every call because each navigation replaces the fragment in the tab
		// container. A reference kept from an earlier screen would point at views that are no
		// longer shown.
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private View view(int id) {
		// Searches only the shown fragment's view, so an id such as place_list_view resolves on
		// whichever screen is current. It throws if that fragment has no view.
		return current().getView().findViewById(id);
	}

	/** Launches with Moscow and waits for its three countries. */
	private Carousel openCatalog() {
		mActivity = CoralTestSupport.launch(true).get();
		Carousel carousel = (Carousel) view(R.id.country_carousel);
		// The carousel is filled after launch, so assertions on its cards need all three countries
		// in place first.
		waitCount(carousel, 3);
		return carousel;
	}

	/** Taps the centre card of a carousel. */
	private void tapCentre(Carousel carousel) {
		int position = carousel.getSelectedItemPosition();
		// Passes the centre view, its position and the adapter's id, as a real tap would, so the
		// carousel's item click listener receives the same arguments.
		carousel.performItemClick(carousel.getSelectedView(), position, carousel.getAdapter().getItemId(position));
		CoralTestSupport.settle();
	}

	private void openCountry(int position) {
		Carousel carousel = openCatalog();
		carousel.setSelection(position);
		CoralTestSupport.settle();
		// The first tap on the centre card flips it to its back face. The second tap opens the
		// country screen, which is the same sequence the first test checks step by step.
		tapCentre(carousel);
		tapCentre(carousel);
		assertTrue(current() instanceof CoralCountryFragment);
	}

	private ListView openPlace(int country, int place) {
		openCountry(country);
		ListView places = (ListView) view(R.id.place_list_view);
		// Country 0 has four places and country 1 has two. Only these two positions are passed.
		waitCount(places, country == 0 ? 4 : 2);
		// The row view is null, so the list's click handling must work from the position and id
		// alone.
		places.performItemClick(null, place, places.getAdapter().getItemId(place));
		CoralTestSupport.settle();
		assertTrue(current() instanceof CoralPlaceFragment);
		// The place screen reuses the id place_list_view for its category list, which is what
		// openCategory expects to hold eight rows.
		return (ListView) view(R.id.place_list_view);
	}

	/** Hotel catalog of Турция, Анталья, any category: seven hotels. */
	private ListView openHotelCatalog() {
		// Country 0, place 0, then category row 0 (the any-category row), which is expected to
		// list seven hotels.
		return openCategory(openPlace(0, 0), 0, 7);
	}

	private ListView openCategory(ListView categories, int position, int count) {
		waitCount(categories, 8);
		// The click carries id 0 whatever the row, so the category is taken from the position.
		categories.performItemClick(null, position, 0);
		CoralTestSupport.settle();
		assertTrue(current() instanceof CoralHotelCatalogFragment);
		// The rows sit in a list_view nested inside the hotel_list_view container, which also
		// holds the error layout used further down.
		ListView hotels = (ListView) view(R.id.hotel_list_view).findViewById(R.id.list_view);
		waitCount(hotels, count);
		return hotels;
	}

	private static CameraPosition camera(Fragment fragment) {
		// The map is a child fragment of the screen. The first SupportMapFragment found wins, and
		// a screen without one fails with AssertionError.
		for (Fragment child : fragment.getChildFragmentManager().getFragments())
			if (child instanceof SupportMapFragment)
				return ((SupportMapFragment) child).getMap().getCameraPosition();
		throw new AssertionError("no map");
	}

	private static RequestQueue queue() {
		// A single app-wide queue, so stop() and start() hold or release every request the app
		// makes.
		return CoralAPIClient.getInstance().getRequestQueue();
	}

	/** Parameters of the requests of method waiting in the stopped queue. */
	private static List<Map<String, String>> waiting(final String method) throws Exception {
		final List<String> urls = new ArrayList<String>();
		// cancelAll is used only to visit every request the queue holds. The filter always returns
		// false, so nothing is cancelled and the requests still run once the queue is started.
		queue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				// Matches the path segment just before the query string, so "search" picks up only
				// .../search?... URLs.
				if (request.getUrl().contains("/" + method + "?"))
					urls.add(request.getUrl());
				return false;
			}
		});
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (String url : urls) {
			Map<String, String> params = new HashMap<String, String>();
			// Each pair is split at its first '=' and the value is URL-decoded as UTF-8. For
			// example, count=20&keyword=%20 gives count→"20" and keyword→" ". A pair without '='
			// would throw.
			for (String pair : url.substring(url.indexOf('?') + 1).split("&"))
				params.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
			result.add(params);
		}
		return result;
	}

	@Test
	public void countryCardsShowFlagsFlipOnTheCentreTapAndOpenOnTheSecond() {
		final Carousel carousel = openCatalog();
		// Position 1 holds Египет, the middle of the three countries.
		carousel.setSelection(1);
		CoralTestSupport.settle();
		final View centre = carousel.getSelectedView();
		assertEquals("Египет", text(centre, R.id.country1_text_view));
		// The flag image arrives asynchronously, so the loop runs until the drawable is set before
		// colours are compared.
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) centre.findViewById(R.id.country1_image_view)).getDrawable() != null;
			}
		});
		int inCentre = mActivity.getResources().getColor(R.color.country_in_center);
		int notInCentre = mActivity.getResources().getColor(R.color.country_not_in_center);
		for (int i = 0; i < carousel.getChildCount(); i++) {
			View card = carousel.getChildAt(i);
			TextView name = (TextView) card.findViewById(R.id.country1_text_view);
			// Only the centre card's name uses the in-centre colour. The card's own name is the
			// failure message, so a mismatch shows which card failed.
			assertEquals(name.getText().toString(), card == centre ? inCentre : notInCentre, name.getCurrentTextColor());
		}

		tapCentre(carousel);
		assertEquals(3, carousel.getChildCount());
		for (int i = 0; i < carousel.getChildCount(); i++) {
			ViewAnimator animator = (ViewAnimator) carousel.getChildAt(i).findViewById(R.id.view_animator);
			// After one tap on the centre card, every card shows face 1, the side cards included.
			assertEquals(1, animator.getDisplayedChild());
			// the Carousel asks its adapter for the centre card at each measure, which resets that card's animation
			if (carousel.getChildAt(i) != centre) {
				// The side cards are flipped by a ScaleAnimation that starts 500 ms late.
				assertTrue(animator.getInAnimation() instanceof ScaleAnimation);
				assertEquals(500, animator.getInAnimation().getStartOffset());
			}
		}
		assertEquals("Красное море и коралловые рифы круглый год.", text(centre, R.id.description_country2_text_view));
		// The back face carries its own description and a second image, both expected to be filled
		// in by now.
		assertNotNull(((ImageView) centre.findViewById(R.id.country2_image_view)).getDrawable());

		// The second tap on the already flipped centre card navigates instead of flipping back.
		tapCentre(carousel);
		assertTrue(current() instanceof CoralCountryFragment);
		assertEquals("Египет", text(current().getView(), R.id.title_text_view));
	}

	@Test
	public void aTapOnASideCardDoesNothing() {
		Carousel carousel = openCatalog();
		// Child 1 is a side card, as the next line asserts, so the taps below hit a card that is
		// not centred.
		View side = carousel.getChildAt(1);
		assertTrue(side != carousel.getSelectedView());
		carousel.performItemClick(side, 1, carousel.getAdapter().getItemId(1));
		// Tapping twice shows that neither a first nor a second tap on a side card flips it or
		// navigates.
		carousel.performItemClick(side, 1, carousel.getAdapter().getItemId(1));
		CoralTestSupport.settle();
		assertEquals(0, ((ViewAnimator) side.findViewById(R.id.view_animator)).getDisplayedChild());
		assertEquals(0, ((ViewAnimator) carousel.getSelectedView().findViewById(R.id.view_animator)).getDisplayedChild());
		// The root catalog fragment is tagged "catalog". Still finding it means no screen was
		// pushed.
		assertEquals("catalog", current().getTag());
	}

	@Test
	public void aNameFromTheNoChangeListKeepsItsColour() {
		CoralCountryItemCarouselView card = (CoralCountryItemCarouselView) openCatalog().getSelectedView();
		TextView name = (TextView) card.findViewById(R.id.country1_text_view);
		assertEquals(mActivity.getResources().getColor(R.color.country_in_center), name.getCurrentTextColor());
		// A country with id 9 named Мальдивы is given to the centre card. Then the card is moved
		// off centre, yet its name keeps the in-centre colour, unlike the side cards in the first
		// test.
		card.setSimpleCountry(new Gson().fromJson("{\"id\": 9, \"name\": \"Мальдивы\"}", CoralSimpleCountry.class));
		card.setInCenterPosition(false);
		assertEquals(mActivity.getResources().getColor(R.color.country_in_center), name.getCurrentTextColor());
	}

	@Test
	public void conceptCardsShowTheirDetailAndOpenTheConceptsHotels() {
		openCatalog();
		// The concept button swaps the carousels. The country carousel becomes INVISIBLE rather
		// than GONE, so it keeps its place in the layout.
		view(R.id.concept_button_catalog).performClick();
		Carousel carousel = (Carousel) view(R.id.concept_carousel);
		assertEquals(View.VISIBLE, carousel.getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.country_carousel).getVisibility());
		waitCount(carousel, 3);
		CoralTestSupport.settle();
		final View card = carousel.getSelectedView();
		assertEquals("SPA", text(card, R.id.concept_text_view));
		assertEquals("Отдых с заботой о теле", text(card, R.id.description_concept_text_view));
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) card.findViewById(R.id.concept_image_view)).getDrawable() != null;
			}
		});

		// The card's own concept_button opens the concept's description screen, which is a
		// different target from a tap on the card.
		card.findViewById(R.id.concept_button).performClick();
		CoralTestSupport.settle();
		assertTrue(current() instanceof CoralConceptDetailFragment);
		assertEquals("SPA", text(current().getView(), R.id.title_text_view));
		assertEquals("Отели с SPA-центрами, бассейнами, массажем и программами оздоровления.", text(current().getView(), R.id.description_text_view));
		// The description screen's button returns to the catalog root.
		view(R.id.button).performClick();
		CoralTestSupport.settle();
		assertEquals("catalog", current().getTag());

		// Looked up again from the catalog now shown, after coming back from the description
		// screen.
		carousel = (Carousel) view(R.id.concept_carousel);
		// A single centre tap on a concept card opens its hotels. Country cards need two taps.
		tapCentre(carousel);
		assertTrue(current() instanceof CoralConceptCatalogFragment);
		assertEquals("SPA", text(current().getView(), R.id.title_text_view));
		ListView hotels = (ListView) view(R.id.hotel_list_view).findViewById(R.id.list_view);
		waitCount(hotels, 12);
		// Each of the twelve hotels must carry concept id 23. The inner loop ORs over the hotel's
		// concepts, and the hotel name is the failure message.
		for (int i = 0; i < 12; i++) {
			boolean spa = false;
			for (CoralConcept concept : hotel(hotels, i).getConcepts())
				spa |= concept.getId() == 23;
			assertTrue(hotel(hotels, i).getName(), spa);
		}
	}

	@Test
	public void aCityChosenAgainWhileTheCountriesLoadGetsItsOwnCountries() {
		Carousel carousel = openCatalog();
		Spinner cities = (Spinner) mActivity.findViewById(R.id.city_spinner);
		waitCount(cities, 3);
		// With the queue stopped, choosing city 2 and then city 1 leaves two country requests
		// pending together. Starting the queue lets both replies arrive.
		queue().stop();
		cities.setSelection(2);
		CoralTestSupport.settle();
		cities.setSelection(1);
		CoralTestSupport.settle();
		queue().start();
		CoralTestSupport.idleUntilQuiet();
		// The carousel must end with the countries of the city chosen last (three, with Египет
		// second), not those of city 2.
		assertEquals(3, carousel.getAdapter().getCount());
		assertEquals("Египет", ((CoralSimpleCountry) carousel.getAdapter().getItem(1)).getName());
	}

	@Test
	public void countryScreenCentresOnTheUserThenFitsTheCountryAndOpensAPlace() {
		// The location is given as "latitude,longitude".
		System.setProperty("coral.location", "55.75,37.61");
		Carousel carousel = openCatalog();
		tapCentre(carousel);
		// The queue is stopped between the two taps, so the country request cannot finish. The
		// camera checks below therefore see the screen before its data: centred on the user at
		// zoom 5.
		queue().stop();
		tapCentre(carousel);
		assertTrue(current() instanceof CoralCountryFragment);
		CameraPosition camera = camera(current());
		assertEquals(55.75, camera.target.latitude, 1e-9);
		assertEquals(37.61, camera.target.longitude, 1e-9);
		assertEquals(5, camera.zoom, 0);
		// Once started, the country reply moves the camera to the middle of the country's bounds.
		// Latitude is (42.1 + 35.8) / 2 = 38.95 and longitude is (44.8 + 26.0) / 2 = 35.4.
		queue().start();

		ListView places = (ListView) view(R.id.place_list_view);
		waitCount(places, 4);
		assertEquals("Турция", text(current().getView(), R.id.title_text_view));
		assertTrue(text(current().getView(), R.id.description_text_view).startsWith("Турция — море, солнце и древние города."));
		camera = camera(current());
		assertEquals((42.1 + 35.8) / 2, camera.target.latitude, 1e-9);
		assertEquals((44.8 + 26.0) / 2, camera.target.longitude, 1e-9);
		// Selecting the fourth place scrolls the list so that its last visible row is Аланья.
		places.setSelection(3);
		CoralTestSupport.settle();
		assertEquals("Аланья", text(places.getChildAt(places.getChildCount() - 1), R.id.title_text_view));

		// Row 1 is Кемер, so the place screen opened is that one.
		places.performItemClick(null, 1, places.getAdapter().getItemId(1));
		CoralTestSupport.settle();
		assertTrue(current() instanceof CoralPlaceFragment);
		assertEquals("Кемер", text(current().getView(), R.id.title_text_view));
	}

	@Test
	public void placeScreenShowsItsDescriptionMapAndCategoriesAndOpensTheCatalog() {
		// Country 1 (Египет), place 1 (Шарм-эль-Шейх). The returned list is the place's category
		// list.
		ListView categories = openPlace(1, 1);
		waitCount(categories, 8);
		View screen = current().getView();
		assertEquals("Шарм-эль-Шейх", text(screen, R.id.title_text_view));
		assertEquals("Египет", text(screen, R.id.country_text_view_place));
		assertEquals("Шарм-эль-Шейх — рифы и заповедник Рас-Мухаммед.", text(screen, R.id.description_text_view).trim());
		CameraPosition camera = camera(current());
		// The camera centres between the place's bounds: (28.0 + 27.85) / 2 = 27.925.
		assertEquals((28.0 + 27.85) / 2, camera.target.latitude, 1e-9);
		assertEquals("Любой", ((TextView) categories.getChildAt(0)).getText().toString());
		// Category rows are TextViews. Row 0, the any-category row, is plain text, while row 1
		// carries a left compound drawable (index 0).
		assertNotNull(((TextView) categories.getChildAt(1)).getCompoundDrawables()[0]);

		// Category 1 of this place has a single hotel.
		ListView hotels = openCategory(categories, 1, 1);
		assertEquals("Sharm Reef Resort", hotel(hotels, 0).getName());
		assertNotNull(((ImageView) view(R.id.title_image_view)).getDrawable());
	}

	@Test
	public void hotelCatalogAsksTwentyAPageAndNarrowsByFoodConceptAndKeyword() throws Exception {
		ListView categories = openPlace(0, 0);
		waitCount(categories, 8);
		// The queue is stopped before the category tap, so the search request stays pending and
		// waiting() can read its parameters.
		queue().stop();
		categories.performItemClick(null, 0, 0);
		CoralTestSupport.settle();
		List<Map<String, String>> requests = waiting("search");
		// Exactly one search is sent. It asks for page 1 of 20, uses categoryId -1 for the
		// any-category row, and sends an empty keyword as a single space.
		assertEquals(1, requests.size());
		Map<String, String> params = requests.get(0);
		assertEquals("20", params.get("count"));
		assertEquals("1", params.get("pageNumber"));
		assertEquals("1", params.get("countryId"));
		assertEquals("101", params.get("placeId"));
		assertEquals("-1", params.get("categoryId"));
		assertEquals(" ", params.get("keyword"));
		assertEquals("1", params.get("id_city"));
		queue().start();
		ListView hotels = (ListView) view(R.id.hotel_list_view).findViewById(R.id.list_view);
		waitCount(hotels, 7);
		View screen = current().getView();
		assertEquals("Любой", text(screen, R.id.title_text_view));
		assertEquals("Турция", text(screen, R.id.country_text_view_hotel));
		assertEquals("Анталья", text(screen, R.id.place_text_view_hotel));
		for (int i = 0; i < 7; i++)
			assertEquals("Анталья", hotel(hotels, i).getPlace());
		// Seven rows are fewer than the page of 20. Scrolling to the last row with the queue
		// stopped must therefore leave no second search waiting.
		queue().stop();
		hotels.setSelection(6);
		CoralTestSupport.settle();
		assertEquals(0, waiting("search").size());
		queue().start();

		Spinner food = (Spinner) screen.findViewById(R.id.food_spinner);
		// Each filter applies on top of the previous one: a food choice gives six hotels, a
		// concept choice gives two, and a keyword gives one.
		waitCount(food, 7);
		food.setSelection(6);
		waitCount(hotels, 6);
		Spinner concept = (Spinner) screen.findViewById(R.id.concept_spinner);
		waitCount(concept, 5);
		concept.setSelection(2);
		waitCount(hotels, 2);
		EditText keyword = (EditText) screen.findViewById(R.id.keyword_edit_text);
		keyword.setText("sea");
		// The IME search action on the field starts the search, as the keyboard's search key
		// would.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitCount(hotels, 1);
		assertEquals("Sea Breeze Resort", hotel(hotels, 0).getName());
	}

	@Test
	public void aHardwareEnterInTheKeywordFieldSearchesEvenWithShiftHeld() {
		ListView hotels = openHotelCatalog();
		EditText keyword = (EditText) view(R.id.keyword_edit_text);
		keyword.setText("resort");
		// a plain Enter also reaches the field's editor action listener on this platform; with Shift held only the key listener searches
		keyword.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, KeyEvent.META_SHIFT_ON));
		keyword.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0, KeyEvent.META_SHIFT_ON));
		// The lowercase keyword "resort" matches names containing "Resort", so the match ignores
		// case for this data.
		waitCount(hotels, 4);
		for (int i = 0; i < 4; i++)
			assertTrue(hotel(hotels, i).getName().contains("Resort"));
	}

	@Test
	public void aSearchWithoutHotelsLeavesNoRowsShown() {
		ListView hotels = openHotelCatalog();
		// Rows are present before the empty search, so the zero counts below show that they were
		// removed.
		assertTrue(hotels.getChildCount() > 0);
		final View error = view(R.id.hotel_list_view).findViewById(R.id.error_relative_layout);
		assertEquals(View.GONE, error.getVisibility());
		EditText keyword = (EditText) view(R.id.keyword_edit_text);
		keyword.setText("palm");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The error layout becoming visible marks the end of the empty search.
				return error.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, hotels.getCount());
		// Both the adapter count and the child count must be zero, so no rows from the previous
		// result stay on screen.
		assertEquals(0, hotels.getChildCount());

		keyword.setText("white");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitCount(hotels, 1);
		// A later search with results hides the error layout again.
		assertEquals(View.GONE, error.getVisibility());
		assertEquals("White Beach", text(hotels.getChildAt(0), R.id.title_text_view));
	}

	@Test
	public void theStripsGoBackAndAHotelTapPushesItsDetail() {
		openHotelCatalog();
		// The place strip on the hotel catalog returns to that place's screen.
		view(R.id.place_frame_layout_hotel).performClick();
		CoralTestSupport.settle();
		assertTrue(current() instanceof CoralPlaceFragment);
		assertEquals("Анталья", text(current().getView(), R.id.title_text_view));
		// On the place screen again, category 1 lists five hotels.
		openCategory((ListView) view(R.id.place_list_view), 1, 5);
		// The country strip returns to the country screen.
		view(R.id.country_frame_layout_hotel).performClick();
		CoralTestSupport.settle();
		assertTrue(current() instanceof CoralCountryFragment);
		assertEquals("Турция", text(current().getView(), R.id.title_text_view));

		ListView places = (ListView) view(R.id.place_list_view);
		places.performItemClick(null, 0, places.getAdapter().getItemId(0));
		CoralTestSupport.settle();
		ListView hotels = openCategory((ListView) view(R.id.place_list_view), 0, 7);
		// The click passes the hotel's own id, as a real row tap would.
		hotels.performItemClick(null, 3, hotel(hotels, 3).getId());
		CoralTestSupport.settle();
		FragmentManager fm = mActivity.getSupportFragmentManager();
		// The detail is pushed as a back-stack entry named "detail_catalog", which is the name the
		// detail screens' strips navigate by.
		assertEquals("detail_catalog", fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
		boolean pushed = false;
		// Checks that a CoralDetailCatalogFragment is among the activity's fragments. instanceof
		// is false for any null entry in the list.
		for (Fragment fragment : fm.getFragments())
			pushed |= fragment instanceof CoralDetailCatalogFragment;
		assertTrue(pushed);
	}
}
