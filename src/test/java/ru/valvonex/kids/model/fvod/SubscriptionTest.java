/*
 * Drives the whole app against StubServer to show that the server's paid flag controls three gates
 * at once. The loop runs the unpaid case first and the paid case second. Each round sets the flag,
 * asks FvodController for an update and waits until its active state matches. It then tries a
 * download, a fourth favourite and a playback. The @After hook sets the server back to unpaid and
 * clears the stored subscription, so later tests start without one.
 */
package ru.valvonex.kids.model.fvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.valvonex.Run;
import ru.valvonex.child.R;
import ru.valvonex.kids.Kids;
import ru.valvonex.kids.media.VideoPlayerActivity;
import ru.valvonex.kids.view.MainActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

	@After
	public void unpaid() {
		StubServer.setPaid(false);
		FvodController.getInstance().clearFvodData();
	}

	/**
	 * At start the device's subscription comes from the server unpaid: a download asks for it, a fourth favourite
	 * is refused and the player asks for ads. Asked again once a test has made the server say paid, it lets all three through.
	 */
	@Test
	public void theServersSubscriptionGatesDownloadsFavouritesAndAds() throws Exception {
		MainActivity activity = Kids.start();
		View screen = activity.getWindow().getDecorView();
		Kids.fillFavourites(screen);
		for (boolean paid : new boolean[] {false, true}) {
			StubServer.setPaid(paid);
			FvodController.getInstance().requestUpdate();
			assertTrue(Run.until(() -> FvodController.getInstance().isFvodActive() == paid, 10000));

			Kids.tap(Kids.views(screen, R.id.download_btn).get(1));
			assertEquals(!paid, Kids.closeDialog().contains("Скачивать мультфильмы можно только с подпиской."));
			// The double tap on the fourth image is the one the three-favourite limit refuses when
			// unpaid.
			Kids.doubleTap(Kids.views(screen, R.id.image).get(3));
			Run.idle(1500);
			assertEquals(!paid, Kids.closeDialog().contains("Без подписки в избранном может быть только 3 мультфильма."));

			// Both counters are read before the tap, so only this round's playback is counted. The
			// ad check waits for the content request first, then idles so an ad request has time
			// to go out.
			int ads = ads(), contents = StubServer.hits("api.media-api.example", "/da.content.get");
			Kids.tap(Kids.views(screen, R.id.image).get(1));
			Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
			assertTrue(Run.until(() -> StubServer.hits("api.media-api.example", "/da.content.get") > contents, 10000));
			Run.idle(1500);
			assertEquals(!paid, ads() > ads);
		}
	}

	private static int ads() {
		return StubServer.hits("api.videoservice.example", "/da.adv.get");
	}
}
