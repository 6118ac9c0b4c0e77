/*
 * Decodes fixed-layout binary frames, held in byte arrays, into scaled numbers. Most decoders take
 * the buffer and a start offset, read little-endian fields at fixed positions after it, and return
 * a Float[], Double[] or SeriesBuffer whose slots follow that layout; text fields go into
 * SeriesBuffer labels. Fields marked not available (0xFFFF, 0x7FFF, 0xFFFFFFFF) are kept raw,
 * replaced by -1 or replaced by 65535, depending on the method. Besides the decoders there is a
 * header-word extractor, a byte-sum checksum test and a support filter that reads
 * Settings2.pgnFilter. The methods share no state with each other, so they can be called in any
 * order; a buffer too short for a layout throws ArrayIndexOutOfBoundsException.
 */
package net.syredor.chart;

import net.syredor.adapters.FragmentAssembler;
import net.syredor.adapters.SeriesBuffer;

public class PgnDecoder {
    /**
     * Each assembler is a public static field, created once when the class is initialized, so one
     * instance per name is shared by every caller in the process.
     */
    public static FragmentAssembler engineDynamicAssembler = new FragmentAssembler(4, 1);
    public static FragmentAssembler engineTripAssembler = new FragmentAssembler(2, 1);
    public static FragmentAssembler specTriple3 = new FragmentAssembler(3, 1);
    public static FragmentAssembler aisClassAPositionAssembler = new FragmentAssembler(4, 1);

    public static FragmentAssembler aisClassBPositionAssembler = new FragmentAssembler(4, 1);

    public static FragmentAssembler aisClassBExtPositionAssembler = new FragmentAssembler(8, 1);
    public static FragmentAssembler specPenta5 = new FragmentAssembler(5, 1);

    public static FragmentAssembler aisClassAStaticAssembler = new FragmentAssembler(11, 1);
    public static FragmentAssembler aisAddressedSafetyAssembler = new FragmentAssembler(39, 1);


    public static FragmentAssembler aisSafetyBroadcastAssembler = new FragmentAssembler(7, 1);
    public static FragmentAssembler aisClassBStaticAAssembler = new FragmentAssembler(4, 1);

    public static FragmentAssembler aisClassBStaticBAssembler = new FragmentAssembler(5, 1);
    public static FragmentAssembler specPentaBis5 = new FragmentAssembler(5, 1);

    // *****************************************************************************************************************

    public static int decodeHeaderWord(byte[] buffer) {

        // Reads only bytes 0..2: the high byte gives bits 0..7, bits 0..1 of the mid byte give
        // bits 8..9, bits 5..7 of the mid byte give bits 10..12, and the low 5 bits of the low
        // byte give bits 13..17, for an 18-bit result.
        byte headerWordLow = buffer[0];
        byte headerWordMid = buffer[1];
        byte headerWordHigh = buffer[2];

        // 13 bits
        final int pgnTemp = (headerWordHigh & 0xFF) |
                (((headerWordMid & 0x03)) << 8) |
                ((headerWordMid & 0xE0 & 0xFF) << 5);

        // 5 bits
        final int destSrcTemp = (headerWordLow & 0x1F);

        // combine them
        int headerWord = (destSrcTemp << 13) | pgnTemp;

        // Example: buffer {0x03, 0x21, 0x10} gives 16 | (1 << 8) | (0x20 << 5) = 1296 as the
        // 13-bit part, plus 3 << 13 = 24576, returning 25872.
        return headerWord;
    }

// *****************************************************************************************************************
//    Unit Frame Decoding
// *****************************************************************************************************************

    private static Double PressureKpaToPsi(Float pressureKpa) {
        // Divides by 0.0689475729 in double arithmetic, so 100 gives about 1450.38; a null
        // argument throws NullPointerException when unboxed.
        return pressureKpa/0.0689475729;
    }

    public static Double[] decodeSystemTime(byte[] data, int offset) {
        // Reads 8 bytes: out[0] is byte 0, out[1] the low nibble of byte 1, out[2] the unsigned
        // 16-bit value of bytes 2..3, out[3] the unsigned 32-bit value of bytes 4..7 divided by
        // 10.
        Double[] out = new Double[4];

        out[0] = new Integer(data[offset] & 0xFF).doubleValue();

        out[1] = new Integer(data[offset+1] & 0xF).doubleValue();

        // 0xFFFF is reported as -1
        Integer temp;
        // Bytes 2 and 3 are both masked, so temp stays in 0..65535 and only the all-ones value
        // maps to -1.
        temp = (data[offset+2] & 0xFF | ((data[offset+3] & 0xFF) << 8) );
        if (temp == 0xFFFF) {
            out[2] = new Integer(-1).doubleValue();
        } else {
            out[2] = temp.doubleValue();
        }

        // Each byte is masked before shifting, so the long holds an unsigned 32-bit value in
        // 0..0xFFFFFFFF and never goes negative.
        Long hum =
                ((((Byte) data[offset+4]).longValue() & 0xFF)       ) |
                ((((Byte) data[offset+5]).longValue() & 0xFF) << 8  ) |
                ((((Byte) data[offset+6]).longValue() & 0xFF) << 16 ) |
                ((((Byte) data[offset+7]).longValue() & 0xFF) << 24 ) ;

        // The all-ones value becomes -1; anything else is divided by 10, e.g. 1234 gives 123.4.
        if (hum == 0xFFFFFFFFL) {
            out[3] = new Integer(-1).doubleValue();
        } else {
            out[3] = (hum/10.0d);
        }

        return out;
    }

    public static int decodeThreeByteValue(byte[] data) {

        Integer temp;
        // The offset is fixed: bytes 3..5 form an unsigned 24-bit little-endian value, e.g. 0x01,
        // 0x02, 0x03 returns 0x030201 = 197121.
        temp = ((data[3] & 0xFF) | ((data[4] & 0xFF) << 8) );
        temp = temp | ((data[5] & 0xFF) << 16);
        return temp;
    }

