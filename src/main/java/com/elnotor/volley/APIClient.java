/*
 * Holds one Volley request queue built from a context. setContext must run before getRequestQueue,
 * which throws until a queue exists. Each later setContext call replaces the queue with a new one.
 */
package com.elnotor.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class APIClient extends java.util.Observable {	

	protected RequestQueue mRequestQueue;
	protected Context mContext;
	
	public RequestQueue getRequestQueue() {
		if(this.mRequestQueue == null)
			throw new RuntimeException("You should call setContext on singleton of this class");
			
		return this.mRequestQueue;
	}
	
	public void setContext(Context pContext) {
		this.mContext = pContext;
		// The null check runs after the field is assigned, so mContext is already null when this
		// throws, while the previous queue stays in place.
		if(this.mContext == null)
			throw new RuntimeException("You should pass a not null context");
		
		this.mRequestQueue = Volley.newRequestQueue(this.mContext);
	}
	
}
