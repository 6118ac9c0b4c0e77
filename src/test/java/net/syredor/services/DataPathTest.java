/*
 * Runs the NMEA path from end to end under Robolectric. Preferences choose a source, the monitor
 * screen is set up, and the data service and the IpNmeaReader are built from the intents the host
 * recorded. The source is either a file in simulation or an NmeaFeeder thread on loopback sending
 * FEED over TCP or UDP, and assertScreen checks the same values for each. tearDown stops the
 * feeder, the services and the screen, then expects the reader thread to have ended within 4 s.
 */
package net.syredor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import net.syredor.activities.NmeaMonitorActivity;
import net.syredor.activities.R;
import net.syredor.chart.Settings2;
import net.syredor.stubs.NmeaFeeder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** The NMEA data path: each source, through the reader and the decoder, to the main screen's ticker. */
@RunWith(RobolectricTestRunner.class)
public class DataPathTest {

	// A blank line, and a last sentence (depth 99 m) garbled in transit: its checksum no longer fits.
	private static final String FEED = "$GPRMC,120000,A,4123.000,N,00212.000,E,5.2,45.0,161226,1.0,E*47\n\n$SDDBT,39.4,f,12.0,M,6.6,F*0B\n"
			+ "$YXMTW,18.5,C*1E\n$VWVHW,47.0,T,46.0,M,5.0,N,9.3,K*5A\n$WIMWV,35.0,R,12.5,N,A*23\n$SDDBT,39.4,f,99.0,M,6.6,F*0B\n";

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<NmeaMonitorActivity> activity;
	private ServiceController<SailDataUpdaterServiceNmea> service;
	private ServiceController<IpNmeaReader> reader;
	private Thread feeder;
	private ServerSocket gateway;

	@After
	public void tearDown() throws Exception {
		// The feeder is interrupted and joined first, so it stops sending before the services go.
		if (feeder != null) {
			feeder.interrupt();
			feeder.join();
		}
		reader.destroy();
		service.destroy();
		activity.pause().stop().destroy();
		// Waits at most 4 s for the reader thread to end after its service is destroyed.
		reader.get().thread.join(4000);
		if (gateway != null) gateway.close();
		assertFalse("the reader thread ends when its service stops", reader.get().thread.isAlive());
		// Static, so it is restored for later tests.
		Settings2.alarmsMuted = false;
	}

