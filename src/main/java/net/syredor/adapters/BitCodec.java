/*
 * Converts longs into bit sets, lowest bit first, and turns bit sets into text at six bits per
 * character.
 */
package net.syredor.adapters;

import java.util.BitSet;

public class BitCodec {
	private static Byte sixBitValue(BitSet input) {
		byte result = 0;
		byte increment = 1;
		for (int i = 0; i < 6; i++) {
			if (input.get(i)) {
				result += increment;
			}
			increment *= 2;
		}
		return result;
	} // sixBitValue

	public static String encodeBits(BitSet input, int size) {
		String result = new String("");
		for (int i = 0; i < size; i += 6) {
			byte ordinal = sixBitValue(input.get(i, i + 6));
			// Values 0–32 map to codes 48–80 ('0'–'P'), and values 33–63 skip eight codes to
			// 89–119; for example 33 becomes 33+8+48 = 89, 'Y'.
			if (ordinal > 32) {
				ordinal += 8;
			}
			Byte code = new Byte((byte)(ordinal + 48));
			// Prepending puts the group from the lowest bits at the end of the text.
			result = (char)(code.byteValue()) + result;
		}
		return result;
	} // encodeBits

	public static BitSet longToBits(Long input, int bits) {
		BitSet result = new BitSet(bits);
		Long hiLong = input;
		for (int i = 0; i < bits; i++) {
			result.set(i, (boolean)((hiLong & 0x1L) == 0x1L));
			hiLong >>= 0x1;
		}
		return result;
	} // longToBits
} // BitCodec