    public static Float[] decodeVesselHeading(byte[] data, int offset) {
        // Angles are scaled by 0.005729578, which equals 0.0001 × 180/π, so raw 31416 gives about
        // 180.0 degrees. out[1] is unsigned because both of its bytes are masked. out[2] and
        // out[3] are signed 16-bit values, and out[4] is the low 2 bits of byte 7.
        Float[] out = new Float[5];

        out[0] = new Integer(data[offset] & 0xFF).floatValue();

        out[1] = (new Integer(data[offset+1] & 0xFF | ((data[offset + 2] & 0xFF) << 8))).floatValue() * 0.005729578f;

        Integer pitch;
        // The high byte is not masked, so pitch is a signed 16-bit value. Only positive raws above
        // 180 degrees are replaced; negative ones are scaled.
        pitch = new Integer(data[offset + 3] & 0xFF | (data[offset + 4]) << 8);
        // Example: raw 32000 scales to about 183.35, so out[2] becomes 65535; bytes 0x18, 0xFC
        // give -1024 | 24 = -1000, about -5.73.
        if (pitch * 0.005729578f > 180) {
            // out of range
            out[2] = (float) 0xFF00 + 0xFF;
        } else {
            out[2] = pitch.floatValue() * 0.005729578f;
        }

        Integer roll;
        // Roll is built and checked exactly as pitch above, so it is also signed and gets the same
        // 65535 replacement.
        roll = new Integer(data[offset + 5] & 0xFF | ((data[offset + 6])) << 8);
        if (roll * 0.005729578f > 180) {
            // out of range
            out[3] = (float) 0xFF00 + 0xFF;
        } else {
            out[3] = roll.floatValue() * 0.005729578f;
        }

        // 2 bits
        out[4] = new Integer(data[offset+7] & 3).floatValue();

        return out;
    }


    public static int[] decodeNibblePair(byte[] data) {
        // Ignores any offset and always reads data[5]: element 0 is the high nibble and element 1
        // the low nibble, so 0xA3 gives {10, 3}.
        return new int[]{
                (data[5] & 0xF0 & 0xFF) >> 4, // 4 bits
                (data[5] & 0x0F & 0xFF)        // 4 bits
        };
    }

    public static Float[] decodeEngineRapidUpdate(byte[] data, int offset) {
        // out[0] is byte 0, out[1] the unsigned 16-bit value of bytes 1..2 divided by 4, out[2]
        // bytes 3..4 times 0.1, out[3] byte 5 as a signed value.
        Float[] out = new Float[4];

        out[0] = new Integer(data[offset] & 0xFF).floatValue();

        // Example: 0xA0, 0x0F is 4000, which becomes 1000.0.
        out[1] = new Integer(data[offset+1] & 0xFF |
                ((data[offset+2] & 0xFF) << 8)
        ).floatValue() / 4.0f;

        Integer position;
        position = ((new Integer(data[offset+3] & 0xFF)) |
                (new Integer(data[offset+4] & 0xFF) << 8)
        );

        // 0xFFFF is stored unscaled as 65535.0, which keeps it apart from the largest real value,
        // 65534 × 0.1 = 6553.4.
        if (position == 0xFFFF) {
            out[2] = position.floatValue();
        } else {
            out[2] = position.intValue() * 0.1f;
        }

        // signed byte
        out[3] = new Integer(new Byte(data[offset+5]).intValue()).floatValue();

        return out;
    }

    public static Double[] decodeEngineDynamic(byte[] data, int offset) {

        // Reads bytes 0..18 and 24..25 after the offset; bytes 19..23 are not read. Every 16-bit
        // field is unsigned, and its sentinel is stored unscaled as the raw number rather than as
        // -1.
        Double[] out = new Double[11];

        out[0] = new Integer(data[offset] & 0xFF).doubleValue();

        Integer pressure;
        pressure = ((data[offset+1] & 0xFF)     |
                ((data[offset+2] & 0xFF) << 8)
        );

        if (pressure == 0xFFFF) {
            out[1] = pressure.doubleValue();
        } else {
            // The raw value is multiplied by 0.001 in float before conversion, so raw 1000 gives
            // 1.0 and then about 14.50.
            out[1] = PressureKpaToPsi(0.001f * pressure.intValue());
        }

        Integer temp;
        temp = ((data[offset+3] & 0xFF)     |
                ((data[offset+4] & 0xFF) << 8)
        );
        if (temp == 0xFFFF) {
            out[2] = temp.doubleValue();
        } else {
            // Example: raw 3532 gives 353.2 - 273.15 = 80.05.
            out[2] = (temp.intValue() * 0.1) - 273.15d;
        }

        Integer waterTemp;
        waterTemp = ((data[offset+5] & 0xFF)     |
                ((data[offset+6] & 0xFF) << 8)
        );
        if (waterTemp == 0xFFFF) {
            out[3] = waterTemp.doubleValue();
        } else {
            // This field uses a 0.01 step, unlike the 0.1 step of out[2]: raw 35315 gives 353.15 -
            // 273.15 = 80.0.
            out[3] = (waterTemp.intValue() * 0.01) - 273.15d;
        }

        Integer realSL;
        realSL = ((data[offset+7] & 0xFF)     |
                ((data[offset+8] & 0xFF) << 8)
        );

        // Both 0xFFFF and 0x7FFF stay raw (65535.0 or 32767.0); anything else is multiplied by
        // 0.01.
        if (realSL == 0xFFFF || realSL == 0x7FFF) {
            out[4] = realSL.doubleValue();
        } else {
            out[4] = realSL.intValue() * 0.01d;
        }

        Integer setSL;
        setSL = ((data[offset+9] & 0xFF)     |
                ((data[offset+10] & 0xFF) << 8)
        );

        if (setSL == 0xFFFF || setSL == 0x7FFF) {
            out[5] = setSL.doubleValue();
        } else {
            out[5] = setSL.intValue() * 0.1d;
        }

        Long hours;
        hours=  ((((Byte) data[offset+11]).longValue() & 0xFF)      ) |
                ((((Byte) data[offset+12]).longValue() & 0xFF) << 8 ) |
                ((((Byte) data[offset+13]).longValue() & 0xFF) << 16) |
                ((((Byte) data[offset+14]).longValue() & 0xFF) << 24) ;
        // The four bytes are masked and combined in a long, so the result is unsigned and values
        // above 0x7FFFFFFF stay positive.
        out[6] = hours.doubleValue();

        Integer heaterSL;
        heaterSL = ((data[offset+15] & 0xFF)     |
                ((data[offset+16] & 0xFF) << 8)
        );

        if (heaterSL == 0xFFFF) {
            out[7] = heaterSL.doubleValue();
        } else {
            out[7] = heaterSL.intValue() * 0.1d;
        }

        Integer desiredSL;
        desiredSL = ((data[offset+17] & 0xFF)     |
                ((data[offset+18] & 0xFF) << 8)
        );

        if (desiredSL == 0xFFFF) {
            out[8] = desiredSL.doubleValue();
        } else {
            out[8] = desiredSL.intValue() * 0.1d;
        }

        // signed bytes
        out[9] = new Integer(data[offset+24]).doubleValue();
        out[10] = new Integer(data[offset+25]).doubleValue();

        return out;
    }


