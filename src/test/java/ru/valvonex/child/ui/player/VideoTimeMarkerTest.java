package ru.valvonex.child.ui.player;

import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.valvonex.child.utils.analytics.IVIAnalyticsExtended;
import ru.valvonex.child.utils.ListenedTask;

/** The playing time that the marker reports once a second, on its own timer. */
@RunWith(RobolectricTestRunner.class)
public class VideoTimeMarkerTest {

	@Test
	public void aPauseAddsNoPlayingTime() throws Exception {
		final boolean[] playing = {true};
		final List<Integer> seconds = new CopyOnWriteArrayList<Integer>();
		MediaPlayer player = new MediaPlayer() {
			@Override
			public boolean isPlaying() {
				return playing[0];
			}

			@Override
			public int getCurrentPosition() {
				return 0;
			}
		};
		VideoTimeMarker marker = new VideoTimeMarker("watch", player, new IVIAnalyticsExtended(1, "uid") {
			@Override
			public ListenedTask<?, ?, ?> timeMarkVideo(String watchId, int position, int played) {
				seconds.add(played);
				return null;
			}
		});
		marker.start();
		// about a second played, three paused, then a second and a half more: five seconds if the pause counted
		Thread.sleep(1100);
		playing[0] = false;
		Thread.sleep(3000);
		playing[0] = true;
		Thread.sleep(1500);
		marker.dispose();
		assertTrue(seconds.toString(), seconds.get(seconds.size() - 1) <= 3);
	}
}
