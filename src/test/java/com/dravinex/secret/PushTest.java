/*
 * Drives the push receiver under Robolectric by sending the push service's broadcasts to this app,
 * then checks Config, the shown notifications, the sent broadcasts and the started activities.
 * Each test begins signed in with one notification showing, so a count of 0 means the receiver
 * cleared it and 1 means it was left.
 */
package com.dravinex.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dravinex.secret.activity.MainActivity;
import com.dravinex.secret.activity.SignInActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push service's broadcasts, as it sends them to JPushReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void signedInWithANotice() {
		Config.setUserid(context, "user");
		Config.setPassword(context, "password");
		Config.setToken(context, "token");
		notifications.notify(1, new Notification.Builder(context, "push").build());
	}

	private void push(String action, String extra) {
		// Addressed to this package, so only the app's own receivers get it.
		context.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra)
				.setPackage(context.getPackageName()));
		// Robolectric delivers the broadcast only when the main looper runs, so idling it lets the
		// receiver finish before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withoutATokenNotificationsAreCleared() {
		// With the token emptied, the same remind push that the next test counts is dropped and
		// the notification is cleared.
		Config.setToken(context, "");

		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":1,\"secretid\":7,\"remindnum\":2}");

		assertEquals(0, shadowOf(notifications).size());
		assertEquals(0, Config.getRemindCount(context));
	}

	@Test
	public void remindMessageStoresAndBroadcastsTheCount() {
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":1,\"secretid\":7,\"remindnum\":2}");

		// The remindnum and secretid from the JSON extra are stored as they came: 2 and 7.
		assertEquals(2, Config.getRemindCount(context));
		assertEquals(7, Config.getNotificationSecretId(context));
		assertTrue(Config.needRefreshRemind(context));
		assertTrue(shadowOf(context).getBroadcastIntents().stream()
				.anyMatch(i -> "com.dravinex.secret.REMIND_COUNT".equals(i.getAction())));
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void aNoticeWithoutExtrasChangesNothing() {
		// No JSON extra at all, so the receiver must neither fail nor act.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);

		assertEquals(0, Config.getRemindCount(context));
		assertTrue(Config.isSignIn(context));
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void loginElsewhereSignsOutToSignIn() {
		// Type 2 carries no other fields; it signs the user out, clears the notifications and
		// starts SignInActivity.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":2}");

		assertFalse(Config.isSignIn(context));
		assertEquals(0, shadowOf(notifications).size());
		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(SignInActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void openedNoticeOpensMainForTheSecret() {
		// Opening a type 1 notice starts MainActivity with fromWhere 2 and the notice's secretId.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":1,\"secretid\":7}");

		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("fromWhere", 0));
		assertEquals(7, started.getIntExtra("secretId", 0));
	}
}
