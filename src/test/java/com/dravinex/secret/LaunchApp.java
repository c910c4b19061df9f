/*
 * Runs as a JUnit test that starts the app's launcher activity under Robolectric and prints the
 * text of what is visible. It tries to start a stub server that prints to standard output. A
 * BindException on start is taken to mean a server is already running, and the launch goes ahead
 * against that server.
 */
package com.dravinex.secret;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the app (README): the launcher activity under Robolectric, against the stub server,
 * which it starts here unless it is already running on its own; then prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		StubServer server = new StubServer(System.out);
		try {
			server.start();
		} catch (BindException e) {
			System.out.println("using the stub server that is already running");
		}
		Context context = RuntimeEnvironment.getApplication();
		// The launcher activity is looked up from the package's launch intent rather than named,
		// so the run follows whatever activity the app declares as its launcher.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
		// Idling the main looper runs work the activity posted during setup before the screen is
		// printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("started " + cls.getSimpleName() + ", showing:");
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first. A view that is not VISIBLE is skipped along with all its
	 * children, and each TextView with non-empty text prints one line naming its class.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
