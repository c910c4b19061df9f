/*
 * Rebuilds MsgData objects from the byte stream: a 16-byte little-endian header of four ints,
 * followed by a body whose length is the header's second int. CumulativeProtocolDecoder keeps
 * bytes that have not been consumed and passes them in again with new data. For example, a header
 * with body size 5 needs 21 bytes before a message is produced.
 */
package com.dravinex.secret.server;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * 使用MINA包中的CumulativeProtocolDecoder进行解码，数据头部共16个字节（小端）：
 * 命令代码、正文长度、正文校验和、应答序列，其后为正文
 */
public class HDecoder extends CumulativeProtocolDecoder {

	private final Charset charset;

	public HDecoder(Charset charset) {
		this.charset = charset;
	}

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in,
			ProtocolDecoderOutput out) throws Exception {
		in.order(ByteOrder.LITTLE_ENDIAN);

		// With fewer than 16 bytes nothing is read, and false makes the base class wait for more
		// data.
		if (in.remaining() >= MsgData.MSG_HEAD_SIZE) {
			// 标记当前position的快照标记mark，等于对经过操作的数据进行备份
			in.mark();

			int cmd_code = in.getInt();

			int msg_body_size = in.getInt();
			int msg_body_crc = in.getInt();
			int seqno = in.getInt();

			// Only the header's size field decides how many bytes form the body.
			if (msg_body_size <= in.remaining()) {

				byte[] body = new byte[msg_body_size];
				for (int i = 0; i < body.length; i++) {
					body[i] = in.get();
				}

				// 初始化
				MsgData data = new MsgData();

				// 初始化头部
				MsgData.MsgHead head = new MsgData.MsgHead(cmd_code, msg_body_size,
						msg_body_crc, seqno);
				// 数据头部赋值
				data.setHead(head);
				// 正文赋值
				data.setBody(body);

				out.write(data);

				// Returns true only when the buffer is fully consumed; when bytes remain, false
				// keeps them for the next call.
				if (in.remaining() <= 0) {
					return true;
				}
			} else {
				// 当前buffer的数据不足以产生一个消息，则返回postion到mark的状态
				in.reset();
			}
		}
		return false;
	}

}
