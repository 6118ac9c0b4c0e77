package android.support.v4.g.a;

/**
 * Stand-in for the support library's accessibility node info wrapper under the shrunk name that
 * android/support/v4/g/a_2.java calls: holds the framework AccessibilityNodeInfo.
 */
public class b {
	private final Object info;

	public b(Object info) {
		this.info = info;
	}

	public Object a() {
		return info;
	}
}
