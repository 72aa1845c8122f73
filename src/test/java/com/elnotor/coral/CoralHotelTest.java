/*
 * Robolectric tests of the hotel-of-the-day tab and of push messages. Tests launch CoralActivity
 * through CoralTestSupport and switch the TabHost to "hotel". They then wait in hotelsShown until
 * the fragment tagged "hotel" is resumed and its Carousel adapter starts with an expected name.
 * The first name changes between cities (Golden Sand, Royal Palace), so this is how a finished
 * city load is detected. Pushes are delivered as a Bundle through
 * GoogleCloudMessaging.deliverMessage, and tests then check the dialog, the current tab tag, the
 * posted notifications or the push ids recorded by the test server.
 */
package com.elnotor.coral;

import static com.elnotor.coral.CoralTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.elnotor.carousel.Carousel;
import com.elnotor.coral.activity.CoralActivity;
import com.elnotor.coral.detail.CoralDetailFragment;
import com.elnotor.coral.hotel.CoralHotelFragment;
import com.elnotor.coral.hotel.CoralHotelInfoFragment;
import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.utility.CoralUtility;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import ru.nortevel.coral.R;

@RunWith(RobolectricTestRunner.class)
public class CoralHotelTest {

	/**
	 * This may be the info or detail fragment rather than the hotel fragment, depending on what is
	 * presented.
	 */
	private static Fragment shown(CoralActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private static Carousel carousel(CoralActivity activity) {
		// Found by the "hotel" tag, so this is the hotel fragment's carousel even while another
		// fragment is presented.
		return (Carousel) activity.getSupportFragmentManager().findFragmentByTag("hotel").getView().findViewById(R.id.hotel_carousel);
	}

	/** Waits until the hotel tab is showing and its carousel starts with the hotel firstName. */
	private static Carousel hotelsShown(final CoralActivity activity, final String firstName) {
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Fragment hotel = activity.getSupportFragmentManager().findFragmentByTag("hotel");
				// A carousel read before the fragment is resumed could still hold an earlier list,
				// so the wait keeps polling.
				if (!(hotel instanceof CoralHotelFragment) || !hotel.isResumed())
					return false;
				Adapter adapter = carousel(activity).getAdapter();
				return adapter != null && adapter.getCount() > 0 && firstName.equals(((CoralSimpleHotel) adapter.getItem(0)).getName());
			}
		});
		return carousel(activity);
	}

	private static List<String> names(Adapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((CoralSimpleHotel) adapter.getItem(i)).getName());
		return names;
	}

	private static CoralActivity openHotelTab() {
		// The tab switch does not wait for any load, so callers follow it with hotelsShown.
		CoralActivity activity = CoralTestSupport.launch(true).get();
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("hotel");
		return activity;
	}

	private static void sendPush(String message) {
		Bundle extras = new Bundle();
		extras.putString("message", message);
		GoogleCloudMessaging.deliverMessage(RuntimeEnvironment.getApplication(), extras);
		// Settling lets the message's dialog or notification appear before the caller inspects it.
		CoralTestSupport.settle();
	}

	private static int color(Drawable layer) {
		return ((ShapeDrawable) layer).getPaint().getColor();
	}

	@Test
	public void hotelTabShowsTheHotelsOfTheChosenCity() {
		CoralActivity activity = openHotelTab();
		Carousel carousel = hotelsShown(activity, "Golden Sand");
		assertEquals(Arrays.asList("Golden Sand", "Grand Side Resort", "Red Sea Paradise", "Knossos Beach"), names(carousel.getAdapter()));
		View view = shown(activity).getView();
		assertEquals("Отель дня", text(view, R.id.title_text_view));
		assertEquals("Скидка до 15%", text(view, R.id.info_text_view));
		assertEquals(View.VISIBLE, view.findViewById(R.id.info_button).getVisibility());

		// hotel 3: category 4 = three stars, concepts SPA (23) and family (30)
		final View item = carousel.getAdapter().getView(0, null, carousel);
		assertEquals("Golden Sand", text(item, R.id.title_text_view));
		assertEquals("Турция", text(item, R.id.country_text_view));
		// Star categories show no text; the rating is the left compound drawable instead.
		assertEquals("", text(item, R.id.category_text_view));
		Drawable star = ((TextView) item.findViewById(R.id.category_text_view)).getCompoundDrawables()[0];
		assertEquals(R.drawable.ic_3_stars_blue, Shadows.shadowOf(star).getCreatedFromResId());
		LayerDrawable concepts = (LayerDrawable) ((ImageView) item.findViewById(R.id.concept_image_view)).getDrawable();
		assertEquals(2, concepts.getNumberOfLayers());
		assertEquals(Color.rgb(81, 144, 202), color(concepts.getDrawable(0)));
		assertEquals(Color.rgb(181, 121, 229), color(concepts.getDrawable(1)));
		// The hotel image arrives asynchronously, and this waits for it.
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) item.findViewById(R.id.hotel_image_view)).getDrawable() != null;
			}
		});
	}

	@Test
	public void infoButtonPresentsTheDiscountTermsAndCloses() {
		CoralActivity activity = openHotelTab();
		hotelsShown(activity, "Golden Sand");
		shown(activity).getView().findViewById(R.id.info_button).performClick();
		CoralTestSupport.settle();

		Fragment info = shown(activity);
		assertTrue(info instanceof CoralHotelInfoFragment);
		String terms = text(info.getView(), R.id.description_text_view);
		assertTrue(terms, terms.contains("Скидка действует при бронировании до 31 августа."));
		assertTrue(terms, terms.contains("Вылет из Москвы."));
		// The terms arrive as HTML and are shown as plain text with no tags.
		assertFalse(terms, terms.contains("<p>"));

		info.getView().findViewById(R.id.close_button).performClick();
		CoralTestSupport.settle();
		assertTrue(shown(activity) instanceof CoralHotelFragment);
	}

	@Test
	public void onlyATapOnTheCentreHotelOpensItsDetail() {
		CoralActivity activity = openHotelTab();
		final Carousel carousel = hotelsShown(activity, "Golden Sand");
		// At least two children are needed so that a neighbour of the centre item exists to tap.
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return carousel.getChildCount() > 1;
			}
		});
		int centre = carousel.getSelectedItemPosition();
		View side = carousel.getChildAt(carousel.indexOfChild(carousel.getSelectedView()) + 1);
		// A tap on the item beside the centre must leave the hotel fragment in place.
		carousel.performItemClick(side, centre + 1, carousel.getAdapter().getItemId(centre + 1));
		CoralTestSupport.settle();
		assertTrue(shown(activity) instanceof CoralHotelFragment);

		carousel.performItemClick(carousel.getSelectedView(), centre, carousel.getAdapter().getItemId(centre));
		CoralTestSupport.settle();
		// The exact class is compared, not just an instanceof check.
		assertEquals(CoralDetailFragment.class, shown(activity).getClass());
	}

	@Test
	public void cityChangeReloadsTheHotels() {
		CoralActivity activity = openHotelTab();
		hotelsShown(activity, "Golden Sand");
		Spinner cities = (Spinner) activity.findViewById(R.id.city_spinner);
		// Three entries must be present before position 2 can be chosen.
		CoralTestSupport.waitCount(cities, 3);
		cities.setSelection(2);
		Carousel carousel = hotelsShown(activity, "Royal Palace");
		assertEquals(Arrays.asList("Royal Palace", "Paradise Hotel", "Rhodes Palace", "Crystal Sun"), names(carousel.getAdapter()));
		// The discount text follows the city, alongside the hotels.
		assertEquals("Скидка до 10%", text(shown(activity).getView(), R.id.info_text_view));

		// Crystal Sun: category 7 is named, not starred; Royal Palace: category 1 has neither
		View apart = carousel.getAdapter().getView(3, null, carousel);
		assertEquals("Апартаменты", text(apart, R.id.category_text_view));
		assertNull(((TextView) apart.findViewById(R.id.category_text_view)).getCompoundDrawables()[0]);
		View plain = carousel.getAdapter().getView(0, null, carousel);
		// Category 1 gives neither a name nor stars.
		assertEquals("", text(plain, R.id.category_text_view));
		assertNull(((TextView) plain.findViewById(R.id.category_text_view)).getCompoundDrawables()[0]);
	}

	@Test
	public void cityChangedWhileTheHotelsLoadShowsTheNewCitysHotels() {
		CoralActivity activity = CoralTestSupport.launch(true).get();
		Spinner cities = (Spinner) activity.findViewById(R.id.city_spinner);
		CoralTestSupport.waitCount(cities, 3);
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("hotel");
		// The hotel tab resumes and asks for the first city's hotels; the city changes before they arrive.
		activity.getSupportFragmentManager().executePendingTransactions();
		cities.setSelection(2);
		Carousel carousel = hotelsShown(activity, "Royal Palace");
		assertEquals(Arrays.asList("Royal Palace", "Paradise Hotel", "Rhodes Palace", "Crystal Sun"), names(carousel.getAdapter()));
	}

	@Test
	public void firstStartRegistersForPushAndTheNextStartDoesNot() {
		// Counting first lets the test run whatever push ids earlier tests left on the shared
		// server.
		final int before = CoralTestSupport.server().getPushIds().size();
		CoralTestSupport.launch(true);
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CoralTestSupport.server().getPushIds().size() > before && !CoralUtility.getInstance().getRegistrationPushId().isEmpty();
			}
		});
		List<String> ids = CoralTestSupport.server().getPushIds();
		assertEquals(before + 1, ids.size());
		// The id the server received is the one CoralUtility keeps.
		assertEquals(ids.get(before), CoralUtility.getInstance().getRegistrationPushId());

		Spinner spinner = (Spinner) CoralTestSupport.launch(true).get().findViewById(R.id.city_spinner);
		// The second start is given time to load and settle; the count must stay at one more than
		// before.
		CoralTestSupport.waitAdapter(spinner);
		CoralTestSupport.settle();
		assertEquals(before + 1, CoralTestSupport.server().getPushIds().size());
	}

	@Test
	public void pushWhileRunningShowsTheDialogWhoseSecondButtonOpensTheHotelTab() {
		CoralActivity activity = CoralTestSupport.launch(true).get();
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);

		sendPush("Новый отель дня");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Новый отель дня", text(dialog.getWindow().getDecorView(), R.id.title_text_view));
		// The first button closes the dialog and leaves the catalog tab open.
		dialog.findViewById(R.id.button1_alert_dialog).performClick();
		CoralTestSupport.settle();
		assertFalse(dialog.isShowing());
		assertEquals("catalog", tabHost.getCurrentTabTag());

		sendPush("Скидки на отели дня");
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("Скидки на отели дня", text(dialog.getWindow().getDecorView(), R.id.title_text_view));
		// The second button switches to the hotel tab, and hotelsShown waits for its load.
		dialog.findViewById(R.id.button2_alert_dialog).performClick();
		hotelsShown(activity, "Golden Sand");
		assertFalse(dialog.isShowing());
		assertEquals("hotel", tabHost.getCurrentTabTag());
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// While the activity runs, a push shows only the dialog and posts no notification.
		assertEquals(0, Shadows.shadowOf(manager).getAllNotifications().size());
	}

	@Test
	public void pushOnTheHotelTabReturnsToTheHotelsFromWhatIsPresented() {
		CoralActivity activity = openHotelTab();
		hotelsShown(activity, "Golden Sand");
		shown(activity).getView().findViewById(R.id.info_button).performClick();
		CoralTestSupport.settle();
		assertTrue(shown(activity) instanceof CoralHotelInfoFragment);

		sendPush("Новый отель дня");
		// The second button returns from the info screen to the hotels.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2_alert_dialog).performClick();
		hotelsShown(activity, "Golden Sand");
		assertTrue(shown(activity) instanceof CoralHotelFragment);
	}

	@Test
	public void pushWhileNotRunningPostsANotificationThatOpensTheHotelTab() {
		// The activity is destroyed first, so the push finds no running screen and falls back to a
		// notification.
		CoralTestSupport.launch(true).pause().stop().destroy();
		sendPush("Скидки на отели дня");

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = Shadows.shadowOf(manager).getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals("Скидки на отели дня", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent intent = Shadows.shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		assertEquals(CoralActivity.class.getName(), intent.getComponent().getClassName());

		// Starting the activity with the notification's saved intent opens the hotel tab directly.
		CoralActivity activity = Robolectric.buildActivity(CoralActivity.class, intent).setup().get();
		hotelsShown(activity, "Golden Sand");
		assertEquals("hotel", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}
}
