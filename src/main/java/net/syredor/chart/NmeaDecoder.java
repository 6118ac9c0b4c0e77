/*
 * Decodes NMEA 0183 sentences and NMEA 2000 PGNs into the static stores NavigationData, Engine,
 * TankBank, SwitchBank and AisData, and bumps LockedValueStore counters 0, 1 and 2 for input taken
 * in, input handled and checksum failures. decodeFrame is the main entry: it marks a frame as
 * seen, may forward the bytes by UDP, then picks dispatchFrame, parseBinaryStream or decodeAscii
 * by Settings2.nmea2000DeviceIndex. Text ends in decodeNmea, which can unwrap a PGN carried in a
 * sentence, and binary ends in decodeN2k. Partial packets and sentences stay in static fields
 * between calls, so input may span frames and all callers share that state.
 */
package net.syredor.chart;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Calendar;

import net.syredor.adapters.AisDecoder;
import net.syredor.adapters.AisMessage;
import net.syredor.adapters.AisSentence;
import net.syredor.adapters.FragmentAssembler;
import net.syredor.adapters.GeoPosition;
import net.syredor.adapters.Measurement;
import net.syredor.adapters.NmeaParser;
import net.syredor.adapters.OptionItem;
import net.syredor.adapters.Packet;
import net.syredor.adapters.RowBuffer;
import net.syredor.adapters.SeriesBuffer;
import net.syredor.adapters.WaterSpeedHeading;

/**
 * All state and methods are static, so the constructor's only effect is to reset the shared binary
 * framing and text splitting state; every path into decoding goes through the static methods.
 */
public class NmeaDecoder
{
	/**
	 * Unfinished text after the last complete sentence that decodeAscii cut, stored trimmed and
	 * put in front of the next input. It is null until the constructor runs or after a call that
	 * leaves no remainder, and it is read only while hasPending is true.
	 */
	private static String pendingText;
    /**
     * Payload of the binary packet parseBinaryStream is collecting, with escape bytes already
     * removed. A fresh 512-byte array replaces it whenever a packet starts, is aborted or
     * overflows, so a finished packet stays readable until the next start.
     */
    private static byte[] buffer = new byte[512];
    /**
     * Next write index into buffer and so the number of payload bytes stored so far; it stays
     * within 0..511 because the packet is dropped as soon as index 511 has been written.
     */
    private static int bufferPos;
    /**
     * True when the previous byte was an unpaired 16, so parseBinaryStream reads the current byte
     * as a control code rather than as data.
     */
    private static boolean escaped;
    /**
     * True between a 16,2 pair and the 16,3 pair that closes the packet; while it is false, data
     * bytes are thrown away.
     */
    private static boolean inPacket;
    /**
     * True when pendingText holds a remainder that must be prefixed to the next input in
     * decodeAscii; splitSentence's enabled field sets it after each cut.
     */
    private static Boolean hasPending = false;
    public static String[] recentSentences = new String [3];


    
    /**
     * Puts every piece of shared framing and splitting state back to empty, so creating an
     * instance discards any half-received packet or unfinished sentence for all callers.
     */
    public NmeaDecoder()
	{   buffer = new byte[512];
		bufferPos = 0;
		escaped = false;
		inPacket = false;
		pendingText = new String();
		hasPending= false;	
	}

    /**
     * Returns the index of the last character of the sentence that begins at commaPosition. That
     * is either the first '\n' anywhere in text or the place just before the next '$' or '!' past
     * commaPosition, whichever comes first. The marker offset is counted from commaPosition + 1
     * and turned into an absolute index before it is compared with the newline. Example: for
     * "$A,1$B" with 0 the tail is "A,1$B", the marker sits at 3, and the caller
     * cuts "$A,1". Returns -1 when neither is found.
     */
    private static int findSentenceEnd(String text, int commaPosition)
    {
        // The newline search starts at index 0 and not at commaPosition, so a newline lying before
        // the sentence start gives a result below commaPosition, and splitSentence then selects no
        // sentence.
        int firstEnd = text.indexOf('\n');
        // With commaPosition -1 no marker is searched, so only a newline can end the sentence.
        int secondStartRelative = (commaPosition >= 0) ? findSentenceStart(text.substring(commaPosition + 1)) : -1;
        // secondEnd is the absolute index of the marker, so every branch that picks it subtracts
        // one.
        int secondEnd = (secondStartRelative >= 0) ? commaPosition + 1 + secondStartRelative : -1;

        // A newline and a marker can never share an index, so these four tests cover every case
        // where at least one of them was found.
        if (firstEnd < 0 && secondEnd >= 0)
            return secondEnd - 1;
        if (firstEnd >= 0 && secondEnd < 0)
            return firstEnd;
        if (firstEnd >= 0 && secondEnd >= 0 && firstEnd > secondEnd)
            return secondEnd - 1;
        if (firstEnd >= 0 && secondEnd >= 0 && firstEnd < secondEnd)
            return firstEnd;
        return -1;
    }

