/*
 * Tests the search loader through the Presenter's message bus. A subscriber collects every 1019
 * reply, and each 1018 model message sent with the same SearchInfo adds one more page of items to
 * that object. The first request passes 0 as its second argument and the later ones pass 1.
 * canLoadingElse turns false once a page comes back with fewer than twenty items.
 */
package ru.valvonex.kids.model.runnables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.valvonex.Run;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.kids.model.SearchInfo;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoaderSearchInfoTest {

	/** Model message 1018 loads one page of 20 results (1019 back); a short page ends the paging; a loaded page is not asked again. */
	@Test
	public void searchResultsComeInPagesOfTwentyUntilAShortOne() {
		StubServer.start();
		StubServer.reset();
		final List<Object> answers = new ArrayList<Object>();
		// The subscriber returns true for every message but records only 1019 replies, so
		// answers.size() counts finished loads.
		Presenter.getInst().subscribe(msg -> {
			if (msg.what == 1019) answers.add(msg.obj);
			return true;
		});
		SearchInfo search = new SearchInfo("песенк");
		Presenter.getInst().sendModelMessage(1018, 0, 0, search);
		assertTrue(Run.until(() -> answers.size() == 1, 10000));
		assertEquals(20, search.getItems().length);
		assertTrue(search.canLoadingElse);

		// the stand-in has 23 matches: the second page holds the last 3
		Presenter.getInst().sendModelMessage(1018, 1, 0, search);
		assertTrue(Run.until(() -> answers.size() == 2, 10000));
		ShortContentInfo[] items = search.getItems();
		assertEquals(23, items.length);
		assertEquals("Песенка про утят", items[22].title);
		assertFalse(search.canLoadingElse);

		// A third request after the short page reaches neither the server nor the subscriber: the
		// hit count stays at two and no third reply arrives within the idle time.
		Presenter.getInst().sendModelMessage(1018, 1, 0, search);
		Run.idle(500);
		assertEquals(2, answers.size());
		assertEquals(2, StubServer.hits("www.video.example", "/mobileapi/search/v3/"));
	}
}
