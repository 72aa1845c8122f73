// Stand-in for Google Play Services' GoogleCloudMessaging: register() hands out a made-up
// registration id, and deliverMessage() sends the app a push message the way GCM does, as a
// com.google.android.c2dm.intent.RECEIVE broadcast to the app's own package.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

	private static GoogleCloudMessaging sInstance;

	private String mRegistrationId;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleCloudMessaging();
		return sInstance;
	}

	/** The same id for every call on this instance. */
	public synchronized String register(String... senderIds) throws IOException {
		if (mRegistrationId == null)
			mRegistrationId = "gcm-" + UUID.randomUUID();
		return mRegistrationId;
	}

	/** Stand-in only (for tests): delivers a push message with these extras to the app. */
	public static void deliverMessage(Context context, Bundle extras) {
		Intent intent = new Intent(RECEIVE_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtras(extras);
		context.sendBroadcast(intent);
	}
}
