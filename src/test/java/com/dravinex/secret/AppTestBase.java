package com.dravinex.secret;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dravinex.secret.activity.SignUpActivity;
import com.dravinex.secret.json.client.Publish;
import com.dravinex.secret.json.client.User;
import com.dravinex.secret.json.result.SecretListResult;
import com.dravinex.secret.json.result.SecretModel;
import com.dravinex.secret.server.ConnectListener;
import com.dravinex.secret.server.ConnectorManager;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant.CMD;
import com.dravinex.secret.utils.MD5;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Runs each test against a fresh stub server on this machine, which the hosts file setting
 * points the app's host names at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private final ByteArrayOutputStream serverOut = new ByteArrayOutputStream();
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(new PrintStream(serverOut, true, "UTF-8"));
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected String serverOutput() {
		return new String(serverOut.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Runs the main looper until the condition holds, as replies arrive from the server. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private List<String> codesSentTo(String phone) {
		List<String> codes = new ArrayList<String>();
		Matcher m = Pattern.compile("SMS to " + phone + ": code (\\d{4})").matcher(serverOutput());
		while (m.find()) {
			codes.add(m.group(1));
		}
		return codes;
	}

	/** Taps a "get code" control and reads the code that the server then "sends" to this phone. */
	protected String getCode(Activity activity, int control, String phone) {
		int sent = codesSentTo(phone).size();
		click(activity, control);
		waitFor(() -> codesSentTo(phone).size() > sent);
		return codesSentTo(phone).get(sent);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	/** The activity that the given one started last, brought up. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
			fail("expected " + cls.getSimpleName() + ", got " + intent);
		}
		return start(cls, intent);
	}

	/** The laid-out row of a list at this list position. */
	protected static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	/**
	 * Sends one request through ConnectorManager, as the screens do, and returns the reply, or
	 * null when the connection failed.
	 */
	protected static MsgData call(MsgData request) {
		AtomicReference<Object> answer = new AtomicReference<Object>();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectorManager.getManager(activity).send(activity, request, new ConnectListener() {
			@Override
			public void onReplyReceived(MsgData data) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				answer.set(data);
			}

			@Override
			public void onConnectionFailed() {
				answer.set("failed");
			}
		});
		waitFor(() -> answer.get() != null);
		return answer.get() instanceof MsgData ? (MsgData) answer.get() : null;
	}

	/** The like count the server gives the secret in its feed, or -1 if not there. */
	protected static int likenumOnServer(int secretid) {
		Context context = RuntimeEnvironment.getApplication();
		try {
			SecretListResult result = new SecretListResult(call(
					new User(Config.getUserid(context), 0, CMD.REFRESH, Config.getToken(context)).transform()).getBody());
			for (SecretModel model : result.getSecretModels()) {
				if (model.getSecretid() == secretid) {
					return model.getLikenum();
				}
			}
			return -1;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Publishes a secret as the signed-in user. */
	protected static void post(String content) {
		Context context = RuntimeEnvironment.getApplication();
		call(new Publish(Config.getUserid(context), content, 0, "", "", Config.getToken(context)).transform());
	}

	/** The signed-in user's id and token, to act as that user again later. */
	protected static String[] account() {
		Context context = RuntimeEnvironment.getApplication();
		return new String[] { Config.getUserid(context), Config.getToken(context) };
	}

	protected static void use(String[] account) {
		Context context = RuntimeEnvironment.getApplication();
		Config.setUserid(context, account[0]);
		Config.setToken(context, account[1]);
	}

	/** Signs up through SignUpActivity, as a user does; Config then holds the new user. */
	protected SignUpActivity signUp(String phone, String password) {
		SignUpActivity activity = start(SignUpActivity.class, null);
		type(activity, R.id.userid, phone);
		type(activity, R.id.code, getCode(activity, R.id.rl_signup_code, phone));
		type(activity, R.id.password, password);
		click(activity, R.id.btn_signup_confirm);
		waitFor(() -> MD5.encode(phone).equals(Config.getUserid(RuntimeEnvironment.getApplication())));
		return activity;
	}
}
