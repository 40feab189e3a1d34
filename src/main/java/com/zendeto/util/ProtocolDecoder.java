/*
 * Decodes ints and length-prefixed UTF-8 strings in write order, each read moving the one shared
 * buffer position forward.
 */
package com.zendeto.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** 协议解码：按顺序读回 ProtocolEncoder 写入的数据，缓冲区可比数据长
 * 
 */
public class ProtocolDecoder {
	private ByteBuffer in;

	public ProtocolDecoder(byte[] data) {
		in = ByteBuffer.wrap(data);
	}

	public int getInt() {
		// A ByteBuffer is big-endian by default, which matches the encoder's high-byte-first
		// order. Fewer than 4 remaining bytes throw BufferUnderflowException.
		return in.getInt();
	}

	public String getString() {
		byte[] b = new byte[getInt()];
		in.get(b);
		return new String(b, StandardCharsets.UTF_8);
	}
}
