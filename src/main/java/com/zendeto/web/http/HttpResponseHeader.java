/*
 * Parses an HTTP response head from a stream. It reads the status line first, then one header per
 * line until a blank line, and stores the headers through the inherited MimeHeader methods. The
 * typed getters then convert stored header values on demand.
 */
package com.zendeto.web.http;

import com.zendeto.web.mime.MimeHeader;

import java.io.IOException;
import java.io.InputStream;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/** HTTP 响应头：读入状态行和各个头直到空行，不多读一个字节，
 *  消息体留在流中
 */
public class HttpResponseHeader extends MimeHeader {
	private int statusCode;

	public HttpResponseHeader(InputStream in) throws IOException {
		// 状态行，如 HTTP/1.1 200 OK
		String[] status = readLine(in).split(" ");
		// The second space-separated token is the code. A status line with fewer than two tokens
		// throws ArrayIndexOutOfBoundsException.
		statusCode = Integer.parseInt(status[1]);
		String line;
		// readLine returns "" at end of stream as well, so a truncated head also ends the loop.
		while ((line = readLine(in)).length() > 0) {
			// Every header line needs a colon. Without one, index is -1 and substring throws.
			int index = line.indexOf(':');
			appendHeader(line.substring(0, index).trim(), line.substring(
					index + 1).trim());
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuffer bf = new StringBuffer();
		int c;
		// The stream is read one byte at a time, so nothing past the newline is consumed. Each
		// byte becomes one char, and '\r' is dropped so CRLF and LF endings both work.
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r')
				bf.append((char) c);
		}
		return bf.toString();
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** 没有该头时返回 -1
	 */
	public int getIntHeader(String name) {
		String value = getHeader(name);
		// A value that is not an integer throws NumberFormatException.
		return (value == null) ? -1 : Integer.parseInt(value);
	}

	/** HTTP 日期的毫秒数，没有该头时返回 -1
	 */
	public long getDateHeader(String name) {
		String value = getHeader(name);
		if (value == null)
			return -1;
		// The value must be in RFC 1123 form, or parse throws DateTimeParseException.
		return ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME)
				.toInstant().toEpochMilli();
	}
}
