/*
 * Stand-in for the JPush push service, which cannot be had here. It keeps the alias that the app
 * sets, clears the app's notifications, and names the broadcasts that the push service delivers:
 * a notice received or opened, with the server's JSON under EXTRA_EXTRA.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

public class JPushInterface {

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String PREF = "jpush";

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString("alias", alias).commit();
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}

	public static void clearAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
