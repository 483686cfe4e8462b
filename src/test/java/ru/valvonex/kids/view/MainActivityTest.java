/*
 * Robolectric tests that MainActivity opens on the catalogue, once in the default phone
 * configuration and once in a large landscape one. Both tests go through start(). It starts
 * StubServer and clears the cached tablet flag. It then builds and sets up the activity and waits
 * until exactly four posters are visible. Finally it checks that the promo fold is shown and that
 * the promo endpoint was requested. Each test then checks which texts the decor view holds.
 * posters() does the counting by walking the view tree.
 */
package ru.valvonex.kids.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.valvonex.Run;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.kids.view.foldingview.ListFoldView;
import ru.valvonex.kids.view.widget.spec.AsyncPoster;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void phoneOpensOnTheCatalogueWithThePromosAndPopularPosters() {
		View screen = start();
		// the menu is the drawer, closed
		assertFalse(Run.texts(screen).contains("Загрузки"));
		assertTrue(Run.texts(screen).containsAll(Arrays.asList("Каталог", "Популярное", "Все", "Подборки")));
	}

	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
	public void tabletOpensOnTheCatalogueBesideItsMenu() {
		View screen = start();
		// In this configuration the menu entries sit beside the catalogue instead of in a drawer,
		// so their texts appear together with the catalogue's.
		assertTrue(Run.texts(screen).containsAll(Arrays.asList("Каталог", "Загрузки", "Избранное", "Настройки", "Популярное")));
	}

	/** Starts MainActivity and waits for the stand-in's promos and the four posters of its popular collection. */
	private static View start() {
		StubServer.start();
		BaseUtils.isTablet = -1; // read once per process: this test runs phone and tablet in one
		View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
		// Polls for up to 10000 ms with an exact match: the check fails while fewer than four
		// shown posters exist, and it would also fail with more.
		assertTrue(Run.until(() -> posters(screen) == 4, 10000));
		ListFoldView promos = Run.find(screen, ListFoldView.class);
		assertTrue(promos.isShown());
		assertTrue(StubServer.hits("www.video.example", "/mobileapi/promo/v4/") > 0);
		return screen;
	}

	/**
	 * Depth-first count of shown AsyncPoster views. A poster is counted as a leaf and its children
	 * are not searched. Views that are neither a poster nor a ViewGroup add 0.
	 */
	private static int posters(View view) {
		if (view instanceof AsyncPoster) return view.isShown() ? 1 : 0;
		int count = 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) count += posters(((ViewGroup) view).getChildAt(i));
		}
		return count;
	}
}
