/*
 * Worker thread that handles one request datagram at a time and then returns itself to the
 * server's pool to wait for the next. init stores a packet and wakes run. run passes the packet to
 * handClientConnection, which fetches the page with PageGetor and sends the encoded status back to
 * the sender. The class also holds the request and response codes that the clients and PageGetor
 * use.
 */
package com.zendeto.web.pageserver;

import com.zendeto.util.ProtocolDecoder;
import com.zendeto.util.ProtocolEncoder;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class PageRequestManager extends Thread {
	protected DatagramPacket packet;

	protected boolean runFlag = true;

	public static int REQUEST_NEWFILE = 2001;

	public static int RESPONS_SUCESS = 2002;

	public static int RESPONS_FAULT = 4000;

	public static int RESPONS_SERVER = 4005;

	public static int RESPONS_WRITEERR = 4006;

	public static int RESPONS_NETERR = 4007;

	PageServer server;

	public PageRequestManager(PageServer server) {
		this.server = server;
	}

	/**
	 * Hands over a packet under the monitor and wakes the wait in run; the thread must already
	 * have been started.
	 */
	public synchronized void init(DatagramPacket packet) {
		this.packet = packet;
		notify();
	}

	public synchronized void run() {
		while (runFlag) {
			if (packet == null) {
				try {
					// wait releases the monitor so init can enter; a wake with no packet, as from
					// kill, loops back to test runFlag.
					wait();
					if (packet == null)
						continue;
				} catch (InterruptedException ex) {
					continue;
				}
			}
			try {
				handClientConnection(packet);
			} catch (Exception ex) {

			} finally {
				if (packet != null) {
					packet = null;
				}
			}
			PageRequestPool pool = server.getRequestPool();
			// After each request the worker goes back into the pool; when the pool is gone or
			// full, run returns and the thread ends.
			if (pool != null && pool.addRequestManager(this)) {
				;
			} else
				return;
		}
	}

	protected int getWebpage(String url, String host) {
		PageGetor getor = new PageGetor(server.getHomePath());
		return getor.createHtml(url, host);
	}

	protected void handClientConnection(DatagramPacket p) {
		DatagramSocket socket = null;
		if (p != null) {
			try {
				ProtocolDecoder decoder = new ProtocolDecoder(p.getData());
				int method = decoder.getInt();
				if (method == REQUEST_NEWFILE) {
					String url = decoder.getString();
					String host = decoder.getString();
					int status = this.getWebpage(url, host);
					ProtocolEncoder encoder = new ProtocolEncoder(64);
					encoder.setInt(status);
					// The reply reuses the received packet, whose address and port are still the
					// sender's, so the status goes back to the requester.
					p.setData(encoder.getDataBytes());
					socket = new DatagramSocket();
					socket.setSoTimeout(1000);
					socket.send(p);
				}
			} catch (Exception ex) {
				System.out.println(ex);
			} finally {
				try {
					socket.close();
					p = null;
				} catch (Exception ex) {
					;
				}
			}
		}
	}

	/**
	 * Clears runFlag and wakes a waiting run so it can leave its loop, then blocks until the
	 * thread ends.
	 */
	public synchronized void kill() {
		runFlag = false;
		notify();
		try {
			this.join();
		} catch (InterruptedException ie) { // Ignore.
		}
	}

	// 错误代码及错误信息
	static String[] ErrMsg = { "连接服务器失败", "服务器上文件不存在", "本地写文件错误" };

}