    /**
     * Decodes one NMEA 0183 sentence into NavigationData and its navSource and windPanel stores. A
     * sentence is handled only when its talker entry in nmea0183PrefixSkipped and its type entry
     * in nmea0183SentenceSkipped are both false; a true entry drops it. Counter 1 goes up once for
     * each sentence that gets past parsing, including AIS types that are then ignored.
     */
    public static void decodeNmea(String nmeaText)
    {
        float tempVal;
        long tempLong;

        // Early exit if processing disabled
        if (!(Settings2.globalNmea0183Enabled))
            return;

        // Minimum length for prefix detection
        if (nmeaText.length() < 6)
            return;

        // Characters 1 and 2 form the talker, e.g. "GP" from "$GPRMC,...". Talkers other than the
        // six tested below pass the filter and are matched against the sentence types unchanged.
        String prefix = nmeaText.substring(1, 3);

        // Talker ID filtering - check prefix settings
        if (prefix.equals("AI") && (Settings2.nmea0183PrefixSkipped[0]))
            return;
        if (prefix.equals("GP") && (Settings2.nmea0183PrefixSkipped[1]))
            return;
        if (prefix.equals("II") && (Settings2.nmea0183PrefixSkipped[2]))
            return;
        if (prefix.equals("AP") && (Settings2.nmea0183PrefixSkipped[3]))
            return;
        if (prefix.equals("MX") && (Settings2.nmea0183PrefixSkipped[4]))
            return;
        if (prefix.equals("PC") && (Settings2.nmea0183PrefixSkipped[5]))
            return;

        // Process sentence types - each type has enable check and handler
        // DBT - Depth Below Transducer
        if (nmeaText.startsWith("$" + prefix + "DBT") && !(Settings2.nmea0183SentenceSkipped[0]))
        {
            // Every branch checks the checksum first; a failure bumps counter 2 and returns before
            // the shared counter 1 increment at the end, so a bad sentence is never counted as
            // handled.
            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // parseDepth reports an unusable value as -1000, which ends the branch without storing
            // anything or bumping counter 1.
            tempVal = NmeaParser.parseDepth(nmeaText, (short)1);
            if (tempVal == -1000.0f)
                return;

            // Slot 0 takes the depth and -10 the local arrival time in milliseconds, while flags
            // -15 and -23 are set true and false; DPT and PGN 128267 write the same four slots.
            NavigationData.setValue(0, tempVal);
            NavigationData.setValue(-10, Long.valueOf(Calendar.getInstance().getTimeInMillis()));
            NavigationData.setValue(-15, Boolean.valueOf(true));
            NavigationData.setValue(-23, Boolean.valueOf(false));
        }
        // DIN - wrapped NMEA 2000 frame
        else if (nmeaText.startsWith("$" + prefix + "DIN") && !(Settings2.nmea0183SentenceSkipped[21]))
        {
            Packet packet;
            byte[] data;

            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // parseSentence must report ready before the fields are read, and parsed must still be
            // true after both hex fields are read, or the sentence is dropped uncounted.
            packet = NmeaParser.parseSentence(nmeaText);
            if (!packet.ready)
                return;

            // The header value, cast to int, becomes the pgn argument of decodeN2k, and the
            // payload bytes become its data.
            tempLong = packet.parseHexHeader();
            data = packet.parseHexPayload();
            if (!packet.parsed)
                return;

            // Decoded with qualifiers 0 and 0. Counter 1 is bumped here and the branch returns, so
            // the shared increment at the end is skipped and the sentence is counted once;
            // decodeN2k keeps its own counter 0 and 1 tallies besides.
            decodeN2k(data, (int)tempLong, 0, 0);
            LockedValueStore.setValue(1, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() + 1)));
            return;
        }
        // DPT - Depth
        else if (nmeaText.startsWith("$" + prefix + "DPT") && !(Settings2.nmea0183SentenceSkipped[1]))
        {
            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // parseDepthDpt uses the same -1000 value as DBT to signal an unusable depth.
            tempVal = NmeaParser.parseDepthDpt(nmeaText);
            if (tempVal == -1000.0f)
                return;

            NavigationData.setValue(0, tempVal);
            NavigationData.setValue(-10, Long.valueOf(Calendar.getInstance().getTimeInMillis()));
            NavigationData.setValue(-15, Boolean.valueOf(true));
            NavigationData.setValue(-23, Boolean.valueOf(false));
        }
        // GGA - Global Positioning System Fix Data
        else if (nmeaText.startsWith("$" + prefix + "GGA") && !(Settings2.nmea0183SentenceSkipped[2]))
        {
            GeoPosition position;

            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // valid false ends the branch uncounted. hasPosition false counts the sentence but
            // stores nothing. hasTime gates only the time and flag 5.
            position = NmeaParser.parseGll(nmeaText);
            if (!position.valid)
                return;

            if (position.hasPosition)
            {
                // Latitude and longitude go to navSource; position-updated and GMT-updated are
                // stamped even when the sentence carries no time, because they sit outside the
                // hasTime test.
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_LATITUDE, Double.valueOf(position.latitude));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_LONGITUDE, Double.valueOf(position.longitude));

                // One clock reading stamps both updated keys, so their values are always equal for
                // a GGA sentence.
                Calendar cal = Calendar.getInstance();
                if (position.hasTime)
                {
                    NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_TIME, Long.valueOf(position.timestamp));
                    NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_FRESH, Boolean.valueOf(true));
                    NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_DATE, Boolean.valueOf(false));
                }

                NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_UPDATED, Long.valueOf(cal.getTimeInMillis()));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_UPDATED, Long.valueOf(cal.getTimeInMillis()));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_FRESH, Boolean.valueOf(true));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING_VALID, Boolean.valueOf(false));
            }
        }
        // GLL - Geographic Position - Latitude/Longitude
        else if (nmeaText.startsWith("$" + prefix + "GLL") && !(Settings2.nmea0183SentenceSkipped[3]))
        {
            GeoPosition position;

            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // Unlike GGA, this branch stores the timestamp and sets KEY_GMT_FRESH without any
            // hasTime check, whenever hasPosition is true.
            position = NmeaParser.parseLatLonTime(nmeaText);
            if (!position.valid)
                return;

            if (position.hasPosition)
            {
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_LATITUDE, Double.valueOf(position.latitude));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_LONGITUDE, Double.valueOf(position.longitude));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_TIME, Long.valueOf(position.timestamp));

                Calendar cal = Calendar.getInstance();
                // Both updated keys share the single cal reading, as in GGA.
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_UPDATED, Long.valueOf(cal.getTimeInMillis()));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_UPDATED, Long.valueOf(cal.getTimeInMillis()));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_FRESH, Boolean.valueOf(true));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_FRESH, Boolean.valueOf(true));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_DATE, Boolean.valueOf(false));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING_VALID, Boolean.valueOf(false));
            }
        }
        // HDG - Heading, Deviation & Variation
        else if (nmeaText.startsWith("$" + prefix + "HDG") && !(Settings2.nmea0183SentenceSkipped[4]))
        {
            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // HDG, HDM, VHW heading, PGN 127250 and own-AIS heading all write NavigationData slot 1;
            // the last to arrive wins.
            tempVal = NmeaParser.parseHeading(nmeaText);
            if (tempVal == -1000.0f)
                return;

            NavigationData.setValue(1, tempVal);
            NavigationData.setValue(-11, Long.valueOf(Calendar.getInstance().getTimeInMillis()));
            NavigationData.setValue(-17, Boolean.valueOf(true));
            NavigationData.setValue(-22, Boolean.valueOf(false));
        }
        // HDM - Heading - Magnetic
        else if (nmeaText.startsWith("$" + prefix + "HDM") && !(Settings2.nmea0183SentenceSkipped[5]))
        {
            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // parseHeadingMagnetic uses the same -1000 marker as parseHeading; a valid value lands
            // in slot 1 with the same time and flag writes as HDG.
            tempVal = NmeaParser.parseHeadingMagnetic(nmeaText);
            if (tempVal == -1000.0f)
                return;

            NavigationData.setValue(1, tempVal);
            NavigationData.setValue(-11, Long.valueOf(Calendar.getInstance().getTimeInMillis()));
            NavigationData.setValue(-17, Boolean.valueOf(true));
            NavigationData.setValue(-22, Boolean.valueOf(false));
        }
        // MTW - Water Temperature
        else if (nmeaText.startsWith("$" + prefix + "MTW") && !(Settings2.nmea0183SentenceSkipped[6]))
        {
            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // Water temperature goes to slot 2 with time -13 and flag -20; PGNs 130310 and 130311
            // write the same three slots.
            tempVal = NmeaParser.parseWaterTemperature(nmeaText);
            if (tempVal == -1000.0f)
                return;

            NavigationData.setValue(2, tempVal);
            NavigationData.setValue(-13, Long.valueOf(Calendar.getInstance().getTimeInMillis()));
            NavigationData.setValue(-20, Boolean.valueOf(true));
        }
        // MWV - Wind Speed and Angle
        else if (nmeaText.startsWith("$" + prefix + "MWV") && !(Settings2.nmea0183SentenceSkipped[7]))
        {
            Measurement measurement;

            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // flag reports a usable sentence, count carries the angle and amount the speed. A
            // count of zero or more is stored as a true angle and a negative count as a negated
            // apparent angle, so the sign picks the branch below.
            measurement = NmeaParser.parseWindMwv(nmeaText);
            // One reading, taken before the flag test, stamps every wind slot written in this
            // branch.
            Calendar timeNow = Calendar.getInstance();
            if (!measurement.flag)
                return;

            int angle;
            if (measurement.count >= 0)
            {
                // Ground wind angle combines count with slot 1 rounded to whole degrees through
                // sumAngles; slot 1 must hold a Float for the cast to succeed.
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwAngle, Integer.valueOf(NavigationData.windPanel.sumAngles(measurement.count, Math.round(((Float)NavigationData.getValue(1)).floatValue()))));
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwSpeed, Double.valueOf(measurement.amount));
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwTimestamp, Long.valueOf(timeNow.getTimeInMillis()));
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwFresh, Boolean.valueOf(true));

                // Angles over 180 become negative: 200 gives -(360 - 200) = -160, while 180 stays
                // 180.
                if (measurement.count > 180)
                    angle = -(360 - measurement.count);
                else
                    angle = measurement.count;

                NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwAngle, Integer.valueOf(angle));
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwSpeed, Double.valueOf(measurement.amount));
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwFresh, Boolean.valueOf(true));
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwTimestamp, Long.valueOf(timeNow.getTimeInMillis()));
                // Settings2.trackingPaused is cleared whenever a true wind angle arrives; VWT and
                // PGN 130306 type 3 do the same.
                Settings2.trackingPaused = false;
            }
            else
            {
                // The apparent angle is the negated count: -270 gives 270, folded to -90, and -45
                // gives 45.
                angle = -measurement.count;
                if (angle > 180)
                    angle = -(360 - angle);

                NavigationData.windPanel.setValue(NavigationData.windPanel.keyAwAngle, Integer.valueOf(angle));
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyAwSpeed, Double.valueOf(measurement.amount));
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyAwTimestamp, Long.valueOf(timeNow.getTimeInMillis()));
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyAwFresh, Boolean.valueOf(true));
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyWindDataFlag, Boolean.valueOf(false));

                // When WindPanel allows it, true and ground wind are derived from this apparent
                // wind and a boat value, replacing any earlier true and ground wind.
                if (WindPanel.shouldNotifyWindChange())
                {
                    Float heading = -1.0f;
                    double[] components = null;

                    // heading is taken from slot 3 when flag -19 is true, and VHW and PGN 128259
                    // fill that slot; otherwise it comes from entry 1 of getHeadingSpeed when
                    // KEY_COG_FRESH is true. With neither, it stays -1 and nothing is derived.
                    if (((Boolean)NavigationData.getValue(-19)))
                    {
                        heading = (Float)NavigationData.getValue(3);
                    }
                    else if (((Boolean)NavigationData.navSource.getValue(NavigationData.navSource.KEY_COG_FRESH)))
                    {
                        heading = ((Float[])NavigationData.navSource.getHeadingSpeed())[1].floatValue();
                    }

                    if (heading >= 0.0f)
                    {
                        // components[0] becomes the true speed and components[1], rounded, the
                        // true angle; an angle of 350 is folded to -10 before it is stored.
                        components = WindPanel.toPolarVector(heading, measurement.amount, angle);
                        int result = Long.valueOf(Math.round(components[1])).intValue();
                        if (result > 180)
                            result = -(360 - result);

                        NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwAngle, Integer.valueOf(result));
                        NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwSpeed, Double.valueOf(components[0]));
                        NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwTimestamp, Long.valueOf(timeNow.getTimeInMillis()));
                        NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwFresh, Boolean.valueOf(true));
                        // The ground wind angle uses the rounded angle before folding, combined
                        // with slot 1 through sumAngles.
                        NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwAngle, Integer.valueOf(NavigationData.windPanel.sumAngles(Long.valueOf(Math.round(components[1])).intValue(), Math.round(((Float)NavigationData.getValue(1)).floatValue()))));
                        NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwSpeed, Double.valueOf(components[0]));
                        NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwTimestamp, Long.valueOf(timeNow.getTimeInMillis()));
                        NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwFresh, Boolean.valueOf(true));
                    }
                }

                // This block must stay after the one above. It reads windPanel slots 3 and 2,
                // which that block may just have rewritten, and derives slot 6 from them.
                if (WindPanel.shouldNotifyGwChange())
                {
                    // sog is chosen the same way as heading above, from slot 3 first and otherwise
                    // from getHeadingSpeed entry 1 when KEY_COG_FRESH is true.
                    Float sog = -1.0f;
                    if (((Boolean)NavigationData.getValue(-19)))
                    {
                        sog = (Float)NavigationData.getValue(3);
                    }
                    else if (((Boolean)NavigationData.navSource.getValue(NavigationData.navSource.KEY_COG_FRESH)))
                    {
                        sog = ((Float[])NavigationData.navSource.getHeadingSpeed())[1].floatValue();
                    }

                    if (sog >= 0.0f)
                    {
                        // projectOntoAxis gets sog and the stored true speed and angle; its result
                        // lands in keyLastRotationA, the same slot that VPW writes directly.
                        double speed = ((Double)NavigationData.windPanel.getValue(NavigationData.windPanel.keyTwSpeed)).doubleValue();
                        Float headingResult = WindPanel.projectOntoAxis(sog, speed, ((Integer)NavigationData.windPanel.getValue(NavigationData.windPanel.keyTwAngle)).intValue());
                        NavigationData.windPanel.setValue(NavigationData.windPanel.keyLastRotationA, headingResult);
                        NavigationData.windPanel.setValue(NavigationData.windPanel.keyAnchorTimestamp, Long.valueOf(timeNow.getTimeInMillis()));
                        NavigationData.windPanel.setValue(NavigationData.windPanel.keyAnchorFresh, Boolean.valueOf(true));
                    }
                }
            }
        }
        // PGN - wrapped NMEA 2000 frame
        else if (nmeaText.startsWith("$" + prefix + "PGN") && !(Settings2.nmea0183SentenceSkipped[20]))
        {
            Packet packet;
            byte[] data;

            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // The frame is decoded and the branch falls through, unlike DIN, so the shared
            // increment at the end counts the sentence once, while decodeN2k still keeps its own
            // tallies.
            packet = NmeaParser.parseSentenceChecked(nmeaText);
            if (!packet.ready)
                return;

            tempLong = packet.parseHexHeader();
            data = packet.parseHexPayload();
            if (!packet.parsed)
                return;

            decodeN2k(data, (int)tempLong, 0, 0);
        }
        // RMC - Recommended Minimum C
        else if (nmeaText.startsWith("$" + prefix + "RMC") && !(Settings2.nmea0183SentenceSkipped[8]))
        {
            GeoPosition position;

            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // hasCourseSpeed gates the speed and course part, while position and time depend only on
            // hasPosition. RMC sets flag 5 true where GGA and GLL set it false.
            position = NmeaParser.parseRmc(nmeaText);
            if (!position.valid)
                return;

            if (position.hasPosition)
            {
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_LATITUDE, Double.valueOf(position.latitude));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_LONGITUDE, Double.valueOf(position.longitude));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_TIME, Long.valueOf(position.timestamp));

                Calendar cal = Calendar.getInstance();
                // Course and speed, their time and freshness, and a history sample via addSample
                // are written only when hasCourseSpeed is true.
                if (position.hasCourseSpeed)
                {
                    NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING, Float.valueOf(position.heading));
                    NavigationData.navSource.setValue(NavigationData.navSource.KEY_SPEED, Float.valueOf(position.speed));
                    NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_UPDATED, Long.valueOf(cal.getTimeInMillis()));
                    NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_FRESH, Boolean.valueOf(true));
                    NavigationData.navSource.addSample(Float.valueOf(position.heading), Float.valueOf(position.speed));
                }

                // Position and GMT are stamped with the same reading, and KEY_GMT_DATE goes true
                // because RMC sets flag 5 true.
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_UPDATED, Long.valueOf(cal.getTimeInMillis()));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_UPDATED, Long.valueOf(cal.getTimeInMillis()));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_FRESH, Boolean.valueOf(true));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_FRESH, Boolean.valueOf(true));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_DATE, Boolean.valueOf(true));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING_VALID, Boolean.valueOf(false));
            }
        }
        // VDM/VDO
        else if ((nmeaText.startsWith("!" + prefix + "VDM") && !(Settings2.nmea0183SentenceSkipped[9])) ||
                 (nmeaText.startsWith("!" + prefix + "VDO") && !(Settings2.nmea0183SentenceSkipped[10])))
        {
            AisSentence status;
            AisMessage message;

            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // A null payload returns before the shared increment at the end, so that sentence is
            // not counted.
            status = NmeaParser.parseAisSentence(nmeaText);
            if (status.payload != null)
            {
                message = AisDecoder.parseMessage(status.payload);
                // Only message types 1 to 3, 5, 14, 18, 19 and 24 are applied; any other type
                // skips this block but still reaches the shared counter increment.
                if ((message.messageType.intValue() > 0 && message.messageType.intValue() < 4) ||
                    message.messageType.intValue() == 5 || message.messageType.intValue() == 14 ||
                    message.messageType.intValue() == 18 || message.messageType.intValue() == 19 ||
                    message.messageType.intValue() == 24)
                {
                    // A VDO sentence is flagged true and may feed course, speed and position into
                    // navSource, each gated by its own skip entry 11, 12 or 13; a VDM is flagged
                    // false and only updates the target.
                    if (nmeaText.startsWith("!" + prefix + "VDO"))
                    {
                        message.flagged = true;
                        Calendar cal = Calendar.getInstance();

                        // Only values above -1 are stored; either course or speed alone sets
                        // KEY_COG_UPDATED and KEY_COG_FRESH.
                        if (message.courseOverGround > -1.0f && !(Settings2.nmea0183SentenceSkipped[11]))
                        {
                            NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING, Float.valueOf(message.courseOverGround));
                            NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_UPDATED, Long.valueOf(cal.getTimeInMillis()));
                            NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_FRESH, Boolean.valueOf(true));
                        }
                        if (message.speedOverGround > -1.0f && !(Settings2.nmea0183SentenceSkipped[12]))
                        {
                            NavigationData.navSource.setValue(NavigationData.navSource.KEY_SPEED, Float.valueOf(message.speedOverGround));
                            NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_UPDATED, Long.valueOf(cal.getTimeInMillis()));
                            NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_FRESH, Boolean.valueOf(true));
                        }
                        // A history sample needs both values above -1 and both skip entries false,
                        // so a lone course or speed is stored without a sample.
                        if (message.courseOverGround > -1.0f && message.speedOverGround > -1.0f &&
                            !(Settings2.nmea0183SentenceSkipped[11]) && !(Settings2.nmea0183SentenceSkipped[12]))
                        {
                            NavigationData.navSource.addSample(Float.valueOf(message.courseOverGround), Float.valueOf(message.speedOverGround));
                        }
                        // Position is copied only when latitude is within ±90 and longitude within
                        // ±180, inclusive.
                        if (Math.abs(message.latitude.doubleValue()) <= 90.0 && Math.abs(message.longitude.doubleValue()) <= 180.0 &&
                            !(Settings2.nmea0183SentenceSkipped[13]))
                        {
                            NavigationData.navSource.setValue(NavigationData.navSource.KEY_LATITUDE, message.latitude);
                            NavigationData.navSource.setValue(NavigationData.navSource.KEY_LONGITUDE, message.longitude);
                            NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_UPDATED, Long.valueOf(cal.getTimeInMillis()));
                            NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_FRESH, Boolean.valueOf(true));
                            NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING_VALID, Boolean.valueOf(false));
                        }
                    }
                    else
                    {
                        message.flagged = false;
                    }

                    // The message is handed to searchAndSetTarget with true only when isShipMmsi
                    // accepts its MMSI; VDO messages pass the same test.
                    if (AisData.isShipMmsi(message.mmsi.intValue()))
                    {
                        AisData.searchAndSetTarget(message, true);
                    }
                }
            }
            else
            {
                return;
            }
        }
        // VHW - Water Speed and Heading
        else if (nmeaText.startsWith("$" + prefix + "VHW") && !(Settings2.nmea0183SentenceSkipped[14]))
        {
            WaterSpeedHeading wsh;

            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // valid false ends the branch uncounted. hasSpeedKnots and hasMagneticHeading are independent,
            // so one may be stored without the other.
            wsh = NmeaParser.parseWaterSpeedHeading(nmeaText);
            if (!wsh.valid)
                return;

            if (wsh.hasSpeedKnots)
            {
                // Slot 3 and flag -19 set here are what the MWV, VWR and PGN 130306 wind
                // derivations read as their first choice.
                NavigationData.setValue(3, Float.valueOf(wsh.speedKnots));
                NavigationData.setValue(-12, Long.valueOf(Calendar.getInstance().getTimeInMillis()));
                NavigationData.setValue(-19, Boolean.valueOf(true));
            }
            if (wsh.hasMagneticHeading)
            {
                NavigationData.setValue(1, Float.valueOf(wsh.magneticHeading));
                NavigationData.setValue(-11, Long.valueOf(Calendar.getInstance().getTimeInMillis()));
                NavigationData.setValue(-17, Boolean.valueOf(true));
                NavigationData.setValue(-22, Boolean.valueOf(false));
            }
        }
        // VPW - Speed Parallel to Wind
        else if (nmeaText.startsWith("$" + prefix + "VPW") && !(Settings2.nmea0183SentenceSkipped[15]))
        {
            Measurement measurement;

            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // flag false returns uncounted; enabled selects the threshold write to
            // keyLastRotationA and active the limit write to keyLastRotationB.
            measurement = NmeaParser.parseSpeedParallelWater(nmeaText);
            if (!measurement.flag)
                return;

            if (measurement.enabled)
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyLastRotationA, Float.valueOf(measurement.threshold));
            if (measurement.active)
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyLastRotationB, Float.valueOf(measurement.limit));
            // The anchor time and freshness are stamped if either value was written, while
            // vmgPaused is cleared even when neither was.
            if (measurement.enabled || measurement.active)
            {
                Calendar cal = Calendar.getInstance();
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyAnchorTimestamp, Long.valueOf(cal.getTimeInMillis()));
                NavigationData.windPanel.setValue(NavigationData.windPanel.keyAnchorFresh, Boolean.valueOf(true));
            }
            Settings2.vmgPaused = false;
        }
        // VTG - Track made good and ground speed
        else if (nmeaText.startsWith("$" + prefix + "VTG") && !(Settings2.nmea0183SentenceSkipped[16]))
        {
            GeoPosition position;

            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // hasCourseSpeed alone gates the write; no position is taken from this sentence.
            position = NmeaParser.parseCourseOverGround(nmeaText, (short)1);
            if (!position.valid)
                return;

            if (position.hasCourseSpeed)
            {
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING, Float.valueOf(position.heading));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_SPEED, Float.valueOf(position.speed));

                Calendar cal = Calendar.getInstance();
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_UPDATED, Long.valueOf(cal.getTimeInMillis()));
                NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_FRESH, Boolean.valueOf(true));
                // addSample runs only inside the hasCourseSpeed block, so an invalid course never
                // enters the history.
                NavigationData.navSource.addSample(Float.valueOf(position.heading), Float.valueOf(position.speed));
            }
        }
        // VWR - Relative Wind Speed and Angle
        else if (nmeaText.startsWith("$" + prefix + "VWR") && !(Settings2.nmea0183SentenceSkipped[17]))
        {
            Measurement measurement;

            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // count is stored unchanged as the apparent angle, so a negative count stays negative
            // here, unlike MWV which negates it.
            measurement = NmeaParser.parseWindVwr(nmeaText);
            if (!measurement.flag)
                return;

            NavigationData.windPanel.setValue(NavigationData.windPanel.keyAwAngle, Integer.valueOf(measurement.count));
            NavigationData.windPanel.setValue(NavigationData.windPanel.keyAwSpeed, Double.valueOf(measurement.amount));

            Calendar cal = Calendar.getInstance();
            NavigationData.windPanel.setValue(NavigationData.windPanel.keyAwTimestamp, Long.valueOf(cal.getTimeInMillis()));
            NavigationData.windPanel.setValue(NavigationData.windPanel.keyAwFresh, Boolean.valueOf(true));
            NavigationData.windPanel.setValue(NavigationData.windPanel.keyWindDataFlag, Boolean.valueOf(false));

            // Counter 1 is bumped here and the branch ends with its own return, so the shared
            // increment at the end is never reached for VWR.
            LockedValueStore.setValue(1, Long.valueOf(((Long)LockedValueStore.getValue(1)).longValue() + 1));

            if (WindPanel.shouldNotifyWindChange())
            {
                // Negative angles are moved into 0..360 before the derivation: -30 becomes 330.
                int windAngle = measurement.count;
                if (measurement.count < 0)
                    windAngle = measurement.count + 360;

                Float heading = -1.0f;
                double[] components = null;

                if (((Boolean)NavigationData.getValue(-19)))
                {
                    heading = (Float)NavigationData.getValue(3);
                }
                else if (((Boolean)NavigationData.navSource.getValue(NavigationData.navSource.KEY_COG_FRESH)))
                {
                    heading = ((Float[])NavigationData.navSource.getHeadingSpeed())[1].floatValue();
                }

                if (heading >= 0.0f)
                {
                    // windAngle, not the stored count, goes to toPolarVector, and the result is
                    // folded as in MWV.
                    components = WindPanel.toPolarVector(heading, measurement.amount, windAngle);
                    int result = Long.valueOf(Math.round(components[1])).intValue();
                    if (result > 180)
                        result = -(360 - result);

                    NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwAngle, Integer.valueOf(result));
                    NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwSpeed, Double.valueOf(components[0]));
                    NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwTimestamp, Long.valueOf(cal.getTimeInMillis()));
                    NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwFresh, Boolean.valueOf(true));
                    NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwAngle, Integer.valueOf(NavigationData.windPanel.sumAngles(Long.valueOf(Math.round(components[1])).intValue(), Math.round(((Float)NavigationData.getValue(1)).floatValue()))));
                    NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwSpeed, Double.valueOf(components[0]));
                    NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwTimestamp, Long.valueOf(cal.getTimeInMillis()));
                    NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwFresh, Boolean.valueOf(true));
                }
            }

            // Stays after the block above, since it reads windPanel slots 3 and 2.
            if (WindPanel.shouldNotifyGwChange())
            {
                // Same boat value choice as above, and it runs after the true wind block so it
                // reads the values just written.
                Float sog = -1.0f;
                if (((Boolean)NavigationData.getValue(-19)))
                {
                    sog = (Float)NavigationData.getValue(3);
                }
                else if (((Boolean)NavigationData.navSource.getValue(NavigationData.navSource.KEY_COG_FRESH)))
                {
                    sog = ((Float[])NavigationData.navSource.getHeadingSpeed())[1].floatValue();
                }

                if (sog >= 0.0f)
                {
                    double speed = ((Double)NavigationData.windPanel.getValue(NavigationData.windPanel.keyTwSpeed)).doubleValue();
                    Float headingResult = WindPanel.projectOntoAxis(sog, speed, ((Integer)NavigationData.windPanel.getValue(NavigationData.windPanel.keyTwAngle)).intValue());
                    NavigationData.windPanel.setValue(NavigationData.windPanel.keyLastRotationA, headingResult);

                    NavigationData.windPanel.setValue(NavigationData.windPanel.keyAnchorTimestamp, Long.valueOf(cal.getTimeInMillis()));
                    NavigationData.windPanel.setValue(NavigationData.windPanel.keyAnchorFresh, Boolean.valueOf(true));
                }
            }
            return;
        }
        // VWT - True Wind Speed and Angle
        else if (nmeaText.startsWith("$" + prefix + "VWT") && !(Settings2.nmea0183SentenceSkipped[18]))
        {
            Measurement measurement;

            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // parseWindVwt reports success in flag; the count is stored unchanged as the true
            // angle, with amount as true speed.
            measurement = NmeaParser.parseWindVwt(nmeaText);
            if (!measurement.flag)
                return;

            NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwAngle, Integer.valueOf(measurement.count));
            NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwSpeed, Double.valueOf(measurement.amount));

            Calendar cal = Calendar.getInstance();
            NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwTimestamp, Long.valueOf(cal.getTimeInMillis()));
            NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwFresh, Boolean.valueOf(true));

            // sumAngles gets the angle moved into 0..360: -40 becomes 320, combined with slot 1
            // rounded.
            int windAngle = measurement.count;
            if (measurement.count < 0)
                windAngle = measurement.count + 360;

            NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwAngle, Integer.valueOf(NavigationData.windPanel.sumAngles(windAngle, Math.round(((Float)NavigationData.getValue(1)).floatValue()))));
            NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwSpeed, Double.valueOf(measurement.amount));
            NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwTimestamp, Long.valueOf(cal.getTimeInMillis()));
            NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwFresh, Boolean.valueOf(true));
            // The ground wind speed is the true speed unchanged; trackingPaused is cleared as in
            // MWV.
            Settings2.trackingPaused = false;
        }
        // ZDA - UTC Date/Time
        else if (nmeaText.startsWith("$" + prefix + "ZDA") && !(Settings2.nmea0183SentenceSkipped[19]))
        {
            GeoPosition position;

            if (!NmeaParser.isChecksumValid(nmeaText))
            {
                LockedValueStore.setValue(2, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1)));
                return;
            }
            // ZDA carries no position flags; valid true alone stores the time, and KEY_GMT_DATE
            // goes true.
            position = NmeaParser.parseZda(nmeaText);
            if (!position.valid)
                return;

            NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_TIME, Long.valueOf(position.timestamp));

            Calendar cal = Calendar.getInstance();
            NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_UPDATED, Long.valueOf(cal.getTimeInMillis()));
            NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_FRESH, Boolean.valueOf(true));
            NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_DATE, Boolean.valueOf(true));
        }
        else
        {
            // Sentences with no matching type, or whose type entry is skipped, end here uncounted.
            return;
        }

        // Count the sentence as handled
        LockedValueStore.setValue(1, (Long)(Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() + 1)));
    }


    /**
     * Sends length bytes of data as one datagram to host and port from a new thread per call, so
     * the decoding thread does not wait on name lookup or the send. Each thread opens its own
     * socket and closes it in finally after success or failure.
     */
    private static void sendUdp(final String host, final int port,
            final byte[] data, final int length) {
        new Thread(new Runnable() {
        	@Override
        	public void run() {
            DatagramSocket sock = null;
            try {
                sock = new DatagramSocket();
                DatagramPacket pkt  = new DatagramPacket(data, length,
                                          InetAddress.getByName(host), port);
                sock.send(pkt);
            } catch (Exception ex) {
                // Any failure, from lookup or from the send, ends up here and the datagram is not
                // retried.
                logError("net.syredor.data.DecodersData. - Exeception sending socket: " + ex);
            } finally {
                if (sock != null) {
                    sock.close();
                }
            }
        	}
    	     }).start();
	}
     

    
    /**
     * Entry point for one received frame of length bytes. The frame is marked and optionally
     * forwarded first, then decoded along a single path chosen by the device index.
     */
    public static void decodeFrame(byte[] data, int length)
    {
        // Slot 4 goes true for every frame, before any decoding and even if nothing in the frame
        // decodes.
        NavigationData.setValue(4, Boolean.valueOf(true));

        // When Settings2.autoRotate is true the raw bytes are forwarded unchanged to hostAddress
        // and forwardingPort before decoding.
        if (Settings2.autoRotate) {
            sendUdp(Settings2.hostAddress, Settings2.forwardingPort.intValue(),
                    data, length);
        }
        // Index 1 sends the frame to dispatchFrame, index 2 to the escaped binary framer, and any
        // other index to the text splitter.
        switch (Settings2.nmea2000DeviceIndex) {
            case 1:
            dispatchFrame(data, length);
            return;
            case 2:
            parseBinaryStream(data, length);
            return;
            default:
            decodeAscii(data, length);
            return;
            }
    }

    /**
     * Decodes one NMEA 2000 PGN. Counter 0 of LockedValueStore goes up when a PGN is taken in, and
     * counter 1 when it is handled, which includes values rejected by a range check. Single-frame
     * PGNs bump counter 0 on arrival, and multi-frame ones once the payload is complete. With
     * nmea2000DeviceIndex 1, a multi-frame PGN first goes to its FragmentAssembler, and nothing
     * more happens until addFrame reports RESULT_COMPLETE. Other indexes already deliver the whole
     * payload. A true pgnSkipped entry, or globalNmea2000Enabled false, returns without touching
     * counter 1. interruptedQualifier goes to the single-frame decoders and fragmentedQualifier to
     * the assembled ones.
     */
    private static void decodeN2k(byte[] data, int pgn, int interruptedQualifier, int fragmentedQualifier)
    {
        Integer sideChecker;
        Integer j = 0;
        long totalSeconds = 0;
        long totalPacket = 0;
        long tempLong = 0;
        float tempField = 0;
        float courseField = 0;
        float speedField = 0;
        int currentData = 0;
        Calendar now = null;
        AisMessage targetMessage = null;
        Boolean foundTarget = false;
        SeriesBuffer seriesData = null;
        Double[] environmentData = null;
        Double[] navigationData = null;
        Float[] attitudeData = null;
        Float[] speedData = null;
        Float[] rudderData = null;
        Double[] epochData = null;
        Float[] windData = null;

        switch (pgn)
        {
	        // [2] is multiplied by 86,400,000, a day in milliseconds, and [3] is added unchanged:
	        // [2] = 2 and [3] = 3,600,000 store 176,400,000.
	        case 126992: /* System Time */
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[0] )
	            {
	            // A true pgnSkipped entry skips this PGN after counter 0 but before counter 1.
	            // Every PGN below follows the same pattern with its own index.
	            return;
	            }
	            environmentData = PgnDecoder.decodeSystemTime(data, interruptedQualifier);
	            // A negative or NaN [2] or [3] fails the >= test, so the PGN is counted as handled
	            // while nothing is stored.
	            if ( !(environmentData[2] >= 0)  || !(environmentData[3] >= 0) )
	            {
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            totalSeconds = ( environmentData[2].longValue() * 24L * 60L * 60L * 1000L) + (environmentData[3]).longValue();
	            NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_TIME, Long.valueOf(totalSeconds));
	            now = Calendar.getInstance();
	            NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_UPDATED, Long.valueOf(now.getTimeInMillis()));
	            NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_FRESH, Boolean.valueOf(true));
	            NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_DATE, Boolean.valueOf(true));
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            // Reached only when globalNmea2000Enabled is false; counter 0 was bumped but
	            // counter 1 is not, and every PGN below ends the same way.
	            return;
	        case 127250: /* Vessel Heading */
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[1] )
	            {
	            return;
	            }
	            attitudeData = PgnDecoder.decodeVesselHeading(data, interruptedQualifier);
	            // A heading outside 0..360 inclusive, or NaN, is counted as handled and dropped.
	            if (!(attitudeData[1] >= 0) || !(attitudeData[1] <= 360) )
	            {
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            NavigationData.setValue(1, attitudeData[1]);
	            NavigationData.setValue(-11, Long.valueOf(Calendar.getInstance().getTimeInMillis()));
	            NavigationData.setValue(-17, Boolean.valueOf(true));
	            NavigationData.setValue(-22, Boolean.valueOf(false));
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            return;
	        case 127488: /* Rapid Engine Data */
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[2] )
	            {
	            return;
	            }
	            // [0] is compared with value 3 of engines 0 and 1, and [1] goes as an int into
	            // field 2 of the first match; foundTarget stops the loop there.
	            rudderData = PgnDecoder.decodeEngineRapidUpdate(data, interruptedQualifier);
	            for ( sideChecker = 0; sideChecker < 2 && !(foundTarget); sideChecker++ )
	            {
	            if ((Integer) Engine.engines[sideChecker].getValue(3) == rudderData[0].intValue())
	            {
	            Engine.engines[sideChecker].setField(2, Integer.valueOf(rudderData[1].intValue()));
	            now = Calendar.getInstance();
	            Engine.engines[sideChecker].rpmTimestamp = now.getTimeInMillis();
	            Engine.engines[sideChecker].rpmFresh = true;
	            foundTarget = true;
	            }
	            }
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            return;
	        case 127489: /* Engine Dynamics */
	            // With index 1, counter 0 and decoding wait until engineDynamicAssembler reports
	            // RESULT_COMPLETE; other indexes take data as the whole payload.
	            currentData = Settings2.nmea2000DeviceIndex;
	            if (currentData == 1)
	            {
	            currentData = PgnDecoder.engineDynamicAssembler.addFrame(data);
	            }
	            else
	            {
	            currentData = FragmentAssembler.RESULT_COMPLETE;
	            }
	            if (currentData == FragmentAssembler.RESULT_COMPLETE.intValue())
	            {
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[3] )
	            {
	            return;
	            }
	            if (Settings2.nmea2000DeviceIndex == 1)
	            {
	            // The assembled payload replaces data, so the frame that completed it is not
	            // decoded on its own.
	            data = PgnDecoder.engineDynamicAssembler.getPayload();
	            }
	            environmentData = PgnDecoder.decodeEngineDynamic(data, fragmentedQualifier);
	            now = Calendar.getInstance();
	            // Unlike PGN 127488, every engine whose field matches [0] is updated. Values [1],
	            // [3], [4] and [5] each have their own match field, 5, 7, 9 and 11, and are
	            // dropped when they equal 65535; [4] and [5] are also dropped at 32767.
	            for (sideChecker = 0; sideChecker < 2; sideChecker++)
	            {
	            if ( (Integer) Engine.engines[sideChecker].getValue(5) == environmentData[0].intValue())
				{
				if ( !(environmentData[1] == Integer.valueOf(65535).doubleValue() ))
				{
				Engine.engines[sideChecker].setField(4, environmentData[1]);
				Engine.engines[sideChecker].oilPressureTimestamp = now.getTimeInMillis();
				Engine.engines[sideChecker].oilPressureFresh = true;
				}
				}
	            if ( (Integer) Engine.engines[sideChecker].getValue(7) == environmentData[0].intValue())
				{
				if (!( environmentData[3] == Integer.valueOf(65535).doubleValue() ))
				{
				Engine.engines[sideChecker].setField(6, environmentData[3]);
				Engine.engines[sideChecker].watertempTimestamp = now.getTimeInMillis();
				Engine.engines[sideChecker].watertempFresh = true;
				}
				}
	            if ( (Integer) Engine.engines[sideChecker].getValue(9) == environmentData[0].intValue())
	            {
	            if ( !(environmentData[4] == Integer.valueOf(32767).doubleValue()) && !( environmentData[4] == Integer.valueOf(65535).doubleValue() ))
				{
				Engine.engines[sideChecker].setField(8, environmentData[4]);
				Engine.engines[sideChecker].alternatorTimestamp = now.getTimeInMillis();
				Engine.engines[sideChecker].alternatorFresh = true;
				}
	            }
	            if ( (Integer) Engine.engines[sideChecker].getValue(11) == environmentData[0].intValue())
	            {
	            if (!(environmentData[5] == Integer.valueOf(32767).doubleValue()) && !( environmentData[5] == Integer.valueOf(65535).doubleValue() ))
	            {
	            Engine.engines[sideChecker].setField(10, environmentData[5]);
	            Engine.engines[sideChecker].fuelRateTimestamp = now.getTimeInMillis();
	            Engine.engines[sideChecker].fuelRateFresh = true;
	            }
	            }
	            }
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            }
	            return;
	        case 127496: /* Trip Parameters, Vessel */
	            // Only logged; neither counter 0 nor counter 1 moves for this PGN.
	            Log.d("net.syredor.data.DecodersData.decodeN2KSentence", "PGN127496 (Trip Parameters, Vessel)");
	            return;
	        case 127497: /* Trip Parameters, Engine */
	            currentData = Settings2.nmea2000DeviceIndex;
	            if (currentData == 1)
	            {
	            currentData = PgnDecoder.engineTripAssembler.addFrame(data);
	            }
	            else
	            {
	            currentData = FragmentAssembler.RESULT_COMPLETE;
	            }
	            if (currentData == FragmentAssembler.RESULT_COMPLETE.intValue())
	            {
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[4] )
	            {
	            return;
	            }
	            if (Settings2.nmea2000DeviceIndex == 1)
	            {
	            data = PgnDecoder.engineTripAssembler.getPayload();
	            }
	            // The decoded floats are kept in windData. Values [1] to [4] go to engine fields
	            // 12, 14, 16 and 18 when the engine's field 13, 15, 17 or 19 equals [0] and the
	            // value is not 65535.
	            windData = PgnDecoder.decodeEngineTrip(data, fragmentedQualifier);
	            now = Calendar.getInstance();
	            for (sideChecker = 0; sideChecker < 2; sideChecker++)
	            {
	            if ( (Integer) Engine.engines[sideChecker].getValue(13) == windData[0].intValue())
	            {
	            if ( !(windData[1] == Integer.valueOf(65535).doubleValue() ))
	            {
	            Engine.engines[sideChecker].setField(12, windData[1]);
	            Engine.engines[sideChecker].auxTimestamp1 = now.getTimeInMillis();
	            Engine.engines[sideChecker].auxFresh1 = true;
	            }
	            }
	            if ( (Integer) Engine.engines[sideChecker].getValue(15) == windData[0].intValue())
	            {
	            if ( !(windData[2] == Integer.valueOf(65535).doubleValue() ))
	            {
	            Engine.engines[sideChecker].setField(14, windData[2]);
	            Engine.engines[sideChecker].auxTimestamp2 = now.getTimeInMillis();
	            Engine.engines[sideChecker].auxFresh2 = true;
	            }
	            }
	            if ( (Integer) Engine.engines[sideChecker].getValue(17) == windData[0].intValue())
	            {
	            if ( !(windData[3] == Integer.valueOf(65535).doubleValue() ))
	            {
	            Engine.engines[sideChecker].setField(16, windData[3]);
	            Engine.engines[sideChecker].auxTimestamp3 = now.getTimeInMillis();
	            Engine.engines[sideChecker].auxFresh3 = true;
	            }
	            }
	            if ( (Integer) Engine.engines[sideChecker].getValue(19) == windData[0].intValue())
	            {
	            if ( !(windData[4] == Integer.valueOf(65535).doubleValue() ))
	            {
	            Engine.engines[sideChecker].setField(18, windData[4]);
	            Engine.engines[sideChecker].auxTimestamp4 = now.getTimeInMillis();
	            Engine.engines[sideChecker].auxFresh4 = true;
	            }
	            }
	            }
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            }
	            return;
	        case 127501: /* Binary Switch Bank Status */
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[5] )
	            {
	            return;
	            }
	            // [0] must equal the status of an active bank among banks 0 to 3; only the first
	            // match is written, and a PGN with no matching bank is still counted.
	            windData = PgnDecoder.decodeSwitchBankStatus(data, interruptedQualifier);
	            for ( sideChecker = 0; sideChecker < 4 && !(foundTarget); sideChecker++ )
	            {
	            if ((boolean)SwitchBank.banks[sideChecker].getActive() && SwitchBank.banks[sideChecker].getStatus().intValue() == windData[0].intValue())
                {
                // Channels 0..27 take windData[1..28], so decodeSwitchBankStatus must return at least
                // 29 values.
                for ( j = 0; j < 28; j = j + 1 )
                {
                SwitchBank.banks[sideChecker].setChannelState( j, Integer.valueOf(windData[j + 1].intValue()));
                }
                now = Calendar.getInstance();
                SwitchBank.banks[sideChecker].setLastTime(Long.valueOf(now.getTimeInMillis()));
                SwitchBank.banks[sideChecker].setReported(Boolean.valueOf(true));
                foundTarget = true;
                }
	            }
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            return;
	        case 127505: /* Fluid Level */
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[6] )
	            {
	            return;
	            }
	            // Tanks 0 to 7 are searched for an active one whose category equals [0] and type
	            // equals [1]; only the first match is written, with [3] passed first and [2]
	            // second.
	            environmentData = PgnDecoder.decodeFluidLevel(data, interruptedQualifier);
	            for ( sideChecker = 0; sideChecker < 8 && !(foundTarget); sideChecker++ )
	            {
	            if ((boolean)TankBank.tanks[sideChecker].getActive() && ((Integer)TankBank.tanks[sideChecker].getCategory()).intValue() == environmentData[0].intValue() && ((Integer)TankBank.tanks[sideChecker].getType()).intValue() == environmentData[1].intValue())
                {
                TankBank.tanks[sideChecker].setVolumeAndLevel(Float.valueOf(environmentData[3].floatValue()), Float.valueOf(environmentData[2].floatValue()));
                now = Calendar.getInstance();
                TankBank.tanks[sideChecker].setStartTime(Long.valueOf(now.getTimeInMillis()));
                TankBank.tanks[sideChecker].setHeard(Boolean.valueOf(true));
                // A type 0 tank also stamps the Engine total fuel time and recomputes the totals
                // through TankBank.updateTotals.
                if (TankBank.tanks[sideChecker].getType().intValue() == 0 )
                {
                Engine.totalFuelFresh = true;
                Engine.totalFuelTimestamp = now.getTimeInMillis();
                TankBank.updateTotals();
                }
                foundTarget = true;
                }
	            }
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            return;
	        case 128259: /* Speed Water Reference */
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[7] )
	            {
	            return;
	            }
	            // No range check is made; speedData[1] lands in slot 3 and flag -19 goes true,
	            // which makes it the first choice for the wind derivations.
	            speedData = PgnDecoder.decodeWaterSpeed(data, interruptedQualifier);
	            NavigationData.setValue(3, speedData[1]);
	            NavigationData.setValue(-12, Long.valueOf(Calendar.getInstance().getTimeInMillis()));
	            NavigationData.setValue(-19, Boolean.valueOf(true));
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            return;
	        case 128267: /* Water Depth */
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[8] )
	            {
	            return;
	            }
	            attitudeData = PgnDecoder.decodeDepthRecord(data, interruptedQualifier);
	            // Depth must be above zero; zero, negative and NaN values are counted and dropped.
	            if ( !(attitudeData[1] > 0) )
	            {
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            NavigationData.setValue(0, attitudeData[1]);
	            NavigationData.setValue(-10, Long.valueOf(Calendar.getInstance().getTimeInMillis()));
	            NavigationData.setValue(-15, Boolean.valueOf(true));
	            NavigationData.setValue(-23, Boolean.valueOf(false));
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            return;
	        case 129025: /* Position, Rapid Update */
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[9] )
	            {
	            return;
	            }
	            navigationData = PgnDecoder.decodePosition(data, interruptedQualifier);
	            // [0] is latitude and must be within ±90, and [1] is longitude and must be within
	            // ±180; otherwise the PGN is counted and dropped.
	            if ( !(Math.abs(navigationData[0].doubleValue()) <= 90) || !(Math.abs(navigationData[1].doubleValue()) <= 180) )
	            {
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            NavigationData.navSource.setValue(NavigationData.navSource.KEY_LATITUDE, navigationData[0]);
	            NavigationData.navSource.setValue(NavigationData.navSource.KEY_LONGITUDE, navigationData[1]);
	            now = Calendar.getInstance();
	            NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_UPDATED, Long.valueOf(now.getTimeInMillis()));
	            NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_FRESH, Boolean.valueOf(true));
	            NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING_VALID, Boolean.valueOf(false));
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            return;
	        case 129026: /* COG and SOG, Rapid Update */
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[10] )
	            {
	            return;
	            }
	            attitudeData = PgnDecoder.decodeHeadingSpeed(data, interruptedQualifier);
	            // Only the course [2] is range-checked against 0..360; the speed [3] is stored as
	            // decoded.
	            if ( !(attitudeData[2] >= 0) || !(attitudeData[2] <= 360))
	            {
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING, attitudeData[2]);
	            NavigationData.navSource.setValue(NavigationData.navSource.KEY_SPEED, attitudeData[3]);
	            now = Calendar.getInstance();
	            NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_UPDATED, Long.valueOf(now.getTimeInMillis()));
	            NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_FRESH, Boolean.valueOf(true));
	            NavigationData.navSource.addSample(attitudeData[2], attitudeData[3]);
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            return;
	        case 129033: /* Time & Date */
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[11] )
	            {
	            return;
	            }
	            // No range check is made: [0] is scaled by a day in milliseconds and [1] is added,
	            // as in PGN 126992.
	            epochData = PgnDecoder.decodeTimeDate(data, interruptedQualifier);
	            totalPacket = epochData[0].longValue() * 24L * 60L * 60L * 1000L;
	            totalSeconds = (epochData[1]).longValue();
	            NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_TIME, Long.valueOf( totalPacket + totalSeconds));
	            now = Calendar.getInstance();
	            NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_UPDATED, Long.valueOf(now.getTimeInMillis()));
	            NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_FRESH, Boolean.valueOf(true));
	            NavigationData.navSource.setValue(NavigationData.navSource.KEY_GMT_DATE, Boolean.valueOf(true));
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            return;
	        case 129038: /* AIS Class A Position Report */
	            currentData = Settings2.nmea2000DeviceIndex;
	            if (currentData == 1)
	            {
	            currentData = PgnDecoder.aisClassAPositionAssembler.addFrame(data);
	            }
	            else
	            {
	            currentData = FragmentAssembler.RESULT_COMPLETE;
	            }
	            if (currentData == FragmentAssembler.RESULT_COMPLETE.intValue())
	            {
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[12] )
	            {
	            return;
	            }
	            if (Settings2.nmea2000DeviceIndex == 1)
	            {
	            data = PgnDecoder.aisClassAPositionAssembler.getPayload();
	            }
	            // Indexes used: [1] MMSI, [2] longitude, [3] latitude, [5] course, [6] speed, [7]
	            // heading, [8] rate of turn, and [9], which is compared with 4.
	            navigationData = PgnDecoder.decodeAisClassAPosition(data, fragmentedQualifier);
	            targetMessage = new AisMessage();
	            // A report whose MMSI fails isShipMmsi is counted as handled but never reaches
	            // AisData.
	            if (AisData.isShipMmsi( navigationData[1].intValue()))
	            {
	            targetMessage.mmsi = navigationData[1].intValue();
	            targetMessage.longitude = navigationData[2];
	            targetMessage.latitude = navigationData[3];
	            courseField = navigationData[5].floatValue();
	            // Course and heading are kept only up to 360 and speed only from zero up; a
	            // rejected value leaves that AisMessage field as constructed.
	            if (courseField <= 360)
	            {
	            targetMessage.courseOverGround = courseField;
	            }
	            speedField = navigationData[6].floatValue();
	            if (speedField >= 0)
	            {
	            targetMessage.speedOverGround = speedField;
	            }
	            tempField = navigationData[7].floatValue();
	            if  (tempField <= 360)
	            {
	            targetMessage.heading = Long.valueOf( Math.round(navigationData[7]) ).intValue();
	            }
	            targetMessage.rateOfTurn = Long.valueOf( Math.round(navigationData[8]) ).intValue(); 
				targetMessage.timestamp = Calendar.getInstance().getTimeInMillis();
				// Only a report whose [9] equals 4 is flagged, and only then may the three own-AIS
				// settings copy its position, heading and course with speed into the navigation
				// stores.
				if (navigationData[9].intValue() == 4)
				{
				targetMessage.flagged = true;
				if ( Settings2.nmea2000PositionFromOwnAis )
				{
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_LATITUDE, targetMessage.latitude);
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_LONGITUDE, targetMessage.longitude);
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_UPDATED, targetMessage.timestamp);
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_FRESH, Boolean.valueOf(true));
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING_VALID, Boolean.valueOf(false));
				}
				if ( Settings2.nmea2000HeadingFromOwnAis )
				{
				if (tempField <= 360)
				{
				// Heading uses tempField, the same value the test above checked, and the report's
				// timestamp rather than a new clock reading.
				NavigationData.setValue(1, Float.valueOf(tempField));
				NavigationData.setValue(-11, targetMessage.timestamp);
				NavigationData.setValue(-17, Boolean.valueOf(true));
				NavigationData.setValue(-22, Boolean.valueOf(false));
				}
				}
				if ( Settings2.nmea2000CogSogFromOwnAis )
				{
				// Course and speed are copied only together, both within range, with one history
				// sample.
				if (speedField >= 0 && courseField <= 360)
				{
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING, Float.valueOf(courseField));
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_SPEED, Float.valueOf(speedField));
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_UPDATED, targetMessage.timestamp);
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_FRESH, Boolean.valueOf(true));
				NavigationData.navSource.addSample(Float.valueOf(courseField), Float.valueOf(speedField));
				}
				}
				}
				else
				{
	            targetMessage.flagged = false;
				}
				// valid is set false before every searchAndSetTarget call in the AIS cases.
				targetMessage.valid = false;
				AisData.searchAndSetTarget(targetMessage, true);
				}
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            }
	            return;
	        case 129039: /* AIS Class B Position Report */
	            currentData = Settings2.nmea2000DeviceIndex;
	            if (currentData == 1)
	            {
	            currentData = PgnDecoder.aisClassBPositionAssembler.addFrame(data);
	            }
	            else
	            {
	            currentData = FragmentAssembler.RESULT_COMPLETE;
	            }
	            if (currentData == FragmentAssembler.RESULT_COMPLETE.intValue())
	            {
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[13] )
	            {
	            return;
	            }
	            if (Settings2.nmea2000DeviceIndex == 1)
	            {
	            data = PgnDecoder.aisClassBPositionAssembler.getPayload();
	            }
	            // Same layout as the Class A report except that [8] is the value compared with 4
	            // and no rate of turn is read.
	            navigationData = PgnDecoder.decodeAisClassBPosition(data, fragmentedQualifier);
	            targetMessage = new AisMessage();
	            if (AisData.isShipMmsi( navigationData[1].intValue()))
	            {
	            targetMessage.mmsi = navigationData[1].intValue();
	            targetMessage.longitude = navigationData[2];
	            targetMessage.latitude = navigationData[3];
	            courseField = navigationData[5].floatValue();
	            if (courseField <= 360)
	            {
	            targetMessage.courseOverGround = courseField;
	            }
	            speedField = navigationData[6].floatValue();
	            if (speedField >= 0)
	            {
	            targetMessage.speedOverGround = speedField;
	            }
	            tempField = navigationData[7].floatValue();
	            if  (tempField <= 360)
	            {
	            targetMessage.heading = Long.valueOf( Math.round(navigationData[7]) ).intValue();
	            }
				targetMessage.timestamp = Calendar.getInstance().getTimeInMillis();
				if (navigationData[8].intValue() == 4)
				{
				targetMessage.flagged = true;
				if ( Settings2.nmea2000PositionFromOwnAis )
				{
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_LATITUDE, targetMessage.latitude);
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_LONGITUDE, targetMessage.longitude);
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_UPDATED, targetMessage.timestamp);
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_FRESH, Boolean.valueOf(true));
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING_VALID, Boolean.valueOf(false));
				}
				if ( Settings2.nmea2000HeadingFromOwnAis )
				{
				if (tempField <= 360)
				{
				NavigationData.setValue(1, Float.valueOf(tempField));
				NavigationData.setValue(-11, targetMessage.timestamp);
				NavigationData.setValue(-17, Boolean.valueOf(true));
				NavigationData.setValue(-22, Boolean.valueOf(false));
				}
				}
				if ( Settings2.nmea2000CogSogFromOwnAis )
				{
				if (speedField >= 0 && courseField <= 360)
				{
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING, Float.valueOf(courseField));
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_SPEED, Float.valueOf(speedField));
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_UPDATED, targetMessage.timestamp);
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_FRESH, Boolean.valueOf(true));
				NavigationData.navSource.addSample(Float.valueOf(courseField), Float.valueOf(speedField));
				}
				}
				}
				else
				{
	            targetMessage.flagged = false;
				}
				targetMessage.valid = false;
				AisData.searchAndSetTarget(targetMessage, true);
				}
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            }
	            return;
			case 129040: /* AIS Class B Extended Position Report */
				currentData = Settings2.nmea2000DeviceIndex;
				if (currentData == 1)
				{
				currentData = PgnDecoder.aisClassBExtPositionAssembler.addFrame(data);
				}
				else
				{
				currentData = FragmentAssembler.RESULT_COMPLETE;
				}
				if (currentData == FragmentAssembler.RESULT_COMPLETE.intValue())
				{
				LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
				if ( Settings2.globalNmea2000Enabled )
				{
				if ( Settings2.pgnSkipped[14] )
				{
				return;
				}
				if (Settings2.nmea2000DeviceIndex == 1)
				{
				data = PgnDecoder.aisClassBExtPositionAssembler.getPayload();
				}
				// values holds the numbers and labels the text; dimensions A and C are set to 0,
				// with B from [9] and D from [10], and [13] is compared with 4.
				seriesData = PgnDecoder.decodeAisClassBExtendedPosition(data, fragmentedQualifier);
				targetMessage = new AisMessage();
				if (AisData.isShipMmsi( seriesData.values[1].intValue()))
				{
				targetMessage.mmsi = seriesData.values[1].intValue();
				targetMessage.longitude = seriesData.values[2];
				targetMessage.latitude = seriesData.values[3];
				courseField = seriesData.values[5].floatValue();
				if (courseField <= 360)
				{
				targetMessage.courseOverGround = courseField;
				}
				speedField = seriesData.values[6].floatValue();
				if (speedField >= 0)
				{
				targetMessage.speedOverGround = speedField;
				}
				targetMessage.messageType = seriesData.values[7].intValue();
				tempField = seriesData.values[8].floatValue();
				if  (tempField <= 360)
				{
				targetMessage.heading = Long.valueOf( Math.round(seriesData.values[8]) ).intValue();
				}
				targetMessage.dimensionA = 0;
				targetMessage.dimensionB = seriesData.values[9].intValue();
				targetMessage.dimensionC = 0;
				targetMessage.dimensionD = seriesData.values[10].intValue();
	            // Each "@" becomes a space and the ends are trimmed: "SEA@LION@@@" gives "SEA
	            // LION".
	            targetMessage.shipName = seriesData.labels[0].replaceAll("@", " ").trim();
				targetMessage.timestamp = Calendar.getInstance().getTimeInMillis();
				if (seriesData.values[13].intValue() == 4)
				{
				targetMessage.flagged = true;
				if ( Settings2.nmea2000PositionFromOwnAis )
				{
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_LATITUDE, targetMessage.latitude);
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_LONGITUDE, targetMessage.longitude);
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_UPDATED, targetMessage.timestamp);
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_POSITION_FRESH, Boolean.valueOf(true));
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING_VALID, Boolean.valueOf(false));
				}
				if ( Settings2.nmea2000HeadingFromOwnAis )
				{
				if (tempField <= 360)
				{
				NavigationData.setValue(1, Float.valueOf(tempField));
				NavigationData.setValue(-11, targetMessage.timestamp);
				NavigationData.setValue(-17, Boolean.valueOf(true));
				NavigationData.setValue(-22, Boolean.valueOf(false));
				}
				}
				if ( Settings2.nmea2000CogSogFromOwnAis )
				{
				if (speedField >= 0 && courseField <= 360)
				{
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_HEADING, Float.valueOf(courseField));
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_SPEED, Float.valueOf(speedField));
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_UPDATED, targetMessage.timestamp);
				NavigationData.navSource.setValue(NavigationData.navSource.KEY_COG_FRESH, Boolean.valueOf(true));
				NavigationData.navSource.addSample(Float.valueOf(courseField), Float.valueOf(speedField));
				}
				}
				}
				else
				{
	            targetMessage.flagged = false;
				}
				targetMessage.valid = false;
				AisData.searchAndSetTarget(targetMessage, true);
				}
				LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
				break;
				}
				}
				return;
	        case 129794: /* AIS Class A Static and Voyage Related Data */
	            currentData = Settings2.nmea2000DeviceIndex;
	            if (currentData == 1)
	            {
	            currentData = PgnDecoder.aisClassAStaticAssembler.addFrame(data);
	            }
	            else
	            {
	            currentData = FragmentAssembler.RESULT_COMPLETE;
	            }
	            if (currentData == FragmentAssembler.RESULT_COMPLETE.intValue())
	            {
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
				if ( Settings2.pgnSkipped[15] )
				{
				return;
				}
				if (Settings2.nmea2000DeviceIndex == 1)
				{
				data = PgnDecoder.aisClassAStaticAssembler.getPayload();
				}
				// Static data carries no position, so nothing is copied into the navigation
				// stores; [11] equal to 4 only sets flagged.
				seriesData = PgnDecoder.decodeAisClassAStatic(data, fragmentedQualifier);
				targetMessage = new AisMessage();
				if ( AisData.isShipMmsi( seriesData.values[1].intValue()))
				{
				targetMessage.mmsi = seriesData.values[1].intValue();
				targetMessage.imoNumber = seriesData.values[2].intValue();
				targetMessage.callSign = seriesData.labels[0].replaceAll("@", " ").trim();
				targetMessage.shipName = seriesData.labels[1].replaceAll("@", " ").trim();
				targetMessage.messageType = seriesData.values[3].intValue();
				targetMessage.dimensionA = 0;
				targetMessage.dimensionB = seriesData.values[4].intValue();
				targetMessage.dimensionC = 0;
				targetMessage.dimensionD = seriesData.values[5].intValue();
				// Draught comes from [10]; dimensions follow the same A and C zero pattern as the
				// extended report.
				targetMessage.draught = seriesData.values[10].floatValue();
				if (seriesData.values[11].intValue() == 4)
				{
				targetMessage.flagged = true;
				}
				else
				{
				targetMessage.flagged = false;
				}
				targetMessage.valid = false;
				now = Calendar.getInstance();
				targetMessage.timestamp = now.getTimeInMillis();
				AisData.searchAndSetTarget(targetMessage, true);
				}
				LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
				break;
				}
				}
				return;
	        case 129801:
	            currentData = Settings2.nmea2000DeviceIndex;
	            if (currentData == 1)
	            {
	            currentData = PgnDecoder.aisAddressedSafetyAssembler.addFrame(data);
	            }
	            else
	            {
	            currentData = FragmentAssembler.RESULT_COMPLETE;
	            }
	            if (currentData == FragmentAssembler.RESULT_COMPLETE.intValue())
	            {
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[16] )
	            {
	            return;
	            }
	            if (Settings2.nmea2000DeviceIndex == 1)
	            {
	            data = PgnDecoder.aisAddressedSafetyAssembler.getPayload();
	            }
	            seriesData = PgnDecoder.decodeAisAddressedSafety(data, fragmentedQualifier);
	            targetMessage = new AisMessage();
	            if ( AisData.isShipMmsi( seriesData.values[1].intValue()))
	            {
	            targetMessage.mmsi = seriesData.values[1].intValue();
	            seriesData.values[3].intValue();
	            seriesData.values[4].intValue();
	            String temp = seriesData.labels[0];
	            targetMessage.valid = false;
	            targetMessage.timestamp = Calendar.getInstance().getTimeInMillis();
	            }
				LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            }
	            return;
	        case 129802:
	            currentData = Settings2.nmea2000DeviceIndex;
	            if (currentData == 1)
	            {
	            currentData = PgnDecoder.aisSafetyBroadcastAssembler.addFrame(data);
	            }
	            else
	            {
	            currentData = FragmentAssembler.RESULT_COMPLETE;
	            }
	            if (currentData == FragmentAssembler.RESULT_COMPLETE.intValue())
	            {
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
				if ( Settings2.globalNmea2000Enabled )
				{
				if ( Settings2.pgnSkipped[17] )
				{
				return;
				}
				if (Settings2.nmea2000DeviceIndex == 1)
				{
					data = PgnDecoder.aisSafetyBroadcastAssembler.getPayload();
				}
				// The text label is stored as decoded, without the "@" clean-up used for names,
				// and text and target timestamps share one reading.
				seriesData = PgnDecoder.decodeAisSafetyBroadcast(data, fragmentedQualifier);
				targetMessage = new AisMessage();
				if ( AisData.isShipMmsi( seriesData.values[1].intValue()))
				{
					targetMessage.mmsi = seriesData.values[1].intValue();
					targetMessage.text = seriesData.labels[0];
	            targetMessage.valid = false;
				if (seriesData.values[2].intValue() == 4)
				{
				targetMessage.flagged = true;
				}
				else
				{
				targetMessage.flagged = false;
				}
				now = Calendar.getInstance();
				targetMessage.textTimestamp = now.getTimeInMillis();
				targetMessage.timestamp = now.getTimeInMillis();
				AisData.searchAndSetTarget(targetMessage, true);
				}
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
				}
				}
	            return;
			case 129809: /* AIS Class B Static Data (msg 24 Part A) */
				currentData = Settings2.nmea2000DeviceIndex;
				if (currentData == 1)
				{
				currentData = PgnDecoder.aisClassBStaticAAssembler.addFrame(data);
				}
				else
				{
				currentData = FragmentAssembler.RESULT_COMPLETE;
				}
				if (currentData == FragmentAssembler.RESULT_COMPLETE.intValue())
				{
				LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
				if ( Settings2.globalNmea2000Enabled )
				{
				if ( Settings2.pgnSkipped[18] )
				{
				return;
				}
				if (Settings2.nmea2000DeviceIndex == 1)
				{
					data = PgnDecoder.aisClassBStaticAAssembler.getPayload();
				}
				// Only the name is set, and searchAndSetTarget receives false, unlike the position
				// and voyage reports, which pass true.
				seriesData = PgnDecoder.decodeAisClassBStaticA(data, fragmentedQualifier);
				targetMessage = new AisMessage();
				if ( AisData.isShipMmsi( seriesData.values[1].intValue()))
				{
					targetMessage.mmsi = seriesData.values[1].intValue();
				targetMessage.shipName = seriesData.labels[0].replaceAll("@", " ").trim();
				targetMessage.valid = false;
				targetMessage.timestamp = Calendar.getInstance().getTimeInMillis();
				AisData.searchAndSetTarget(targetMessage, false);
				}
				LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
				break;
				}
				}
				return;
	        case 129810: /* AIS Class B Static Data (msg 24 Part B) */
	            currentData = Settings2.nmea2000DeviceIndex;
	            if (currentData == 1)
	            {
	            currentData = PgnDecoder.aisClassBStaticBAssembler.addFrame(data);
	            }
	            else
	            {
	            currentData = FragmentAssembler.RESULT_COMPLETE;
	            }
	            if (currentData == FragmentAssembler.RESULT_COMPLETE.intValue())
	            {
				LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
				if ( Settings2.globalNmea2000Enabled )
				{
				if ( Settings2.pgnSkipped[19] )
				{
				return;
				}
				if (Settings2.nmea2000DeviceIndex == 1)
				{
					data = PgnDecoder.aisClassBStaticBAssembler.getPayload();
				}
				seriesData = PgnDecoder.decodeAisClassBStaticB(data, fragmentedQualifier);
				targetMessage = new AisMessage();
				if ( AisData.isShipMmsi( seriesData.values[1].intValue()))
				{
					targetMessage.mmsi = seriesData.values[1].intValue();
				targetMessage.valid = false;
				targetMessage.messageType = seriesData.values[2].intValue();
				// replace treats "@" literally, which matches replaceAll elsewhere because "@" has
				// no special regex meaning.
				targetMessage.callSign = seriesData.labels[0].replace("@", " ").trim();
				targetMessage.dimensionA = 0;
				targetMessage.dimensionB = seriesData.values[3].intValue();
				targetMessage.dimensionC = 0;
				targetMessage.dimensionD = seriesData.values[4].intValue();
				targetMessage.timestamp = Calendar.getInstance().getTimeInMillis();
				AisData.searchAndSetTarget(targetMessage, false);
				}
				LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
				break;
				}
				}
				return;
	        case 130306: /* Wind Data */
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[20] )
	            {
	            return;
	            }
	            // [3] selects the wind kind: 0 writes ground wind, 2 apparent wind with
	            // derivations, and 3 true wind; any other value writes nothing but is still
	            // counted. [1] is the speed and [2] the angle.
	            windData = PgnDecoder.decodeWindVector(data, interruptedQualifier);
	            now = Calendar.getInstance();
	            switch (windData[3].intValue())
	            {
	            case 0:
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwAngle, Integer.valueOf(Math.round(windData[2].floatValue())));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwSpeed, Double.valueOf(windData[1].doubleValue()));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwFresh, Boolean.valueOf(true));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwTimestamp, Long.valueOf(now.getTimeInMillis()));
	            break;
	            case 2:
	            // Angles over 180 become negative: 270 gives -90.
	            tempField = windData[2];
	            if ( windData[2] > 180)
	            {
	            tempField = windData[2] - 360;
	            }
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyAwAngle, Integer.valueOf(Math.round(tempField)));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyAwSpeed, Double.valueOf(windData[1].doubleValue()));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyAwFresh, Boolean.valueOf(true));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyAwTimestamp, Long.valueOf(now.getTimeInMillis()));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyWindDataFlag, Boolean.valueOf(false));
	            Float speed = -1.0f;
	            double[] components = null;
	            if (WindPanel.shouldNotifyWindChange())
	            {
	            if ( (Boolean)NavigationData.getValue(-19))
	            {
	            speed = (Float)NavigationData.getValue(3);
	            }
	            else
	            {
	            if (!(Boolean)NavigationData.navSource.getValue(NavigationData.navSource.KEY_COG_FRESH))
	            {
	            speed = -1.0f;
	            }
	            else
	            {
	            speed = ((Float[])NavigationData.navSource.getHeadingSpeed())[1].floatValue();
	            }
	            }
	            if (speed >= 0)
	            {
	            // toPolarVector gets the raw rounded angle in 0..360, not the folded value stored
	            // above.
	            components = WindPanel.toPolarVector(speed, windData[1].floatValue(), Math.round(windData[2].floatValue()));
	            // The derived angle is folded like the apparent one: 350 becomes -10.
	            tempLong = Long.valueOf(Math.round(components[1])).intValue();
	            if ( tempLong > 180)
	            {
	            tempLong -= 360;
	            }
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwAngle, Integer.valueOf((int)tempLong));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwSpeed, Double.valueOf(components[0]));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwTimestamp, Long.valueOf(now.getTimeInMillis()));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwFresh, Boolean.valueOf(true));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwAngle, Integer.valueOf(NavigationData.windPanel.sumAngles(Long.valueOf(Math.round(components[1])).intValue(), Math.round(((Float)NavigationData.getValue(1)).floatValue()))));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwSpeed, Double.valueOf(components[0]));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwTimestamp, Long.valueOf(now.getTimeInMillis()));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwFresh, Boolean.valueOf(true));
	            }
	            }
	            // Runs after the block above for the same reason as in MWV: it reads windPanel
	            // slots 3 and 2.
	            if (WindPanel.shouldNotifyGwChange())
	            {
	            if ( (Boolean)NavigationData.getValue(-19))
	            {
	            speed = (Float)NavigationData.getValue(3);
	            }
	            else
	            {
	            if (!(Boolean)NavigationData.navSource.getValue(NavigationData.navSource.KEY_COG_FRESH))
	            {
	            speed = -1.0f;
	            }
	            else
	            {
	            speed = ((Float[])NavigationData.navSource.getHeadingSpeed())[1].floatValue();
	            }
	            }
	            if (speed >= 0)
	            {
	            // sumAngles holds the stored true speed here; together with the stored true angle
	            // it feeds projectOntoAxis.
	            double sumAngles = ((Double)NavigationData.windPanel.getValue(NavigationData.windPanel.keyTwSpeed)).doubleValue();
	            speed = WindPanel.projectOntoAxis(speed, sumAngles, ((Integer)NavigationData.windPanel.getValue(NavigationData.windPanel.keyTwAngle)).intValue());
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyLastRotationA, speed);
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyAnchorTimestamp, Long.valueOf(now.getTimeInMillis()));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyAnchorFresh, Boolean.valueOf(true));
	            }
	            }
	            break;
	            case 3:
	            tempField = windData[2];
	            if ( windData[2] > 180)
	            {
	            tempField = windData[2] - 360;
	            }
	            // The stored true angle is folded, while sumAngles gets the raw rounded [2].
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwAngle, Integer.valueOf(Math.round(tempField)));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwSpeed, Double.valueOf(windData[1].doubleValue()));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwFresh, Boolean.valueOf(true));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyTwTimestamp, Long.valueOf(now.getTimeInMillis()));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwAngle, Integer.valueOf(NavigationData.windPanel.sumAngles(Math.round(windData[2].floatValue()), Math.round(((Float)NavigationData.getValue(1)).floatValue()))));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwSpeed, Double.valueOf(windData[1].doubleValue()));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwFresh, Boolean.valueOf(true));
	            NavigationData.windPanel.setValue(NavigationData.windPanel.keyGwTimestamp, Long.valueOf(now.getTimeInMillis()));
	            Settings2.trackingPaused = false;
	            break;
	            default:
	            break;
	            }
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            return;
	        case 130310: /* Outside Environmental Parameters */
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[21] )
	            {
	            return;
	            }
	            windData = PgnDecoder.decodeOutsideEnvironment(data, interruptedQualifier);
	            // A water temperature of 65535 is not available and is not stored.
	            if (windData[1] != 65535.0f)
	            {
	            NavigationData.setValue(2, windData[1]);
	            NavigationData.setValue(-13, Long.valueOf(Calendar.getInstance().getTimeInMillis()));
	            NavigationData.setValue(-20, Boolean.valueOf(true));
	            }
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            return;
	        case 130311:
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() +1));
	            if ( Settings2.globalNmea2000Enabled )
	            {
	            if ( Settings2.pgnSkipped[22] )
	            {
	            return;
	            }
	            windData = PgnDecoder.decodeEnvironmentalParameters(data, interruptedQualifier);
	            // [3] is stored only when [1] is 0 and [3] is not 65535, not available. Other values
	            // are counted without being stored.
	            if (windData[1].intValue() == 0 && windData[3] != 65535.0f)
	            {
	            NavigationData.setValue(2, windData[3]);
	            NavigationData.setValue(-13, Long.valueOf(Calendar.getInstance().getTimeInMillis()));
	            NavigationData.setValue(-20, Boolean.valueOf(true));
	            }
	            LockedValueStore.setValue(1, Long.valueOf( ((Long)LockedValueStore.getValue(1)).longValue() +1));
	            break;
	            }
	            return;
            default:
	            // Unhandled PGNs add whatever checkPgnSupport returns to counter 0 and never touch
	            // counter 1.
	            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() + PgnDecoder.checkPgnSupport(data, pgn)));
	            return;
        }
    }

	/**
	 * Decodes a text frame into sentences. Index 1 treats the frame as exactly one sentence; other
	 * indexes cut it with splitSentence, decode each complete sentence and keep any unfinished
	 * tail in pendingText for the next frame.
	 */
	private static void decodeAscii(byte[] data, int length) {
        // The bytes are turned into text with the platform's default charset.
        String inputSentence = new String(data, 0, length);
        String workingSentence = null;
        String decodedSentence = null;
        OptionItem result = null;
        Boolean hasMore = false;
        // Index 1 decodes, counts and logs the whole frame as one sentence without touching
        // pendingText or hasPending.
        if (Settings2.nmea2000DeviceIndex == 1) {
            decodeNmea(inputSentence);
            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() + 1));
            NavigationLog.writeLine(inputSentence);
            return;
        }
        // The carried remainder is joined in front of the new input, so a sentence split across
        // two frames is cut whole.
        if (hasPending) {
            workingSentence = pendingText + inputSentence;
            result = splitSentence(workingSentence);
        } else {
            result = splitSentence(inputSentence);
        }
        // name is the cut sentence, value the remainder, selected whether a sentence was found and
        // enabled whether a remainder starting with a marker is left.
        decodedSentence = result.name;
        workingSentence = result.value;
        hasMore = result.selected;
        hasPending = result.enabled;
        // Each pass decodes, counts in counter 0 and logs one sentence, then cuts the remainder.
        // With "$A*1\r\n$B" the first pass decodes "$A*1\r\n" and the cut of "$B" finds no end, so
        // the loop stops and "$B" is carried.
        while (hasMore) {
            decodeNmea(decodedSentence);
            LockedValueStore.setValue(0, Long.valueOf( ((Long)LockedValueStore.getValue(0)).longValue() + 1));
            NavigationLog.writeLine(decodedSentence);
            // No remainder means nothing more to cut, so the loop stops even though hasMore is
            // still true.
            if (!hasPending) {
                break;
            }
            result = splitSentence(workingSentence);
            decodedSentence = result.name;
            workingSentence = result.value;
            hasMore = result.selected;
            hasPending = result.enabled;
        }
        // trim drops leading and trailing whitespace, including line ends, from the carried text.
        if (hasPending) {
            pendingText = workingSentence.trim();
            hasPending = true;
        } else {
            pendingText = null;
            hasPending = false;
        }
	}

    /**
     * Cuts the first sentence out of input and returns it in an OptionItem: name holds the
     * sentence from its marker to its end inclusive, and value holds the rest when that rest
     * contains another marker. For "$A*1\r\n$B" it returns name "$A*1\r\n", value "$B", and both
     * flags true.
     */
    private static OptionItem splitSentence(String input) {
        int startPos, endPos, nextStart;
        OptionItem resultItem = new OptionItem();
        startPos = findSentenceStart(input);
        endPos = findSentenceEnd(input, startPos);
        // A sentence is selected only when both ends are found and the end lies past the start;
        // otherwise name stays unset.
        if (startPos >= 0 && endPos >= 0 && startPos < endPos) {
            resultItem.selected = true;
            resultItem.name = input.substring(startPos, endPos + 1);
        }
        // With endPos -1 the search covers the whole input, so text with a start but no end is
        // returned whole as the remainder.
        if (endPos < input.length()) {
            nextStart = findSentenceStart(input.substring(endPos + 1));
            // Input of 1524 characters or more keeps no remainder, so hasPending goes false and
            // unfinished text is cleared instead of growing.
            if (nextStart >= 0 && input.length() < 1524) {
                resultItem.enabled = true;
                resultItem.value = input.substring(endPos + 1, input.length());
            }
        }
        return resultItem;
    }

	/**
	 * Reads an escaped binary stream one byte at a time, keeping its state in the static fields so
	 * a packet may span calls. Byte 16 escapes the next byte: 16,2 starts a packet, 16,3 ends it,
	 * and 16,16 stores a single 16. Example: 16 2 A B 16 16 C 16 3 stores A B 16 C with bufferPos
	 * 4.
	 */
	private static void parseBinaryStream(byte[] data, int length) {
        for (int i2 = 0; i2 < length; i2++) {
            // Only the byte after an escape can start, end or abort a packet.
            if (escaped) {
                switch (data[i2]) {
                    // A start discards any packet in progress and begins a fresh buffer.
                    case 2:
                        bufferPos = 0;
                        buffer = new byte[512];
                        inPacket = true;
                        escaped = false;
                        break;
                    case 3:
                        if (inPacket) {
                            inPacket = false;
                            escaped = false;
                            // The checksum test gets the whole buffer and its byte 1; a failure
                            // bumps counter 2 and the packet is not decoded.
                            if (!PgnDecoder.isChecksumValid(buffer, buffer[1])) {
                                LockedValueStore.setValue(2, Long.valueOf( ((Long)LockedValueStore.getValue(2)).longValue() + 1));
                            } else {
                                // The PGN comes from decodeThreeByteValue on the buffer, and the
                                // packet is decoded with qualifiers 13 and 13.
                                int pgn = PgnDecoder.decodeThreeByteValue(buffer);
                                decodeN2k(buffer, pgn, 13, 13);
                            }
                        	// Every closed packet is logged, whether or not its checksum passed.
                        	NavigationLog.writeFramedBinary(buffer, bufferPos);
                        } else {
                            escaped = false;
                            bufferPos = 0;
                            buffer = new byte[512];
                        }
                        break;
                    // A doubled 16 inside a packet stores one 16, with the same overflow rule as
                    // other data bytes.
                    case 16:
                        if (inPacket) {
                            buffer[bufferPos] = data[i2];
                            // Writing index 511 drops the packet, so at most 511 payload bytes
                            // fit.
                            if (bufferPos >= 511) {
                                bufferPos = 0;
                                buffer = new byte[512];
                                inPacket = false;
                                escaped = false;
                            } else {
                                bufferPos++;
                                escaped = false;
                            }
                        } else {
                            bufferPos = 0;
                            buffer = new byte[512];
                            escaped = false;
                        }
                        break;
                    // Any other byte after an escape aborts the packet in progress.
                    default:
                        inPacket = false;
                        escaped = false;
                        bufferPos = 0;
                        buffer = new byte[512];
                        break;
                }
            } else if (data[i2] != 16) {
                if (inPacket) {
                    buffer[bufferPos] = data[i2];
                    if (bufferPos >= 511) {
                        buffer = new byte[512];
                        bufferPos = 0;
                        inPacket = false;
                    } else {
                        bufferPos++;
                    }
                } else {
                    bufferPos = 0;
                    buffer = new byte[512];
                }
                escaped = false;
            } else {
                // A lone 16 stores nothing yet; the next byte decides its meaning.
                escaped = true;
            }
        }
    }

    /**
     * Returns the index of the earlier of the first '$' and the first '!', or -1 when neither
     * appears; "A!B$" gives 1.
     */
    private static int findSentenceStart(String input) {
        int s1 = input.indexOf("$");
        int s2 = input.indexOf("!");

        // Handle case where only one exists
        if (s1 < 0 && s2 >= 0)
            return s2;
        if (s1 >= 0 && s2 < 0)
            return s1;

        // Handle case where both exist - return the smaller one
        if (s1 >= 0 && s2 >= 0) {
            // The two characters differ, so once both are found their indexes are never equal and
            // one of these returns.
            if (s1 > s2)
                return s2;
            if (s1 < s2)
                return s1;
        }

        // Handle case where neither exists
        return -1;
    }

    /**
     * Routes a frame by its first byte: '$' or '!' goes to decodeAscii, '~' is logged and may hold
     * six PGN rows, '}' is ignored, and any other byte is only logged.
     */
    private static void dispatchFrame(byte[] data, int length) {
        RowBuffer pgnBuffer = null;
        switch (data[0]) {
            case '$':
            case '!':
                decodeAscii(data, length);
                return;
            // A '}' frame is neither decoded nor logged.
            case '}':
                break;
            case '~':
                NavigationLog.writeBinary(data, Integer.valueOf(length));
                // Only a '~' frame of exactly 79 bytes is split into rows; any other length is
                // logged and dropped.
                if (length != 79) {
                    return;
                }
                // RowBuffer splits the frame into rows, and rows 0 to 5 are each decoded as one
                // PGN.
                pgnBuffer = new RowBuffer(data);
                for (int i = 0; i < 6; i++) {
                    int pgn = PgnDecoder.decodeHeaderWord(pgnBuffer.row(i));
                    // Each row's header word gives its PGN, and the row is decoded with qualifiers
                    // 5 and 6, so multi-frame PGNs go through their FragmentAssembler because this
                    // path runs with index 1.
                    decodeN2k(pgnBuffer.row(i), pgn, 5, 6);
                }
                return;
            // Frames with any other first byte are logged and not decoded.
            default:
                 NavigationLog.writeBinary(data, Integer.valueOf(length));
                return;
        }
    }
    
    private static void logError(String message) {
    }


}
