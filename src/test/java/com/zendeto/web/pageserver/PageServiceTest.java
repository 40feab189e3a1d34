/*
 * Starts a local JDK HttpServer as the page source and a PageServer, then drives PageClient and
 * TestClient against them. The tests check which files are written, their content and modification
 * time, and the coded answer strings for error cases. A page ending in missing.htm always yields a
 * 404. The setup waits for the server's first answer before any test runs.
 */
package com.zendeto.web.pageserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs inside stubs/lan: a PageServer and a web server of the JDK's own on this machine. */
public class PageServiceTest {
	static final long MODIFIED = 1577934245000L; // Thu, 02 Jan 2020 03:04:05 GMT

	static HttpServer web;

	static String base;

	static PageServer pserver;

	@BeforeClass
	public static void start() throws Exception {
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Paths ending in missing.htm get a 404 with no body. Any other path gets a body that
		// echoes the request's Host header and a fixed Last-Modified, so a test can check both the
		// forwarded host and the stored file's time.
		web.createContext("/", ex -> {
			if (ex.getRequestURI().getPath().endsWith("missing.htm")) {
				ex.sendResponseHeaders(404, -1);
			} else {
				byte[] body = ("page for " + ex.getRequestHeaders().getFirst("Host")).getBytes();
				ex.getResponseHeaders().set("Last-Modified", "Thu, 02 Jan 2020 03:04:05 GMT");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		web.start();
		base = "http://127.0.0.1:" + web.getAddress().getPort();
		pserver = new PageServer();
		pserver.startService();
		waitForAnswers(1);
	}

	@AfterClass
	public static void stop() {
		pserver.stopService();
		web.stop(0);
	}

	static String waitForAnswers(int servers) {
		String answer = "";
		// The loop stops at 20 tries or once the answer holds at least one '|'-terminated entry
		// per expected server.
		for (int i = 0; i < 20 && answer.chars().filter(c -> c == '|').count() < servers; i++) {
			answer = new PageClient().SendHtml(base + "/missing.htm", "", servers, 500);
		}
		return answer;
	}

	static File storedPage(String path) {
		File f = new File(pserver.getHomePath(), path);
		// The old file is deleted first, so the later asserts pass only if this publish writes the
		// file again.
		f.delete();
		return f;
	}

	@Test
	public void testClientPublishesPage() throws Exception {
		File f = storedPage("tc/index.htm");
		assertEquals("成功", new TestClient().getServer(base + "/tc/index.htm", "www.site.example"));
		assertEquals("page for www.site.example", Files.readString(f.toPath()));
		// The stored file's time must equal the Last-Modified header, not the time of writing.
		assertEquals(MODIFIED, f.lastModified());
	}

	@Test
	public void pageClientPublishesPage() throws Exception {
		File f = storedPage("pc/index.htm");
		assertEquals("127.0.0.1:2002|", new PageClient().SendHtml(base + "/pc/index.htm", "www.site.example", 1, 3000));
		assertEquals("page for www.site.example", Files.readString(f.toPath()));
		assertEquals(MODIFIED, f.lastModified());
	}

	@Test
	public void errorAnswers() throws Exception {
		PageClient client = new PageClient();
		assertEquals("127.0.0.1:4404|", client.SendHtml(base + "/missing.htm", "h", 1, 3000));
		assertEquals("失败：4404", new TestClient().getServer(base + "/missing.htm", "h"));
		assertEquals("127.0.0.1:4006|", client.SendHtml(base + "/../outside.htm", "h", 1, 3000));
		// The socket binds a free port and then closes it, so the port refuses connections.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertEquals("127.0.0.1:4007|", client.SendHtml("http://127.0.0.1:" + closed.getLocalPort() + "/index.htm", "h", 1, 3000));
		// This first call asks for two answers while one server runs, so it waits out its timeout.
		// It also lets any one-time descriptors open before the count is taken.
		client.SendHtml(base + "/missing.htm", "h", 2, 500);
		// Counting entries in /proc/self/fd gives the process's open descriptors, so this check
		// depends on a Linux-style /proc.
		int open = new File("/proc/self/fd").list().length;
		assertEquals("127.0.0.1:4404|", client.SendHtml(base + "/missing.htm", "h", 2, 500));
		assertEquals("a timed-out call keeps no socket open", open, new File("/proc/self/fd").list().length);
	}

	@Test
	public void twoServersAnswerAndStopServiceEndsCleanly() throws Exception {
		PageServer second = new PageServer();
		Throwable[] uncaught = new Throwable[1];
		// Any exception thrown in the second server's thread is kept here, so the test can require
		// that stopping it throws none.
		second.setUncaughtExceptionHandler((t, e) -> uncaught[0] = e);
		second.startService();
		assertEquals("127.0.0.1:4404|127.0.0.1:4404|", waitForAnswers(2));
		second.stopService();
		second.join(5000);
		assertFalse(second.isAlive());
		assertNull(uncaught[0]);
	}
}
