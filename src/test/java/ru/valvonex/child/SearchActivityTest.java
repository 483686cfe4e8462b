/*
 * Tests the search screen: a query shows matching tiles, a blank query is turned down before any
 * request, a query with no match says so, and leaving during a search ends without error. setUp
 * starts and resets the server, then builds a fresh SearchActivity and keeps its decor view and
 * search field; request counts come from server hits on the search path.
 */
package ru.valvonex.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.valvonex.Run;
import ru.valvonex.child.ui.activities.SearchActivity;
import ru.valvonex.child.ui.controls.SearchBar;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SearchActivityTest {
	private SearchActivity search;
	private View screen;
	private EditText field;

	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		screen = search.getWindow().getDecorView();
		field = (EditText) search.findViewById(R.id.search_edit);
	}

	@Test
	public void aQueryShowsTheMatchingTiles() {
		assertTrue(search.findViewById(R.id.menu_search_btn).isSelected());
		field.setText("пёс");
		Run.find(screen, SearchBar.class).getSearchBtn().performClick();
		assertTrue(Run.until(() -> Run.texts(screen).contains("Космический пёс"), 10000));
		// The first three texts in drawing order are the screen title, the field's own text and
		// the first tile.
		assertEquals(Arrays.asList("Поиск", "пёс", "Космический пёс"), Run.texts(screen).subList(0, 3));
		// a tap on the field selects the query, so that typing replaces it
		field.performClick();
		// The query has 3 characters, so the selection 0 to 3 covers all of it.
		assertEquals(0, field.getSelectionStart());
		assertEquals(3, field.getSelectionEnd());
	}

	@Test
	public void aBlankQueryAsksForOneAndAQueryWithNoMatchSaysSo() {
		field.setText("  ");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The message is formatted with the raw query, spaces included.
		assertTrue(Run.texts(screen).contains(search.getString(R.string.empty_search_request, "  ")));
		// No request at all: the blank query is turned down on the device.
		assertEquals(0, StubServer.hits("www.kids-video.example", "/mobileapi/search/"));
		field.setText("жираф");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Run.until(() -> Run.texts(screen).contains(search.getString(R.string.empty_content, "жираф")), 10000));
		// Exactly one request, for the non-blank query.
		assertEquals(1, StubServer.hits("www.kids-video.example", "/mobileapi/search/"));
	}

	@Test
	public void leavingTheScreenWhileASearchRunsEndsCleanly() {
		// A separate controller so it can be destroyed; the activity from setUp is left alone.
		ActivityController<SearchActivity> leaving = Robolectric.buildActivity(SearchActivity.class).setup();
		((EditText) leaving.get().findViewById(R.id.search_edit)).setText("пёс");
		Run.find(leaving.get().getWindow().getDecorView(), SearchBar.class).getSearchBtn().performClick();
		leaving.pause().stop().destroy();
		// the answer comes after the screen has gone, and is dropped
		assertTrue(Run.until(() -> StubServer.hits("www.kids-video.example", "/mobileapi/search/") == 1, 10000));
		// Another second lets the late answer reach the main looper; the test passes when handling
		// it on the destroyed screen throws nothing.
		Run.idle(1000);
	}
}
