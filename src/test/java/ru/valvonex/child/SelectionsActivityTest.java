/*
 * Tests the selections screen: each of its eleven preset buttons opens SelectionsCatalogActivity
 * under that preset's title, and the last one opened, boys up to six, loads its tiles from the
 * server. Button ids and Selection presets are parallel arrays; each preset's Title is checked on
 * the selections screen before the click and on the opened catalogue after it.
 */
package ru.valvonex.child;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.valvonex.Run;
import ru.valvonex.child.data.Selection;
import ru.valvonex.child.ui.activities.SelectionsActivity;
import ru.valvonex.child.ui.activities.SelectionsCatalogActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SelectionsActivityTest {

	@Test
	public void eachPresetOpensItsSelectionCatalogue() {
		StubServer.start();
		SelectionsActivity selections = Robolectric.buildActivity(SelectionsActivity.class).setup().get();
		assertTrue(selections.findViewById(R.id.menu_selections_btn).isSelected());
		int[] buttons = {R.id.sel_girl_any, R.id.sel_boy_any, R.id.sel_girl_16, R.id.sel_girl_12, R.id.sel_girl_6, R.id.sel_boy_16,
				R.id.sel_boy_12, R.id.sel_any_16, R.id.sel_any_12, R.id.sel_any_6, R.id.sel_boy_6};
		Selection[] presets = {Selection.GIRL_ANY, Selection.BOY_ANY, Selection.GIRL_16, Selection.GIRL_12, Selection.GIRL_6, Selection.BOY_16,
				Selection.BOY_12, Selection.ANY_16, Selection.ANY_12, Selection.ANY_6, Selection.BOY_6};
		View screen = null;
		for (int i = 0; i < buttons.length; i++) {
			// The expected text is read from the preset itself, so it follows Selection rather
			// than a copy in the test.
			assertTrue(Run.texts(selections.getWindow().getDecorView()).contains(presets[i].Title));
			selections.findViewById(buttons[i]).performClick();
			screen = CatalogActivityTest.next(SelectionsCatalogActivity.class).getWindow().getDecorView();
			assertTrue(Run.texts(screen).contains(presets[i].Title));
		}
		// A final copy for the lambda; BOY_6 is the last preset, so this is its screen.
		View boysToSix = screen;
		// selection 869: the boys' videos up to six years
		assertTrue(Run.until(() -> Run.texts(boysToSix).containsAll(Arrays.asList("Ёжик и облако", "Песенки на зарядку", "Приключения Капельки", "Волшебный карандаш")), 10000));
		// A tile from outside the selection must be absent.
		assertFalse(Run.texts(boysToSix).contains("Гномы в саду"));
	}
}
