/*
 * Checks the ad timeline that DAHelper builds for content 107 from the server's ad answer. It
 * reads the content first, then feeds playback positions and expects each ad block once, slightly
 * ahead of its time. It also checks that a preroll's mark pixel is sent only once playback reaches
 * the mark.
 */
package ru.valvonex.child.ui.player.da;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.valvonex.child.data.Adv;
import ru.valvonex.child.data.Adv.AdvType;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.ui.player.AdvBlock;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DAHelperTest {

	@Test
	public void adsComeAtTheirTimesOnceAndCountAtTheirMark() {
		StubServer.start();
		// stubs/data/adserver.json: content 107 lasts 600 s, with a midroll at 300 s and the credits at 590 s
		DAHelper da = new DAHelper(RuntimeEnvironment.getApplication(), new Video(107, "Принцесса маяка"));
		// The timeline comes from this call, so progress before it has no ad positions to match.
		da.getContent();
		assertEquals(AdvType.unknown, da.handleVideoProgress(297, 297));
		// The midroll is handed out at 299, one second before its 300 s position; the call at 300
		// then gets unknown because it was already given.
		assertEquals(AdvType.midroll, da.handleVideoProgress(299, 299));
		assertEquals(AdvType.unknown, da.handleVideoProgress(300, 300));
		// The postroll follows the credits' 590 s position.
		assertEquals(AdvType.postroll, da.handleVideoProgress(591, 591));
		// the prerolls of 2 s: one marked at 1 s, the other at 50 %; a px_audit pixel goes at the mark
		AdvBlock prerolls = da.getAdv(AdvType.preroll);
		assertEquals(1f, prerolls.get(1).secondToMark, 0);
		Adv first = prerolls.get(0);
		// The hit count before the ad plays is the baseline, so hits left by earlier work on the
		// same server do not matter.
		int sent = StubServer.hits("banner.adserver.example", "/px/401/mark");
		// 0.4 is below the 50 % mark, so no pixel may go yet.
		first.handlePercent(0.4f);
		assertEquals(sent, StubServer.hits("banner.adserver.example", "/px/401/mark"));
		// Reaching 0.5 sends exactly one pixel.
		first.handlePercent(0.5f);
		assertEquals(sent + 1, StubServer.hits("banner.adserver.example", "/px/401/mark"));
	}
}
