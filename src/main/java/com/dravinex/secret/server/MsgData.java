/*
 * Holds one protocol message as a MsgHead of four ints and a raw body, and is Serializable so it
 * can travel in an Android Bundle. toByteBuffer lays it out exactly as HEncoder does.
 */
package com.dravinex.secret.server;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 与服务器端交互的最配的数据格式
 * 
 * 头信息：命令代码 正文长度 正文校验和 应答序列 正文：JSon格式
 * 
 */
public class MsgData implements Serializable {

	public static class MsgHead implements Serializable {
		public MsgHead(int cmd_code, int msg_body_size, int msg_body_crc,
				int seqno) {
			super();
			this.cmd_code = cmd_code;
			this.msg_body_size = msg_body_size;
			this.msg_body_crc = msg_body_crc;
			this.seqno = seqno;
		}

		public MsgHead() {

		}

		public int cmd_code;
		public int msg_body_size;
		public int msg_body_crc;
		public int seqno;
	}

	/**
	 * Four 4-byte ints: cmd_code at offset 0, msg_body_size at 4, msg_body_crc at 8 and seqno at
	 * 12.
	 */
	public final static int MSG_HEAD_SIZE = 16;

	/**
	 * 头信息
	 */
	private MsgHead head;

	/**
	 * 正文体
	 */
	private byte[] body;

	public MsgHead getHead() {
		return head;
	}

	public void setHead(MsgHead head) {
		this.head = head;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public ByteBuffer toByteBuffer() {

		// head and body must both be set first, or dereferencing them throws NullPointerException.
		int size = this.body.length + MsgData.MSG_HEAD_SIZE;

		ByteBuffer buffer = ByteBuffer.allocate(size);

		// 设定为小端
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// Absolute puts keep the position at 0, so the returned buffer is ready to read from the
		// start.
		buffer.putInt(0, this.head.cmd_code);
		buffer.putInt(4, this.head.msg_body_size);
		buffer.putInt(8, this.head.msg_body_crc);
		buffer.putInt(12, this.head.seqno);

		for (int i = MsgData.MSG_HEAD_SIZE; i < size; i++) {
			buffer.put(i, this.body[i - MsgData.MSG_HEAD_SIZE]);
		}

		return buffer;
	}

}
