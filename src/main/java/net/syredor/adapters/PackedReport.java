/*
 * Builds a printable fixed-length string from a NavigationState, and all of the work happens in
 * the constructor. Each state value is scaled, truncated to a long and cut to a fixed bit width by
 * BitCodec.longToBits, while the flags come from state.bounds.toBits(). The constructor lays the
 * 25 fields end to end, each lowest bit first, into packedBits. It then encodes that set at six
 * bits per character with BitCodec.encodeBits and swaps five punctuation characters to give
 * encodedText. The BitSets for each field stay public alongside the results.
 */
package net.syredor.adapters;

import java.util.BitSet;

public class PackedReport {
	public static final Integer WIDE_BITS = 64;
	public static final Integer INT_BITS = 32;
	public static final Integer LONG_BITS = 64;
	public static final Integer PRESSURE_BITS = 28;
	public static final Integer LATITUDE_BITS = 29;
	public static final Integer SHORT_BITS = 13;
	public static final Integer TINY_BITS = 12;
	public static final Integer MEDIUM_BITS = 13;
	public static final Integer WORD_BITS = 16;
	public static final Integer NIBBLE_BITS = 11;
	public static final Integer TOTAL_REPORT_BITS_A = 610;
	/**
	 * The packing loops fill 610 positions, which matches TOTAL_REPORT_BITS_A; 612 is the next
	 * multiple of six, so encoding yields exactly 102 characters.
	 */
	public static final Integer TOTAL_REPORT_BITS = 612;
	// Bits left in the report after each field, in packing order
	public static final Integer REMAINING_AFTER_TIME = TOTAL_REPORT_BITS - WIDE_BITS;
	public static final Integer REMAINING_AFTER_FLAGS = REMAINING_AFTER_TIME - WIDE_BITS;
	public static final Integer REMAINING_AFTER_COUNT = REMAINING_AFTER_FLAGS - INT_BITS;
	public static final Integer REMAINING_AFTER_ID = REMAINING_AFTER_COUNT - LONG_BITS;
	public static final Integer REMAINING_AFTER_LATITUDE = REMAINING_AFTER_ID - PRESSURE_BITS;
	public static final Integer REMAINING_AFTER_LONGITUDE = REMAINING_AFTER_LATITUDE - LATITUDE_BITS;
	public static final Integer REMAINING_AFTER_WIND_GUST = REMAINING_AFTER_LONGITUDE - MEDIUM_BITS;
	public static final Integer REMAINING_AFTER_OFFSET = REMAINING_AFTER_WIND_GUST - SHORT_BITS;
	public static final Integer REMAINING_AFTER_WAVE_HEIGHT = REMAINING_AFTER_OFFSET - MEDIUM_BITS;
	public static final Integer REMAINING_AFTER_WAVE_PERIOD = REMAINING_AFTER_WAVE_HEIGHT - SHORT_BITS;
	public static final Integer REMAINING_AFTER_AIR_TEMP = REMAINING_AFTER_WAVE_PERIOD - TINY_BITS;
	public static final Integer REMAINING_AFTER_DEW_POINT = REMAINING_AFTER_AIR_TEMP - MEDIUM_BITS;
	public static final Integer REMAINING_AFTER_SEA_TEMP = REMAINING_AFTER_DEW_POINT - TINY_BITS;
	public static final Integer REMAINING_AFTER_VISIBILITY = REMAINING_AFTER_SEA_TEMP - MEDIUM_BITS;
	public static final Integer REMAINING_AFTER_CLOUD = REMAINING_AFTER_VISIBILITY - TINY_BITS;
	public static final Integer REMAINING_AFTER_PRESSURE_TREND = REMAINING_AFTER_CLOUD - MEDIUM_BITS;
	public static final Integer REMAINING_AFTER_PRESSURE = REMAINING_AFTER_PRESSURE_TREND - WORD_BITS;
	public static final Integer REMAINING_AFTER_HUMIDITY = REMAINING_AFTER_PRESSURE - NIBBLE_BITS;
	public static final Integer REMAINING_AFTER_CURRENT_SPEED = REMAINING_AFTER_HUMIDITY - PRESSURE_BITS;
	public static final Integer REMAINING_AFTER_CURRENT_DIR = REMAINING_AFTER_CURRENT_SPEED - LATITUDE_BITS;
	public static final Integer REMAINING_AFTER_TIDE = REMAINING_AFTER_CURRENT_DIR - WORD_BITS;
	public static final Integer REMAINING_AFTER_SWELL = REMAINING_AFTER_TIDE - MEDIUM_BITS;
	public static final Integer REMAINING_AFTER_SWELL_PERIOD = REMAINING_AFTER_SWELL - TINY_BITS;
	public static final Integer REMAINING_AFTER_SENSOR = REMAINING_AFTER_SWELL_PERIOD - MEDIUM_BITS;
	/**
	 * This ends at 612 − 610 = 2, the unwritten tail; these constants follow the same order and
	 * widths as the packing loops, so a width change must touch both.
	 */
	public static final Integer REMAINING_AFTER_TRAILING = REMAINING_AFTER_SENSOR - LONG_BITS;

