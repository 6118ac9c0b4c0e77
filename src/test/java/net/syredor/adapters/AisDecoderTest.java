/*
 * JUnit checks of AisDecoder.parseMessage on two six-bit payloads, a position report and a static
 * report, comparing the decoded fields with known values.
 */
package net.syredor.adapters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AisDecoderTest {

	@Test
	public void positionReportGivesMmsiPositionCourseAndHeading() {
		AisMessage message = AisDecoder.parseMessage("177KQJ5000G?tO`K>RA1wUbN0TKH");
		assertEquals(Integer.valueOf(1), message.messageType);
		assertEquals(Integer.valueOf(477553000), message.mmsi);
		assertEquals(47.582833, message.latitude, 1e-5);
		assertEquals(-122.345832, message.longitude, 1e-5);
		assertEquals(51.0f, message.courseOverGround, 0.01f);
		assertEquals(Integer.valueOf(181), message.heading);
	}

	@Test
	public void staticReportGivesShipNameAndCallSign() {
		AisMessage message = AisDecoder.parseMessage(
				"55?MbV02;H;s<HtKR20EHE:0@T4@Dn2222222216L961O5Gf0NSQEp6ClRp888888888880");
		assertEquals(Integer.valueOf(5), message.messageType);
		assertEquals(Integer.valueOf(351759000), message.mmsi);
		// Text fields are padded with '@' and spaces, so both are stripped before comparing.
		assertEquals("EVER DIADEM", message.shipName.replace("@", "").trim());
		assertEquals("3FOF8", message.callSign.replace("@", "").trim());
	}
}
