/*
 * Tests how CoralAPIClient delivers replies from a stub server: cache lifetimes, the form POST
 * that is never cached, error objects versus unparsable replies, cancellation and an unreachable
 * server. Each test uses the singleton client bound to the Robolectric application and holds a
 * session from setUp. mListener records every onFinish call in mDeliveries. request() starts one
 * call and then checks the exact number of deliveries.
 */
package com.elnotor.coral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnotor.coral.model.CoralCity;
import com.elnotor.coral.model.CoralGsonListObject;
import com.elnotor.coral.model.CoralGsonObject;
import com.elnotor.coral.model.CoralGsonSimpleObject;
import com.elnotor.coral.model.CoralObject;
import com.elnotor.coral.server.CoralStubServer;
import com.elnotor.coral.volley.CoralAPIClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoralAPIClientTest {

	private static final Type CITIES = new TypeToken<CoralGsonListObject<CoralCity>>() {}.getType();
	private static final Type SIMPLE = new TypeToken<CoralGsonSimpleObject<CoralObject>>() {}.getType();

	private CoralAPIClient mClient;

	/** One delivery: the object, serverError and fromCache. */
	private static class Delivery {
		Object mObject;
		boolean mServerError, mFromCache;
	}

	private final List<Delivery> mDeliveries = new ArrayList<Delivery>();

	private final CoralAPIClient.FinishListener mListener = new CoralAPIClient.FinishListener() {
		@Override
		public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
			Delivery delivery = new Delivery();
			delivery.mObject = responseObject;
			delivery.mServerError = serverError;
			delivery.mFromCache = fromCache;
			mDeliveries.add(delivery);
		}
	};

	@Before
	public void setUp() {
		CoralTestSupport.server();
		CoralTestSupport.resetApp();
		mClient = CoralAPIClient.getInstance();
		mClient.setContext(RuntimeEnvironment.getApplication());
		final List<Object> notified = new ArrayList<Object>();
		mClient.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				notified.add(data);
			}
		});
		// initialize posts the notification after it returns, or after the session reply arrives.
		// So the observer added above gets exactly one notification, and its non-null data shows
		// that later requests carry session_token.
		mClient.initialize();
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return notified.size() == 1;
			}
		});
		assertNotNull(notified.get(0));
	}

	/**
	 * It waits until at least the expected number of deliveries has arrived, then lets the queue
	 * settle and demands that exact count. An extra delivery, such as a network reply after a
	 * fresh stored copy, fails the test.
	 */
	private void request(long cache, String method, Map<String, String> params, Type type, final int deliveries) {
		mDeliveries.clear();
		mClient.startRequest(cache, "TEST", method, params, type, mListener);
		CoralTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mDeliveries.size() >= deliveries;
			}
		});
		CoralTestSupport.settle();
		assertEquals(deliveries, mDeliveries.size());
	}

	@Test
	public void cacheLifetimeDeliversFreshCopyAloneAndStaleCopyBeforeTheNetwork() throws Exception {
		// A lifetime of 60000 ms sends the request to the network and stores the reply under its
		// URL without the token.
		request(60000, "cities", null, CITIES, 1);
		assertFalse(mDeliveries.get(0).mFromCache);
		assertEquals(2, ((CoralGsonObject<?>) mDeliveries.get(0).mObject).getListData().size());

		// The same key finds a stored copy younger than 60000 ms, so that copy is delivered alone.
		// Its expired time is set to 60000, so it is not expired.
		request(60000, "cities", null, CITIES, 1);
		assertTrue(mDeliveries.get(0).mFromCache);
		assertFalse(((CoralGsonObject<?>) mDeliveries.get(0).mObject).isExpired());

		// After a 5 ms sleep the stored copy is older than the 1 ms lifetime. It is delivered
		// first with expired time 1, then the network reply follows.
		Thread.sleep(5);
		request(1, "cities", null, CITIES, 2);
		assertTrue(mDeliveries.get(0).mFromCache);
		assertTrue(((CoralGsonObject<?>) mDeliveries.get(0).mObject).isExpired());
		assertFalse(mDeliveries.get(1).mFromCache);

		// Cache 0 delivers the stored copy and then the network reply, whatever the copy's age.
		request(0, "cities", null, CITIES, 2);
		assertTrue(mDeliveries.get(0).mFromCache);
		assertFalse(mDeliveries.get(1).mFromCache);

		// Cache -1 bypasses the store.
		request(-1, "cities", null, CITIES, 1);
		assertFalse(mDeliveries.get(0).mFromCache);
	}

	@Test
	public void formPostReachesTheServerEveryTime() {
		CoralStubServer server = CoralTestSupport.server();
		int before = server.getContactPosts().size();
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", "Иван");
		params.put("phone", "+7 900 000-00-00");
		params.put("email", " ");
		// CACHE_POST never reads or writes the store, so the identical second call also reaches
		// the server. The " " email is a non-null value and is sent.
		request(-10, "contact", params, SIMPLE, 1);
		request(-10, "contact", params, SIMPLE, 1);
		assertFalse(mDeliveries.get(0).mFromCache);
		assertEquals(before + 2, server.getContactPosts().size());
		assertEquals("Иван", server.getContactPosts().get(before + 1).get("name"));
	}

	@Test
	public void errorObjectIsPassedThroughAndBadJsonIsAServerError() {
		// The reply carries an error object, so it is passed through with serverError false.
		request(-1, "country", null, SIMPLE, 1);
		assertFalse(mDeliveries.get(0).mServerError);
		assertNotNull(((CoralGsonObject<?>) mDeliveries.get(0).mObject).getError());

		// An image body cannot be parsed into the list type, so the delivery is a server error
		// with a null object.
		request(-1, "image/flag.png", null, CITIES, 1);
		assertTrue(mDeliveries.get(0).mServerError);
		assertNull(mDeliveries.get(0).mObject);
	}

	@Test
	public void cancelledRequestIsNotDelivered() {
		mDeliveries.clear();
		// The session token is already held, so the request is queued at once under tag "TEST" and
		// can be cancelled before any delivery.
		mClient.startRequest(-1, "TEST", "cities", null, CITIES, mListener);
		mClient.getRequestQueue().cancelAll("TEST");
		CoralTestSupport.settle();
		assertEquals(0, mDeliveries.size());
	}

	@Test
	public void unreachableServerIsAServerError() {
		CoralTestSupport.stopServer();
		try {
			request(-1, "cities", null, CITIES, 1);
			assertTrue(mDeliveries.get(0).mServerError);
			assertNull(mDeliveries.get(0).mObject);
		} finally {
			// The stub server is started again for the tests that follow.
			CoralTestSupport.server();
		}
	}
}
