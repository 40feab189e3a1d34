package com.zendeto.web.pageserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Properties;

public class PageServer extends Thread {
	protected PageRequestPool pool;

	protected MulticastSocket server = null;

	protected InetAddress GBaddress = null;

	protected String GBaddress_str = "224.0.0.87";

	protected int LISTEN_PORT = 9999;

	boolean runFlag = true;

	String home_path = "";

	public PageServer() {

		try {
			Properties env = new Properties();
			FileInputStream config = new FileInputStream("config.ini");
			env.load(config);
			config.close();
			// Used as the home path when config.ini has no web.home key.
			home_path = env.getProperty("web.home", "f:\\edu");
		} catch (IOException ioe) {
			System.exit(1);
		}
		pool = new PageRequestPool(this, 50, 200);
	}

	public synchronized void startService() {
		try {
			this.start();
		} catch (Exception ex) {
		}
	}

	public void pauseService() {
	}

	public void stopService() {
		runFlag = false;
		if (pool != null) {
			pool.destory();
			pool = null;
		}
		try {
			if (server != null) {
				server.leaveGroup(GBaddress);
				server.close();
			}
		} catch (Exception ex) {
		} finally // Make sure it's closed
		{
			server = null;
		}
	}

	public static void main(String[] args) {
		PageServer pserver = new PageServer();
		pserver.startService();
	}

	public String getHomePath() {
		return home_path;
	}

	public PageRequestPool getRequestPool() {
		return pool;
	}

	public void run() {
		if (!runFlag) {
			return;
		}
		DatagramPacket packet = null;
		PageRequestManager rmng = null;
		
		try {
			GBaddress = InetAddress.getByName(GBaddress_str);
		} catch (Exception e) {
		}

		while (runFlag) {

			try {
				// The socket is made on the first pass and again whenever stopService has set it
				// to null; if it cannot be opened or joined, run returns.
				if (server == null) {
					try {
						server = new MulticastSocket(LISTEN_PORT);
						server.setTimeToLive(1);
						server.joinGroup(GBaddress);
					} catch (Exception ex) {
						return;
					}
				}

				// Each datagram gets a fresh 256-byte buffer because the worker keeps the packet;
				// longer datagrams are cut to 256 bytes.
				packet = new DatagramPacket(new byte[256], 256);
				server.receive(packet);

	
				// When the pool returns null, init throws, the catch below swallows it and that
				// datagram is dropped.
				rmng = pool.getRequestManager();
				rmng.init(packet);
				
			} catch (Exception ex) {
			}
			
		}
		// Reached only once runFlag is false.
		this.stopService();
	}
	

}
