/*
 * Writes a MsgData as the frame HDecoder reads: four little-endian ints from the head, then the
 * body bytes. The header's msg_body_size is written as given, not taken from the body length. The
 * decoder uses that field to size the body, so the two must agree.
 */
package com.dravinex.secret.server;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/***
 * 消息编码类
 * 
 */
public class HEncoder implements ProtocolEncoder {
	private final Charset charset;

	/***
	 * 构造方法
	 * 
	 * @param charset
	 */
	public HEncoder(Charset charset) {
		this.charset = charset;
	}

	// 编码
	@Override
	public void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) throws Exception {

		MsgData data = (MsgData) message;

		// An 8-byte body gives 8 + 16 = 24 bytes.
		int size = data.getBody().length + MsgData.MSG_HEAD_SIZE;

		IoBuffer buffer = IoBuffer.allocate(size).setAutoExpand(true);

		// 设定为小端
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// Absolute puts leave the position at 0 and the limit at the allocated size, so the whole
		// frame is written without a flip.
		buffer.putInt(0, data.getHead().cmd_code);
		buffer.putInt(4, data.getHead().msg_body_size);
		buffer.putInt(8, data.getHead().msg_body_crc);
		buffer.putInt(12, data.getHead().seqno);

		for (int i = MsgData.MSG_HEAD_SIZE; i < size; i++) {
			buffer.put(i, data.getBody()[i - MsgData.MSG_HEAD_SIZE]);
		}

		out.write(buffer);
	}

	@Override
	public void dispose(IoSession session) throws Exception {

	}
}
