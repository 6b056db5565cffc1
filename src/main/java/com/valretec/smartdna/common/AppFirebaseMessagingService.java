/*
 * Turns an incoming FCM data message into one system notification, but only when the stored
 * "notification" preference is exactly 1. MainActivityTest shows that the consent dialog's
 * positive button stores that 1. onMessageReceived reads title, message and link from the data
 * payload and holds a CPU wake lock around sendNotification. sendNotification builds a
 * notification that, when tapped, restarts IntroduceActivity with the link as an extra. The
 * notification id is fixed, so each new push replaces the one before it.
 */
package com.valretec.smartdna.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valretec.smartdna.IntroduceActivity;
import com.valretec.smartdna.R;
import com.valretec.smartdna.util.AppLog;
import com.valretec.smartdna.util.AppPreferences;
import com.valretec.smartdna.util.AppPushWakeLock;

import java.util.Map;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

	public static final int NOTIFICATION_ID = 4096;
	private static final String CHANNEL_ID = "push";

	//---------------------------------------------------------------------------------------------
	// Override
	//---------------------------------------------------------------------------------------------
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		AppLog.e("remoteMessage : " + remoteMessage);
		// Any value other than 1, such as the 0 stored when the user refuses, drops the message
		// before the wake lock is taken.
		if(AppPreferences.readInteger(getApplicationContext(), "notification") != 1) return;
		Map<String, String> hData = remoteMessage.getData();
		AppPushWakeLock.acquireCpuWakeLock(getApplicationContext());
		// Missing keys come through as null: a null title falls back to the app name, while a null
		// message or link is passed on as is.
		sendNotification(hData.get("title"), hData.get("message"), hData.get("link"));
		AppPushWakeLock.releaseCpuLock();
	}

	//---------------------------------------------------------------------------------------------
	// Method
	//---------------------------------------------------------------------------------------------
	@SuppressWarnings("deprecation")
	private void sendNotification(String strTitle, String strMessage, String strLink) {
		AppLog.e("strTitle : " + strTitle + ", strMessage : " + strMessage + ", strLink : " + strLink);
		Intent hIntent = new Intent(this, IntroduceActivity.class);
		// NEW_TASK is needed to start an activity from a service context. CLEAR_TASK replaces any
		// running task, so a tap restarts the app from its start screen.
		hIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		hIntent.putExtra("link", strLink);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and rewrites its link
		// extra, so a tap delivers the newest link.
		PendingIntent hPendingIntent = PendingIntent.getActivity(this, 0, hIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager hNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder hBuilder;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel again with the same id does not reset the user's settings for it,
			// so doing this for each message leaves those settings intact.
			hNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.txt_notification), NotificationManager.IMPORTANCE_HIGH));
			hBuilder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			hBuilder = new Notification.Builder(this);
		}
		hBuilder.setSmallIcon(android.R.drawable.stat_notify_chat)
			.setContentTitle((strTitle == null) ? getString(R.string.app_name) : strTitle)
			.setContentText(strMessage)
			.setAutoCancel(true)
			.setContentIntent(hPendingIntent);
		// MainActivityTest expects this id, 4096, on channel "push", to be cancelled when
		// MainActivity starts.
		hNotificationManager.notify(NOTIFICATION_ID, hBuilder.build());
	}
}
