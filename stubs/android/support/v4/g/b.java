package android.support.v4.g;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Stand-in for the support library's accessibility delegate bridge under the shrunk names that
 * android/support/v4/g/a_2.java calls: hands each call on to a framework View.AccessibilityDelegate,
 * and builds delegates that call back through a_2.
 */
public class b {

	/** What a delegate built by a(a_2) calls back. */
	public interface a_2 {
		void a(View host, int eventType);

		void a(View host, Object info);

		boolean a(View host, AccessibilityEvent event);

		boolean a(ViewGroup host, View child, AccessibilityEvent event);

		void b(View host, AccessibilityEvent event);

		void c(View host, AccessibilityEvent event);

		void d(View host, AccessibilityEvent event);
	}

	static class Delegate extends View.AccessibilityDelegate {
		private final a_2 bridge;

		Delegate(a_2 bridge) {
			this.bridge = bridge;
		}

		@Override
		public void sendAccessibilityEvent(View host, int eventType) {
			bridge.a(host, eventType);
		}

		@Override
		public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
			bridge.a(host, info);
		}

		@Override
		public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
			return bridge.a(host, event);
		}

		@Override
		public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
			return bridge.a(host, child, event);
		}

		@Override
		public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
			bridge.b(host, event);
		}

		@Override
		public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
			bridge.c(host, event);
		}

		@Override
		public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
			bridge.d(host, event);
		}
	}

	private static View.AccessibilityDelegate of(Object delegate) {
		return (View.AccessibilityDelegate) delegate;
	}

	/** A framework delegate with the default behaviour. */
	public static Object a() {
		return new View.AccessibilityDelegate();
	}

	public static Object a(a_2 bridge) {
		return new Delegate(bridge);
	}

	public static void a(Object delegate, View host, int eventType) {
		of(delegate).sendAccessibilityEvent(host, eventType);
	}

	public static void a(Object delegate, View host, Object info) {
		of(delegate).onInitializeAccessibilityNodeInfo(host, (AccessibilityNodeInfo) info);
	}

	public static boolean a(Object delegate, View host, AccessibilityEvent event) {
		return of(delegate).dispatchPopulateAccessibilityEvent(host, event);
	}

	public static boolean a(Object delegate, ViewGroup host, View child, AccessibilityEvent event) {
		return of(delegate).onRequestSendAccessibilityEvent(host, child, event);
	}

	public static void b(Object delegate, View host, AccessibilityEvent event) {
		of(delegate).onInitializeAccessibilityEvent(host, event);
	}

	public static void c(Object delegate, View host, AccessibilityEvent event) {
		of(delegate).onPopulateAccessibilityEvent(host, event);
	}

	public static void d(Object delegate, View host, AccessibilityEvent event) {
		of(delegate).sendAccessibilityEventUnchecked(host, event);
	}
}
