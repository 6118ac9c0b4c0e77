/*
 * Robolectric tests that post notifications through the static Notifications helpers and read them
 * back by id from the shadow NotificationManager.
 */
package net.syredor.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import net.syredor.activities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Notification posted(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void alarmNotificationCarriesTitleAndTimedText() {
		// The alarm is posted under id 3 with a time of 0; " (" and further text follow the given
		// message, so only that start is compared.
		Notifications.showMessageNotification(app, 3, R.drawable.anchoralarm, 0L, "Distance from anchor: 52 m", "Anchor alarm", null);

		Notification notification = posted(3);
		assertEquals("Anchor alarm", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Distance from anchor: 52 m ("));
	}

	@Test
	public void smsNotificationStaysUntilCancelled() {
		Notifications.showSmsNotification(app);

		Notification notification = posted(900);
		assertEquals(app.getString(R.string.sms_notification_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.sms_notification_message), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The SMS notification is ongoing, so it stays until cancelSmsNotification removes id 900.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		Notifications.cancelSmsNotification(app);
		assertEquals(null, posted(900));
	}
}
