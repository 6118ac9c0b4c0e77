package android.support.v4.g;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeProvider;

/**
 * Stand-in for the support library's accessibility delegate bridge of API 16 under the shrunk names
 * that android/support/v4/g/a_2.java calls: like b, with the node provider and accessibility
 * actions.
 */
public class c {

	/** What a delegate built by a(a_2) calls back. */
	public interface a_2 extends b.a_2 {
		Object a(View host);

		boolean a(View host, int action, Bundle arguments);
	}

	public static Object a(Object delegate, View host) {
		return ((View.AccessibilityDelegate) delegate).getAccessibilityNodeProvider(host);
	}

	public static Object a(final a_2 bridge) {
		return new b.Delegate(bridge) {
			@Override
			public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
				return (AccessibilityNodeProvider) bridge.a(host);
			}

			@Override
			public boolean performAccessibilityAction(View host, int action, Bundle arguments) {
				return bridge.a(host, action, arguments);
			}
		};
	}

	public static boolean a(Object delegate, View host, int action, Bundle arguments) {
		return ((View.AccessibilityDelegate) delegate).performAccessibilityAction(host, action, arguments);
	}
}
