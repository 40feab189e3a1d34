/*
 * Keeps headers as name/value pairs in insertion order, allowing duplicates.
 */
package com.zendeto.web.mime;

import java.util.Vector;

/** MIME 头：按顺序保存的“名称: 值”，名称不分大小写
 * 
 */
public class MimeHeader {
	private Vector<String[]> headers = new Vector<String[]>();

	public void appendHeader(String name, String value) {
		headers.addElement(new String[] { name, value });
	}

	/** 替换同名的头，没有则追加
	 */
	public void setHeader(String name, String value) {
		String[] h = findHeader(name);
		if (h == null)
			appendHeader(name, value);
		else
			h[1] = value;
	}

	/** 返回该名称的第一个值，没有返回 null
	 */
	public String getHeader(String name) {
		String[] h = findHeader(name);
		return (h == null) ? null : h[1];
	}

	/**
	 * This is a linear, case-insensitive scan that returns the first match. setHeader therefore
	 * changes only the first of several same-named headers and leaves later ones as they are.
	 */
	private String[] findHeader(String name) {
		for (int i = 0; i < headers.size(); i++) {
			String[] h = headers.elementAt(i);
			if (h[0].equalsIgnoreCase(name))
				return h;
		}
		return null;
	}

	public String getHeadersAsString() {
		StringBuffer bf = new StringBuffer();
		for (int i = 0; i < headers.size(); i++) {
			String[] h = headers.elementAt(i);
			// Each header ends with CRLF. No blank line is added after the last header.
			bf.append(h[0] + ": " + h[1] + "\r\n");
		}
		return bf.toString();
	}
}
