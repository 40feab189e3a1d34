package com.zendeto.web.pageserver;

import com.zendeto.util.ProtocolDecoder;
import com.zendeto.util.ProtocolEncoder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

public class TestClient {
	public static int REQUEST_NEWFILE = 2001;
	public static int RESPONS_SUCESS = 2002;
	public static int RESPONS_FAULT = 4000;
	public static int RESPONS_SERVER = 4005;
	public static int RESPONS_WRITEERR = 4006;
	public static int RESPONS_NETERR = 4007;
	public TestClient() {
	}
	
	public String getServer(String url,String host) throws Exception{
		InetAddress ia = null;
		int port = 9999;
		byte ttl = 1;
		try {
			ia = InetAddress.getByName("224.0.0.87");
		} catch (Exception e) {
			System.err.println(e);
			System.exit(1);
		}
		ProtocolEncoder encoder = new ProtocolEncoder(64);
		encoder.setInt(REQUEST_NEWFILE);
		encoder.setString(url);
		encoder.setString(host);
		byte[] data=encoder.getDataBytes();
		//设置发包 
		DatagramPacket dp = new DatagramPacket(data, data.length,ia, port);
		try (MulticastSocket ms = new MulticastSocket()) {
			ms.joinGroup(ia);
			ms.send(dp);
			ms.setTimeToLive(ttl);
			byte[] buffer = new byte[64];
			DatagramPacket revData = new DatagramPacket(buffer, buffer.length);
			ms.setSoTimeout(2000);
			// If nothing arrives within 2000 ms, SocketTimeoutException is caught as an
			// IOException and "未知" is returned.
			ms.receive(revData);
			// Decodes straight from the buffer; only the leading int is read.
			ProtocolDecoder decoder = new ProtocolDecoder(buffer);
			int status =decoder.getInt();
			ms.leaveGroup(ia);
			if(status == RESPONS_SUCESS) return "成功";
			else
				return "失败："+status;
		} catch (SocketException e) {
			System.err.println(e);
		} catch (IOException ie) {
			System.err.println(ie);
		}
		
		return "未知";
	}

	public static void main(String[] args) throws Exception {
		TestClient client = new TestClient();

		// Needs at least two arguments, the URL then the Host value; with fewer, indexing args
		// throws.
		System.out.println("Staus : "+client.getServer(args[0],args[1]));

	}

}