	/** Starts the main screen, then the data service and the reader it asks for, as the host does, and runs them for 4 s. */
	private Activity run(String... prefs) throws Exception {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
		// prefs holds key and value pairs, so an odd count fails; true and false are stored as
		// booleans and every other value, ports included, as a string.
		for (int i = 0; i < prefs.length; i += 2) {
			if (prefs[i + 1].matches("true|false")) editor.putBoolean(prefs[i], Boolean.parseBoolean(prefs[i + 1]));
			else editor.putString(prefs[i], prefs[i + 1]);
		}
		editor.commit();
		ShadowApplication host = shadowOf(app);
		host.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.SEND_SMS);
		shadowOf(AccountManager.get(app)).addAccount(new Account("skipper@example.com", "com.google"));
		activity = Robolectric.buildActivity(NmeaMonitorActivity.class).setup();
		// The reader's intent is queued only once the data service has started, so these two lines
		// must stay in this order.
		service = Robolectric.buildService(SailDataUpdaterServiceNmea.class, host.getNextStartedService()).create().startCommand(0, 1);
		reader = Robolectric.buildService(IpNmeaReader.class, host.getNextStartedService()).create().startCommand(0, 1);
		// 20 rounds of 200 ms of real sleep plus 200 ms of main-looper time, about 4 s, let the
		// reader thread receive and the screen's timed updates run.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		return activity.get();
	}

	private static File feedFile(File dir) throws Exception {
		dir.mkdirs();
		return Files.write(new File(dir, "feed.nmea").toPath(), FEED.getBytes()).toFile();
	}

	/** Runs the boat's network stand-in on 127.0.0.1 in this process. */
	private void feed(final String mode, int port) throws Exception {
		final String[] args = {mode, Integer.toString(port), feedFile(app.getCacheDir()).getPath(), "40"};
		feeder = new Thread(() -> {
			try {
				NmeaFeeder.main(args);
			} catch (Exception e) {
			}
		});
		feeder.start();
	}

	private static int freePort() throws Exception {
		// Binding port 0 gets a free loopback port, which is released when the try block ends, so
		// the feeder can bind it.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static long count(Activity screen, int id) {
		// Counters are shown with grouping commas, which are removed before parsing.
		return Long.parseLong(text(screen, id).replace(",", ""));
	}

	private static void assertScreen(Activity screen) {
		assertTrue(count(screen, R.id.receivedsentences) > 0);
		assertTrue(count(screen, R.id.decodedsentences) > 0);
		assertTrue("the bad checksum is counted", count(screen, R.id.CRCerrors) > 0);
		assertTrue(text(screen, R.id.persecond).matches("[\\d,]+\\.\\d"));
		// 4123.000 in degrees and minutes is shown as N 41°23.000'.
		assertEquals("N  41°23.000'", text(screen, R.id.lat));
		assertEquals("E 002°12.000'", text(screen, R.id.lon));
		assertEquals("45°", text(screen, R.id.cog));
		assertEquals("5.2", text(screen, R.id.sog));
		assertEquals("12:00:00 PM", text(screen, R.id.gmttime));
		assertEquals("the garbled depth is refused", "12.0", text(screen, R.id.depth));
		assertEquals("18.5", text(screen, R.id.temperature));
		// 46° is the magnetic value 46.0,M from VHW, not the true 47.0.
		assertEquals("46°", text(screen, R.id.heading));
		assertEquals("5.0", text(screen, R.id.speed));
		assertEquals("12.5", text(screen, R.id.awspeed));
		assertEquals("35°", text(screen, R.id.awangle));
		// The true wind from 12.5 kn apparent at 35° and 5.0 kn through the water is sqrt(12.5² +
		// 5² − 2·12.5·5·cos 35°) ≈ 8.9.
		assertEquals("8.9", text(screen, R.id.twspeed));
	}

	@Test
	public void simulatorReplaysTheChosenFileToTheScreen() throws Exception {
		// The simulation file is placed in syredor/nmea on external storage and chosen by
		// simulation_filename.
		feedFile(new File(Environment.getExternalStorageDirectory(), "syredor/nmea"));
		assertScreen(run("simulation_connection", "true", "simulation_filename", "feed.nmea"));
	}

	@Test
	public void tcpGatewayFeedsTheScreen() throws Exception {
		int port = freePort();
		feed("tcp", port);
		// Unicast off and TCP on make the reader connect as a client to the feeder on this port.
		assertScreen(run("unicast_connection", "false", "tcp_connection", "true", "tcp_server_address", "127.0.0.1", "ip_port", "" + port));
	}

	@Test
	public void udpSenderFeedsTheScreen() throws Exception {
		int port;
		// A free UDP port is found and released for the feeder; with only ip_port set, the
		// reader's default setting takes the feed.
		try (DatagramSocket socket = new DatagramSocket(0)) {
			port = socket.getLocalPort();
		}
		feed("udp", port);
		assertScreen(run("ip_port", "" + port));
	}

	@Test
	public void silentTcpGatewayDoesNotHoldTheReader() throws Exception {
		// The gateway takes the connection and sends nothing; tearDown stops the reader while it is open.
		gateway = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// There is nothing to assert here; the check is tearDown's, that the reader thread ends
		// while the link is open.
		run("unicast_connection", "false", "tcp_connection", "true", "tcp_server_address", "127.0.0.1", "ip_port", "" + gateway.getLocalPort());
	}

	@Test
	public void tcpGatewayThatClosesTheLinkIsConnectedAgain() throws Exception {
		gateway = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		AtomicInteger links = new AtomicInteger();
		feeder = new Thread(() -> {
			try {
				while (true) {
					// Accepts each link and closes it at once, counting it; gateway.close makes
					// accept throw, which ends the loop.
					gateway.accept().close();
					links.incrementAndGet();
				}
			} catch (Exception e) {
			}
		});
		feeder.start();
		run("unicast_connection", "false", "tcp_connection", "true", "tcp_server_address", "127.0.0.1", "ip_port", "" + gateway.getLocalPort());
		gateway.close();
		// More than one link within about 4 s means the reader connected again after each close.
		assertTrue(links.get() > 1);
	}
}