	public BitSet timeBits;
	public BitSet flagBits;
	public BitSet countBits;
	public BitSet idBits;
	public BitSet latitudeBits;
	public BitSet longitudeBits;
	public BitSet windGustBits;
	public BitSet offsetBits;
	public BitSet waveHeightBits;
	public BitSet wavePeriodBits;
	public BitSet airTempBits;
	public BitSet dewPointBits;
	public BitSet seaTempBits;
	public BitSet visibilityBits;
	public BitSet cloudBits;
	public BitSet pressureTrendBits;
	public BitSet pressureBits;
	public BitSet humidityBits;
	public BitSet currentSpeedBits;
	public BitSet currentDirBits;
	public BitSet tideBits;
	public BitSet swellBits;
	public BitSet swellPeriodBits;
	public BitSet sensorBits;
	public BitSet trailingBits;
	public BitSet packedBits;
	/**
	 * Holds 102 characters: its first character carries positions 606–611 and its last carries
	 * positions 0–5.
	 */
	public String encodedText;
	
	/**
	 * state and state.bounds are dereferenced, so a null in either throws NullPointerException.
	 */
	public PackedReport(NavigationState state) {
		timeBits = BitCodec.longToBits(state.signature, WIDE_BITS);
		flagBits = state.bounds.toBits();
		countBits = BitCodec.longToBits(new Long(state.mode), INT_BITS);
		idBits = BitCodec.longToBits(state.deadline, LONG_BITS);
		// Scaling by 10^6 and then longValue truncates toward zero, and longToBits keeps the low
		// 28 bits: 12.5 gives 12500000, while -12.5 wraps to 2^28 − 12500000 = 255935456.
		latitudeBits = BitCodec.longToBits(new Double(1000000.0 * state.lastLatitude).longValue(), PRESSURE_BITS);
		longitudeBits = BitCodec.longToBits(new Double(1000000.0 * state.lastLongitude).longValue(), LATITUDE_BITS);
		// Float values are scaled by 10 and truncated, so 12.5 packs as 125 and 12.57 also as 125;
		// a 13-bit field holds 0–8191, and larger values keep only their low 13 bits.
		windGustBits = BitCodec.longToBits(new Float(10.0f * state.maxHeading).longValue(), MEDIUM_BITS);
		offsetBits = BitCodec.longToBits(new Float(10.0f * state.offset).longValue(), SHORT_BITS);
		waveHeightBits = BitCodec.longToBits(new Float(10.0f * state.maxCourse).longValue(), MEDIUM_BITS);
		wavePeriodBits = BitCodec.longToBits(new Float(10.0f * state.minHeading).longValue(), SHORT_BITS);
		airTempBits = BitCodec.longToBits(new Float(10.0f * state.minCourse).longValue(), TINY_BITS);
		dewPointBits = BitCodec.longToBits(new Float(10.0f * state.maxSpeed).longValue(), MEDIUM_BITS);
		seaTempBits = BitCodec.longToBits(new Float(10.0f * state.minSpeed).longValue(), TINY_BITS);
		visibilityBits = BitCodec.longToBits(new Float(10.0f * state.maxWind).longValue(), MEDIUM_BITS);
		cloudBits = BitCodec.longToBits(new Float(10.0f * state.minWind).longValue(), TINY_BITS);
		pressureTrendBits = BitCodec.longToBits(new Float(10.0f * state.maxDepth).longValue(), MEDIUM_BITS);
		pressureBits = BitCodec.longToBits(new Float(10.0f * state.minDepth).longValue(), WORD_BITS);
		// This 11-bit field wraps at 2048, so a scaled value of 2050 packs as 2.
		humidityBits = BitCodec.longToBits(new Float(10.0f * state.sensitivity).longValue(), NIBBLE_BITS);
		currentSpeedBits = BitCodec.longToBits(new Double(1000000.0 * state.maxLatitude).longValue(), PRESSURE_BITS);
		currentDirBits = BitCodec.longToBits(new Double(1000000.0 * state.maxLongitude).longValue(), LATITUDE_BITS);
		tideBits = BitCodec.longToBits(new Float(10.0f * state.minTemperature).longValue(), WORD_BITS);
		swellBits = BitCodec.longToBits(new Float(10.0f * state.maxTemperature).longValue(), MEDIUM_BITS);
		swellPeriodBits = BitCodec.longToBits(new Float(10.0f * state.minPressure).longValue(), TINY_BITS);
		sensorBits = BitCodec.longToBits(new Float(10.0f * state.maxPressure).longValue(), MEDIUM_BITS);
		trailingBits = BitCodec.longToBits(state.timestamp, LONG_BITS);
		// Sized for 612, but only 610 positions are written; BitSet.get returns false past the
		// last set bit, so encodeBits reads positions 610 and 611 as zero.
		packedBits = new BitSet(TOTAL_REPORT_BITS);
		// index carries the write position across all the loops, and each loop copies one field in
		// ascending bit order, so time fills 0–63, flags 64–127, count 128–159 and id 160–223.
		int index = 0;
		for (int i = 0; i < WIDE_BITS; i++) {
			packedBits.set(index, timeBits.get(i));
			index++;
		}
		// Reads 64 positions from the result of bounds.toBits(); any position it leaves unset
		// copies as false.
		for (int i = 0; i < WIDE_BITS; i++) {
			packedBits.set(index, flagBits.get(i));
			index++;
		}
		for (int i = 0; i < INT_BITS; i++) {
			packedBits.set(index, countBits.get(i));
			index++;
		}
		for (int i = 0; i < LONG_BITS; i++) {
			packedBits.set(index, idBits.get(i));
			index++;
		}
		// Latitude fills positions 224–251 and longitude fills 252–280.
		for (int i = 0; i < PRESSURE_BITS; i++) {
			packedBits.set(index, latitudeBits.get(i));
			index++;
		}
		for (int i = 0; i < LATITUDE_BITS; i++) {
			packedBits.set(index, longitudeBits.get(i));
			index++;
		}
		for (int i = 0; i < MEDIUM_BITS; i++) {
			packedBits.set(index, windGustBits.get(i));
			index++;
		}
		for (int i = 0; i < SHORT_BITS; i++) {
			packedBits.set(index, offsetBits.get(i));
			index++;
		}
		for (int i = 0; i < MEDIUM_BITS; i++) {
			packedBits.set(index, waveHeightBits.get(i));
			index++;
		}
		for (int i = 0; i < SHORT_BITS; i++) {
			packedBits.set(index, wavePeriodBits.get(i));
			index++;
		}
		for (int i = 0; i < TINY_BITS; i++) {
			packedBits.set(index, airTempBits.get(i));
			index++;
		}
		for (int i = 0; i < MEDIUM_BITS; i++) {
			packedBits.set(index, dewPointBits.get(i));
			index++;
		}
		for (int i = 0; i < TINY_BITS; i++) {
			packedBits.set(index, seaTempBits.get(i));
			index++;
		}
		for (int i = 0; i < MEDIUM_BITS; i++) {
			packedBits.set(index, visibilityBits.get(i));
			index++;
		}
		for (int i = 0; i < TINY_BITS; i++) {
			packedBits.set(index, cloudBits.get(i));
			index++;
		}
		for (int i = 0; i < MEDIUM_BITS; i++) {
			packedBits.set(index, pressureTrendBits.get(i));
			index++;
		}
		for (int i = 0; i < WORD_BITS; i++) {
			packedBits.set(index, pressureBits.get(i));
			index++;
		}
		for (int i = 0; i < NIBBLE_BITS; i++) {
			packedBits.set(index, humidityBits.get(i));
			index++;
		}
		// currentSpeed fills positions 435–462 and currentDir fills 463–491.
		for (int i = 0; i < PRESSURE_BITS; i++) {
			packedBits.set(index, currentSpeedBits.get(i));
			index++;
		}
		for (int i = 0; i < LATITUDE_BITS; i++) {
			packedBits.set(index, currentDirBits.get(i));
			index++;
		}
		for (int i = 0; i < WORD_BITS; i++) {
			packedBits.set(index, tideBits.get(i));
			index++;
		}
		for (int i = 0; i < MEDIUM_BITS; i++) {
			packedBits.set(index, swellBits.get(i));
			index++;
		}
		for (int i = 0; i < TINY_BITS; i++) {
			packedBits.set(index, swellPeriodBits.get(i));
			index++;
		}
		for (int i = 0; i < MEDIUM_BITS; i++) {
			packedBits.set(index, sensorBits.get(i));
			index++;
		}
		// The timestamp fills positions 546–609, which ends the 610 written positions.
		for (int i = 0; i < LONG_BITS; i++) {
			packedBits.set(index, trailingBits.get(i));
			index++;
		}
		// Yields 612 / 6 = 102 characters with codes in 48–80 or 89–119.
		String input = BitCodec.encodeBits(packedBits, TOTAL_REPORT_BITS);
		char[] chars = null;
		// chars ends up holding the characters of the encoded text, and the next loop edits that
		// array in place.
		for (int i = 0; i < input.length(); i++) {
			chars = input.toCharArray();
		}
		// Substitute selected punctuation in the encoded text
		for (int i = 0; i < input.length(); i++) {
			// The five replaced characters come from six-bit values 35, 37, 38, 40 and 36 in that
			// order; their replacements have codes 40, 41, 120, 121 and 47, all outside the
			// encoder's 48–80 and 89–119 output, so every value still maps to a distinct
			// character.
			if (chars[i] == '[') {
				chars[i] = '(';
			} else if (chars[i] == ']') {
				chars[i] = ')';
			} else if (chars[i] == '^') {
				chars[i] = 'x';
			} else if (chars[i] == '`') {
				chars[i] = 'y';
			} else if (chars[i] == '\\') {
				chars[i] = '/';
			}
		}
		// Rebuilds the string from the edited array, and its length stays 102.
		encodedText = "";
		for (int i = 0; i < input.length(); i++) {
			encodedText += chars[i];
		}
	} // constructor
}
