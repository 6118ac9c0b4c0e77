/*
 * Decodes an AIS radio payload, armored as six-bit ASCII in the way NMEA AIVDM sentences carry it,
 * into an AisMessage. parseMessage first turns the whole payload into one flat BitSet through
 * payloadToBits and byteToBits. In that BitSet, bit 0 is the first and most significant bit. It
 * then reads the message type and MMSI, and picks fields at fixed bit offsets for each supported
 * type using readUnsigned, readSigned, readSigned8 and decodeText. Types not listed in the switch
 * keep the AisMessage defaults, apart from type, MMSI and timestamp.
 */
package net.syredor.adapters;

import java.util.BitSet;
import java.util.Calendar;

public class AisDecoder
{
	/**
	 * Each 6-bit group indexes the 64-character alphabet below, so index 1 gives 'A' and index 48
	 * gives '0'. A group that reaches past the end of the set reads as zero bits and maps to
	 * alphabet[0].
	 */
	private static String decodeText(BitSet bits, int length)
	{
		BitSet charBits = new BitSet(6);
		String output = "";
		final char[] alphabet = " ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_ !\"#$%&'()*+,-./0123456789:;<=>?".toCharArray();
		for (int j = 0; j < length; j = j + 6)
		{
			charBits = bits.get(j, j + 6);
			Integer charIndex = readUnsigned(charBits, 6);
			output += alphabet[charIndex];

		}
		return output;
	}
	/**
	 * Spreads the low six bits of b over bits 2 to 7, least significant first, so bit 7 holds the
	 * highest of the six. payloadToBits reads them back from 7 down to 2.
	 */
	private static BitSet byteToBits(byte b)
	{
		BitSet bits = new BitSet(6);
		for (int i = 2; i < 8; i++)
		{
			bits.set(i, (b & (byte)1) == 1);
			b = (byte)(b >> 1);
		}
		return bits;
	}
	public static AisMessage parseMessage(String payload)
	{
		AisMessage aisMessage = new AisMessage();
		BitSet messageBits = new BitSet(payload.length());
		BitSet bits = payloadToBits(payload);
		aisMessage.valid = false;
		Calendar calendar;
		aisMessage.messageType = readUnsigned(bits.get(0, 6), 6);
		// The MMSI is bits 8 to 37; bits 6 and 7 are skipped.
		aisMessage.mmsi = readUnsigned(bits.get(8, 38), 30);
		calendar = Calendar.getInstance();
		// The timestamp is the time of decoding, not a value taken from the payload.
		aisMessage.timestamp = calendar.getTimeInMillis();
		switch (aisMessage.messageType)
		{
		case 1:
		case 2:
		case 3:
			// Speed and course are in tenths, so a raw 123 gives 12.3.
			aisMessage.speedOverGround = ((float)readUnsigned(bits.get(50, 60), 10))/10;
			// Positions are in 1/10000 minute, and dividing by 600000 gives degrees. So a raw
			// 600000 is 1.0 degree, and a 28-bit all-ones longitude reads -1, about -0.0000017
			// degrees.
			aisMessage.longitude = ((double)readSigned(bits.get(61, 89), 28)) / 600000;
			aisMessage.latitude = ((double)readSigned(bits.get(89, 116), 27)) /600000;
			aisMessage.courseOverGround = ((float)readUnsigned(bits.get(116, 128), 12))/10;
			aisMessage.heading = readUnsigned(bits.get(128, 137), 9);
			// Rate of turn is an 8-bit signed field, so it needs its own sign mask in readSigned8.
			aisMessage.rateOfTurn = readSigned8(bits.get(42, 50), 8);
			break;
		case 4:
			aisMessage.longitude = ((double)readSigned(bits.get(79, 107), 28)) / 600000;
			aisMessage.latitude = ((double)readSigned(bits.get(107, 134), 27)) / 600000;
			break;
		case 5:
			aisMessage.imoNumber = readUnsigned(bits.get(40, 70), 30);
			aisMessage.shipName = decodeText(bits.get(112, 232), 120);
			aisMessage.callSign = decodeText(bits.get(70, 112), 42);
			aisMessage.dimensionA = readUnsigned(bits.get(240, 249), 9);
			aisMessage.dimensionB = readUnsigned(bits.get(249, 258), 9);
			aisMessage.dimensionC = readUnsigned(bits.get(258, 264), 6);
			aisMessage.dimensionD = readUnsigned(bits.get(264, 270), 6);
			aisMessage.draught = ((float)readUnsigned(bits.get(294, 302), 8))/10;
			break;
		case 14:
			// The text runs from bit 40 to the highest set bit, because BitSet.length() is that
			// bit's index plus one. Trailing zero bits are therefore dropped, and Math.max keeps a
			// short payload at zero length.
			int length = Math.max(0, bits.length() - 40);
			messageBits = bits.get(40, length + 40);
			aisMessage.text = decodeText(messageBits, length);
			aisMessage.textTimestamp = calendar.getTimeInMillis();
			break;
		case 18:
			aisMessage.speedOverGround = ((float)readUnsigned(bits.get(46, 56), 10))/10;
			aisMessage.longitude = ((double)readSigned(bits.get(57, 85), 28)) / 600000;
			aisMessage.latitude = ((double)readSigned(bits.get(85, 112), 27)) /600000;
			aisMessage.courseOverGround = ((float)readUnsigned(bits.get(112, 124), 12))/10;
			aisMessage.heading = readUnsigned(bits.get(124, 133), 9);
			break;
		case 19:
			aisMessage.speedOverGround = ((float)readUnsigned(bits.get(46, 56), 10))/10;
			aisMessage.longitude = ((double)readSigned(bits.get(57, 85), 28)) / 600000;
			aisMessage.latitude = ((double)readSigned(bits.get(85, 112), 27)) /600000;
			aisMessage.courseOverGround = ((float)readUnsigned(bits.get(112, 124), 12))/10;
			aisMessage.heading = readUnsigned(bits.get(124, 133), 9);
			aisMessage.shipName = decodeText(bits.get(143, 263), 120);
			aisMessage.dimensionA = readUnsigned(bits.get(271, 280), 9);
			aisMessage.dimensionB = readUnsigned(bits.get(280, 289), 9);
			aisMessage.dimensionC = readUnsigned(bits.get(289, 295), 6);
			aisMessage.dimensionD = readUnsigned(bits.get(295, 301), 6);
			break;
		case 24:
			// The two-bit part number picks the layout: part 1 carries the call sign and
			// dimensions, and any other value carries the ship name.
			if (readUnsigned(bits.get(38, 40), 2) != 1)
				aisMessage.shipName = decodeText(bits.get(40, 160), 120);
			else
			{
				aisMessage.callSign = decodeText(bits.get(90, 132), 42);
				aisMessage.dimensionA = readUnsigned(bits.get(132, 141), 9);
				aisMessage.dimensionB = readUnsigned(bits.get(141, 150), 9);
				aisMessage.dimensionC = readUnsigned(bits.get(150, 156), 6);
				aisMessage.dimensionD = readUnsigned(bits.get(156, 162), 6);
			}
			break;
		}
		return aisMessage;
	}
	/**
	 * Reads bits most significant first. For bits 1,0,1 with length 3, the loop adds 1 at index 2
	 * and 4 at index 0, giving 5.
	 */
	private static Integer readUnsigned(BitSet bits, int length)
	{
		Integer currentNumber = 1;
		Integer output = 0;
		for (int i = length - 1; i >= 0; i--)
		{
			if (bits.get(i))
				output += currentNumber;
			currentNumber *= 2;
		}
		return output;
	}
	/**
	 * Each character becomes six bits: subtract 48, and subtract 8 more when the result is above
	 * 40. So '0' gives 0, '1' gives 1, and 'w' (119) gives 71 and then 63, which is six one-bits.
	 */
	private static BitSet payloadToBits(String payload)
	{
		int j = 0;
		BitSet bits = new BitSet(payload.length());
		Byte b;
		BitSet workBitSet;
		for(int i = 0; i < payload.length(); i++)
		{
			Integer temp = (int)(byte)payload.charAt(i) - 48;
			if(temp > 40)
				temp -= 8;
			b = temp.byteValue();
			workBitSet = new BitSet(6);
			workBitSet = byteToBits(b);
			for (int k = 7; k > 1; k--)
			{
				bits.set(j, workBitSet.get(k));
				j++;
			}
		}
		return bits;
	}
	/**
	 * Reads like readUnsigned. Then, if the first (sign) bit is set, it ORs in 0xF8000000, which
	 * sets bits 27 to 31. That sign-extends both the 27-bit latitude and the 28-bit longitude,
	 * whose own sign bit (26 or 27) is already set.
	 */
	private static Integer readSigned(BitSet bits, int length)
	{
		Integer currentNumber = 1;
		Integer output = 0;
		for (int i = length - 1; i >= 0; i--)
		{
			if (bits.get(i))
				output += currentNumber;
			currentNumber *= 2;
		}
		if (bits.get(0))
			return output | 0xF8000000;
		else
			return output;
	}
	/**
	 * Eight-bit variant: 0xFFFFFF00 fills bits 8 to 31, so a raw 0xFF becomes -1 and 0x80 becomes
	 * -128.
	 */
	private static Integer readSigned8(BitSet bits, int length)
	{
		Integer currentNumber = 1;
		Integer output = 0;
		for (int i = length - 1; i >= 0; i--)
		{
			if (bits.get(i))
				output += currentNumber;
			currentNumber *= 2;
		}
		if (bits.get(0))
			return output | 0xFFFFFF00;
		else
			return output;
	}
}
