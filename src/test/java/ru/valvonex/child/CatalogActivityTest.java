package ru.valvonex.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.valvonex.Run;
import ru.valvonex.child.ui.activities.CatalogActivity;
import ru.valvonex.child.ui.activities.GenderActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CatalogActivityTest {

	@Test
	public void firstStartAsksGenderAndLoadsTheCatalogueFromTheServer() {
		StubServer.start();
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		assertEquals(GenderActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		View screen = catalog.getWindow().getDecorView();
		assertTrue(Run.until(() -> Run.texts(screen).contains("Популярное"), 10000));
		// the news heading and the tiles of the videos that stubs/data holds
		assertTrue(Run.texts(screen).containsAll(java.util.Arrays.asList("Новинки", "Небесные драконы", "Ёжик и облако", "Школа юных сыщиков")));
		assertTrue(StubServer.hits("www.kids-video.example", "/mobileapi/promo/v2/") > 0);
	}
}
