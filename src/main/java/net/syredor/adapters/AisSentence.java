package net.syredor.adapters;

/**
 * The fields of a VDM/VDO sentence: fragment count and number, sequential message id, channel
 * (0 = A, 1 = B) and the armoured payload.
 */
public class AisSentence {

	public int fragmentCount;
	public int fragmentNumber;
	public int messageId;
	public int channel;
	public String payload;

}
