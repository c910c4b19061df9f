/*
 * Sends one MsgData request per call over a fresh TCP connection built with Apache MINA, then
 * reports the single reply or a failure to a ConnectListener. getManager hands out one shared
 * instance whose three-thread pool runs each send. A send connects, writes the message through the
 * HCoderFactory codec, and blocks until the session closes. The session closes when
 * ConnectorAdapter gets a reply, an error or an idle timeout. Every outcome reaches the listener
 * only through the static mHandler, which runs on the Looper of the thread that first loaded this
 * class. ConnectorAdapter's told flag is shared between the MINA I/O thread and the pool thread so
 * that a pending write is not also reported as a failure.
 */
package com.dravinex.secret.server;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 手机端与服务器端TCP连接的具体实现类
 */
public class ConnectorManager {

	/**
	 * Lazily created by getManager; because it is static, the first Context passed decides
	 * construction for the whole process.
	 */
	static ConnectorManager manager = null;

	/**
	 * Fixed at three threads, so at most three requests are in flight; further send calls queue
	 * until a thread is freed by a closed session.
	 */
	private ExecutorService executor = null;

	/**
	 * CONNECT_ERROR and CONNECT_SUCCESS are the Message.what values that handleMessage switches
	 * on; any other value is ignored.
	 */
	protected static final int CONNECT_ERROR = 1;

	protected static final int CONNECT_SUCCESS = 0;

	/**
	 * 当收到、断开消息时更新界面
	 */
	private static final Handler mHandler = new Handler() {
		// Runs on the Handler's Looper thread, so listener callbacks never run on MINA or pool
		// threads; msg.obj always carries the listener of the request that produced the message.
		public void handleMessage(final Message msg) {
			if (msg.what == CONNECT_ERROR) {
				ConnectListener listener = (ConnectListener) msg.obj;
				listener.onConnectionFailed();
			} else if (msg.what == CONNECT_SUCCESS) {
				ConnectListener listener = (ConnectListener) msg.obj;

				// The "msgData" key must match the key messageReceived stores under, or
				// getSerializable returns null and the listener gets null.
				Bundle bundle = msg.getData();
				MsgData msgData = (MsgData) bundle
						.getSerializable("msgData");
				listener.onReplyReceived(msgData);
			}
		};
	};

	private ConnectorManager(Context ctx) {
		executor = Executors.newFixedThreadPool(3);
	}

	/**
	 * synchronized so two threads racing on the first call still create only one manager and one
	 * thread pool.
	 */
	public static synchronized ConnectorManager getManager(Context context) {
		if (manager == null) {
			manager = new ConnectorManager(context);
		}
		return manager;
	}

