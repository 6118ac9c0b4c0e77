package net.syredor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.syredor.adapters.CipherUtil;
import net.syredor.chart.ChartOsmData;
import net.syredor.chart.SigLicenseData;

/**
 * Stand-in for the chart server, which cannot be had here: a small HTTP server on 127.0.0.1 that
 * serves the chart index chartInfoFile.xml and the chart files it lists. The app reaches it through
 * the setting Settings2.chartServerUrl (preference chart_server_url), e.g. http://127.0.0.1:PORT/.
 * The index is built from the groups and charts added here: each chart's size and bounds come from
 * its mapsforge header, and each chart and group carries the signature that the app's chart
 * manager checks before it lists them. Licences are not the server's part: it makes none.
 */
public class ChartServer implements HttpHandler {
	private final HttpServer server;
	private final List<String[]> groups = new ArrayList<String[]>();
	private final List<Object[]> charts = new ArrayList<Object[]>();

	/** Port 0 picks a free port. */
	public ChartServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Adds a group; groups are numbered 1, 2... in the order they are added. */
	public void addGroup(String name, String uid, String version) {
		groups.add(new String[] { name, uid, version });
	}

	/** Adds a chart file to a group, served at its name; a chart of the same name is replaced. */
	public void addChart(int groupId, String name, String uid, String version, File file) {
		for (int c = 0; c < charts.size(); c++) {
			if (charts.get(c)[1].equals(name)) {
				charts.set(c, new Object[] { groupId, name, uid, version, file });
				return;
			}
		}
		charts.add(new Object[] { groupId, name, uid, version, file });
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body = null;
		if (path.length() == 0) {
			body = "chart server".getBytes("UTF-8");
		} else if (path.equals("chartInfoFile.xml")) {
			body = buildIndex().getBytes("UTF-8");
		}
		for (Object[] chart : charts) {
			if (path.equals(chart[1])) {
				body = Files.readAllBytes(((File) chart[4]).toPath());
			}
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private String buildIndex() {
		StringBuilder xml = new StringBuilder("<chartinfo>\n<version>1</version>\n");
		for (int g = 0; g < groups.size(); g++) {
			String[] group = groups.get(g);
			long total = 0;
			int count = 0;
			StringBuilder items = new StringBuilder();
			for (int c = 0; c < charts.size(); c++) {
				Object[] chart = charts.get(c);
				if ((Integer) chart[0] != g + 1) {
					continue;
				}
				String file = ((File) chart[4]).getAbsolutePath();
				long size = ChartOsmData.readMapFileSize(file);
				// {minimum latitude, minimum longitude, maximum latitude, maximum longitude}
				int[] box = ChartOsmData.readChartHeader(file);
				long sum = size + box[0] + box[1] + box[2] + box[3];
				total += sum;
				count++;
				items.append("<newchart>\n<chartid>").append(c + 1).append("</chartid>\n<chartgroupid>").append(g + 1)
						.append("</chartgroupid>\n<chartname>").append(chart[1]).append("</chartname>\n<chartsummary>").append(chart[1])
						.append("</chartsummary>\n<uri>").append(chart[1]).append("</uri>\n<toplat>").append(box[2])
						.append("</toplat>\n<bottomlat>").append(box[0]).append("</bottomlat>\n<leftlon>").append(box[1])
						.append("</leftlon>\n<rightlon>").append(box[3]).append("</rightlon>\n<resolution>").append(c + 1)
						.append("</resolution>\n<size>").append(size).append("</size>\n<chartsignature>")
						.append(sign(sum, (String) chart[1], chart[2] + "." + chart[3], group[1] + "." + group[2]))
						.append("</chartsignature>\n</newchart>\n");
			}
			xml.append("<newchartgroup>\n<groupid>").append(g + 1).append("</groupid>\n<groupname>").append(group[0])
					.append("</groupname>\n<groupsummary>").append(group[0]).append("</groupsummary>\n<euros>0</euros>\n<usdollars>0</usdollars>\n<totalcharts>")
					.append(count).append("</totalcharts>\n<totalsize>").append(total).append("</totalsize>\n<groupsignature>")
					.append(sign(total, group[0], group[1] + "." + group[2], group[1] + "." + group[2]))
					.append("</groupsignature>\n</newchartgroup>\n").append(items);
		}
		return xml.append("</chartinfo>\n").toString();
	}

	/**
	 * A signature: "S" and the encrypted "key-name:uid.version$groupuid.groupversion&expiry", whose
	 * key mixes the salt with the sum of the chart's size and bounds (a group's: of its charts').
	 */
	private static String sign(long sum, String name, String id, String groupId) {
		String salt = CipherUtil.buildSalt();
		String salted = salt;
		while (salted.length() < 64) {
			salted = salt + salted;
		}
		String number = Long.toString(sum);
		while (number.length() < 64) {
			number = number + sum;
		}
		String key = "";
		int hash = 0;
		for (int i = 0; i < 32; i++) {
			hash = (salted.charAt(i) + number.charAt(i) + hash) % 255;
			key = Integer.toHexString(hash) + key;
		}
		try {
			return "S" + CipherUtil.encrypt(key + "-" + name + ":" + id + "$" + groupId + "&" + SigLicenseData.maxLongString,
					CipherUtil.buildKey());
		} catch (Exception e) {
			return null;
		}
	}
}