    public static Float[] decodeEngineTrip(byte[] data, int offset) {
        // out[0] is byte 0 and out[1] the unsigned value of bytes 1..2, unscaled; out[2], out[3]
        // and out[4] come from bytes 3..4, 5..6 and 7..8, each times 0.1.
        Float[] out = new Float[5];

        out[0] = new Integer(data[offset] & 0xFF).floatValue();

        out[1] = new Integer(data[offset+1] & 0xFF |
                ((data[offset+2] & 0xFF) << 8)
        ).floatValue();

        Integer cDir;
        cDir = data[offset+3] & 0x00FF | ((data[offset+4] & 0xFF) << 8);
        // 0xFFFF and 0x7FFF are kept raw in this and the next two fields; e.g. 0x7FFF stays
        // 32767.0 while 0x7FFE becomes 3276.6.
        if (cDir == 0xFFFF || cDir == 0x7FFF) {
            out[2] = cDir.floatValue();
        } else {
            out[2] = cDir.intValue() * 0.1f;
        }

        Integer dir;
        dir = data[offset+5] & 0x00FF | ((data[offset+6] & 0xFF) << 8);
        if (dir == 0xFFFF || dir == 0x7FFF) {
            out[3] = dir.floatValue();
        } else {
            out[3] = dir.intValue() * 0.1f;
        }

        Integer amp;
        int tmp = data[offset+7] & 0xFF;
        amp = (tmp | ((data[offset+8] & 0xFF) << 8));
        if (amp == 0xFFFF || amp == 0x7FFF) {
            out[4] = amp.floatValue();
        } else {
            out[4] = amp.intValue() * 0.1f;
        }

        return out;
    }




    public static Float[] decodeSwitchBankStatus(byte[] data, int offset) {
        // Reads 8 bytes. res[0] is byte 0, and each of bytes 1..7 fills four slots with its 2-bit
        // pairs, low pair first, so byte i+1 goes to res[4i+1]..res[4i+4].
        Float[] res = new Float[29];

        res[0] = new Integer(data[offset] & 0xFF).floatValue();
        for (int i = 0; i < 7; i++) {
            // Example: 0xE4 (binary 11100100) yields 0, 1, 2, 3 in that order, since the two
            // lowest bits are taken before each shift.
            Integer tank = data[offset + 1 + i] & 0x00FF;
            for (int j = 1; j <= 4; j++) {
                // get the two lowest bits
                res[i*4+j] = new Integer(tank & 3).floatValue();
                // shift right by two bits
                tank = tank >> 2;
            }
        }

        return res;
    }



    public static Double[] decodeFluidLevel(byte[] data, int offset) {

        // out[0] is the low nibble and out[1] the high nibble of byte 0; out[2] is bytes 1..2
        // times 0.004; out[3] is the unsigned 32-bit value of bytes 3..6 times 0.1.
        Double[] out = new Double[4];
        out[0] = new Integer(data[offset] & 0x0F).doubleValue();

        out[1] = new Integer((data[offset] & 0xF0) >> 4).doubleValue();

        out[2] = (new Integer(data[offset+1] & 0xFF  |
                ((data[offset+2] & 0xFF) << 8)
        )).intValue() * 0.004d;

        // Anything above 100 becomes 65535: raw 12500 gives 50.0, while raw 25001 (100.004) and
        // 0xFFFF (262.14) both become 65535.0.
        if (out[2] > 100) {
            out[2] = 65535.0d;
        }

        Long res;
        res =
                ((((Byte) data[offset+3]).longValue() & 0xFF)       ) |
                ((((Byte) data[offset+4]).longValue() & 0xFF) << 8  ) |
                ((((Byte) data[offset+5]).longValue() & 0xFF) << 16 ) |
                ((((Byte) data[offset+6]).longValue() & 0xFF) << 24 ) ;

        // A value with its top bit set (0x80000000..0xFFFFFFFF) becomes -1.0; e.g. 0x80000000 maps
        // to -1.0 and 1000 to 100.0.
        if (res > 0x7FFFFFFF) {
            out[3] = -1.0d;
        } else {
            out[3] = res.doubleValue() * 0.1d;
        }

        return out;
    }

    public static Float[] decodeWaterSpeed(byte[] data, int offset) {
        // In out[1] and out[2] the high byte is not masked, so both speeds are signed 16-bit
        // values. The conversion turns 0.01 m/s into knots: raw 514 gives 5.14 × 3600 / 1852 ≈
        // 9.99, and 0xFFFE gives -2, about -0.039.
        Float[] out = new Float[4];
        out[0] = new Integer(data[offset] & 0xFF).floatValue();

        // 0.01 m/s to knots
        out[1] = (new Integer(data[offset+1] & 0xFF  |
                (data[offset+2] << 8))
        ).intValue() * 0.01f * 3600.0f / 1852.0f;

        // 0.01 m/s to knots
        out[2] = (new Integer(
                (data[offset+3] & 0xFF)  |
                        (data[offset+4] << 8))
        ).intValue() * 0.01f * 3600.0f / 1852.0f;

        out[3] = new Integer(
                (data[offset+5] & 0x0F)
        ).floatValue();

        return out;
    }


    public static Float[] decodeDepthRecord(byte[] data, int offset) {
        // res[0] is byte 0, res[1] the 32-bit value of bytes 1..4 times 0.01, res[2] the signed
        // 16-bit value of bytes 5..6 times 0.001.
        Float[] res = new Float[3];
        res[0] = new Integer(data[offset] & 0xFF).floatValue();

        // 4 bytes, little endian
        Integer depth;
        depth = (
                (
                        (
                                (
                                        (
                                                (
                                                        (
                                                                (
                                                                        (new Byte(data[offset+4]).intValue()) & 0xFF) << 8
                                                        ) |
                                                                (
                                                                        (new Byte(data[offset+3]).intValue()) & 0xFF
                                                                )
                                                ) << 8
                                        )
                                                | (
                                                (new Byte(data[offset+2]).intValue()) & 0xFF
                                        )
                                ) << 8
                        ) | (
                                (new Byte(data[offset+1]).intValue()) & 0xFF
                        )
                )
        );

        // Bytes 1..4 fill all 32 bits of an int, so a value with the top bit set is negative and
        // is stored unscaled; e.g. all ones stays -1.0, while 1234 gives 12.34.
        if (depth < 0) {
            res[1] = depth.floatValue();
        } else {
            res[1] = depth.intValue() * 0.01f;
        }

        int tmp =  data[offset + 5] & 0xFF;
        // The high byte is not masked and keeps its sign: 0x0C, 0xFE gives -512 | 12 = -500, so
        // res[2] is -0.5.
        Integer shift = ( tmp | (data[offset+6] << 8) );

        res[2] = shift.intValue() * 0.001f;

        return res;
    }

