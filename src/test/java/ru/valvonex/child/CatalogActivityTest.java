/*
 * Tests the child program's home catalogue: the paging of its rows, the promo carousel's swipe,
 * tap and timer, and the first-run gender and age questions. Each test starts the server and
 * resets it, builds CatalogActivity in a landscape tablet configuration, and polls the decor
 * view's texts until the expected titles appear. catalogueCalls counts requests on the catalogue
 * path, and the paging checks compare it with exact numbers.
 */
package ru.valvonex.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;
import android.widget.ScrollView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.valvonex.Run;
import ru.valvonex.child.ui.activities.AgeActivity;
import ru.valvonex.child.ui.activities.CatalogActivity;
import ru.valvonex.child.ui.activities.GenderActivity;
import ru.valvonex.child.ui.controls.PromoIndicator;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CatalogActivityTest {

	@Before
	public void setUp() {
		StubServer.start();
		// The reset comes after start, so the counts read by catalogueCalls begin at this test.
		StubServer.reset();
	}

	static int catalogueCalls() {
		return StubServer.hits("www.kids-video.example", "/mobileapi/catalogue/v2/");
	}

	/** The activity that the last one started, built from its intent. */
	static <T extends Activity> T next(Class<T> type) {
		// Pops the oldest recorded start. Nothing ties that intent to type, so the caller must
		// already have caused exactly the start it expects.
		return Robolectric.buildActivity(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	/**
	 * The 300 ms of frames lay the rows out so the ScrollView has height to scroll. ScrollView
	 * clamps 100000 to its lowest offset, and the 400-pixel upward swipe then follows as a real
	 * gesture.
	 */
	static void scrollToTheBottom(View screen) {
		Run.frames(screen, 300);
		Run.find(screen, ScrollView.class).scrollTo(0, 100000);
		Run.swipe(screen, 700, 600, 700, 200);
	}

	@Test
	public void homeShowsNewsAndPagesPopularByScrollingUntilTheServerHasNoMore() {
		ActivityController<CatalogActivity> home = Robolectric.buildActivity(CatalogActivity.class).setup();
		View screen = home.get().getWindow().getDecorView();
		// the ten newest, then the first popular page of ten (the tenth most seen is also the tenth newest); the two least seen wait for a scroll
		assertTrue(Run.until(() -> Collections.frequency(Run.texts(screen), "Волшебный карандаш") == 2, 10000));
		assertTrue(Run.texts(screen).containsAll(Arrays.asList("Новинки", "Популярное", "Небесные драконы")));
		// Exactly two requests so far; a page fetched without a scroll would raise this count.
		assertEquals(2, catalogueCalls());
		assertFalse(Run.texts(screen).contains("Морской патруль"));
		// each scroll to the bottom asks for the next page: the second holds the two least seen, the third none, then none is asked
		scrollToTheBottom(screen);
		assertTrue(Run.until(() -> Run.texts(screen).containsAll(Arrays.asList("Гномы в саду", "Морской патруль")), 10000));
		scrollToTheBottom(screen);
		// The third page request brings the count to 4; the wait is needed because the request
		// runs in the background.
		assertTrue(Run.until(() -> catalogueCalls() == 4, 10000));
		// The pauses around the last scroll give any further request time to reach the server, so
		// a count still at 4 means none was made.
		Run.idle(500);
		scrollToTheBottom(screen);
		Run.idle(500);
		assertEquals(4, catalogueCalls());
		// leaving the screen clears the tiles' image cache
		File images = new File(Settings.Cache().getImageCache());
		// The cache folder must appear first, or the later check that it is gone would pass
		// trivially.
		assertTrue(Run.until(images::isDirectory, 5000));
		home.pause().stop().destroy();
		// The removal is polled rather than checked at once.
		assertTrue(Run.until(() -> !images.exists(), 5000));
	}

	@Test
	public void promoCarouselSwitchesBySwipeIndicatorAndTimerAndPausesWhileStopped() {
		ActivityController<CatalogActivity> home = Robolectric.buildActivity(CatalogActivity.class).setup();
		View screen = home.get().getWindow().getDecorView();
		assertTrue(Run.until(() -> Run.texts(screen).contains("Второй сезон уже здесь"), 10000));
		// One indicator child per promo served, seven in all.
		assertEquals(7, Run.find(screen, PromoIndicator.class).getChildCount());
		// A short run of frames lays out and draws the carousel, so the tap coordinates below land
		// on the indicator.
		Run.frames(screen, 100);
		Run.swipe(screen, 1150, 520, 1150, 520); // right of the indicator's middle: the next promo
		assertTrue(Run.frames(screen, 1000, () -> Run.texts(screen).contains("Пёс Бублик летит к звёздам")));
		Run.swipe(screen, 400, 520, 400, 520); // left of it: the one before
		assertTrue(Run.frames(screen, 1000, () -> Run.texts(screen).contains("Второй сезон уже здесь")));
		// A 400-pixel right-to-left swipe at y 270 moves to the next promo, as the right-side tap
		// did.
		Run.swipe(screen, 700, 270, 300, 270);
		assertTrue(Run.frames(screen, 1000, () -> Run.texts(screen).contains("Пёс Бублик летит к звёздам")));
		// five seconds after the last touch, the timer shows the next one
		long swiped = SystemClock.uptimeMillis();
		assertTrue(Run.frames(screen, 7000, () -> Run.texts(screen).contains("Добрая история о дружбе")));
		// More than 4 s passed, so this switch came from the timer and not from the swipe.
		assertTrue(SystemClock.uptimeMillis() - swiped > 4000);
		home.pause().stop(); // the timer waits while the screen is away
		// The condition is that the title disappears, so false means it stayed through all 6 s of
		// frames while stopped.
		assertFalse(Run.frames(screen, 6000, () -> !Run.texts(screen).contains("Добрая история о дружбе")));
		home.restart().resume();
		// After restart and resume the timer runs again, and the following promo appears within 7
		// s.
		assertTrue(Run.frames(screen, 7000, () -> Run.texts(screen).contains("Раскройте тайну вместе с героями")));
	}

	@Test
	public void firstRunAsksGenderThenAgeAndTheSavedChoiceFiltersTheCatalogue() {
		// On first run the catalogue starts the gender question; its controller is not kept.
		Robolectric.buildActivity(CatalogActivity.class).setup();
		// Each next pops one start, so gender, then age, then catalogue must match the order in
		// which the screens start them.
		next(GenderActivity.class).findViewById(R.id.boy_btn).performClick();
		next(AgeActivity.class).findViewById(R.id.age_6_btn).performClick();
		View screen = next(CatalogActivity.class).getWindow().getDecorView();
		assertTrue(Run.until(() -> Run.texts(screen).contains("Популярное"), 10000));
		// gender=7 and age=6 let only the boys' videos up to six years through
		assertTrue(Run.texts(screen).containsAll(Arrays.asList("Ёжик и облако", "Песенки на зарядку", "Приключения Капельки", "Волшебный карандаш")));
		assertFalse(Run.texts(screen).contains("Три волшебных ключа"));
		assertFalse(Run.texts(screen).contains("Космический пёс"));
		// Default 0 for both keys, so a choice that was never saved fails the checks below.
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("ru.valvonex.child", 0);
		assertEquals(7, saved.getInt("gender", 0));
		assertEquals(6, saved.getInt("age", 0));
	}
}
