/*
 * Builds a message by appending ints and strings to an in-memory stream that grows as needed, then
 * returns everything written so far as one byte array.
 */
package com.zendeto.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** 协议编码：int 为4字节（高位在前），字符串为4字节长度加 UTF-8 字节
 * 
 */
public class ProtocolEncoder {
	private ByteArrayOutputStream out;

	/** @param size 初始大小，不够时自动增长
	 */
	public ProtocolEncoder(int size) {
		out = new ByteArrayOutputStream(size);
	}

	public void setInt(int value) {
		// write(int) keeps only the low 8 bits, so the four shifts emit the bytes high first: 258
		// gives 00 00 01 02.
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}

	public void setString(String value) {
		byte[] b = value.getBytes(StandardCharsets.UTF_8);
		// The prefix is the UTF-8 byte count, not the char count: "é" gives 2.
		setInt(b.length);
		out.write(b, 0, b.length);
	}

	public byte[] getDataBytes() {
		return out.toByteArray();
	}
}