    public static Double[] decodePosition(byte[] data, int offset) {
        // Returns out[0] from bytes 0..3 and out[1] from bytes 4..7, each a signed 32-bit value
        // divided by 1e7. Only the lower three bytes are masked, so the top byte carries the sign
        // into the long.
        Double[] out = new Double[2];

        // the top byte is sign-extended
        Long lon;
        lon =
                ((((Byte) data[offset]).longValue() & 0xFF)    ) |
                ((((Byte) data[offset+1]).longValue() & 0xFF) << 8    ) |
                ((((Byte) data[offset+2]).longValue() & 0xFF) << 16   ) |
                ((((Byte) data[offset+3]).longValue()) << 24   ) ;

        // Example: 0x00, 0xC2, 0xEB, 0x0B is 200000000, which gives 20.0; four 0xFF bytes give -1,
        // which gives -1e-7.
        out[0] =  lon.longValue() / 1E07;

        Long lat;
        lat =
                ((((Byte) data[offset+4]).longValue() & 0xFF)   ) |
                ((((Byte) data[offset+5]).longValue() & 0xFF) << 8    ) |
                ((((Byte) data[offset+6]).longValue() & 0xFF) << 16   ) |
                ((((Byte) data[offset+7]).longValue()) << 24   ) ;
        out[1] =  lat.longValue() / 1E07;

        return out;
    }

    public static Float[] decodeHeadingSpeed(byte[] data, int offset) {
        // out[0] is byte 0, out[1] the low 2 bits of byte 1, out[2] the unsigned angle in bytes
        // 2..3 scaled to degrees, out[3] the unsigned 0.01 m/s speed in bytes 4..5 converted to
        // knots.
        Float[] out = new Float[4];

        out[0] = new Integer(data[offset] & 0xFF).floatValue();
        out[1] = new Integer(data[offset+1] & 0x03).floatValue();

        int temp = (data[offset+2] & 0xFF) | ((data[offset+3] & 0xFF) << 8 );
        // Example: raw 15708 gives about 90.0 degrees.
        out[2] = (float) new Integer(temp).intValue() * 0.005729578f;

        temp = (data[offset + 4] & 0xFF) | ((data[offset + 5] & 0xFF) << 8 );
        // 0.01 m/s to knots
        out[3] = new Integer(temp).floatValue() * 0.01f * 3600.0f / 1852.0f;

        return out;
    }

    /**
     * @param data input buffer
     * @param offset input from offset
     * @return decoded values
     */
    public static Double[] decodeTimeDate(byte[] data, int offset) {
        // out[0] is bytes 0..1 with 0xFFFF mapped to -1, out[1] the unsigned 32-bit value of bytes
        // 2..5 divided by 10 with all ones mapped to -1, and out[2] comes from bytes 6..7.
        Double[] out = new Double[3];

        Integer tmp = (data[offset  ] & 0xFF ) |
                          ((data[offset+1] & 0xFF) << 8 );

        if (tmp == 0xFFFF) {
            out[0] = new Integer(-1).doubleValue();
        } else {
            out[0] = tmp.doubleValue();
        }

        Long deviation;
        deviation =
                ((((Byte) data[offset + 2]).longValue() & 0xFF)      ) |
                ((((Byte) data[offset + 3]).longValue() & 0xFF) << 8   ) |
                ((((Byte) data[offset + 4]).longValue() & 0xFF) << 16  ) |
                ((((Byte) data[offset + 5]).longValue() & 0xFF) << 24  ) ;

        if (deviation == 0xFFFFFFFFL) {
            out[1] = new Integer(-1).doubleValue();
        } else {
            out[1] = deviation.doubleValue() / 10.0d;
        }

        // The high byte is not masked, so this value is signed: 0x10, 0xFF gives -240.
        tmp = (data[offset+6] & 0xFF ) |
                ((data[offset+7]) << 8 );

        out[2] = tmp.doubleValue();

        return out;
    }

    public static Double[] decodeAisClassAPosition(byte[] data, int offset) {

        // Slot 4 is never assigned and stays null, and bytes 13, 18 and 19 are not read. The
        // 0.005729577951308233 factor equals 0.0001 × 180/π, so the angle fields come out in
        // degrees. The buffer needs 25 bytes from the offset.
        Double[] out = new Double[10];

        int tmp = data[offset] & 0x3F;
        out[0] = new Integer(tmp).doubleValue();

        // 4 bytes, little endian
        Long seconds;
        seconds = (
                (
                        (
                                (
                                        (
                                                (
                                                        (
                                                                (
                                                                        (((Byte) data[offset+4]).longValue() & 0xFF) << 8
                                                                ) |
                                                                        (((Byte) data[offset+3]).longValue() & 0xFF)
                                                        ) << 8
                                                )
                                                        | (((Byte) data[offset+2]).longValue() & 0xFF)
                                        ) << 8
                                ) | (((Byte) data[offset+1]).longValue() & 0xFF)
                        )
                )
        );

        // The seconds value is unsigned because every byte, including the top one, is masked
        // before shifting.
        out[1] = seconds.doubleValue();

        // the top byte is sign-extended
        Long longitude;
        longitude =
                ((((Byte) data[offset+5]).longValue() & 0xFF)    ) |
                ((((Byte) data[offset+6]).longValue() & 0xFF) << 8    ) |
                ((((Byte) data[offset+7]).longValue() & 0xFF) << 16   ) |
                ((((Byte) data[offset+8]).longValue()) << 24   ) ;

        out[2] =  longitude.longValue() / 1E07;

        Long latitude;
        latitude =
                ((((Byte) data[offset+9]).longValue() & 0xFF)    ) |
                ((((Byte) data[offset+10]).longValue() & 0xFF) << 8    ) |
                ((((Byte) data[offset+11]).longValue() & 0xFF) << 16   ) |
                ((((Byte) data[offset+12]).longValue()) << 24   ) ;

        out[3] =  latitude.longValue() / 1E07;

        // Byte 13 is skipped; this angle is unsigned, so raw 62832 gives about 360.0.
        tmp = (data[offset+14] & 0xFF)
                | (data[offset+15] & 0xFF) << 8 ;
        out[5] = tmp * 0.005729577951308233;

        tmp = (data[offset+16] & 0xFF)
                | ((data[offset+17]) & 0xFF) << 8 ;
        // 0.01 m/s to knots
        out[6] = tmp * 0.01d * 3600.0d / 1852.0d;

        // upper 5 bits
        int i3 = (data[offset + 20] & 0xF8) >> 3;
        // Example: byte 20 = 0xA8 gives (0xA8 & 0xF8) >> 3 = 21.
        out[9] = new Integer(i3).doubleValue();

        tmp = (data[offset+21] & 0xFF)
                | ((data[offset+22] & 0xFF) << 8 );
        out[7] = tmp * 0.005729577951308233;

        // Rate of turn is signed: a turn to port is negative.
        tmp = (short) ((data[offset+23] & 0xFF)
                | ((data[offset+24] & 0xFF) << 8 ));
        // The cast to short sign-extends bit 15, so 0xFF, 0xFF gives -1 and about -0.0057, while
        // 0x10, 0x27 gives 10000 and about 57.3.
        out[8] = tmp * 0.005729577951308233;

        return out;
    }

