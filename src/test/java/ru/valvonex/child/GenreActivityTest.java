/*
 * Tests the genre menu and the genre catalogue it opens. The first test clicks each of eight
 * buttons in turn, pops the GenreDetailsActivity each one starts and checks its title, then waits
 * on the last, fairy-tale screen for its rows. The second makes the server fail the catalogue
 * path, checks the error dialog, and resets the server in finally so the failure does not reach
 * later tests.
 */
package ru.valvonex.child;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.valvonex.Run;
import ru.valvonex.child.ui.activities.GenreActivity;
import ru.valvonex.child.ui.activities.GenreDetailsActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GenreActivityTest {

	@Test
	public void eachGenreButtonOpensItsGenreCatalogue() {
		StubServer.start();
		GenreActivity genres = Robolectric.buildActivity(GenreActivity.class).setup().get();
		assertTrue(genres.findViewById(R.id.menu_genre_btn).isSelected());
		// buttons and titles are parallel arrays: the button at index i must open the screen
		// titled titles[i].
		int[] buttons = {R.id.genre_ru_btn, R.id.genre_west_btn, R.id.genre_kid_films_btn, R.id.genre_animal_btn,
				R.id.genre_anime_btn, R.id.genre_kid_songs_btn, R.id.genre_any_btn, R.id.genre_fairy_btn};
		String[] titles = {"Русские мультфильмы", "Западные мультфильмы", "Детские фильмы", "Про животных",
				"Аниме", "Детские песни", "Любой жанр", "Сказки"};
		View screen = null;
		for (int i = 0; i < buttons.length; i++) {
			genres.findViewById(buttons[i]).performClick();
			screen = CatalogActivityTest.next(GenreDetailsActivity.class).getWindow().getDecorView();
			// The title is checked at once, without waiting, so it does not depend on the server's
			// answer.
			assertTrue(Run.texts(screen).contains(titles[i]));
		}
		// A final copy for the lambda, since screen changes on each pass of the loop.
		View fairyTales = screen;
		assertTrue(Run.until(() -> Run.texts(fairyTales).contains("Популярное"), 10000));
		// genre=180: its news, then its popular tiles
		assertTrue(Run.texts(fairyTales).containsAll(Arrays.asList("Новинки", "Три волшебных ключа", "Принцесса маяка", "Гномы в саду")));
		// A tile from outside the genre must not show.
		assertFalse(Run.texts(fairyTales).contains("Космический пёс"));
	}

	@Test
	public void aFailedGenreLoadShowsTheConnectionMessageAndClosesTheScreen() {
		StubServer.start();
		StubServer.fail("www.kids-video.example", "/mobileapi/catalogue/v2/");
		try {
			// The failure covers the whole catalogue path, so the load fails whatever the screen
			// asks for.
			GenreDetailsActivity details = Robolectric.buildActivity(GenreDetailsActivity.class).setup().get();
			assertTrue(Run.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
			Dialog message = ShadowDialog.getLatestDialog();
			assertTrue(Run.texts(message.getWindow().getDecorView()).contains(details.getString(R.string.internet_connection_error)));
			// The screen stays open until the message is confirmed; only the OK click makes it
			// finish.
			assertFalse(details.isFinishing());
			message.findViewById(R.id.alert_dialog_fragment_ok_btn).performClick();
			assertTrue(details.isFinishing());
		} finally {
			// In finally, so a failed assertion still clears the injected failure.
			StubServer.reset();
		}
	}
}
