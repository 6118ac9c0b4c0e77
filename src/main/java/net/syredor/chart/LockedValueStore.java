package net.syredor.chart;

import java.util.concurrent.Semaphore;

/**
 * Each value is stored in a static field, so every instance shares the same values and the same
 * lock field.
 */
public class LockedValueStore {
	private static long valueAt0;
	private static long valueAt1;
	private static long valueAt2;
	private static long valueAt3;
	private static long valueAt4;
	private static long valueAtMinus1;
	private static long valueAtMinus2;
	private static Semaphore lock;
	// Long values kept per source code (-2 to 4); writes are guarded by the semaphore.
	// Codes 0 to 2 are reset to zero once they reach Long.MAX_VALUE.
	
	public LockedValueStore() {
		// Only codes 0 to 2 are cleared here; the others keep their values across instances. The
		// first construction creates the semaphore, and setValue needs an instance built first because
		// lock is created only here.
		valueAt0 = 0L;
		valueAt1 = 0L;
		valueAt2 = 0L;
		if (lock == null) lock = new Semaphore(1);
	}
	/**
	 * Returns the value boxed as a Long, or null for a code outside -2 to 4. Reads do not take the
	 * lock.
	 */
	public static Object getValue(int sourceCode) {
		long x = 0L;
		switch (sourceCode) {
		case 0 :
			if (valueAt0 == Long.MAX_VALUE) setValue(0, 0L); 
			x = valueAt0;
			break;
		case 1:
			if (valueAt1 == Long.MAX_VALUE) setValue(1, 0L); 
			x = valueAt1;
			break;
		case 2:
			if (valueAt2 == Long.MAX_VALUE) setValue(2, 0L); 
			x = valueAt2;
			break;
		case 3:
			x = valueAt3;
			break;
		case 4: x = valueAt4;
			break;
		case -2: x = valueAtMinus2;
			break;
		case -1: x = valueAtMinus1;
			break;
		default:
			return null;
		}
		return x;
	}
	
	/**
	 * The value must be a Long. An unknown code stores nothing but still releases the permit.
	 */
	public static void setValue(int sourceCode, Object value) {
		try {
			lock.acquireUninterruptibly();
		} catch (Exception e) { }
		try {
		switch (sourceCode) {
		case 0 :
			valueAt0 = (Long) value;
			break;
		case 1:
			valueAt1 = (Long) value;
			break;
		case 2:
			valueAt2 = (Long) value;
			break;
		case 3:
			valueAt3 = (Long) value;
			break;
		case 4: valueAt4 = (Long) value;
			break;
		case -2: valueAtMinus2 = (Long) value;
			break;
		case -1: valueAtMinus1 = (Long) value;
			break;
		}
		} finally {
			lock.release();
		}
	}
}
