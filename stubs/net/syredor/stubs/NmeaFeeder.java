/*
 * Stand-in for the boat's NMEA network (a device, not rebuilt): replays a file of NMEA sentences,
 * one line per interval and looping at its end, as a TCP server or a UDP sender on 127.0.0.1.
 * Lines are sent byte for byte, so a gateway's binary frames (e.g. Actisense NMEA 2000) replay too.
 * Usage: NmeaFeeder tcp|udp <port> <file> [intervalMs]   (interval 100 ms by default)
 * The app reads it with the TCP connection (address 127.0.0.1) or the UDP connection, same port.
 */
package net.syredor.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class NmeaFeeder {

	public static void main(String[] args) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(args[2]), StandardCharsets.ISO_8859_1);
		lines.removeIf(String::isEmpty);
		int port = Integer.parseInt(args[1]);
		long intervalMs = args.length > 3 ? Long.parseLong(args[3]) : 100;
		InetAddress host = InetAddress.getLoopbackAddress();
		if (args[0].equals("udp")) {
			try (DatagramSocket socket = new DatagramSocket()) {
				for (int i = 0; ; i = (i + 1) % lines.size()) {
					byte[] data = (lines.get(i) + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
					socket.send(new DatagramPacket(data, data.length, host, port));
					Thread.sleep(intervalMs);
				}
			}
		}
		try (ServerSocket server = new ServerSocket(port, 1, host)) {
			while (true) {
				// One client at a time; when it goes away the next one is served from the top.
				try (Socket client = server.accept()) {
					client.setTcpNoDelay(true);
					OutputStream out = client.getOutputStream();
					for (int i = 0; ; i = (i + 1) % lines.size()) {
						out.write((lines.get(i) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
						out.flush();
						Thread.sleep(intervalMs);
					}
				} catch (IOException e) {
				}
			}
		}
	}
}
