/*
 * Handles JPush broadcasts only while a token is stored; with no token it clears every shown
 * notification and stops. Otherwise it parses the push extra as JSON, saves the secret id, and
 * acts on type 1 (remind message) and type 2 (forced sign-out) according to whether the
 * notification was received or opened. Other types change nothing beyond the saved id and, when
 * the push carries remindnum, the local count, and unknown actions are logged.
 */
package com.dravinex.secret;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dravinex.secret.activity.DetailActivity;
import com.dravinex.secret.activity.MainActivity;
import com.dravinex.secret.activity.SignInActivity;
import com.dravinex.secret.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

	private static final String TAG = "JPushReceiver";

	private static final int REMIND_MESSAGE = 1;

	private static final int REMIND_LOGIN = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TextUtils.isEmpty(Config.getToken(context))) {
			JPushInterface.clearAllNotifications(context);
		} else {

			Bundle bundle = intent.getExtras();

			// A missing bundle or extra, or an extra that is not JSON, ends handling with nothing
			// stored.
			String extra = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (extra == null) {
				return;
			}
			JSONObject json;
			try {
				json = new JSONObject(extra);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			// optInt returns 0 for a missing key, so a push without type matches neither constant
			// and one without secretid stores 0; the id is saved for every parsed push.
			int type = json.optInt("type");
			int sid = json.optInt("secretid");
			Config.setNotificationSecretId(context, sid);

			// remindnum, when present, replaces the stored count. Example: stored 3 and push says
			// 5, so 5 is saved, the broadcast sent and a refresh flagged; a push without remindnum
			// keeps 3, equal to the stored value, so nothing happens.
			int count = Config.getRemindCount(context);
			if (json.has("remindnum")) {
				count = json.optInt("remindnum");
			}

			if (intent.getAction().equals(
					JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {

				if (type == REMIND_MESSAGE) {
					if (count != Config.getRemindCount(context)) {
						Config.setRemindCount(context, count);
						Intent remindIntent = new Intent("com.dravinex.secret.REMIND_COUNT");
						context.sendBroadcast(remindIntent);
						Config.setNeedRefreshRemind(context, true);
					}
				} else if (type == REMIND_LOGIN) {
					// Forced sign-out runs only while Utils.isInBackground reports false;
					// otherwise no state is cleared and the notification stays.
					if (!Utils.isInBackground(context)) {
						JPushInterface.clearAllNotifications(context);
						Config.clearAll(context);
						AppManager.getAppManager().finishAllActivity();
						Intent i = new Intent(context, SignInActivity.class);
						// A receiver's context is not an activity, so starting one from it needs
						// FLAG_ACTIVITY_NEW_TASK.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
				}

			} else if (intent.getAction().equals(
					JPushInterface.ACTION_NOTIFICATION_OPENED)) {
				if (type == REMIND_MESSAGE) {
					Intent i = new Intent(context, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("secretId", sid);
					i.putExtra("fromWhere", DetailActivity.FROM_PUSH);
					context.startActivity(i);
				}
			} else {
				Log.d(TAG, "Unhandled intent - " + intent.getAction());
			}
		}
	}

}
