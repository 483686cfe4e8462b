/*
 * Tests the slide-out menu on the home screen: the toggle button, the menu key, the bold labels
 * and the screen each item starts. The menu's texts show its state: closed, only the open label;
 * open, the six labels and the close label. Each step runs a second of frames so the menu's
 * animation ends before the texts are read.
 */
package ru.valvonex.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.valvonex.Run;
import ru.valvonex.child.ui.activities.AgeActivity;
import ru.valvonex.child.ui.activities.CatalogActivity;
import ru.valvonex.child.ui.activities.GenderActivity;
import ru.valvonex.child.ui.activities.GenreActivity;
import ru.valvonex.child.ui.activities.SearchActivity;
import ru.valvonex.child.ui.activities.SelectionsActivity;
import ru.valvonex.child.ui.views.MenuView;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MenuViewTest {

	@Test
	public void theMenuOpensAndClosesAlsoByTheMenuKeyAndEachItemOpensItsScreen() {
		StubServer.start();
		CatalogActivity home = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		// Popped and dropped so that later pops see the item clicks, not this start.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the first run's gender question
		View menu = Run.find(home.getWindow().getDecorView(), MenuView.class);
		// the home's rows fill its focused ScrollView, which would otherwise take the menu key to move the focus
		assertTrue(Run.frames(menu, 10000, () -> Run.find(home.getWindow().getDecorView(), ScrollView.class).canScrollVertically(1)));
		List<String> labels = Arrays.asList("Главная", "Жанры", "Подборки", "Пол", "Возраст", "Поиск");
		assertTrue(home.findViewById(R.id.menu_main_btn).isSelected());
		// Exactly one text while closed, since collect skips the hidden labels.
		assertEquals(Arrays.asList("Открыть меню"), Run.texts(menu));
		home.findViewById(R.id.menu_state_btn).performClick();
		Run.frames(menu, 1000);
		assertTrue(Run.texts(menu).containsAll(labels));
		assertTrue(Run.texts(menu).contains("Закрыть меню"));
		// the labels keep the bold face given to them
		assertEquals(Typeface.BOLD, Run.find(menu, TextView.class).getTypeface().getStyle());
		// Only a key-down is sent; the same key closes the open menu here and reopens it below.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Run.frames(menu, 1000);
		assertEquals(Arrays.asList("Открыть меню"), Run.texts(menu));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Run.frames(menu, 1000);
		assertTrue(Run.texts(menu).containsAll(labels));
		int[] items = {R.id.menu_main_btn, R.id.menu_genre_btn, R.id.menu_selections_btn, R.id.menu_gender_btn, R.id.menu_age_btn, R.id.menu_search_btn};
		Class<?>[] screens = {CatalogActivity.class, GenreActivity.class, SelectionsActivity.class, GenderActivity.class, AgeActivity.class, SearchActivity.class};
		// items and screens are parallel arrays, and each click's start is popped at once so they
		// pair up one to one; the main item also starts a CatalogActivity.
		for (int i = 0; i < items.length; i++) {
			home.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		}
		assertFalse(home.findViewById(R.id.menu_main_btn).isSelected());
	}
}
