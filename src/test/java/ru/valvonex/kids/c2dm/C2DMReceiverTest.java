/*
 * Simulates the legacy C2DM push and registration flow by broadcasting the intents the system
 * service would send. A received push must post a notification on an existing channel with an
 * immutable PendingIntent. Opening that intent starts MainActivity, which either starts the player
 * or shows the message. Registration must go to the Google services package, and its returned
 * token must reach the server.
 */
package ru.valvonex.kids.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.valvonex.Run;
import ru.valvonex.kids.media.VideoPlayerActivity;
import ru.valvonex.kids.model.AppStartHelper;
import ru.valvonex.kids.view.MainActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

	/** A pushed compilation becomes a notification on the app's channel; its tap opens MainActivity, which plays it. */
	@Test
	public void pushOpensItsContent() {
		// Type 2 with id 201 is expected to open the player in compilation mode for content 201.
		Notification notification = push("2", "201", "Новые серии");
		assertEquals("Новые серии", shadowOf(notification).getContentText());
		// The notification's saved intent builds MainActivity, which then starts the player.
		Intent player = shadowOf(open(notification)).getNextStartedActivity();
		assertEquals(201, player.getIntExtra(VideoPlayerActivity.EXTRA_CONTENT_ID, 0));
		assertTrue(player.getBooleanExtra(VideoPlayerActivity.EXTRA_COMPILATION, false));
	}

	/** A message push (type 3) opens the catalogue under a dialog with its text. */
	@Test
	public void messagePushShowsItsText() {
		// No id is sent for a message push; only the text matters.
		open(push("3", null, "Скоро новые мультфильмы"));
		assertTrue(Run.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Скоро новые мультфильмы"));
	}

	/** Registration at start asks Google's service with an immutable PendingIntent; the token it brings goes to the server. */
	@Test
	public void registrationSendsTheTokenItBrings() {
		Application app = RuntimeEnvironment.getApplication();
		start(new Intent(app, MainActivity.class));
		// The first service MainActivity starts is the registration request.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.gsf", registration.getPackage());
		PendingIntent sender = registration.getParcelableExtra("app");
		assertTrue((shadowOf(sender).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

		// The app start must finish first, so its own user-info requests happen before the count
		// below.
		assertTrue(Run.until(() -> AppStartHelper.instance.isAppStartReady(), 10000));
		int sent = StubServer.hits("www.streaming.example", "/mobileapi/user/info/");
		// The broadcast carries the token as the registration service would return it.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "token-1"));
		// A new user-info request after the count is taken as the token being sent.
		assertTrue(Run.until(() -> StubServer.hits("www.streaming.example", "/mobileapi/user/info/") > sent, 10000));
		assertEquals("token-1", C2DMHelper.getToken());
	}

	/** The notification posted for a push broadcast as Google's service sends it. */
	private static Notification push(String type, String id, String message) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", type).putExtra("id", id).putExtra("message", message));
		// The receiver's work is given 100 ms to post the notification.
		Run.idle(100);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the first notification is read, so this expects the push to post one.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
		assertTrue((shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
		return notification;
	}

	private static MainActivity open(Notification notification) {
		// The saved intent is the one the notification's PendingIntent would fire.
		return start(shadowOf(notification.contentIntent).getSavedIntent());
	}

	private static MainActivity start(Intent intent) {
		// push does not start the server, so it is started here before any activity talks to it.
		StubServer.start();
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}
}
