package android.support.v4.a;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the support library's task stack builder under the shrunk name the code calls (no
 * published jar holds it): hands every call on to the framework's TaskStackBuilder.
 */
public class r {
	private final android.app.TaskStackBuilder stack;

	private r(Context context) {
		stack = android.app.TaskStackBuilder.create(context);
	}

	public static r a(Context context) {
		return new r(context);
	}

	/** Adds the parent activities of the given activity. */
	public r a(Class<?> activity) {
		stack.addParentStack(activity);
		return this;
	}

	public r a(Intent intent) {
		stack.addNextIntent(intent);
		return this;
	}

	public PendingIntent a(int requestCode, int flags) {
		return stack.getPendingIntent(requestCode, flags);
	}
}
