package com.elnotor.coral.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elnotor.coral.model.CoralGsonObject;
import com.elnotor.coral.model.CoralGsonSimpleObject;
import com.elnotor.coral.model.CoralObject;
import com.elnotor.coral.model.CoralToken;
import com.elnotor.volley.APIClient;
import com.elnotor.volley.DiskLruImageCache;
import com.elnotor.volley.GsonRequest;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.nortevel.coral.R;

/**
 * The app's API client, a process-wide singleton over APIClient's request queue. Every call is
 * GET {api_url}{method}?{params}&session_token=T, except the contact form (cache -10), which is a
 * POST of the same fields. Replies are parsed with Gson into the Type the caller hands in.
 * Observers are notified on the main thread, with the session token as data, once a session is
 * held after initialize().
 */
public class CoralAPIClient extends APIClient {

	/**
	 * Called on the main thread. serverError is true, with a null object, when the request failed
	 * or its reply could not be parsed. A reply carrying an "error" object is passed through with
	 * serverError false; callers read getError(). fromCache is true for a stored copy.
	 */
	public static interface FinishListener {
		public void onFinish(Object responseObject, boolean serverError, boolean fromCache);
	}

	/**
	 * The cache argument of startRequest for the contact form: a POST that is never cached.
	 */
	public static final long CACHE_POST = -10L;
	private static final String TAG = "CoralAPIClient";
	private static final String SEARCH_METHOD = "search";
	private static final int IMAGE_CACHE_SIZE = 10 * 1024 * 1024;

	private static CoralAPIClient sInstance;

	/**
	 * A reply kept in memory under its URL without the session token.
	 */
	private static class StoredReply {
		Object mObject;
		long mTime;
	}

	private Map<String, StoredReply> mStore = new HashMap<String, StoredReply>();
	private String mSessionToken;
	private boolean mSessionLoading;
	/**
	 * Network requests started while the session request is outstanding; they are sent once the
	 * token has arrived, so that they carry it.
	 */
	private List<Runnable> mWaitingRequests = new ArrayList<Runnable>();
	private DiskLruImageCache mImageCache;
	private ImageLoader mImageLoader;

	public static CoralAPIClient getInstance() {
		if (sInstance == null)
			sInstance = new CoralAPIClient();
		return sInstance;
	}

	@Override
	public void setContext(Context pContext) {
		super.setContext(pContext);
		// The image loader belongs to the queue, which setContext has just replaced.
		mImageLoader = null;
	}

	public String getSessionToken() {
		return mSessionToken;
	}