    public static Double[] decodeAisClassBPosition(byte[] data, int offset) {

        // Same layout as decodeAisClassAPosition up to byte 22, but the byte 20 value goes to out[8]
        // and bytes 23..24 are not read. out[4] is never assigned and stays null.
        Double[] out = new Double[9];

        int tmp = data[offset] & 0x3F;
        out[0] = new Integer(tmp).doubleValue();

        // 4 bytes, little endian
        Long seconds;
        seconds = (
                (
                        (
                                (
                                        (
                                                (
                                                        (
                                                                (
                                                                        (((Byte) data[offset+4]).longValue() & 0xFF) << 8
                                                                ) |
                                                                        (((Byte) data[offset+3]).longValue() & 0xFF)
                                                        ) << 8
                                                )
                                                        | (((Byte) data[offset+2]).longValue() & 0xFF)
                                        ) << 8
                                ) | (((Byte) data[offset+1]).longValue() & 0xFF)
                        )
                )
        );

        out[1] = seconds.doubleValue();

        // the top byte is sign-extended
        Long longitude;
        longitude =
                ((((Byte) data[offset+5]).longValue() & 0xFF)    ) |
                ((((Byte) data[offset+6]).longValue() & 0xFF) << 8    ) |
                ((((Byte) data[offset+7]).longValue() & 0xFF) << 16   ) |
                ((((Byte) data[offset+8]).longValue()) << 24   ) ;

        out[2] =  longitude.longValue() / 1E07;

        Long latitude;
        latitude =
                ((((Byte) data[offset+9]).longValue() & 0xFF)    ) |
                ((((Byte) data[offset+10]).longValue() & 0xFF) << 8    ) |
                ((((Byte) data[offset+11]).longValue() & 0xFF) << 16   ) |
                ((((Byte) data[offset+12]).longValue()) << 24   ) ;

        out[3] =  latitude.longValue() / 1E07;

        tmp = (data[offset+14] & 0xFF)
                | (data[offset+15] & 0xFF) << 8 ;
        out[5] = tmp * 0.005729577951308233;

        tmp = (data[offset+16] & 0xFF)
                | ((data[offset+17]) & 0xFF) << 8 ;
        // 0.01 m/s to knots
        out[6] = tmp * 0.01d * 3600.0d / 1852.0d;

        // upper 5 bits
        int i3 = (data[offset + 20] & 0xF8) >> 3;
        // Byte 20 gives the same 5-bit value as in the Class A decoder, but here it lands in
        // out[8], and the heading below goes to out[7].
        out[8] = new Integer(i3).doubleValue();


        tmp = (data[offset + 21] & 0xFF)
                | ((data[offset + 22] & 0xFF) << 8 );

        out[7] = tmp * 0.005729577951308233;

        return out;
    }




    public static SeriesBuffer decodeAisClassBExtendedPosition(byte[] data, int offset) {
        // values[4] is never written. Bytes 13, 18, 19 and 23 are not read, and reading ends at
        // byte 53, so 54 bytes are needed from the offset.
        SeriesBuffer out = new SeriesBuffer(14, 1);

        Integer i = new Integer(data[offset] & 0x3F);
        out.values[0] = i.doubleValue();

        Long l;
        l =
                ((((Byte) data[offset+1]).longValue() & 0xFF)     ) |
                ((((Byte) data[offset+2]).longValue() & 0xFF) << 8) |
                ((((Byte) data[offset+3]).longValue() & 0xFF) << 16) |
                ((((Byte) data[offset+4]).longValue() & 0xFF) << 24);

        out.values[1] = l.doubleValue();

        // the top byte is sign-extended
        Long i2;
        i2 =
                ((((Byte) data[offset+5]).longValue() & 0xFF)    ) |
                ((((Byte) data[offset+6]).longValue() & 0xFF) << 8    ) |
                ((((Byte) data[offset+7]).longValue() & 0xFF) << 16   ) |
                ((((Byte) data[offset+8]).longValue()) << 24   ) ;

        out.values[2] =  i2.longValue() / 1E07;

        Long i3;
        i3 =
                ((((Byte) data[offset+9]).longValue() & 0xFF)    ) |
                ((((Byte) data[offset+10]).longValue() & 0xFF) << 8    ) |
                ((((Byte) data[offset+11]).longValue() & 0xFF) << 16   ) |
                ((((Byte) data[offset+12]).longValue()) << 24   ) ;

        out.values[3] =  i3.longValue() / 1E07;


        Integer i4;
        i4 =
                ((data[offset+14] & 0xFF)           ) |
                (((data[offset+15] & 0xFF) << 8)
                ) ;

        out.values[5] = i4.intValue() * 0.005729577951308233;


        Integer i5;
        i5 =
                ((data[offset+16] & 0xFF)     ) |
                ((data[offset+17] & 0xFF) << 8)
        ;
        // 0.01 m/s to knots
        out.values[6] = i5.intValue()  *0.01d * 3600.0d / 1852.0d;

        Integer i6;
        // Unlike the position decoders, the whole byte 20 is kept here, not only its upper 5 bits.
        i6 = (int) (data[offset+20] & 0xFF) ;

        out.values[7] = i6.doubleValue();

        Integer i7;
        i7 =
                ((data[offset+21] & 0xFF)     ) |
                ((data[offset+22] & 0xFF) << 8)
        ;
        out.values[8] = i7.intValue() * 0.005729577951308233;

        Integer i8;
        i8 =
                ((data[offset+24] & 0xFF)     ) |
                ((data[offset+25] & 0xFF) << 8)
        ;
        // Four consecutive unsigned 16-bit fields, bytes 24..31, each times 0.1: raw 250 gives
        // 25.0.
        out.values[9] = i8.intValue()  * 0.1d;

        Integer i9;
        i9 =
                ((data[offset+26] & 0xFF)     ) |
                ((data[offset+27] & 0xFF) << 8)
        ;
        out.values[10] = i9.intValue()  * 0.1d;

        Integer i10;
        i10 =
                ((data[offset+28] & 0xFF)     ) |
                ((data[offset+29] & 0xFF) << 8)
        ;
        out.values[11] = i10.intValue()  * 0.1d;

        Integer i11;
        i11 =
                ((data[offset+30] & 0xFF)     ) |
                ((data[offset+31] & 0xFF) << 8)
        ;
        out.values[12] = i11.intValue()  * 0.1d;


        out.labels[0] = "";
        // Each of the 20 bytes is cast to char as it stands, so padding bytes stay in the label
        // and negative bytes become chars 0xFF80..0xFFFF.
        int dsOffset = offset + 32;
        for (int j=0; j < 20; j++) {
            out.labels[0] = out.labels[0] + (char)data[dsOffset + j];
        }


        Integer i14;
        i14 = (data[offset+52] & 0xFF)     |
                ((data[offset+53] & 0xFF) << 8);

        // bits 6..10
        int n;
        // Bits 6..10 of the 16-bit value: 0x0140 & 0x7C0 is 0x140, which shifted right by 6 gives
        // 5.
        n = i14;
        n =  (n & 0x7C0) >> 6;
        out.values[13] = Integer.valueOf(n).doubleValue();

        return out;
    }