	/**
	 * 发起请求的方法
	 * @param mView
	 * @param data
	 */
	public void send(final Activity mView, final MsgData data,
			final ConnectListener listener) {
		// The whole connect–write–wait cycle runs on a pool thread, which stays occupied until the
		// session closes and the connector is disposed.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				NioSocketConnector connector = null;
				try {
					connector = new NioSocketConnector();

					// TIMEOUT is 10000 ms, so a connect attempt gives up after 10 seconds; the
					// idle time below is 10000 / 1000 = 10 seconds.
					connector.setConnectTimeoutMillis(ServerConstant.TIMEOUT);
					// A reply that doesn't come within the timeout ends the request in sessionIdle.
					connector.getSessionConfig().setReaderIdleTime((int) (ServerConstant.TIMEOUT / 1000));

					DefaultIoFilterChainBuilder chain = connector
							.getFilterChain();
					// The codec turns MsgData into bytes on write and bytes back into MsgData on
					// read, so the handler only ever sees MsgData objects.
					ProtocolCodecFilter filter = new ProtocolCodecFilter(
							new HCoderFactory(Charset.forName("UTF-8")));
					chain.addLast("codec", filter);

					// A new adapter per request keeps each told flag and listener tied to one
					// request.
					ConnectorAdapter adapter = new ConnectorAdapter(listener);
					connector.setHandler(adapter);

					InetSocketAddress remoteSocketAddress = new InetSocketAddress(
							ServerConstant.HOST, ServerConstant.TCP_PORT);

					ConnectFuture connectFuture = connector
							.connect(remoteSocketAddress);

					// If the connect failed, getSession throws, and the catch below reports the
					// failure and disposes the connector.
					connectFuture.awaitUninterruptibly();

					IoSession session = connectFuture.getSession();

					WriteFuture wf = session.write(data);

					// Prints the body decoded with the platform default charset, not the codec's
					// UTF-8.
					System.out.println(new String(data.getBody()));

					// Waits at most 5 seconds; a write still unfinished after that is reported as
					// a failure by the check below.
					wf.awaitUninterruptibly(5L, TimeUnit.SECONDS);

					// A write that failed is told by exceptionCaught; one still pending is told here,
					// unless the reply or a failure has been told already.
					if (!wf.isWritten() && wf.getException() == null && !adapter.told) {

						Message msg = mHandler.obtainMessage();
						msg.what = CONNECT_ERROR;
						msg.obj = listener;
						mHandler.sendMessage(msg);

					}

					// Blocks until messageReceived or exceptionCaught closes the session; the idle
					// timeout guarantees one of them if the server never answers.
					session.getCloseFuture().awaitUninterruptibly();

					connector.dispose();

				} catch (Exception e) {

					// Any exception in setup, connect or waiting ends in one CONNECT_ERROR, and
					// the connector is disposed here because the normal dispose line was skipped.
					Message msg = mHandler.obtainMessage();
					msg.what = CONNECT_ERROR;
					msg.obj = listener;
					mHandler.sendMessage(msg);

					if (connector != null) {
						connector.dispose();
					}
				}

			}
		});
	}

	/**
	 * Listener处理
	 */
	private class ConnectorAdapter implements IoHandler {

		/**
		 * The callback target passed through msg.obj to mHandler for both success and failure.
		 */
		private ConnectListener listener;

		/** Set once the reply or a failure has been handed to the listener. */
		private volatile boolean told;

		public ConnectorAdapter(ConnectListener listener) {
			this.listener = listener;
		}

		/**
		 * Sets told before posting so the pool thread's pending-write check sees that the failure
		 * was already reported. close(true) then closes at once and releases the thread waiting on
		 * the close future.
		 */
		@Override
		public void exceptionCaught(IoSession session, Throwable cause)
				throws Exception {
			System.out.println("********exceptionCaught********** " + " "
					+ cause);

			told = true;
			Message msg = mHandler.obtainMessage();
			msg.what = CONNECT_ERROR;
			msg.obj = listener;
			mHandler.sendMessage(msg);

			session.close(true);
		}

		/**
		 * data is the MsgData that HDecoder wrote out; closing right after the first reply means
		 * each request gets at most one reply.
		 */
		@Override
		public void messageReceived(IoSession session, Object data)
				throws Exception {
			told = true;
			MsgData msgData = (MsgData) data;

			Message msg = mHandler.obtainMessage();
			msg.what = CONNECT_SUCCESS;
			msg.obj = listener;

			Bundle mBundle = new Bundle();
			mBundle.putSerializable("msgData", msgData);
			msg.setData(mBundle);

			mHandler.sendMessage(msg);

			session.close(true);
		}

		/**
		 * messageSent, sessionClosed, sessionCreated and sessionOpened only log; no state depends
		 * on them.
		 */
		@Override
		public void messageSent(IoSession session, Object message)
				throws Exception {
			System.out.println("********messageSent********** " + " ");

		}

		@Override
		public void sessionClosed(IoSession session) throws Exception {
			System.out.println("********sessionClosed********** " + " ");
		}

		@Override
		public void sessionCreated(IoSession session) throws Exception {
			System.out.println("********sessionCreated********** " + " ");
		}

		/**
		 * Fires once the session has read nothing for the configured 10 seconds.
		 */
		@Override
		public void sessionIdle(IoSession session, IdleStatus status)
				throws Exception {
			System.out.println("********sessionIdle********** " + " ");
			// No reply within the timeout fails the request as an exception does.
			exceptionCaught(session, new SocketTimeoutException("no reply"));
		}

		@Override
		public void sessionOpened(IoSession session) throws Exception {
			System.out.println("********sessionOpened********** " + " ");
		}
	}
}
