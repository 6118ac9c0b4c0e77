package android.support.v4.g.a;

/**
 * Stand-in for the support library's accessibility node provider wrapper under the shrunk name
 * that android/support/v4/g/a_2.java calls: holds the framework AccessibilityNodeProvider.
 */
public class e {
	private final Object provider;

	public e(Object provider) {
		this.provider = provider;
	}

	public Object a() {
		return provider;
	}
}