    public static SeriesBuffer decodeAisClassAStatic(byte[] data, int offset) {
        // Reads 75 bytes from the offset: values[0] is the low 6 bits of byte 0, values[1] and
        // values[2] are unsigned 32-bit fields, and the three labels are raw 7-, 20- and
        // 20-character strings at bytes 9, 16 and 53.
        SeriesBuffer out = new SeriesBuffer(12, 3);


        Integer i = new Integer(data[offset] & 0x3F);
        out.values[0] = i.doubleValue();

        Long l;
        l =
            ((((Byte) data[offset+1]).longValue() & 0xFF)       ) |
            ((((Byte) data[offset+2]).longValue() & 0xFF) << 8  ) |
            ((((Byte) data[offset+3]).longValue() & 0xFF) << 16 ) |
            ((((Byte) data[offset+4]).longValue() & 0xFF) << 24 ) ;

        out.values[1] = l.doubleValue();

        Long l1;
        l1 =
            ((((Byte) data[offset+5]).longValue() & 0xFF)   ) |
            ((((Byte) data[offset+6]).longValue() & 0xFF) << 8    ) |
            ((((Byte) data[offset+7]).longValue() & 0xFF) << 16   ) |
            ((((Byte) data[offset+8]).longValue() & 0xFF) << 24   ) ;

        out.values[2] = l1.doubleValue();

        out.labels[0] = "";
        // The 7-byte label ends at byte 15, and the 20-byte label right after it ends at byte 35.
        int wlOffset = offset + 9;
        for (int j=0; j < 7; j++) {
            out.labels[0] = out.labels[0] + (char)data[wlOffset + j];
        }

        out.labels[1] = "";
        int dsOffset = offset + 16;
        for (int j=0; j < 20; j++) {
            out.labels[1] = out.labels[1] + (char)data[dsOffset + j];
        }


        Integer i2;
        i2 = data[offset+36] & 0xFF;
        out.values[3] = i2.doubleValue();

        Integer i3;
        i3 =
            ((data[offset+37] & 0xFF)     ) |
            ((data[offset+38] & 0xFF) << 8)
        ;
        out.values[4] = i3.intValue()  * 0.1d;

        Integer i4;
        i4 =
            ((data[offset+39] & 0xFF)     ) |
            ((data[offset+40] & 0xFF) << 8)
        ;
        out.values[5] = i4.intValue()  * 0.1d;

        Integer i5;
        i5 =
            ((data[offset+41] & 0xFF)     ) |
            ((data[offset+42] & 0xFF) << 8)
        ;
        out.values[6] = i5.intValue()  * 0.1d;

        Integer i6;
        i6 =
            ((data[offset+43] & 0xFF)     ) |
            ((data[offset+44] & 0xFF) << 8)
        ;
        out.values[7] = i6.intValue()  * 0.1d;

        Integer i7;
        i7 =
            ((data[offset+45] & 0xFF)     ) |
            ((data[offset+46] & 0xFF) << 8)
        ;
        // Unlike the neighbouring 16-bit fields scaled by 0.1, this one is stored unscaled.
        out.values[8] = i7.doubleValue();

        Long l7;
        l7 =
            ((((Byte) data[offset+47]).longValue() & 0xFF)       ) |
            ((((Byte) data[offset+48]).longValue() & 0xFF) << 8  ) |
            ((((Byte) data[offset+49]).longValue() & 0xFF) << 16 ) |
            ((((Byte) data[offset+50]).longValue() & 0xFF) << 24 ) ;

        out.values[9] = l7.doubleValue();


        Integer i9;
        i9 =
            ((data[offset+51] & 0xFF)     ) |
            ((data[offset+52] & 0xFF) << 8)
        ;
        out.values[10] = i9.intValue()  * 0.01d;

        out.labels[2] = "";
        int modelOffset = offset + 53;
        for (int j=0; j < 20; j++) {
            out.labels[2] = out.labels[2] + (char)data[modelOffset + j];
        }

        Integer i10;
        // Byte 73, just after the last label (53..72), is not read; values[11] is only the low 5
        // bits of byte 74.
        i10 = data[offset+74] & 0x1F;
        out.values[11] = i10.doubleValue();

        return out;
    }

