/*
 * Uses the Downloads helper, also installed as a shadow through @Config, to drive the kids app's
 * download settings. Two 5 MB videos are stored and the settings page is opened from menu item 4.
 * The test then changes the quality and the Wi-Fi-only switch and deletes everything. A download
 * from the catalogue afterwards shows which settings held. The @After hook calls Downloads.stop
 * after each test.
 */
package ru.valvonex.kids.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.valvonex.Downloads;
import ru.valvonex.Run;
import ru.valvonex.child.R;
import ru.valvonex.kids.model.downloads.DownloadsInfoProvider;
import ru.valvonex.kids.view.widget.SwitcherNetwork;
import ru.valvonex.kids.view.widget.VideoLine;

/** Download settings from the kids start: quality, Wi-Fi only, delete all and the space used. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Downloads.class)
public class FragmentDownloadSettingsTest {

	@After
	public void stop() {
		Downloads.stop();
	}

	@Test
	public void theQualityAndWifiOnlyChosenHoldForTheNextDownloadAndDeleteAllFreesTheSpaceShown() throws Exception {
		View root = Downloads.start(true).get().getWindow().getDecorView();
		// 5L << 20 is 5 × 1,048,576 bytes, so the two videos 102 and 105 show as "10 МБ".
		Downloads.storedVideos(5L << 20, 102, 105);
		Downloads.menu(root, 4);
		ListView items = (ListView) Downloads.find(root, R.id.list_view);
		items.performItemClick(items.getChildAt(0), 0, 0);
		Run.frames(root, 1000);
		assertTrue(Run.until(() -> Run.texts(root).contains("Скачано: 10 МБ"), 5000));

		assertNotNull(Downloads.find(root, R.id.quality_high_image));
		Downloads.find(root, R.id.quality_low).performClick();
		assertNotNull(Downloads.find(root, R.id.quality_low_image));
		assertNull(Downloads.find(root, R.id.quality_high_image));
		// Wi-Fi only is on until a touch on the switch's left half
		SwitcherNetwork wifiOnly = (SwitcherNetwork) Downloads.find(root, R.id.switcher);
		assertTrue(wifiOnly.getCheckedState());
		int[] at = new int[2];
		wifiOnly.getLocationInWindow(at);
		// A touch two pixels in from the switch's top-left corner lands on its left half and turns
		// Wi-Fi only off. The static getCheck must report the same state.
		Run.swipe(root, at[0] + 2, at[1] + 2, at[0] + 2, at[1] + 2);
		assertFalse(wifiOnly.getCheckedState());
		assertFalse(SwitcherNetwork.getCheck());

		Downloads.find(root, R.id.delete).performClick();
		// Waits until the provider lists no videos before the shown total is checked for zero.
		Downloads.removed(root, () -> new DownloadsInfoProvider().getVideos().isEmpty());
		assertTrue(Run.until(() -> Run.texts(root).contains("Скачано: 0 МБ"), 5000));

		// on the mobile network the next download asks nothing and takes the low quality's file
		Downloads.menu(root, 1);
		assertTrue(Run.until(() -> Run.find(root, VideoLine.class) != null, 5000)); // the catalogue's rows come from the server
		Downloads.tap(root, Run.find(root, VideoLine.class).getItem(1).downloadBtn);
		Downloads.queued(1, 101);
		assertEquals("", Downloads.dialog());
		// The queued file's content_format shows the low quality chosen earlier was used.
		assertEquals("MP4-low-mobile", new DownloadsInfoProvider().getVideo(101).iviFile.content_format);
	}
}
