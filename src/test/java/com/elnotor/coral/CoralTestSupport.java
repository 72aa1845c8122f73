package com.elnotor.coral;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.elnotor.coral.activity.CoralActivity;
import com.elnotor.coral.model.CoralGsonSimpleObject;
import com.elnotor.coral.model.CoralHotelSearch;
import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.server.CoralStubServer;
import com.elnotor.coral.utility.CoralUtility;
import com.elnotor.coral.volley.CoralAPIClient;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the API stand-in server once, gives each test fresh app singletons, launches CoralActivity
 * and idles the main looper while Volley and the image loader answer.
 */
public final class CoralTestSupport {

	private static CoralStubServer sServer;

	private CoralTestSupport() {
	}

	public static CoralStubServer server() {
		if (sServer == null) {
			try {
				sServer = CoralStubServer.start(CoralStubServer.DEFAULT_PORT, new File(CoralStubServer.DEFAULT_DATA));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return sServer;
	}

	public static void stopServer() {
		if (sServer != null)
			sServer.stop();
		sServer = null;
	}

	/** Forgets the singletons of an earlier test: preferences are new in each test. */
	public static void resetApp() {
		setStatic(CoralUtility.class, "mInstance", null);
		setStatic(CoralAPIClient.class, "sInstance", null);
	}

	/** Stores the city as the city list would, before the activity starts. */
	public static void storeCity(int idCity, int position) {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("CORAL_PREFERENCES", Context.MODE_PRIVATE).edit()
				.putInt("ID_CITY_PREFERENCE", idCity).putInt("POSITION_CITY_PREFERENCE", position).commit();
	}

	/** Launches the app on the stand-in server, with the first city stored unless told otherwise. */
	public static ActivityController<CoralActivity> launch(boolean withCity) {
		server();
		resetApp();
		if (withCity)
			storeCity(1, 0);
		ActivityController<CoralActivity> controller = Robolectric.buildActivity(CoralActivity.class).setup();
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CoralAPIClient.getInstance().getSessionToken() != null;
			}
		});
		return controller;
	}

	public static void idleUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				ShadowLooper.idleMainLooper();
				if (condition.call())
					break;
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting");
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		ShadowLooper.idleMainLooper();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Idles until the list's adapter holds count items. */
	public static void waitCount(final AdapterView<?> list, final int count) {
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	/** Idles until the list has its adapter. */
	public static void waitAdapter(final AdapterView<?> list) {
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
	}

	public static CoralSimpleHotel hotel(ListView list, int position) {
		return (CoralSimpleHotel) list.getAdapter().getItem(position);
	}

	/** All hotels of the server, as its hotel lists give them. */
	public static List<CoralSimpleHotel> simpleHotels() {
		final List<CoralSimpleHotel> hotels = new ArrayList<CoralSimpleHotel>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("count", "100");
		CoralAPIClient.getInstance().startRequest(-1L, "test", "search", params,
				new TypeToken<CoralGsonSimpleObject<CoralHotelSearch>>() {}.getType(),
				new CoralAPIClient.FinishListener() {
					@Override
					@SuppressWarnings("unchecked")
					public void onFinish(Object response, boolean serverError, boolean fromCache) {
						hotels.addAll(((CoralGsonSimpleObject<CoralHotelSearch>) response).getSimpleData().getSimpleHotels());
					}
				});
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !hotels.isEmpty();
			}
		});
		return hotels;
	}

	/** Idles until no request of the app's queue is waiting for its answer. */
	public static void idleUntilQuiet() {
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				final int[] pending = { 0 };
				CoralAPIClient.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
					@Override
					public boolean apply(Request<?> request) {
						pending[0]++;
						return false;
					}
				});
				return pending[0] == 0;
			}
		});
	}

	/** Idles a while so that requests in flight are answered. */
	public static void settle() {
		for (int i = 0; i < 15; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The texts of the shown TextViews under view, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	private static void setStatic(Class<?> cl, String name, Object value) {
		try {
			Field field = cl.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
