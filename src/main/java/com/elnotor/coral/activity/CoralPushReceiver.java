package com.elnotor.coral.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import ru.nortevel.coral.R;

/**
 * Receives the GCM push messages (com.google.android.c2dm.intent.RECEIVE); the text is the extra
 * "message". While CoralActivity runs it shows the text in its push dialog. Otherwise a
 * notification is posted whose tap opens CoralActivity with "notification" set, which opens the
 * hotel-of-the-day tab.
 */
public class CoralPushReceiver extends BroadcastReceiver {

	public static final String EXTRA_MESSAGE = "message";
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		CoralActivity activity = CoralActivity.getInstance();
		if (activity != null) {
			activity.receiveNotificationMessage(message);
			return;
		}
		Intent activityIntent = new Intent(context, CoralActivity.class);
		activityIntent.putExtra("notification", true);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