    public static SeriesBuffer decodeAisAddressedSafety(byte[] data, int offset) {
        // values[1] and values[4] are unsigned 32-bit fields at bytes 1..4 and 6..9, and byte 5 is
        // split into bit fields. The label spans bytes 11..265, so the buffer needs 266 bytes from
        // the offset.
        SeriesBuffer out = new SeriesBuffer(5, 1);

        Integer o3;
        o3 = data[offset] & 0xFF & (int)0x3F;
        out.values[0] = o3.doubleValue();

        Long stampDate;
        stampDate =
            ((((Byte) data[offset+1]).longValue() & 0xFF)       ) |
            ((((Byte) data[offset+2]).longValue() & 0xFF) << 8  ) |
            ((((Byte) data[offset+3]).longValue() & 0xFF) << 16 ) |
            ((((Byte) data[offset+4]).longValue() & 0xFF) << 24 ) ;

        out.values[1] = stampDate.doubleValue();

        // bits 1..5
        Integer o5a;
        // Example: byte 5 = 0x4A gives (0x0A) >> 1 = 5 here and (0x40) >> 6 = 1 below; bit 0 is
        // not read.
        o5a = (data[offset+5] & 0xFF & (int)0x3E) >> 1;
        out.values[2] = o5a.doubleValue();

        // bits 6..7
        Integer o5m;
        o5m = (data[offset+5] & 0xC0) >> 6;
        out.values[3] = o5m.doubleValue();

        Long stampTime;
        stampTime =
            ((((Byte) data[offset+6]).longValue() & 0xFF)       ) |
            ((((Byte) data[offset+7]).longValue() & 0xFF) << 8  ) |
            ((((Byte) data[offset+8]).longValue() & 0xFF) << 16 ) |
            ((((Byte) data[offset+9]).longValue() & 0xFF) << 24 ) ;

        out.values[4] = stampTime.doubleValue();

        out.labels[0] = "";
        // All 255 bytes are appended one char at a time, padding included; each += builds a new
        // String.
        for (int i = 0; i < 255; i++) {
            out.labels[0] = out.labels[0] + (char)data[offset + 11 + i];
        }

        return out;
    }

    public static SeriesBuffer decodeAisSafetyBroadcast(byte[] data, int offset) {
        // values[1] is a 30-bit value, values[2] the low 5 bits of byte 5, and the label holds 36
        // raw characters from bytes 6..41.
        SeriesBuffer out = new SeriesBuffer(3, 1);

        // 6 bits
        Integer o3;
        o3 = data[offset] & 0xFF & (int)0x3F;
        out.values[0] = o3.doubleValue();

        Long stampDate;
        // Only the low 6 bits of the top byte are kept, so values[1] lies in 0..0x3FFFFFFF.
        stampDate =
            ((((Byte) data[offset+1]).longValue() & 0xFF)       ) |
            ((((Byte) data[offset+2]).longValue() & 0xFF) << 8  ) |
            ((((Byte) data[offset+3]).longValue() & 0xFF) << 16 ) |
            ((((Byte) data[offset+4]).longValue() & 0xFF & (int)0x3F) << 24 ) ;

        out.values[1] = stampDate.doubleValue();

        // lowest 5 bits
        Integer o5;
        o5 = data[offset+5] & 0xFF & (int)0x1F;
        out.values[2] = o5.doubleValue();

        out.labels[0] = "";
        for (int i = 0; i < 36; i++) {
            out.labels[0] = out.labels[0] + (char)data[offset + 6 + i];
        }

        return out;
    }

    public static SeriesBuffer decodeAisClassBStaticA(byte[] data, int offset) {
        // values[1] is the unsigned 32-bit value of bytes 1..4, and the 20-character label comes
        // from bytes 5..24.
        SeriesBuffer out = new SeriesBuffer(2, 1);

        Integer i5;
        i5 = data[offset] & 0xFF & (int)0x3F;
        out.values[0] = i5.doubleValue();

        Long stamp;
        stamp =
            ((((Byte) data[offset+1]).longValue() & 0xFF)       ) |
            ((((Byte) data[offset+2]).longValue() & 0xFF) << 8  ) |
            ((((Byte) data[offset+3]).longValue() & 0xFF) << 16 ) |
            ((((Byte) data[offset+4]).longValue() & 0xFF) << 24 ) ;

        out.values[1] = stamp.doubleValue();

        out.labels[0] = "";
        for (int i = 0; i < 20; i++) {
            out.labels[0] = out.labels[0] + (char)data[offset + 5 + i];
        }

        return out;
    }



    public static SeriesBuffer decodeAisClassBStaticB(byte[] data, int offset) {
        // values[2] is byte 5 unscaled; bytes 6..12 are skipped. The label spans bytes 13..19, and
        // four unsigned 16-bit fields at bytes 20..27 fill values[3]..values[6], each times 0.1.
        SeriesBuffer out = new SeriesBuffer(7, 1);

        Integer i;
        i = data[offset] & 0xFF & (int)0x3F;
        out.values[0] = i.doubleValue();

        Long i2;
        i2 =
            ((((Byte) data[offset+1]).longValue() & 0xFF)       ) |
            ((((Byte) data[offset+2]).longValue() & 0xFF) << 8  ) |
            ((((Byte) data[offset+3]).longValue() & 0xFF) << 16 ) |
            ((((Byte) data[offset+4]).longValue() & 0xFF) << 24 ) ;

        out.values[1] = i2.doubleValue();

        Integer i3;
        i3 = data[offset+5] & 0xFF;
        out.values[2] = i3.doubleValue();

        out.labels[0] = "";
        // label offset
        int loffset = offset+13;
        // Seven raw characters end at byte 19, right before the first 16-bit field at byte 20.
        for (int i5 = 0; i5 < 7; i5++) {
            out.labels[0] = out.labels[0] + (char)data[loffset + i5];
        }

        Integer i9;
        i9 = (data[offset+20] & 0xFF) | (((data[offset+21] & 0xFF) << 8 ));
        out.values[3] = i9.intValue()*0.1d;

        Integer i10;
        i10 = (data[offset+22] & 0xFF) | (((data[offset+23] & 0xFF) << 8 ));
        out.values[4] = i10.intValue()*0.1d;

        Integer i11;
        i11 = (data[offset+ 24] & 0xFF) | (((data[offset+25] & 0xFF) << 8 ));
        out.values[5] = i11.intValue()*0.1d;

        Integer i12;
        int ti12 = data[offset+26] & 0xFF;
        i12 = ti12 | (((data[offset+27] & 0xFF) << 8 ));
        out.values[6] = i12.intValue()*0.1d;

        return out;
    }


    public static Float[] decodeWindVector(byte[] data, int offset) {
        // out[1] is the unsigned 0.01 m/s speed in bytes 1..2 converted to knots, out[2] the
        // unsigned angle in bytes 3..4 in degrees, out[3] the low 3 bits of byte 5.
        Float[] out = new Float[4];
        out[0] = new Integer(data[offset] & 0xFF).floatValue();

        Integer speed;
        speed = (new Integer(data[offset+1] & 0xFF)) |
                (( (new Integer(data[offset+2] & 0xFF)) << 8 ));

        // 0.01 m/s to knots
        out[1] = speed.intValue() * 0.01f * 3600.0f / 1852.0f;

        Integer vec;
        // Each Integer holds a signed byte; masking after unboxing makes both bytes unsigned, so
        // 0x10, 0x27 gives 10000, about 57.3 degrees.
        vec = (new Integer(data[offset+3]) & 0xFF) |
                ((new Integer(data[offset+4]) & 0xFF) << 8);

        out[2] = vec * 0.005729578f;

        // 3 bits
        out[3] = new Integer(new Integer(data[offset+5] & 0x07)).floatValue();

        return out;
    }


