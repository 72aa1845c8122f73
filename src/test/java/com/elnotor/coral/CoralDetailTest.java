/*
 * Robolectric tests for the hotel detail screens pushed onto the catalog tab, run at a
 * w800dp-h1280dp size. setUp resets the favourites database helper, launches the app and keeps the
 * root "catalog" fragment as the place to push from. tearDown takes the activity through pause,
 * stop and destroy. open() gives a detail fragment its hotel from the server's hotel list, pushes
 * it and waits until every adapter row is laid out, so that row() can find rows among the list's
 * children. The tests cover the detail's header, thumbnails and rows, the photo pager with zoom,
 * favourites stored in the database, the site button's intent, and the strips that go back to
 * named back-stack entries.
 */
package com.elnotor.coral;

import static com.elnotor.coral.CoralTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotor.coral.activity.CoralActivity;
import com.elnotor.coral.detail.CoralAppendixView;
import com.elnotor.coral.detail.CoralButtonView;
import com.elnotor.coral.detail.CoralDetailCatalogFragment;
import com.elnotor.coral.detail.CoralDetailConceptFragment;
import com.elnotor.coral.detail.CoralDetailFragment;
import com.elnotor.coral.detail.CoralDetailSearchFragment;
import com.elnotor.coral.detail.CoralFoodView;
import com.elnotor.coral.detail.CoralInfoView;
import com.elnotor.coral.detail.CoralOfferView;
import com.elnotor.coral.detail.CoralPhotoFragment;
import com.elnotor.coral.fragment.CoralBaseFragment;
import com.elnotor.coral.model.CoralConcept;
import com.elnotor.coral.model.CoralSimpleCountry;
import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.model.CoralSimplePlace;
import com.elnotor.coral.ormlite.DatabaseHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ru.nortevel.coral.R;
import uk.co.senab.photoview.PhotoView;

