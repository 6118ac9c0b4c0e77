/*
 * Splits an array of at least 79 bytes into six 13-byte rows, skipping the first byte; row()
 * returns null for indices outside 0 to 5.
 */
package net.syredor.adapters;

public class RowBuffer {
	private byte[][] rows;
	private boolean ready;	
	public RowBuffer(byte[] data) {
		int row, col;
		rows = new byte[6][13];
		ready = false;
		
		for(row = 0; row < 6; row++) {
			for(col = 0; col < 13; col++) {
				rows[row][col] = data[row*13 + col + 1];
			}
		}
		
		ready = true;
	}
	public byte[] row(int idx) {
		if(idx < 0 || idx > 5 || !ready){
			return null;
		}
		else {
			return rows[idx];
		}
	}
}
