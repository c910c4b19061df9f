/*
 * Checks the client's TCP protocol against AppTestBase's test server: a request and its reply, two
 * kinds of failed connection, and how HDecoder frames a reply. The failure tests stop the shared
 * server and start it again at their end, so later tests find it listening.
 */
package com.dravinex.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravinex.secret.json.client.VerificationCode;
import com.dravinex.secret.json.result.GetCodeResult;
import com.dravinex.secret.server.HDecoder;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant;
import com.dravinex.secret.utils.MD5;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.ServerSocket;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;

public class ProtocolTest extends AppTestBase {

	@Test
	public void requestReachesServerAndReplyComesBackOnMainThread() {
		MsgData reply = call(new VerificationCode("13800000001", MD5.encode("13800000001")).transform());

		// The reply echoes the request's command code, and its JSON body answers statecode 1.
		assertEquals(ServerConstant.CMD.VERIFICATION_CODE, reply.getHead().cmd_code);
		assertEquals(1, new GetCodeResult(reply.getBody()).getStatecode());
		// The server prints the code it would text, so its output shows the request was handled.
		assertTrue(serverOutput().contains("SMS to 13800000001: code "));
	}

	private static int openFiles() {
		// Counts open file descriptors through Linux's /proc, so this check needs a Linux host.
		return new File("/proc/self/fd").list().length;
	}

	@Test
	public void noServerListeningCallsOnConnectionFailed() throws Exception {
		stopServer();
		int open = openFiles();

		assertNull(call(new VerificationCode("13800000001", MD5.encode("13800000001")).transform()));
		// the failed attempt's connector is released with its selectors
		waitFor(() -> openFiles() <= open);
		startServer();
	}

	@Test
	public void aServerThatNeverRepliesCallsOnConnectionFailed() throws Exception {
		stopServer();
		try (ServerSocket silent = new ServerSocket()) {
			// Reuse lets this socket take the port that the stopped server has just released.
			silent.setReuseAddress(true);
			// Listening but never accepting or answering, so the client connects and then waits
			// for a reply in vain.
			silent.bind(new InetSocketAddress(ServerConstant.TCP_PORT));

			assertNull(call(new VerificationCode("13800000001", MD5.encode("13800000001")).transform()));
		}
		startServer();
	}

	@Test
	public void aDecodedReplyLeavesTheBufferAndIsNotDecodedAgain() throws Exception {
		byte[] body = "{\"statecode\":1}".getBytes(StandardCharsets.UTF_8);
		IoBuffer reply = IoBuffer.allocate(MsgData.MSG_HEAD_SIZE + body.length).order(ByteOrder.LITTLE_ENDIAN);
		// Four little-endian ints, then the body: the command, the body length (15 here), 0, and
		// 7, which decodes as seqno.
		reply.putInt(ServerConstant.CMD.VERIFICATION_CODE).putInt(body.length).putInt(0).putInt(7).put(body).flip();
		HDecoder decoder = new HDecoder(StandardCharsets.UTF_8);
		ProtocolCodecSession session = new ProtocolCodecSession();
		// bytes may come in pieces, as over TCP, so what is left over is kept for the next read
		session.setTransportMetadata(new DefaultTransportMetadata("mina", "dummy", false, true,
				SocketAddress.class, IoSessionConfig.class, Object.class));

		decoder.decode(session, reply, session.getDecoderOutput());
		// Three bytes are less than a header, so one queued message shows the first reply left the
		// buffer and was not decoded again.
		decoder.decode(session, IoBuffer.wrap(new byte[] { 1, 2, 3 }), session.getDecoderOutput());

		assertEquals(1, session.getDecoderOutputQueue().size());
		MsgData decoded = (MsgData) session.getDecoderOutputQueue().poll();
		assertEquals(7, decoded.getHead().seqno);
		assertEquals("{\"statecode\":1}", new String(decoded.getBody(), StandardCharsets.UTF_8));
	}
}
