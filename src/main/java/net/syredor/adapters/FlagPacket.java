/*
 * Packs a flag and the low 8 bits of a count into 64 bit positions, with the flag at position 0.
 */
package net.syredor.adapters;

import java.util.BitSet;

public class FlagPacket {
	public static final Integer FLAG_BITS = 1;
	public static final Integer COUNT_BITS = 8;
	public static final Integer INT_PAYLOAD_BITS = 55;
	public static final Integer REMAINING_BITS = 64 - FLAG_BITS;
	public static final Integer PAYLOAD_BITS = REMAINING_BITS - COUNT_BITS;
	public boolean flag;
	public int count;
	
	public BitSet toBits() {
		BitSet result = new BitSet(64);
		BitSet flagBits = new BitSet(FLAG_BITS);
		BitSet countBits = new BitSet(COUNT_BITS);
		BitSet payloadBits = new BitSet(INT_PAYLOAD_BITS);
		flagBits.set(0, flag);
		// longToBits keeps count modulo 256, so 300 packs as 44.
		countBits = BitCodec.longToBits(new Integer(count).longValue(), COUNT_BITS);
		int ix = 0;
		for (int i = 0; i < FLAG_BITS; i++) {
			result.set(ix, flagBits.get(i));
			ix++;
		}
		// Of the 55 positions copied here, only 1–8 can be set; count 5 with the flag set yields
		// bits 0, 1 and 3.
		for (int i = 0; i < INT_PAYLOAD_BITS; i++) {
			result.set(ix, countBits.get(i));
			ix++;
		}
		for (int i = 0; i < COUNT_BITS; i++) {
			result.set(ix, payloadBits.get(i));
			ix++;
		}
		return result;
	}
}
