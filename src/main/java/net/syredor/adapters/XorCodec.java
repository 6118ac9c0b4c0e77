/*
 * Reverses a repeating-key XOR over Base64 text: decrypt decodes src, XORs byte i with password
 * byte i modulo key length and decodes with the platform charset; an empty password makes the
 * modulo throw.
 */
package net.syredor.adapters;

import android.util.Base64;

public class XorCodec {
    public static String decrypt(String src, String password) {
        byte[] deb64d = decodeBase64(src);
        byte[] passwordBytes = password.getBytes();
        byte[] deb64dxor = xorBytes(deb64d, passwordBytes);
        return new String(deb64dxor);
    }

    private static byte[] decodeBase64(String src) {
        try {
            return Base64.decode(src, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] xorBytes(byte[] a, byte[] b) {
        byte[] result = new byte[a.length];
        for(int i = 0; i < a.length; i++) {
            result[i] = (byte) (a[i] ^ b[i % b.length]);
        }
        return result;
    }
}
