package com.dravinex.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravinex.secret.json.client.VerificationCode;
import com.dravinex.secret.json.result.GetCodeResult;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.utils.MD5;

import org.junit.Test;

public class ProtocolTest extends AppTestBase {

	@Test
	public void requestReachesServerAndReplyComesBackOnMainThread() {
		MsgData reply = call(new VerificationCode("13800000001", MD5.encode("13800000001")).transform());

		assertEquals(6020, reply.getHead().cmd_code);
		assertEquals(1, new GetCodeResult(reply.getBody()).getStatecode());
		assertTrue(serverOutput().contains("SMS to 13800000001: code "));
	}

	@Test
	public void noServerListeningCallsOnConnectionFailed() throws Exception {
		stopServer();

		assertNull(call(new VerificationCode("13800000001", MD5.encode("13800000001")).transform()));
		startServer();
	}
}
