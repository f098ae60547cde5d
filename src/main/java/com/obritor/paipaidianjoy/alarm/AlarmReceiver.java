/*
 * Turns a scheduled alarm broadcast into a status-bar notification that names the goods item
 * carried in the intent's extra. Tapping the notification opens Splash and removes the
 * notification.
 */
package com.obritor.paipaidianjoy.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obritor.paipaidianjoy.R;
import com.obritor.paipaidianjoy.Splash;

/**
 * Fires one minute before a goods item's bidding begins (scheduled by GoodsListResponseHandler)
 * and posts a notification that opens the app.
 */
public final class AlarmReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		// When the extra is absent this is null: String.format then prints "null" in the text, and
		// the notification is posted with a null tag.
		String goodsName = intent.getStringExtra("com.obritor.paipai.extra_goodname");
		// Request code 0 and flags 0 make every notification share one PendingIntent; it carries
		// no extras, so no goods-specific data is lost by sharing it.
		PendingIntent open = PendingIntent.getActivity(context, 0,
				new Intent(context, Splash.class), 0);
		// getNotification is the builder's older build call, and setAutoCancel removes the
		// notification once it is tapped.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(String.format(context.getString(R.string.alarm_text), goodsName))
				.setContentIntent(open)
				.setAutoCancel(true)
				.getNotification();
		// One notification per goods: its name, as the tag, tells apart goods that start together.
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(goodsName, 0, notification);
	}
}
