package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the support library's notification helper under the shrunk names the code calls
 * (no published jar holds them): its builder d hands every call on to the framework's
 * Notification.Builder.
 */
public class e {

	public static class d {
		private final Notification.Builder builder;

		public d(Context context) {
			builder = new Notification.Builder(context);
		}

		/** Small icon. */
		public d a(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		/** Time of the event. */
		public d a(long when) {
			builder.setWhen(when);
			return this;
		}

		/** Title. */
		public d a(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		/** Text. */
		public d b(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		/** Ticker text. */
		public d c(CharSequence ticker) {
			builder.setTicker(ticker);
			return this;
		}

		/** Sound. */
		public d a(Uri sound) {
			builder.setSound(sound);
			return this;
		}

		/** Intent sent when the notification is clicked. */
		public d a(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		/** Ongoing (not cleared by the user). */
		public d a(boolean ongoing) {
			builder.setOngoing(ongoing);
			return this;
		}

		/** Priority. */
		public d b(int priority) {
			builder.setPriority(priority);
			return this;
		}

		/** Light colour and on/off times in milliseconds. */
		public d a(int argb, int onMs, int offMs) {
			builder.setLights(argb, onMs, offMs);
			return this;
		}

		/** The notification. */
		public Notification a() {
			return builder.build();
		}
	}
}
