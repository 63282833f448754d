/*
 * Handles two C2DM intents on the main thread. A registration result is kept in the application
 * and uploaded on a worker thread. A received message picks its text, notification id and on/off
 * setting by its type, then builds the notification. register starts the registration, and its
 * answer returns through onReceive.
 */
package com.rentevo.restaurant.glo.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.c2dm.C2dmService;
import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.IntroActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;

import java.util.Arrays;

/**
 * C2DM receiver: a registration id goes to the game server for this restaurant; a push shows a
 * custom_notification (the sending restaurant and what it did) when the settings allow its kind.
 * The notification ids are the ones the title screen cancels.
 */
public class C2dmReceiver extends BroadcastReceiver {
	private static final String TAG = "C2dmReceiver";
	private static final String SENDER_ID = "YOUR_C2DM_SENDER_ID";
	private static final String CHANNEL_ID = "push";
	private static final int PLATFORM_ANDROID = 1;

	/**
	 * Parallel arrays: a type's index in TYPES picks its entry in the push_msg_type string array
	 * and its notification id here.
	 */
	private static final String[] TYPES = { "gift", "msg", "tip" };
	private static final int[] NOTIFICATION_IDS = { R.drawable.bg_pop_big, R.drawable.bg_greeting, R.drawable.bg_full };

	/** Asks C2DM for this device's registration id; it arrives at onReceive. */
	public static void register(Context context) {
		C2dmService.register(context, SENDER_ID);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		GoldenMenuApplication app = (GoldenMenuApplication)context.getApplicationContext();
		if (C2dmService.REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra("registration_id");
			// A registration intent with no registration_id extra changes nothing and sends
			// nothing to the server.
			if (regId != null) {
				// The id is stored before the upload, so it is kept even when the restaurant id is
				// not yet known or the upload fails.
				app.setMyDeviceId(regId);
				putDeviceId(app.getMyRestaurantId(), regId);
			}
		} else if (C2dmService.RECEIVE.equals(intent.getAction())) {
			showNotification(app, intent.getStringExtra("type"), intent.getStringExtra("sender"));
		}
	}

	private void putDeviceId(final int restaurantId, final String regId) {
		// Restaurant ids of 0 or less are not sent; the device id then stays only in the
		// application.
		if (restaurantId <= 0) {
			return;
		}
		// onReceive runs on the main thread, so the HTTP call gets its own thread; a failure is
		// only logged and not retried.
		new Thread() {
			public void run() {
				try {
					GoldenMenuApiRequest request = new GoldenMenuApiRequest();
					request.httpRequest(request.getRequestForPutDeviceID(restaurantId, PLATFORM_ANDROID, regId));
				} catch (Exception e) {
					Log.w(TAG, "device id not stored", e);
				}
			}
		}.start();
	}

	/**
	 * "food" (a dish is ready) follows the cook-complete setting, "gift" the gift setting, "msg"
	 * and "tip" the message setting.
	 */
	private void showNotification(GoldenMenuApplication app, String type, String sender) {
		String message;
		int id;
		if ("food".equals(type)) {
			if (!app.getSettingElementFoodCompletion()) return;
			message = app.getString(R.string.push_msg_food);
			id = R.drawable.bakery;
		} else {
			// indexOf finds the type's slot: "msg" gives 1, meaning the second push_msg_type
			// string, the bg_greeting id and the message setting. An unknown or null type gives -1
			// and shows nothing.
			int kind = Arrays.asList(TYPES).indexOf(type);
			if (kind < 0) return;
			if (kind == 0 ? !app.getSettingElementGiftNotification() : !app.getSettingElementMsgNotification()) return;
			message = app.getResources().getStringArray(R.array.push_msg_type)[kind];
			id = NOTIFICATION_IDS[kind];
		}
		// A missing or empty sender falls back to the app name as the title.
		String title = (sender == null || sender.length() == 0) ? app.getString(R.string.push_app_name) : sender;

		RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.custom_notification);
		views.setImageViewResource(R.id.noti_icon, R.drawable.app_icon);
		views.setTextViewText(R.id.noti_sender, title);
		views.setTextViewText(R.id.noti_time, DateFormat.format("HH:mm", System.currentTimeMillis()));
		views.setTextViewText(R.id.noti_message, message);

		NotificationManager manager = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 on, a notification needs a channel; creating an existing channel again does
		// not duplicate it.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, app.getString(R.string.push_app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(app, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(app);
		}
		Intent open = new Intent(app, IntroActivity.class);
		// Needed because the activity is started from outside any activity task.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setSmallIcon(R.drawable.app_icon).setTicker(message).setContentTitle(title).setContentText(message)
				.setContent(views).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(app, 0, open, PendingIntent.FLAG_IMMUTABLE));
		// Each kind has one fixed id, so a new push of the same kind replaces the earlier
		// notification instead of stacking with it.
		manager.notify(id, builder.build());
	}
}
