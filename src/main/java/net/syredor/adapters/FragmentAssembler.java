package net.syredor.adapters;

import net.syredor.chart.PgnDecoder;

/**
 * Collects a fixed number of 13-byte fragments for one sequence at a time. Any fragment from
 * another sequence drops everything collected so far.
 */
public class FragmentAssembler {
	public static Integer RESULT_INVALID = -1;
	public static Integer RESULT_PENDING = 0;
	public static Integer RESULT_COMPLETE= 1;
	public static Integer RESULT_RESET   = 2;
	/**
	 * reset() sets this as the accepted sequence, so the next fragment starts a new sequence
	 * unless its decoded id equals 1000.
	 */
	public static Integer NO_SEQUENCE_ID  = 1000;
	private byte[][] fragments;
	private boolean[] received;
	private int fragmentCount;
	private boolean complete;
	private int messageId;
	private int mode;
	private int sequenceId;
	
	public FragmentAssembler(int fragCount, int messageMode) {
		fragmentCount = fragCount;
		fragments = new byte[fragmentCount][13];
		received = new boolean[fragmentCount];
		reset();
	}
	
	private void reset() {
		int i;
		// clear the tracker of fragments we have received
		for(i=0; i<fragmentCount; i++) {
			received[i] = false;
		}
		// set the ID of the sequence this assembler will accept
		sequenceId = NO_SEQUENCE_ID;
		// flag that we don't yet have a complete message
		complete = false;
		// clear the message ID
		messageId = -1;
	}
	
	public int addFrame(byte[] data) {
		/**
		 * @abstract			method that collects incoming fragment data for
		 * 						a message fragment assembly sequence
		 * 
		 * @param		int		data byte[] array containing the fragment data
		 * 
		 * @return      int		the result of processing the message.  Possible 
		 * values are RESULT_PENDING, RESULT_COMPLETE, RESULT_RESET or
		 * RESULT_INVALID
		 */
		int parseMode = mode;
		Integer result=-1;
		
		// a fragment must carry the full 13 bytes read during assembly
		if(data == null || data.length < 13) {
			reset();
			return RESULT_INVALID.intValue();
		}
		// seq_info[0] is the sequence id and seq_info[1] is the fragment index. A repeat of an
		// index already received falls through to the restart branch. This includes any fragment
		// that arrives after completion.
		int[] seq_info = PgnDecoder.decodeNibblePair(data);
		
		// validate fragment
		if(seq_info[1] < 0 || seq_info[1] >= fragmentCount) {
			reset();
			result = RESULT_INVALID;
		}
		// does the fragment match this assembler?
		else if(seq_info[0] == sequenceId && received[seq_info[1]] == false) {
			// firstly, we have this fragment
			received[seq_info[1]] = true;
			// secondly, store the fragment
			fragments[seq_info[1]] = data;
			// check for completion of the message
			boolean complete = true;
			// complete stays true only if every slot has been received.
			for(int i=0; i<fragmentCount; i++) {
				if(complete && received[i]) {
					complete = true;
				}
				else {
					complete = false;
				}
			}
			// Stored so that getPayload() returns null until the whole set is in.
			this.complete = complete;
			
			// if complete, store the message ID
			if(complete) {
				// Byte 6 of fragment 0 is read only once all fragments are present.
				this.messageId = (int)fragments[0][6];
				
				result = RESULT_COMPLETE;
			}
			else {
				result = RESULT_PENDING;
			}
		}
		// begin a new assembly sequence
		else {
			// drop the previous assembly
			reset();
			// accept the new assembly's ID
			sequenceId = seq_info[0];
			// store the fragment
			// firstly, we have this fragment
			received[seq_info[1]] = true;
			// secondly, store the fragment
			fragments[seq_info[1]] = data;
			// notify the caller
			result = RESULT_RESET;
		}
		
		return result.intValue();
	}
	
	public byte[] getPayload() {
		int parseMode = mode;
		byte[] assembly;
		
		// collate the message
		if(!complete) {
			// no fragments yet!
			return null;
		}
		else if(mode == 1) {
			// The first 5 bytes of fragment 0 are copied, then bytes 6..12 of each fragment in
			// index order. Byte 5 of every fragment is never copied. The stored arrays are the
			// caller's own, so any later change to them shows up here.
			assembly = new byte[5 + 7*fragmentCount];
			int i, j, k;
			// header is in first fragment
			for(k=0, i=0; i<5; i++, k++) {
				assembly[k] = fragments[0][i];
			}
			
			// body
			for(j=0; j<fragmentCount; j++) {
				// from byte 6 to 12
				for(i=6; i<13; i++, k++) {
					assembly[k] = fragments[j][i];
				}
			}
			
			return assembly;
		}
		else {
			assembly = new byte[5 + 7*fragmentCount];
			int i, j, k;
			// header is in first fragment
			for(k=0, i=0; i<5; i++, k++) {
				assembly[k] = fragments[0][i];
			}
			
			// body
			for(j=0; j<fragmentCount; j++) {
				// from byte 6 to 12
				for(i=6; i<13; i++, k++) {
					assembly[k] = fragments[j][i];
				}
			}
			
			return assembly;
		}
		
		
	}
}
