/*
 * Encrypts and decrypts strings with AES in CBC mode without cipher padding, exchanging ciphertext
 * as uppercase hex. Plain text is first extended with NUL characters by padToBlock, then encrypted
 * under a key whose UTF-8 bytes form the AES key. The IV is either the fixed 16 characters from
 * buildIv or one mixed from a caller string by deriveIv. Each decrypt method must be paired with
 * its encrypt counterpart and the same key and IV input, and it returns the text with the NUL
 * padding still attached.
 */
package net.syredor.adapters;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil
{
	 public static String buildKey( )
	 {
		 Character[] iv0 = {'x', 'x', 'x', 'x'};
		 Character[] iv1 = {'x', 'x', 'x', 'x'};
		 Character[] iv2 = {'x', 'x', 'x', 'x'};
		 Character[] iv3 = {'x', 'x', 'x', 'x'};
		 
		 String rv = "";
		 
		 // Runs from index 3 down and prepends each group, so the 16 characters read index 0 of
		 // iv3, iv2, iv1 and iv0 in that order, then index 1, and so on.
		 for (int i = 0; i < 4; ++i)
		 {
			 rv = 
				 iv3[3 - i].toString() + 
				 iv2[3 - i].toString() + 
				 iv1[3 - i].toString() + 
				 iv0[3 - i].toString() + rv;
		 }
		 
		 return rv;
	 }

	 public static String encrypt(final String plainText, final String key)
	 throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	 {
		 Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		 // The key's UTF-8 bytes must total 16, 24 or 32, or init throws InvalidKeyException.
		 SecretKeySpec keyspec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		 IvParameterSpec ivSpec = new IvParameterSpec(buildIv().getBytes("UTF-8"));
		 cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivSpec);
		 // NoPadding needs whole 16-byte blocks; padToBlock counts chars, so this holds only when
		 // every char encodes to one UTF-8 byte.
		 byte[] encrypted = cipher.doFinal(padToBlock(plainText).getBytes("UTF-8"));
		 return toHex(encrypted);	 
	 }
	 
	 public static String encryptWithIv(final String plainText, final String key, final String iv)
	 throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	 {
		 Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		 SecretKeySpec keyspec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		 // deriveIv yields 16 characters in the range 33 to 125, which is 16 UTF-8 bytes.
		 IvParameterSpec ivSpec = new IvParameterSpec(deriveIv(iv).getBytes("UTF-8"));
		 cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivSpec);
		 byte[] encrypted = cipher.doFinal(padToBlock(plainText).getBytes("UTF-8"));
		 return toHex(encrypted);	 
	 }

	 /**
	  * Two uppercase digits per byte, high nibble first, and null gives an empty string; for
	  * example, byte -1 masks to nibbles 15 and 15 and becomes FF.
	  */
	 public static String toHex(byte[] buf)
	  {
		  if (buf == null)
		   return "";
		  StringBuffer result = new StringBuffer(2*buf.length);
		  for (int i = 0; i < buf.length; i++) {
		   appendHex(result, buf[i]);
		  }
		  return result.toString();
	  }
	  private static final String HEX = "0123456789ABCDEF";
	  private static void appendHex(StringBuffer sb, byte b) { 
	   sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
	  }

	  /**
	   * Reads two digits per byte and ignores an odd trailing digit. FF parses to 255 and
	   * byteValue turns it into -1; a non-hex pair throws NumberFormatException.
	   */
	  public static byte[] fromHex(final String hexStr)
	  {
		  final int numBytes = hexStr.length() / 2;
		  byte[] bytes = new byte[numBytes];

		  for (int i = 0; i < numBytes; ++i)
		  {
			  bytes[i] = Integer.valueOf(
				hexStr.substring(2 * i, 2 * i + 2),
				16
				).byteValue();
		  }

		  return bytes;
	  }
	  
	 public static String buildIv( )
	 {
		 Character[] iv0 = {'1', 'T', 'E', 'm'};
		 Character[] iv1 = {'p', 'G', 'N', 'E'};
		 Character[] iv2 = {'E', 'E', 'f', 'N'};
		 Character[] iv3 = {'N', 'd', 'E', 'G'};
		 
		 String rv = "";
		 
		 // Same interleaving as buildKey, and the 16 ASCII characters give the 16-byte IV that CBC
		 // needs.
		 for (int i = 0; i < 4; ++i)
		 {
			 rv = 
				 iv3[3 - i].toString() + 
				 iv2[3 - i].toString() + 
				 iv1[3 - i].toString() + 
				 iv0[3 - i].toString() + rv;
		 }
		 
		 return rv;
	 }
	 
	 private static String deriveIv( final String key )
	 {
		 String padded = new String(key); 
		 // Prepends the whole key until there are at least 64 characters, of which only the first
		 // 16 are read; the key must be non-empty for this loop to end.
		 while (padded.length() < 64)
		 {
			 padded = key + padded;
		 }
	
		 int n = 0;
		 String iv = new String();
		 String buildIv = buildIv();
	
		 for ( int i = 0; i < 16; ++i )
		 {
			 // n carries over between steps, e.g. n = 100 plus chars summing to 150 gives 250 %
			 // 126 = 124. A result under 33 is replaced by i + 33, so every char lands in 33..125.
			 n += ( (int) padded.charAt( i ) + (int) buildIv.charAt( i ) );
			 n = n % 126;
	
			 if (n < 33 )
			 {
				 n = i + 33;
			 }
	
			 // Each new char is prepended, so the last one computed comes first.
			 iv = ((Character)Character.toString( (char) n ).charAt(0)) + iv; 
	     }
	
		return iv;
	 }
	 
	 public static String decrypt(final String strKeyAsHex, final String strKeyAsStr)
	 throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	 {
		 Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		 SecretKeySpec keyspec = new SecretKeySpec(strKeyAsStr.getBytes("UTF-8"), "AES");
		 IvParameterSpec ivSpec = new IvParameterSpec(buildIv().getBytes("UTF-8"));
		 cipher.init(Cipher.DECRYPT_MODE, keyspec, ivSpec);
		 // The decoded ciphertext must be a multiple of 16 bytes, or doFinal throws
		 // IllegalBlockSizeException.
		 byte[] encrypted = fromHex(strKeyAsHex);
		 byte[] decrypted = cipher.doFinal(encrypted);	
		 // The NUL characters added by padToBlock stay at the end of the returned string.
		 return new String(decrypted,"UTF-8");
	 }
	 
	 public static String decryptWithIv(final String strKeyAsHex, final String strKeyAsStr, final String iv)
	 throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	 {
		 Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		 SecretKeySpec keyspec = new SecretKeySpec(strKeyAsStr.getBytes("UTF-8"), "AES");
		 IvParameterSpec ivSpec = new IvParameterSpec(deriveIv(iv).getBytes("UTF-8"));
		 cipher.init(Cipher.DECRYPT_MODE, keyspec, ivSpec);
		 byte[] encrypted = fromHex(strKeyAsHex);
		 byte[] decrypted = cipher.doFinal(encrypted);	
		 return new String(decrypted,"UTF-8");
	 }

	 public static String buildSalt()
	 {
		 Character[] iv0 = {'x', 'x', 'x', 'x'};
		 Character[] iv1 = {'x', 'x', 'x', 'x'};
		 Character[] iv2 = {'x', 'x', 'x', 'x'};
		 Character[] iv3 = {'x', 'x', 'x', 'x'};
		 Character[] iv4 = {'x', 'x', 'x', 'x'};
		 Character[] iv5 = {'x', 'x', 'x', 'x'};


		 String rv = "";

		 for (int i = 0; i < 4; ++i)
		 {
			 // Appends rather than prepends, so the 24 characters start with index 3 of iv0
			 // through iv5, then index 2, down to index 0.
			 rv +=
					 iv0[3 - i].toString() +
					 iv1[3 - i].toString() +
					 iv2[3 - i].toString() +
					 iv3[3 - i].toString() +
					 iv4[3 - i].toString() +
					 iv5[3 - i].toString();
		 }

		 return rv;
	 }

	 private static String padToBlock( final String text )
	 {
		 String padded = new String(text);
		 // For example, 20 chars give n = 4, so 12 NULs are added to reach 32; a length already
		 // divisible by 16, including 0, is left as is.
		 int n = padded.length() % 16;

		 if( n != 0 )
		 {
			 for (int i = 0; i < 16 - n; ++i)
				 padded += "\0";
		 }

			 return padded;
	 }
}