    public static Float[] decodeOutsideEnvironment(byte[] data, int offset) {
        // out[1] and out[2] are temperatures in 0.01 K steps converted to Celsius, out[3] is bytes
        // 5..6 times 0.1; 0xFFFF stays 65535.0 in each.
        Float[] out = new Float[4];
        out[0] = Integer.valueOf(data[offset] & 0xFF).floatValue();

        // Temperature degc; 0xFFFF, not available, is kept unscaled as for the next field.
        Integer waterTemp = Integer.valueOf(data[offset+1] & 0xFF | ((data[offset+2] & 0xFF) << 8));
        // Example: raw 29315 gives 293.15 - 273.15 = 20.0.
        out[1] = (waterTemp == 0xFFFF) ? waterTemp.floatValue() : waterTemp.floatValue() * 0.01f - 273.15f;
        Integer temp = Integer.valueOf(data[offset+3] & 0xFF | ((data[offset+4] & 0xFF) << 8));
        if (temp == 0xFFFF) {
            out[2] = temp.floatValue();
        } else {
            out[2] = temp.floatValue() * 0.01f - 273.15f;
        }

        Integer dist = Integer.valueOf(data[offset+5] & 0xFF | ((data[offset+6] & 0xFF) << 8));
        if (dist == 0xFFFF) {
            out[3] = dist.floatValue();
        } else {
            out[3] = dist.intValue() * 0.1f;
        }

        return out;
    }




    public static Float[] decodeEnvironmentalParameters(byte[] data, int offset) {
        // Byte 1 is split into out[1] and out[2]: 0xC5 gives 5 and 3.
        Float[] out = new Float[6];

        out[0] = Integer.valueOf(data[offset] & 0xFF).floatValue();

        // lowest 6 bits
        out[1] = Integer.valueOf((data[offset+1]) & 0x3F).floatValue();

        // upper 2 bits
        out[2] = Integer.valueOf((data[offset+1] & 0xC0) >> 6).floatValue();

        // Temperature degc
        Integer temp = Integer.valueOf(data[offset+2] & 0xFF | ((data[offset+3] & 0xFF) << 8));
        if (temp == 0xFFFF) {
            out[3] = temp.floatValue();
        } else {
            out[3] = temp.intValue() * 0.01f - 273.15f;
        }

        Integer dist = Integer.valueOf(data[offset + 4] & 0xFF | ((data[offset + 5] & 0xFF) << 8));
        // No 0xFFFF check here: every raw value is multiplied by 0.004, and a result above 100
        // becomes 65535, so 0xFFFF (262.14) becomes 65535.0 while 25000 gives about 100.
        out[4] = dist.intValue() * 0.004f;

        if (out[4] > 100.0f) {
            out[4] = 65535.0f;
        }

        dist = Integer.valueOf((data[offset+6] & 0xFF    ) | ((data[offset+7] & 0xFF) << 8));
        if (dist == 0xFFFF) {
            out[5] = dist.floatValue();
        } else {
            out[5] = dist.intValue() * 0.01f;
        }

        return out;
    }



    public static boolean isChecksumValid(byte[] data, int offset) {
        // Reads data[0] through data[offset + 2], so offset 0 checks 3 bytes. The buffer must hold
        // offset + 3 bytes.
        int acc = 0;
        // sum of the signed bytes up to offset + 2
        for (int i = 0; i <= offset + 2; i++) {
            acc += new Integer(data[i]).intValue();
        }

        // A signed byte differs from its unsigned value by 0 or 256, so the sum is a multiple of
        // 256 exactly when the unsigned sum is; Java's % still gives 0 for negative multiples.
        // Example: 0x01, 0x7F, 0x80 sum to 1 + 127 - 128 = 0, so the check passes.
        return ((acc % 256) == 0);
    }


    /**
     * Returns 0 only when pgn is listed below, Settings2.pgnFilter equals 1 and the low nibble of
     * pictureMetadata[5] is nonzero; every other case returns 1. pictureMetadata is read only on
     * that last path and then needs at least 6 bytes.
     */
    public static int checkPgnSupport(byte[] pictureMetadata, int pgn) {
        // only the PGNs listed here are subject to the filter
        switch (pgn) {
            // The listed cases all fall through to the break and go on to the filter checks; any
            // other pgn returns 1 from default.
            case 127496:
            case 127497:
            case 129028:
            case 129029:
            case 129038:
            case 129039:
            case 129040:
            case 129044:
            case 129045:
            case 129284:
            case 129285:
            case 129301:
            case 129302:
            case 129540:
            case 129541:
            case 129542:
            case 129792:
            case 129793:
            case 129794:
            case 129795:
            case 129796:
            case 129797:
            case 129798:
            case 129799:
            case 129800:
            case 129801:
            case 129802:
            case 129803:
            case 129804:
            case 129805:
            case 129806:
            case 129807:
            case 129808:
            case 129809:
            case 129810:
            case 130064:
            case 130065:
            case 130066:
            case 130067:
            case 130068:
            case 130069:
            case 130070:
            case 130071:
            case 130072:
            case 130073:
            case 130074:
            case 130320:
            case 130321:
            case 130322:
            case 130323:
            case 130324:
            case 130577:
            case 130578:
            case 130816:
            case 130817:
            case 130880:
            case 130881:
            case 126208:
            case 126720:
            case 126996:
            case 126998:
            case 127237:
            case 127489:
            case 127503:
            case 127506:
            case 127510:
            case 127513:
            case 128275:
            case 128520:
            case 129538:
            case 129545:
            case 129547:
            case 129549:
            case 129551:
            case 129556:
            case 130836:
            case 130842:
            case 130845:
                break;
            default:
                return 1;
        }
        // Settings2.pgnFilter is read on each call, so a change to it affects the next call.
        if (Settings2.pgnFilter != 1) {
            return 1;
        }
        // Example: pictureMetadata[5] = 0x30 has low nibble 0 and returns 1 here, while 0x31 has
        // low nibble 1 and reaches return 0.
        if (decodeNibblePair(pictureMetadata)[1] == 0) {
            return 1;
        }
        return 0;
    }


}
