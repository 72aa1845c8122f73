/*
 * Sends a Volley request and decodes its response body as JSON into T with Gson. The body bytes
 * become text using the charset named in the response headers, are parsed against mType, and go to
 * the listener given through setListener. The constructors take only the error listener, so
 * setListener must be called before the request is queued for any result to arrive.
 */
package com.elnotor.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * GsON has to be imported to use this class
 */
public class GsonRequest<T> extends Request<T> {    
	
	protected Gson mGson = new Gson();    
	protected Class<T> mClazz;
	protected Type mType;
	protected Response.Listener<T> mListener;	
	protected Map<String, String> mHeaders;

	/**
	 * Parsing always uses the Type; mClazz is stored alongside it, but parseNetworkResponse reads
	 * only mType.
	 */
	public GsonRequest(int method, String url, Class<T> clazz, Response.ErrorListener listener) {
		this(method, url, (Type) clazz, listener);
		mClazz = clazz;
	}

	/**
	 * For generic results: the body is parsed with this Type (e.g. from a TypeToken); a Class is
	 * parsed as its Type too.
	 */
	public GsonRequest(int method, String url, Type type, Response.ErrorListener listener) {
		super(method, url, listener);
		mType = type;
		mHeaders = new HashMap<String, String>();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> lResponse;
		try {
			String lJsonString =
					new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Cache metadata comes from the response headers. Malformed JSON or an unsupported
			// charset becomes a ParseError, which Volley passes to the error listener.
			lResponse = Response.success(mGson.<T>fromJson(lJsonString, mType),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			lResponse = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			lResponse = Response.error(new ParseError(e));
		}			

		return lResponse;
	}

	@Override
	protected void deliverResponse(T results) { 
		// Without a listener, the parsed result is discarded.
		if(mListener!=null)
			mListener.onResponse(results);
	}
	
	@Override 
	public Map<String, String> getHeaders() throws AuthFailureError { 
		// Headers are all-or-nothing: once any header has been added, only mHeaders is sent and
		// super's headers are not merged in.
		return mHeaders.size()==0 ? super.getHeaders() : mHeaders; 
	}
	
	public void setListener(Response.Listener<T> listener) {
		this.mListener = listener;
	}
	
	public void addHeader(String key, String value) {
		this.mHeaders.put(key , value);
	}

}
