package com.dravinex.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.dravinex.secret.json.client.VerificationCode;
import com.dravinex.secret.json.result.GetCodeResult;
import com.dravinex.secret.server.ConnectListener;
import com.dravinex.secret.server.ConnectorManager;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.utils.MD5;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProtocolTest extends AppTestBase {

	private final AtomicReference<Object> answer = new AtomicReference<Object>();

	private void send(MsgData request) {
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
	}

	@Test
	public void requestReachesServerAndReplyComesBackOnMainThread() {
		send(new VerificationCode("13800000001", MD5.encode("13800000001")).transform());

		MsgData reply = (MsgData) answer.get();
		assertEquals(6020, reply.getHead().cmd_code);
		assertEquals(1, new GetCodeResult(reply.getBody()).getStatecode());
		assertTrue(serverOutput().contains("SMS to 13800000001: code "));
	}

	@Test
	public void noServerListeningCallsOnConnectionFailed() throws Exception {
		stopServer();
		send(new VerificationCode("13800000001", MD5.encode("13800000001")).transform());

		assertEquals("failed", answer.get());
		startServer();
	}
}
