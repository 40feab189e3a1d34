/*
 * Fetches one URL over a plain HTTP/1.0 socket and saves the body under a home directory,
 * returning a PageRequestManager status code. createHtml builds the request from getBaseHeader
 * plus the caller's Host value and reads the reply through HttpResponseHeader. It maps failures to
 * RESPONS_NETERR, RESPONS_FAULT plus the HTTP status, RESPONS_WRITEERR or RESPONS_SERVER. On
 * success it writes the body to home_dir plus the URL's file part and stamps the file with the
 * reply's Last-Modified time. isInsideHome, creatFile and makeDirectory check and prepare that
 * path.
 */
package com.zendeto.web.pageserver;

import com.zendeto.web.http.HttpResponseHeader;
import com.zendeto.web.mime.MimeHeader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Date;

public class PageGetor {
	String home_dir;

	public PageGetor(String home) {
		home_dir = home;
	}

	public MimeHeader getBaseHeader() {
		MimeHeader baseheader = new MimeHeader();
		baseheader.appendHeader("Accept",
				"image/gif, image/x-xbitmap, image/jpeg, image/pjpeg,*/*");
		baseheader.appendHeader("Accept-Language", "zh-cn");
		baseheader.appendHeader("Content-Type",
				"application/x-www-form-urlencoded");
		baseheader.appendHeader("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		return baseheader;
	}

	public int createHtml(String u, String host) {
		Socket socket_s = null;
		InputStream in_s = null;
		OutputStream out_s = null;
		FileOutputStream fout = null;
		String target = "";
		try {
			// set HttpRequest
			URL url = new URL(u);
			String server = url.getHost();

			int port = url.getPort();
			// getPort gives -1 when the URL names no port, so 80 is used.
			port = (port > 0) ? port : 80;

			try {
				socket_s = new Socket(server, port);
			} catch (Exception ex) {
				// 连接服务失败
				return PageRequestManager.RESPONS_NETERR;
			}
			socket_s.setTcpNoDelay(true);
			in_s = socket_s.getInputStream();
			out_s = socket_s.getOutputStream();

			String file = url.getFile();
			String firstLine = "GET " + file + " HTTP/1.0";

			MimeHeader reqHeader = getBaseHeader();
			// Host comes from the caller, not the URL, so a URL with a numeric address can still
			// name a virtual host.
			reqHeader.setHeader("Host", host);

			StringBuffer bf = new StringBuffer();
			bf.append(firstLine + "\r\n");
			bf.append(reqHeader.getHeadersAsString());
			bf.append("\r\n");
			// 发送请求头
			out_s.write(bf.toString().getBytes());
			out_s.flush();
			// 处理HttpResponse
			HttpResponseHeader resHeader = new HttpResponseHeader(in_s);
			int rcode = resHeader.getStatusCode();
			// Last-Modified is read now to stamp the saved file later; a status of 400 or above
			// returns RESPONS_FAULT plus the status, so 404 gives 4404.
			long datetime = resHeader.getDateHeader("Last-Modified");
			// 返回错误状态码
			if (rcode >= 400) {
				// 请求服务失败
				return PageRequestManager.RESPONS_FAULT + rcode;
			}
			// 获取消息体
			int clen = resHeader.getIntHeader("Content-Length");

			// Joins home and the URL path; isInsideHome then rejects targets that resolve outside
			// home, such as paths whose '..' segments climb above it.
			target = home_dir + '/' + file;
			if (!isInsideHome(target)) {
				// 本地写文件错误
				return PageRequestManager.RESPONS_WRITEERR;
			}
			// creatFile returns null when a parent directory cannot be made, and the
			// FileOutputStream call then throws, which ends as RESPONS_SERVER.
			File f = creatFile(target);
			fout = new FileOutputStream(f);
			BufferedInputStream bin = new BufferedInputStream(in_s, 1024);
			BufferedOutputStream bout = new BufferedOutputStream(fout, 1024);
			int c = -1;
			byte[] buff = new byte[1024];

			// Without a positive Content-Length the body is copied until the stream ends;
			// otherwise clen counts down by each read's size until it reaches zero or the stream
			// ends.
			if (clen <= 0) {
				while ((c = bin.read(buff)) >= 0) {
					bout.write(buff, 0, c);
					bout.flush();
				}
			} else {
				bin.mark(clen);
				while (clen > 0 && (c = bin.read(buff)) >= 0) {
					bout.write(buff, 0, c);
					bout.flush();
					clen -= c;
				}
			}
			fout.flush();
			fout.close();

			try {
				if (f.exists() && f.canWrite()) {
					// Falls back to the current time when the header is missing or not positive.
					datetime = ((datetime > 0) ? datetime : (new Date())
							.getTime());
					f.setLastModified(datetime);
				}
			} catch (Exception ex) {
				// 本地写文件错误
				return PageRequestManager.RESPONS_WRITEERR;
			}
		} catch (Exception ex) {
			// 请求处理异常
			return PageRequestManager.RESPONS_SERVER;
		} finally {
			// Runs on every return after the try starts, including early ones, closing the file,
			// streams and socket.
			try {
				if (fout != null)
					fout.close();
			} catch (Exception ex) {
			}
			try {
				if (in_s != null)
					in_s.close();
			} catch (Exception ex) {
			}
			try {
				if (out_s != null)
					out_s.close();
			} catch (Exception ex) {
			}
			try {
				if (socket_s != null)
					socket_s.close();
			} catch (Exception ex) {
			}
		}

		return PageRequestManager.RESPONS_SUCESS;
	}

	private boolean isInsideHome(String pathname) throws java.io.IOException {
		// Canonical base with a trailing separator, so that a sibling such as "edu2" does not pass
		// as inside "edu".
		String base = new File(home_dir + '/').getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		String path = new File(pathname).getCanonicalPath();
		return path.startsWith(base);
	}

	/**
	 * Returns an existing file, or makes its missing parent directories and returns the File
	 * without creating the file; returns null when that directory step fails.
	 */
	public static File creatFile(String pathname) {
		File file = new File(pathname);
		if (file.exists()) {
			return file;
		} else {
			String p;
			if (pathname.endsWith(File.separator)) {
				p = pathname;
			} else {
				p = file.getParent();
			}
			if (makeDirectory(p)) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Returns false only when the path names an existing regular file; true is returned whatever
	 * mkdirs reports.
	 */
	public static boolean makeDirectory(String path) {
		File file = new File(path);
		if (file.isFile())
			return false;
		file.mkdirs();
		return true;
	}
}
