package com.dravinex.secret.server;

import java.nio.charset.Charset;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * 消息编解码工厂：HEncoder 编码，HDecoder 解码
 */
public class HCoderFactory implements ProtocolCodecFactory {

	private final HEncoder encoder;
	private final HDecoder decoder;

	public HCoderFactory(Charset charset) {
		encoder = new HEncoder(charset);
		decoder = new HDecoder(charset);
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}
}
