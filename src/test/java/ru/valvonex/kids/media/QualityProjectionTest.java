package ru.valvonex.kids.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.valvonex.client.media.base.QualityCenter;
import ru.valvonex.client.media.base.VideoUrl;
import ru.valvonex.client.media.base.VideoViewFactory;
import ru.valvonex.framework.model.value.IviFile;

/**
 * The player's three choices projected onto the file levels of each network, and the file a level picks. Levels lo and
 * below are offered on every screen; the better ones depend on the screen, which the table reads once a process.
 */
@RunWith(RobolectricTestRunner.class)
public class QualityProjectionTest {

	@Test
	public void eachChoicePlaysItsNetworksFileAndShowsAsThatChoiceAgain() {
		IQualityProjection wifi = new WifiQualityProjection(), mobile = new MobileQualityProjection();
		for (int choice = 0; choice < 3; choice++) {
			assertEquals(new int[] {4, 3, 1}[choice], wifi.qualityIndexToId(choice));
			assertEquals(new int[] {6, 5, 3}[choice], mobile.qualityIndexToId(choice));
			assertEquals(choice, wifi.qualityIdToIndex(wifi.qualityIndexToId(choice)));
			assertEquals(choice, mobile.qualityIdToIndex(mobile.qualityIndexToId(choice)));
		}
		assertEquals(2, wifi.qualityIdToIndex(QualityCenter.QUALITY_SHQ));
		assertEquals(-1, mobile.qualityIdToIndex(QualityCenter.QUALITY_MID));

		QualityCenter center = new QualityCenter();
		IviFile[] files = files("MP4-HD720", "MP4-SHQ", "MP4-hi", "MP4-lo", "MP4-mobile", "MP4-low-mobile");
		String[][] played = {{"low-mobile", "mobile"}, {"lo"}};
		IQualityProjection[] projections = {mobile, wifi};
		for (int network = 0; network < 2; network++) {
			for (int choice = 0; choice < played[network].length; choice++) {
				center.setQuality(projections[network].qualityIndexToId(choice));
				VideoUrl url = center.getUrl(files, false);
				assertEquals("MP4-" + played[network][choice], url.type);
				assertEquals(choice, projections[network].qualityIdToIndex(QualityCenter.getQuality(url).id));
			}
		}
		// a level chosen by its label is that level
		center.setQuality(QualityCenter.HD_QUALITY);
		assertEquals(QualityCenter.QUALITY_HD, center.getCurrentQualityNumber());
		// a label that no level has changes nothing
		center.setQuality("4K");
		assertEquals(QualityCenter.QUALITY_HD, center.getCurrentQualityNumber());
	}

	@Test
	public void aLevelWithoutItsFileFallsToTheNextLowerOneMp4FirstAndOnlyContentCarriesASession() {
		QualityCenter center = new QualityCenter();
		IviFile[] files = files("HLS-VCAS-lo", "MP4-lo", "MP4-low-mobile");
		VideoUrl content = center.getUrl(files, QualityCenter.QUALITY_MID, false);
		assertEquals("MP4-lo", content.type);
		assertEquals(files[1].url + "?sessionID=" + content.sessionId, content.url);
		VideoUrl ad = center.getUrl(files, QualityCenter.QUALITY_LOW, true);
		assertEquals("MP4-low-mobile", ad.type);
		assertEquals(files[2].url, ad.url);
		// no file at or below the level: the first file, here one for the DRM player
		VideoUrl drm = center.getUrl(files("HLS-VCAS-hi"), QualityCenter.QUALITY_LOW, false);
		assertEquals("HLS-VCAS-hi", drm.type);
		assertTrue(VideoViewFactory.isPaid(drm));
		IviFile stored = files("MP4-mobile")[0];
		stored.isLocalStorage = true;
		assertEquals(stored.url, center.getUrl(new IviFile[] {stored}, false).url);
	}

	private static IviFile[] files(String... formats) {
		IviFile[] files = new IviFile[formats.length];
		for (int i = 0; i < formats.length; i++) {
			files[i] = new IviFile();
			files[i].content_format = formats[i];
			files[i].url = "http://f10.vcp.cdn.example/" + formats[i] + ".mp4";
		}
		return files;
	}
}