	/**
	 * Gets a session token, then notifies the observers with it. When a token is already held the
	 * notification is posted at once; it always comes after the caller has returned, so an
	 * observer added right after this call receives it.
	 */
	public void initialize() {
		if (mSessionToken != null) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					notifySession();
				}
			});
			return;
		}
		if (mSessionLoading)
			return;
		mSessionLoading = true;

		Type type = new TypeToken<CoralGsonSimpleObject<CoralToken>>(){}.getType();
		sendRequest(false, getApiUrl() + "session", null, TAG, type, null, 0, new FinishListener() {
			@Override
			public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
				String token = null;
				if (responseObject instanceof CoralGsonObject) {
					Object data = ((CoralGsonObject<?>)responseObject).getSimpleData();
					if (data instanceof CoralToken)
						token = ((CoralToken)data).getSessionToken();
				}
				sessionFinished(token);
			}
		});
	}

	private void sessionFinished(String token) {
		mSessionLoading = false;
		mSessionToken = token;
		// Requests that waited are sent now, without a token if none came.
		List<Runnable> waiting = mWaitingRequests;
		mWaitingRequests = new ArrayList<Runnable>();
		for (Runnable runnable : waiting)
			runnable.run();
		if (token != null)
			notifySession();
	}

	private void notifySession() {
		if (mSessionToken == null)
			return;
		setChanged();
		notifyObservers(mSessionToken);
	}

	/**
	 * cache: a positive value is a lifetime in ms (a stored copy younger than that is delivered
	 * alone; an older one is delivered first, then the network reply); 0 delivers a stored copy
	 * first, then always the network reply; -1 is the network only; -10 is the form POST, never
	 * cached. "search" is never answered from the store: its listener appends each delivery.
	 * Every object handed out gets the lifetime as its expired time (0 when not positive).
	 */
	public void startRequest(long cache, String tag, String method, Map<String, String> params,
			Type type, FinishListener listener) {
		final String url = getApiUrl() + method;
		final String query = encodeParameters(params);
		final String key = query.length() > 0 ? url + "?" + query : url;
		final long lifetime = cache > 0 ? cache : 0;
		final boolean useStore = cache >= 0 && !SEARCH_METHOD.equals(method);

		if (useStore) {
			final StoredReply stored = mStore.get(key);
			if (stored != null) {
				final FinishListener finalListener = listener;
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						deliver(finalListener, stored.mObject, false, true, lifetime);
					}
				});
				if (cache > 0 && System.currentTimeMillis() - stored.mTime < cache)
					return;
			}
		}

		final boolean post = cache == CACHE_POST;
		final String finalTag = tag;
		final Type finalType = type;
		final FinishListener finalListener = listener;
		final Map<String, String> body = post ? withoutNullValues(params) : null;
		Runnable send = new Runnable() {
			@Override
			public void run() {
				String tokenQuery = "";
				if (mSessionToken != null) {
					tokenQuery = "session_token=" + encode(mSessionToken);
					if (body != null)
						body.put("session_token", mSessionToken);
				}
				// The POST sends its fields in the body, so only the token goes in its URL.
				String requestUrl = post ? url : key;
				if (tokenQuery.length() > 0)
					requestUrl += (post || query.length() == 0 ? "?" : "&") + tokenQuery;
				sendRequest(post, requestUrl, body, finalTag, finalType, useStore ? key : null,
						lifetime, finalListener);
			}
		};
		if (mSessionToken == null && mSessionLoading)
			mWaitingRequests.add(send);
		else
			send.run();
	}

	private void sendRequest(boolean post, String url, final Map<String, String> body, String tag,
			Type type, final String storeKey, final long lifetime, final FinishListener listener) {
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				deliver(listener, null, true, false, lifetime);
			}
		};
		GsonRequest<Object> request;
		if (post) {
			request = new GsonRequest<Object>(Request.Method.POST, url, type, errorListener) {
				@Override
				protected Map<String, String> getParams() {
					return body;
				}
			};
		} else {
			request = new GsonRequest<Object>(Request.Method.GET, url, type, errorListener);
		}
		request.setListener(new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				if (response == null) {
					deliver(listener, null, true, false, lifetime);
					return;
				}
				// Only replies without an error object are kept.
				if (storeKey != null && !(response instanceof CoralGsonObject
						&& ((CoralGsonObject<?>)response).getError() != null)) {
					StoredReply stored = new StoredReply();
					stored.mObject = response;
					stored.mTime = System.currentTimeMillis();
					mStore.put(storeKey, stored);
				}
				deliver(listener, response, false, false, lifetime);
			}
		});
		request.setTag(tag);
		request.setShouldCache(false);
		getRequestQueue().add(request);
	}

	private void deliver(FinishListener listener, Object object, boolean serverError,
			boolean fromCache, long lifetime) {
		if (object instanceof CoralGsonObject)
			((CoralGsonObject<?>)object).setExpiredTime(lifetime);
		if (listener != null)
			listener.onFinish(object, serverError, fromCache);
	}

	/**
	 * May be called off the main thread; the request is started on it.
	 */
	public void sendRegistrationPushId(String registrationId) {
		final Map<String, String> params = new HashMap<String, String>(1);
		params.put("registration_id", registrationId);
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Type type = new TypeToken<CoralGsonSimpleObject<CoralObject>>(){}.getType();
				startRequest(-1L, TAG, "push", params, type, null);
			}
		});
	}

	/**
	 * Makes a link or image address from the server's HTML absolute against api_url: relative
	 * ("img/a.png", "/img/a.png") and scheme-less ("//host/a.png") ones are resolved, absolute ones
	 * are kept. An address java.net.URL cannot read (e.g. "tel:") is returned as it is.
	 */
	public String checkUrl(String url) {
		try {
			return new URL(new URL(getApiUrl()), url).toString();
		} catch (MalformedURLException e) {
			return url;
		}
	}

	public DiskLruImageCache getImageCache() {
		if (mImageCache == null)
			mImageCache = new DiskLruImageCache(mContext, "images", IMAGE_CACHE_SIZE,
					Bitmap.CompressFormat.PNG, 100);
		return mImageCache;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null)
			mImageLoader = new ImageLoader(getRequestQueue(), getImageCache());
		return mImageLoader;
	}

	/**
	 * The base address with its trailing slash, from the string resource api_url.
	 */
	private String getApiUrl() {
		return mContext.getString(R.string.api_url);
	}

	/**
	 * name=value pairs joined with '&', in key order so that equal maps give equal store keys.
	 * Null values are left out; " " is a value like any other.
	 */
	private static String encodeParameters(Map<String, String> params) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(withoutNullValues(params)).entrySet()) {
			if (builder.length() > 0)
				builder.append('&');
			builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return builder.toString();
	}

	private static Map<String, String> withoutNullValues(Map<String, String> params) {
		Map<String, String> result = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null)
					result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

}
