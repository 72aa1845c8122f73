/*
 * Robolectric tests for the contacts tab: the city spinner and office map with marker popovers,
 * and the call form that posts a contact request to the test server. openContacts switches the tab
 * and runs the pending transactions so that the fragment can be found. openForm goes on from there
 * through the call button. submitAndWait presses submit and runs the main looper until the
 * progress bar is hidden. The user's location comes from a system property that each test may set
 * and that is cleared afterwards. Tests that post count the server's recorded posts first, so they
 * check only their own.
 */
package com.elnotor.coral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.elnotor.coral.activity.CoralActivity;
import com.elnotor.coral.contact.CoralContactFragment;
import com.elnotor.coral.contact.CoralPopoverView;
import com.elnotor.coral.contact.CoralSubmitFragment;
import com.elnotor.coral.filter.FilterAdapter;
import com.elnotor.coral.volley.CoralAPIClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.nortevel.coral.R;

@RunWith(RobolectricTestRunner.class)
public class CoralContactTest {

	private static final String LOCATION_PROPERTY = "coral.location";

	@After
	public void forgetLocation() {
		// Cleared after each test so that a location set by one test does not reach the next.
		System.clearProperty(LOCATION_PROPERTY);
	}

	private static Fragment openContacts(CoralActivity activity) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("contact");
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentByTag("contact");
	}

	private static Spinner loadedSpinner(Fragment contacts) {
		Spinner spinner = (Spinner) contacts.getView().findViewById(R.id.city_spinner);
		// The cities arrive from the server, so the spinner is used only once its adapter is set.
		CoralTestSupport.waitAdapter(spinner);
		return spinner;
	}

	private static GoogleMap map(Fragment contacts) {
		// The map belongs to a child fragment of the contacts screen, held in contact_map_frame.
		return ((SupportMapFragment) contacts.getChildFragmentManager().findFragmentById(R.id.contact_map_frame)).getMap();
	}

	private static void choose(Spinner spinner, int position) {
		spinner.setSelection(position);
		// Idling the main looper lets the spinner's selection listener run before the assertions.
		ShadowLooper.idleMainLooper();
	}

	private static Fragment shown(CoralActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private static EditText field(View form, int id) {
		return (EditText) form.findViewById(id);
	}

	private static void touch(View view) {
		// A single ACTION_DOWN at (0, 0) is dispatched with no matching UP. The form's fields open
		// their dialogs from this touch, without a click.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	private static void confirm(AlertDialog picker) {
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button fires the picker's callback, and idling lets the chosen value reach
		// the field.
		ShadowLooper.idleMainLooper();
	}

	private static String latestDialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Reads the title of the latest dialog. It assumes that dialog has a title_text_view.
		return ((TextView) dialog.findViewById(R.id.title_text_view)).getText().toString();
	}

	/** Opens the form from the contacts tab's call button. */
	private static View openForm(CoralActivity activity) {
		Fragment contacts = openContacts(activity);
		contacts.getView().findViewById(R.id.call_button).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(activity) instanceof CoralSubmitFragment);
		return shown(activity).getView();
	}

	private static void submitAndWait(View form) {
		form.findViewById(R.id.submit_button).performClick();
		final View progress = form.findViewById(R.id.progress_bar);
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The progress bar is hidden when the request ends, so GONE marks the reply as
				// handled.
				return progress.getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void citiesAreSortedAndTheChosenCityShowsItsOfficesWithPopovers() {
		System.setProperty(LOCATION_PROPERTY, "55.75,37.62");
		CoralActivity activity = CoralTestSupport.launch(true).get();
		Fragment contacts = openContacts(activity);
		Spinner spinner = loadedSpinner(contacts);
		GoogleMap map = map(contacts);

		// at first the camera looks at the user
		assertEquals(55.75, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(37.62, map.getCameraPosition().target.longitude, 1e-9);
		// Zoom 5 is the view around the user before any city is chosen.
		assertEquals(5, map.getCameraPosition().zoom, 0);
		// Four entries: position 0 is a title row and 1 to 3 are the cities in alphabetical order.
		assertEquals(4, spinner.getAdapter().getCount());
		FilterAdapter cities = (FilterAdapter) spinner.getAdapter();
		assertEquals(Arrays.asList("Екатеринбург", "Москва", "Санкт-Петербург"),
				Arrays.asList(cities.getItem(1).getName(), cities.getItem(2).getName(), cities.getItem(3).getName()));

		// Position 2 has two offices. The camera fits both, centring at (55.7616 + 55.709) / 2 =
		// 55.7353 and (37.609 + 37.587) / 2 = 37.598.
		choose(spinner, 2);
		List<Marker> markers = map.getMarkers();
		assertEquals(2, markers.size());
		assertEquals(55.7616, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(55.709, markers.get(1).getPosition().latitude, 1e-9);
		CameraPosition camera = map.getCameraPosition();
		assertEquals((55.7616 + 55.709) / 2, camera.target.latitude, 1e-6);
		assertEquals((37.609 + 37.587) / 2, camera.target.longitude, 1e-6);

		markers.get(1).showInfoWindow();
		ViewGroup mapView = (ViewGroup) contacts.getChildFragmentManager().findFragmentById(R.id.contact_map_frame).getView();
		// The popover for the marker's info window is added as the last child of the map's view.
		View popover = mapView.getChildAt(mapView.getChildCount() - 1);
		assertTrue(popover instanceof CoralPopoverView);
		assertEquals(Arrays.asList("Москва, Ленинский пр-т, д. 30", "+7 495 200-20-20"), CoralTestSupport.visibleTexts(popover));
	}

	@Test
	public void withoutLocationTheCameraWaitsForACityAndOneOfficeIsShownClose() {
		CoralActivity activity = CoralTestSupport.launch(true).get();
		Fragment contacts = openContacts(activity);
		Spinner spinner = loadedSpinner(contacts);
		GoogleMap map = map(contacts);
		// With no location property set, the camera stays at latitude 0 and no markers are shown
		// until a city is chosen.
		assertEquals(0, map.getCameraPosition().target.latitude, 0);
		assertEquals(0, map.getMarkers().size());

		// Position 1 has a single office, so the camera centres on it at zoom 17 instead of
		// fitting bounds.
		choose(spinner, 1);
		assertEquals(1, map.getMarkers().size());
		assertEquals(56.8389, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(60.6057, map.getCameraPosition().target.longitude, 1e-9);
		assertEquals(17, map.getCameraPosition().zoom, 0);

		// the title row keeps the chosen city's office
		choose(spinner, 0);
		assertEquals(1, map.getMarkers().size());
		assertEquals(56.8389, map.getMarkers().get(0).getPosition().latitude, 1e-9);
	}

	@Test
	public void theCallButtonOpensTheFormWhichPostsTheRequestAndCloses() {
		CoralActivity activity = CoralTestSupport.launch(true).get();
		// The server keeps the posts of earlier tests, so this count is the baseline for this
		// test's single new post.
		int posts = CoralTestSupport.server().getContactPosts().size();
		View form = openForm(activity);
		field(form, R.id.name_edit_text).setText("Иван");
		field(form, R.id.surname_edit_text).setText("Петров");
		field(form, R.id.patronymic_edit_text).setText("Сергеевич");
		field(form, R.id.address_edit_text).setText("Москва, ул. Льва Толстого, д. 16");
		field(form, R.id.email_edit_text).setText("ivan@example.ru");

		touch(field(form, R.id.sex_edit_text));
		// Item 1 of the sex list is the one shown as "Женский".
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		touch(field(form, R.id.birthday_edit_text));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so 4 is May. Only the day and year of the
		// field's text are checked.
		date.updateDate(1985, 4, 20);
		confirm(date);
		touch(field(form, R.id.from_edit_text));
		TimePickerDialog from = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Hours and minutes are posted zero-padded, for example 9:05 as "09:05".
		from.updateTime(9, 5);
		confirm(from);
		touch(field(form, R.id.to_edit_text));
		TimePickerDialog to = (TimePickerDialog) ShadowDialog.getLatestDialog();
		to.updateTime(18, 30);
		confirm(to);
		assertEquals("Женский", field(form, R.id.sex_edit_text).getText().toString());
		String birthday = field(form, R.id.birthday_edit_text).getText().toString();
		assertTrue(birthday, birthday.startsWith("20 ") && birthday.endsWith(" 1985"));

		submitAndWait(form);
		List<Map<String, String>> sent = CoralTestSupport.server().getContactPosts();
		assertEquals(posts + 1, sent.size());
		Map<String, String> post = sent.get(posts);
		// The untouched phone field is posted as a single space. The birthday is posted exactly as
		// the field shows it.
		assertEquals(Arrays.asList("Иван", "Петров", "Сергеевич", "Женский", birthday, "Москва, ул. Льва Толстого, д. 16", " ", "ivan@example.ru", "09:05", "18:30"),
				Arrays.asList(post.get("name"), post.get("surname"), post.get("patronymic"), post.get("sex"), post.get("birthday"),
						post.get("address"), post.get("phone"), post.get("email"), post.get("time_from"), post.get("time_to")));
		assertEquals(activity.getString(R.string.submit_server_succeed_message), latestDialogText());
		// After the success dialog, idling lets the form close back to the contacts screen.
		ShadowLooper.idleMainLooper();
		assertTrue(shown(activity) instanceof CoralContactFragment);
	}

	@Test
	public void aFormWithoutPhoneAndEmailIsNotSentAndARefusedOneStaysOpen() {
		CoralActivity activity = CoralTestSupport.launch(true).get();
		int posts = CoralTestSupport.server().getContactPosts().size();
		View form = openForm(activity);
		field(form, R.id.name_edit_text).setText("Иван");

		// With only a name, the form's own check rejects the request: a toast is shown and the
		// progress bar never appears.
		form.findViewById(R.id.submit_button).performClick();
		CoralTestSupport.settle();
		assertEquals(activity.getString(R.string.submit_invalidate_error_message), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, form.findViewById(R.id.progress_bar).getVisibility());

		// blanks pass the form's check, but the server refuses them
		field(form, R.id.phone_edit_text).setText("   ");
		submitAndWait(form);
		assertEquals(activity.getString(R.string.submit_server_error_message), latestDialogText());
		ShadowLooper.idleMainLooper();
		// After the server error dialog the form stays open and keeps what was typed, and the
		// server records no new post.
		assertTrue(shown(activity) instanceof CoralSubmitFragment);
		assertEquals("Иван", field(form, R.id.name_edit_text).getText().toString());
		assertEquals(posts, CoralTestSupport.server().getContactPosts().size());
	}

	@Test
	public void aSessionNoticeDuringTheFirstLoadLeavesTheChosenCityAlone() throws InterruptedException {
		CoralActivity activity = CoralTestSupport.launch(true).get();
		// a session notice (sent on every resume) arrives while the first contacts load is out
		CoralAPIClient.getInstance().initialize();
		Fragment contacts = openContacts(activity);
		// the notice runs before the first reply; that reply fills the spinner and the user picks
		// a city at once
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		Spinner spinner = (Spinner) contacts.getView().findViewById(R.id.city_spinner);
		// Runs one main-looper task at a time until the spinner gets its adapter. When the looper
		// is idle it sleeps 20 ms so that network replies can be posted. After 15 s it gives up
		// and leaves the failure to the assertions.
		for (long end = System.currentTimeMillis() + 15000; spinner.getAdapter() == null && System.currentTimeMillis() < end;) {
			if (looper.isIdle())
				Thread.sleep(20);
			else
				looper.runOneTask();
		}
		// The city is picked as soon as the spinner is filled, with the earlier session notice
		// already handled.
		choose(spinner, 2);
		CoralTestSupport.settle();

		assertEquals(2, spinner.getSelectedItemPosition());
		// The chosen city must still be selected and show its two offices afterwards.
		assertEquals(2, map(contacts).getMarkers().size());
	}
}
