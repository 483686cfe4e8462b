/*
 * Sends the main catalogue request through the Presenter and checks that the reply carries the
 * stub server's promos and popular collection in order. A Handler callback subscribed before the
 * send collects every 1004 reply, and the test waits for the first one and reads its titles.
 */
package ru.valvonex.kids.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.valvonex.Run;
import ru.valvonex.framework.model.value.ShortContentInfo;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainCatalogueTest {

	/** The main catalogue request (model message 1003) comes back to the view as 1004, filled from the server. */
	@Test
	public void mainCatalogueComesBackWithTheServersPromosAndPopularCollection() {
		StubServer.start();
		final List<Object> answers = new ArrayList<Object>();
		// Subscribed before the request goes out so that its reply is caught.
		Presenter.getInst().subscribe(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Other messages are ignored but still reported as handled.
				if (msg.what == 1004) answers.add(msg.obj);
				return true;
			}
		});
		MainCatalogInfoListener.MainCatalogInfo request = new MainCatalogInfoListener.MainCatalogInfo();
		Presenter.getInst().sendModelMessage(1003, request);

		// Waits up to ten seconds for the first reply.
		assertTrue(Run.until(() -> !answers.isEmpty(), 10000));
		MainCatalogInfoListener.MainCatalogInfo info = (MainCatalogInfoListener.MainCatalogInfo) answers.get(0);
		// the free (AVOD) promos of the main page, and the popular collection in its order
		List<String> promos = new ArrayList<String>();
		for (Promo promo : info.promos) promos.add(promo.title);
		assertEquals(Arrays.asList("Ёжик и облако", "Приключения Капельки", "Сказки", "Любимые мультфильмы"), promos);
		List<String> popular = new ArrayList<String>();
		for (ShortContentInfo item : info.catalogInfoPop.items) popular.add(item.title);
		assertEquals(Arrays.asList("Приключения Капельки", "Ёжик и облако", "Песенки на зарядку", "Космический пёс"), popular);
		// The second popular item's poster is served from the image host, with content id 101 in
		// its path.
		assertTrue(info.catalogInfoPop.items.get(1).getPoster().startsWith("http://www.video.example/img/101.png/"));
	}
}
