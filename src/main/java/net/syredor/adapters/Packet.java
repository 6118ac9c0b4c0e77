/*
 * Holds one frame: the caller fills hexHeader and hexPayload, then parseHexHeader and
 * parseHexPayload turn them into an int and bytes.
 */
package net.syredor.adapters;

public class Packet
{
	int headerValue = -1;
	byte[] payload;

	public String hexHeader;
	public String label;
	public String hexPayload;
	public int frameIndex;
	public Boolean ready;
	public Boolean parsed;

	public Packet()
	{
		payload = new byte[8];

		hexHeader = new String();
		label = new String();
		hexPayload = new String();
		frameIndex = -1;
		ready = false;
		parsed = false;
	}

	public Packet( int payloadSize )
	{
		payload = new byte[payloadSize];

		hexHeader = new String();
		label = new String();
		hexPayload = new String();
		frameIndex = -1;
		ready = false;
		parsed = false;
	}

	public int parseHexHeader()
	{
		// Throws NumberFormatException on empty or non-hex text, including the empty default.
		headerValue = Integer.parseInt( hexHeader, 16 );

		return headerValue;
	}

	public byte[] parseHexPayload()
	{
		byte[] hexBytes = hexPayload.getBytes();

		int byteCount = hexPayload.length() / 2;

		for ( int i = 0, j = 0; j < byteCount; i += 2, ++j )
		{
			String s = "";

			s += (char)hexBytes[i];
			s += (char)hexBytes[i + 1];

			try
			{
				// An index past the buffer also lands in this catch, so a payload longer than the
				// buffer (8 bytes by default) sets parsed false and keeps the bytes already
				// written.
				payload[j] = Integer.valueOf(Integer.parseInt(s, 16)).byteValue();
			}
			catch ( Exception e )
			{
				parsed = false;
				return payload;
			}
		}

		parsed = true;

		return payload;
	}

}
