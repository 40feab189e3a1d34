package com.zendeto.web.pageserver;

import com.zendeto.util.ProtocolDecoder;
import com.zendeto.util.ProtocolEncoder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

public class PageClient {
	public PageClient() {
	}

	public static void main(String[] args) {
		PageClient client = new PageClient();
		String url = (args.length > 0) ? args[0] : "http://203.0.113.66/index.htm";
		String host = (args.length > 1) ? args[1] : "www.site.example";
		String status = client.SendHtml(url, host, 1, 8000,
				PageRequestManager.REQUEST_NEWFILE);
		System.out.println("Status = " + status);
	}

	public String SendHtml(String Url, int ServerNum, int OutTime) {
		return SendHtml(Url, null, ServerNum, OutTime,
				PageRequestManager.REQUEST_NEWFILE);
	}

	public String SendHtml(String Url, String HostHeader, int ServerNum,
			int OutTime) {
		return SendHtml(Url, HostHeader, ServerNum, OutTime,
				PageRequestManager.REQUEST_NEWFILE);
	}

	public String SendHtml(String Url, String HostHeader, int ServerNum,
			int OutTime, int RequestAction) {
		InetAddress ia = null;
		// A null host is sent as an empty string, so the encoder always gets a string.
		if (HostHeader == null)
			HostHeader = "";
		int port = 9999;
		String Result = "";
		try {
			ia = InetAddress.getByName("224.0.0.87");
		} catch (Exception e) {
			// "-1000" tells the caller the group address could not be resolved and nothing was
			// sent.
			return "-1000";
		}
		ProtocolEncoder encoder = new ProtocolEncoder(64);
		encoder.setInt(RequestAction);
		encoder.setString(Url);
		encoder.setString(HostHeader);
		byte[] data = encoder.getDataBytes();
		// 设置发包
		DatagramPacket dp = new DatagramPacket(data, data.length, ia, port);
		try (MulticastSocket ms = new MulticastSocket()) {
			ms.joinGroup(ia);
			ms.send(dp);

			// The timeout applies to each receive; when it expires, SocketTimeoutException is
			// caught as an IOException and the replies gathered so far are returned.
			ms.setSoTimeout(OutTime);

			while (ServerNum > 0) {
				ServerNum--;
				// Replies longer than 64 bytes are cut to this buffer.
				byte[] buffer = new byte[64];
				DatagramPacket revData = new DatagramPacket(buffer,
						buffer.length);
				ms.receive(revData);
				try {
					ProtocolDecoder decoder = new ProtocolDecoder(revData
							.getData());
					int status = decoder.getInt();
					Result += revData.getAddress().getHostAddress() + ":"
							+ status + "|";

				} catch (Exception ie) {
				}
			}
			ms.leaveGroup(ia);
		} catch (SocketException e) {
			System.err.println(e);
		} catch (IOException ie) {
			System.err.println(ie);
		}
		return Result;
	}

}