/** Hotel detail and photos, pushed from the catalog tab as the app's hotel lists push them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class CoralDetailTest {

	/**
	 * Kept so that tearDown can drive the lifecycle to destroy.
	 */
	private ActivityController<CoralActivity> mController;
	private CoralActivity mActivity;
	/**
	 * The root fragment tagged "catalog", from which most detail screens are pushed.
	 */
	private CoralBaseFragment mCatalog;

	@Before
	public void setUp() {
		// A helper left open by an earlier test class would keep that test's database.
		DatabaseHelper.destroy();
		mController = CoralTestSupport.launch(true);
		mActivity = mController.get();
		// The root is cast to CoralBaseFragment so that tests can call pushCoralFragment on it.
		mCatalog = (CoralBaseFragment) mActivity.getSupportFragmentManager().findFragmentByTag("catalog");
	}

	@After
	public void tearDown() {
		// CoralActivity.onDestroy releases the favourites database for the next test.
		mController.pause().stop().destroy();
	}

	private Fragment current() {
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/** The hotel as the server's hotel lists give it. */
	private CoralSimpleHotel simpleHotel(int id) {
		// Linear search by id through the server's hotels. An unknown id fails with
		// AssertionError.
		for (CoralSimpleHotel hotel : CoralTestSupport.simpleHotels())
			if (hotel.getId() == id)
				return hotel;
		throw new AssertionError("no hotel " + id);
	}

	private void push(CoralBaseFragment from, CoralBaseFragment fragment, String tag) {
		// Pushes from the given fragment, so the new screen sits above it on the back stack.
		// assertSame confirms it is now shown.
		from.pushCoralFragment(fragment, tag);
		CoralTestSupport.settle();
		assertSame(fragment, current());
	}

	/** Pushes the detail screen of a hotel and waits for its rows. */
	private <T extends CoralDetailFragment> T open(CoralBaseFragment from, T detail, int id, String tag) {
		// The hotel is set before the push so that the fragment has it when its view is created.
		detail.setSimpleHotel(simpleHotel(id));
		push(from, detail, tag);
		final ListView list = (ListView) detail.getView().findViewById(R.id.detail_list_view);
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Holds only when the adapter is set and every row is a child, meaning the whole
				// list fits in the visible area.
				return list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount();
			}
		});
		return detail;
	}

	@SuppressWarnings("unchecked")
	private static <V extends View> V row(Fragment detail, Class<V> type, int index) {
		ListView list = (ListView) detail.getView().findViewById(R.id.detail_list_view);
		for (int i = 0; i < list.getChildCount(); i++)
			if (type.isInstance(list.getChildAt(i)) && index-- == 0)
				return (V) list.getChildAt(i);
		throw new AssertionError("no row " + type.getSimpleName());
	}

	private static ViewGroup thumbs(Fragment detail) {
		// The thumbnails are the children of the gallery's first child, not of the gallery itself.
		return (ViewGroup) ((ViewGroup) detail.getView().findViewById(R.id.thumb_gallery)).getChildAt(0);
	}

	private Button favoriteButton() {
		// The favourite and site buttons sit in the first CoralButtonView row.
		return (Button) row(current(), CoralButtonView.class, 0).findViewById(R.id.favorite_button);
	}

	@Test
	public void hotelRequestFillsHeaderThumbsAndRows() {
		CoralDetailFragment detail = new CoralDetailFragment();
		// The left title is shown in the detail's list strip.
		detail.setLeftTitle("Отель дня");
		open(mCatalog, detail, 1, "detail_hotel");
		View view = detail.getView();

		assertEquals("Sea Breeze Resort", text(view, R.id.title_text_view));
		assertEquals("Отель дня", text(view, R.id.list_text_view_detail));
		assertNotNull(((TextView) view.findViewById(R.id.category_text_view)).getCompoundDrawables()[0]);
		ViewGroup concepts = (ViewGroup) view.findViewById(R.id.concept_linear_layout);
		assertEquals(1, concepts.getChildCount());
		assertEquals("SPA", ((TextView) concepts.getChildAt(0)).getText().toString());
		// The SPA label's background is the colour CoralConcept.getColor gives for id 23.
		assertEquals(CoralConcept.getColor(23), ((ColorDrawable) concepts.getChildAt(0).getBackground()).getColor());
		final ViewGroup thumbs = thumbs(detail);
		assertEquals(3, thumbs.getChildCount());
		// Thumbnails load asynchronously, and the test waits for the last of the three.
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) thumbs.getChildAt(2)).getDrawable() != null;
			}
		});
		assertEquals(View.GONE, view.findViewById(R.id.progress_bar).getVisibility());

		// Six rows, of which the offer, info, food, buttons and two appendix rows are checked
		// below.
		assertEquals(6, ((ListView) view.findViewById(R.id.detail_list_view)).getAdapter().getCount());
		View offer = row(detail, CoralOfferView.class, 0);
		assertEquals("Sea Breeze Resort — отель на курорте Анталья.", text(offer, R.id.title_text_view).trim());
		assertEquals("от 42 000 руб.", text(offer, R.id.subtitle_text_view));
		View info = row(detail, CoralInfoView.class, 0);
		assertEquals("1986", text(info, R.id.subtitle_date_foundation_text_view));
		assertEquals("Анталья, 8 км от аэропорта", text(info, R.id.subtitle_location_text_view));
		assertEquals("3 га", text(info, R.id.subtitle_area_text_view));
		assertEquals("+90 242 101 01 07", text(info, R.id.subtitle_phone_text_view));
		assertEquals("AI", text(row(detail, CoralFoodView.class, 0), R.id.subtitle_text_view));
		assertEquals("В избранное", favoriteButton().getText().toString());
		View beach = row(detail, CoralAppendixView.class, 0);
		assertEquals("Пляж", text(beach, R.id.title_text_view));
		assertEquals("Песчаный пляж, 60 м от отеля\nШезлонги и зонтики бесплатно", text(beach, R.id.subtitle_text_view));
		assertEquals("В номере", text(row(detail, CoralAppendixView.class, 1), R.id.title_text_view));
	}

	@Test
	public void thumbnailOpensPhotosThatPageZoomAndClose() {
		CoralDetailFragment detail = open(mCatalog, new CoralDetailFragment(), 1, "detail_hotel");
		// Kept to show later that coming back from the photos does not replace the adapter.
		Object rows = ((ListView) detail.getView().findViewById(R.id.detail_list_view)).getAdapter();
		// Tapping thumbnail 1 opens the pager at page 1 of 3. Being in the middle, both arrows are
		// enabled.
		thumbs(detail).getChildAt(1).performClick();
		CoralTestSupport.settle();
		assertTrue(current() instanceof CoralPhotoFragment);
		final View view = current().getView();
		ViewPager pager = (ViewPager) view.findViewById(R.id.photo_gallery);
		View left = view.findViewById(R.id.left_button_photo);
		View right = view.findViewById(R.id.right_button_photo);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertTrue(left.isEnabled() && right.isEnabled());

		// The arrows step one page at a time and turn off at the ends: right at page 2, left at
		// page 0.
		right.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertFalse(right.isEnabled());
		left.performClick();
		left.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertFalse(left.isEnabled());

		CoralTestSupport.settle();
		// Tapping the current page opens the zoomable expanded photo, and the close button is
		// hidden while it shows.
		page(pager, 0).performClick();
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.findViewById(R.id.expanded_relative_layout).getVisibility() == View.VISIBLE;
			}
		});
		PhotoView photo = (PhotoView) view.findViewById(R.id.expanded_image);
		assertNotNull(photo.getDrawable());
		assertTrue(photo.canZoom());
		assertEquals(View.GONE, view.findViewById(R.id.close_button).getVisibility());

		// A tap on the expanded photo hides it. Idling the looper by one second lets delayed tasks
		// within that time run, after which the close button shows again.
		photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(View.GONE, view.findViewById(R.id.expanded_relative_layout).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.close_button).getVisibility());

		view.findViewById(R.id.close_button).performClick();
		CoralTestSupport.settle();
		assertSame(detail, current());
		// Back from the photos the stored hotel is kept: no new request rebuilds the rows.
		assertSame(rows, ((ListView) detail.getView().findViewById(R.id.detail_list_view)).getAdapter());
		assertEquals(1, ((ViewGroup) detail.getView().findViewById(R.id.concept_linear_layout)).getChildCount());
	}

	@Test
	public void photosClosedWhileTheZoomedPhotoLoadsGoBackToTheDetail() {
		CoralDetailFragment detail = open(mCatalog, new CoralDetailFragment(), 1, "detail_hotel");
		thumbs(detail).getChildAt(0).performClick();
		CoralTestSupport.settle();
		View view = current().getView();
		// The zoomed photo is slow to come: it arrives only after the photos are closed.
		ImageLoader.getInstance().pause();
		page((ViewPager) view.findViewById(R.id.photo_gallery), 0).performClick();
		view.findViewById(R.id.close_button).performClick();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// Once resumed, the held photo is still delivered to its view, and the shown screen must
		// stay the detail.
		ImageLoader.getInstance().resume();
		final PhotoView photo = (PhotoView) view.findViewById(R.id.expanded_image);
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return photo.getDrawable() != null;
			}
		});
		assertSame(detail, current());
	}

	private static View page(ViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag()))
				return pager.getChildAt(i);
		throw new AssertionError("no page " + position);
	}

	@Test
	public void favoriteButtonAddsAndRemovesTheHotel() {
		// Pushed under the back-stack name "detail_favorite".
		CoralDetailFragment detail = open(mCatalog, new CoralDetailFragment(), 1, "detail_favorite");
		Button favorite = favoriteButton();
		assertEquals("В избранное", favorite.getText().toString());

		favorite.performClick();
		assertEquals("Убрать из избранного", favorite.getText().toString());
		// A tap stores hotel id 1 in the favourites database and switches the label at once.
		assertTrue(DatabaseHelper.getInstance().hasHotel(1));

		// Opened again, the stored hotel shows the remove label.
		tapStrip(detail, R.id.list_frame_layout_detail);
		assertSame(mCatalog, current());
		open(mCatalog, new CoralDetailFragment(), 1, "detail_favorite");
		favorite = favoriteButton();
		assertEquals("Убрать из избранного", favorite.getText().toString());

		favorite.performClick();
		// A second tap removes the hotel and restores the first label.
		assertEquals("В избранное", favorite.getText().toString());
		assertFalse(DatabaseHelper.getInstance().hasHotel(1));
	}

	@Test
	public void siteButtonOpensTheHotelsLinkInTheBrowser() {
		open(mCatalog, new CoralDetailFragment(), 2, "detail_hotel");
		row(current(), CoralButtonView.class, 0).findViewById(R.id.site_button).performClick();

		// The site button starts an ACTION_VIEW intent with the hotel's link as its data.
		Intent intent = Shadows.shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/hotel/2", intent.getDataString());

		// Hotel 28 has no link: its site button opens nothing.
		open(mCatalog, new CoralDetailFragment(), 28, "detail_hotel");
		row(current(), CoralButtonView.class, 0).findViewById(R.id.site_button).performClick();
		// getNextStartedActivity takes each intent off the recorded list, so the earlier browser
		// intent does not count here and null means nothing was started.
		assertNull(Shadows.shadowOf(mActivity).getNextStartedActivity());
	}

	private void tapStrip(Fragment detail, int stripId) {
		// Strips are clicked like buttons. Settling lets the resulting pop of the back stack run.
		detail.getView().findViewById(stripId).performClick();
		CoralTestSupport.settle();
	}

	private CoralDetailCatalogFragment catalogDetail(CoralBaseFragment list) {
		CoralDetailCatalogFragment detail = new CoralDetailCatalogFragment();
		// The catalog detail shows country 1 and place 101 in its strips and takes five as its
		// left star count.
		detail.setSimpleCountry(new Gson().fromJson("{\"id\": 1, \"name\": \"Турция\"}", CoralSimpleCountry.class));
		detail.setSimplePlace(new Gson().fromJson("{\"id\": 101, \"name\": \"Анталья\"}", CoralSimplePlace.class));
		detail.setLeftStar(5);
		return open(list, detail, 1, "detail_catalog");
	}

	@Test
	public void catalogStripsGoBackToTheListPlaceAndCountry() {
		// Stand-ins for the catalog's screens, pushed under the catalog's back-stack names.
		CoralBaseFragment country = new CoralBaseFragment();
		CoralBaseFragment place = new CoralBaseFragment();
		CoralBaseFragment list = new CoralBaseFragment();
		// The three screens are pushed under the back-stack names "country", "place" and
		// "hotel_catalog", which are the names the strips go back to.
		push(mCatalog, country, "country");
		push(country, place, "place");
		push(place, list, "hotel_catalog");

		CoralDetailCatalogFragment detail = catalogDetail(list);
		assertEquals("Турция", text(detail.getView(), R.id.country_text_view_detail));
		assertEquals("Анталья", text(detail.getView(), R.id.place_text_view_detail));
		// The list strip shows an image, checked here as a non-null drawable.
		assertNotNull(((ImageView) detail.getView().findViewById(R.id.list_image_view_detail)).getDrawable());
		tapStrip(detail, R.id.list_frame_layout_detail);
		assertSame(list, current());

		// The place strip goes back past the list to the place screen, which removes the list from
		// the back stack.
		tapStrip(catalogDetail(list), R.id.place_frame_layout_detail);
		assertSame(place, current());

		// A fresh list is pushed because going back to the place removed the previous one.
		push(place, list = new CoralBaseFragment(), "hotel_catalog");
		tapStrip(catalogDetail(list), R.id.country_frame_layout_detail);
		assertSame(country, current());
	}

	@Test
	public void conceptAndSearchStripsGoBackToTheirListsAndRoots() {
		CoralBaseFragment concepts = new CoralBaseFragment();
		// Concept details go back to an entry named "concept_catalog".
		push(mCatalog, concepts, "concept_catalog");
		CoralDetailConceptFragment conceptDetail = new CoralDetailConceptFragment();
		conceptDetail.setLeftTitle("SPA");
		open(concepts, conceptDetail, 1, "detail_concept");
		assertEquals("SPA", text(conceptDetail.getView(), R.id.list_text_view_detail));
		tapStrip(conceptDetail, R.id.list_frame_layout_detail);
		assertSame(concepts, current());
		// The concept strip goes past the concept list to the root catalog.
		tapStrip(open(concepts, new CoralDetailConceptFragment(), 1, "detail_concept"), R.id.concept_frame_layout);
		assertSame(mCatalog, current());

		CoralBaseFragment results = new CoralBaseFragment();
		// Search details go back to an entry named "search_result", and their search strip goes to
		// the root catalog.
		push(mCatalog, results, "search_result");
		tapStrip(open(results, new CoralDetailSearchFragment(), 1, "search_detail"), R.id.list_frame_layout_detail);
		assertSame(results, current());
		tapStrip(open(results, new CoralDetailSearchFragment(), 1, "search_detail"), R.id.search_frame_layout);
		assertSame(mCatalog, current());
	}

	@Test
	public void categoryWithoutStarsShowsItsNameAndEveryConcept() {
		CoralDetailFragment detail = open(mCatalog, new CoralDetailFragment(), 15, "detail_hotel");
		TextView category = (TextView) detail.getView().findViewById(R.id.category_text_view);
		// Hotel 15's category has no stars, so its name is shown as text with no left drawable.
		assertEquals("Особая категория", category.getText().toString());
		assertNull(category.getCompoundDrawables()[0]);
		ViewGroup concepts = (ViewGroup) detail.getView().findViewById(R.id.concept_linear_layout);
		// Every concept of the hotel gets its own label. This hotel has two, the second being
		// Семейный отдых.
		assertEquals(2, concepts.getChildCount());
		assertEquals("Семейный отдых", ((TextView) concepts.getChildAt(1)).getText().toString());
		assertEquals("FB/AI", text(row(detail, CoralFoodView.class, 0), R.id.subtitle_text_view));
	}

	@Test
	public void unknownHotelKeepsItsHeaderAndShowsNoRows() {
		CoralDetailFragment detail = new CoralDetailFragment();
		// Id 999 is not served, so the header has only what the list entry carries.
		detail.setSimpleHotel(new Gson().fromJson("{\"id\": 999, \"name\": \"Нет такого\", \"category\": 3}", CoralSimpleHotel.class));
		push(mCatalog, detail, "detail_hotel");
		final View progress = detail.getView().findViewById(R.id.progress_bar);
		// The progress bar being hidden marks the failed request as handled.
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return progress.getVisibility() == View.GONE;
			}
		});
		assertEquals("Нет такого", text(detail.getView(), R.id.title_text_view));
		// With no hotel reply the list gets no adapter and the gallery no thumbnails, while the
		// title from the list entry stays.
		assertNull(((ListView) detail.getView().findViewById(R.id.detail_list_view)).getAdapter());
		assertEquals(0, thumbs(detail).getChildCount());
	}
}
