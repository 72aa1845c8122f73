/*
 * Runs CoralActivity under Robolectric: the five tabs and the catalog carousels, a tab indicator
 * toggled on and off, and a location found after a pause and resume. It also checks that a
 * destroyed activity leaves the API client's observers and that the image cache still stores
 * images after it is cleared.
 */
package com.elnotor.coral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.elnotor.carousel.Carousel;
import com.elnotor.coral.activity.CoralActivity;
import com.elnotor.coral.catalog.CoralCatalogFragment;
import com.elnotor.coral.fragment.CoralFragmentTabHost;
import com.elnotor.coral.view.CoralTabbarView;
import com.elnotor.coral.volley.CoralAPIClient;
import com.elnotor.volley.DiskLruImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ru.nortevel.coral.R;

@RunWith(RobolectricTestRunner.class)
public class CoralActivityTest {

	@Test
	public void startsWithFiveTabsAndTheCatalog() {
		CoralActivity activity = Robolectric.buildActivity(CoralActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		CoralFragmentTabHost tabHost = (CoralFragmentTabHost) activity.findViewById(android.R.id.tabhost);
		for (String tag : new String[] { "catalog", "search", "hotel", "favorite", "contact" })
			assertNotNull(tag, Shadows.shadowOf(tabHost).getSpecByTag(tag));
		assertEquals("catalog", tabHost.getCurrentTabTag());

		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("catalog");
		assertTrue(fragment instanceof CoralCatalogFragment);
		View view = fragment.getView();
		// Both carousels are found inside the catalog fragment's view as Carousel instances.
		assertTrue(view.findViewById(R.id.country_carousel) instanceof Carousel);
		assertTrue(view.findViewById(R.id.concept_carousel) instanceof Carousel);
		assertNotNull(view.findViewById(R.id.title_text_view));
	}

	@Test
	public void tabIndicatorTurnsActiveAndBackWithItsImage() {
		CoralActivity activity = Robolectric.buildActivity(CoralActivity.class).setup().get();
		CoralFragmentTabHost tabHost = (CoralFragmentTabHost) activity.findViewById(android.R.id.tabhost);
		CoralTabbarView tab = (CoralTabbarView) Shadows.shadowOf(Shadows.shadowOf(tabHost).getSpecByTag("hotel")).getIndicatorAsView();
		// Switching the indicator to active and back must leave its image drawable set.
		tab.setActive(true);
		tab.setActive(false);
		assertNotNull(((ImageView) tab.findViewById(R.id.image_view)).getDrawable());
	}

	@Test
	public void findsTheLocationAfterAPauseAndStopsObservingOnceDestroyed() {
		// The test supplies the location through the coral.location property. Clearing it first
		// means no fix is available while the activity is paused and resumed.
		System.clearProperty("coral.location");
		ActivityController<CoralActivity> controller = CoralTestSupport.launch(true);
		// paused before any fix: once resumed, the location that comes later is still found
		controller.pause().resume();
		System.setProperty("coral.location", "55.75,37.61");
		try {
			ShadowLooper.idleMainLooper();
			// The expected latitude is the first number of "55.75,37.61".
			assertEquals(55.75, controller.get().getCurrentLocation().getLatitude(), 1e-9);
		} finally {
			System.clearProperty("coral.location");
		}

		// once destroyed, the activity is no longer among the API client's observers
		CoralAPIClient client = CoralAPIClient.getInstance();
		controller.pause().stop().destroy();
		int observers = client.countObservers();
		// Removing an observer that is not registered leaves the count unchanged, so equal counts
		// show that destroy had already removed the activity.
		client.deleteObserver(controller.get());
		assertEquals(observers, client.countObservers());
	}

	@Test
	public void imageCacheTakesImagesAgainAfterItIsCleared() {
		CoralTestSupport.launch(true);
		DiskLruImageCache cache = CoralAPIClient.getInstance().getImageCache();
		// A put straight after clearCache must still store the bitmap.
		cache.clearCache();
		cache.putBitmap("http://localhost/a.png", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		assertTrue(cache.containsKey("http://localhost/a.png"));
	}
}
