/*
 * Robolectric tests of search from MainActivity: suggestions while typing, the results screen,
 * suggestion taps and voice input. The helpers pick the field and the search button by
 * BaseUtils.isTablet(). On a phone they live in the action bar; on a tablet they are over the
 * screenshot view and in the top panel. Typing is simulated with setText, and the main looper's
 * clock is advanced by pause() or idleFor, because suggestions wait for the text to rest.
 * StubServer.hits on the search endpoint counts the requests that went out. suggestions() reads
 * the adapter's titles, and searchKey() fires the editor action the field declares.
 */
package ru.valvonex.kids.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.valvonex.Run;
import ru.valvonex.child.R;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.kids.media.VideoPlayerActivity;
import stubserver.StubServer;

/** The kids program's search, from MainActivity: suggestions while typing, the results screen, voice. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void phoneSearchesWithSuggestionsAndAResultsScreen() {
		searches();
	}

	/**
	 * Same flow as the phone test. The expected row count and the view holding the results field
	 * switch on BaseUtils.isTablet().
	 */
	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
	public void tabletSearchesWithSuggestionsAndAResultsScreen() {
		searches();
	}

	/** "Песенк" matches 23 contents: 4 suggestions, then results in two pages; closing the reopened search puts the word back. */
	private static void searches() {
		MainActivity activity = start();
		AutoCompleteTextView field = open(activity);
		field.setText("Песенк");
		// Advancing the main looper by 1000 ms lets the delayed suggestion request go out.
		pause();
		assertTrue(Run.until(() -> suggestions(field).size() == 4, 10000));
		assertEquals(Arrays.asList("Песенки на зарядку", "Песенка про зайку", "Песенка про мишку", "Песенка про ёлочку"), suggestions(field));

		searchKey(field);
		// all 23 once scrolled to the end: 8 rows of 3 on a phone, an indent and 5 rows of 5 on a tablet
		assertTrue(Run.until(() -> {
			ListView list = (ListView) activity.findViewById(R.id.base_fragment).findViewById(R.id.list_view);
			list.setSelection(list.getCount() - 1);
			Run.frames(list, 16);
			return list.getCount() == (BaseUtils.isTablet() ? 6 : 8);
		}, 10000));
		// Three requests in total: one for the suggestions and two for the two result pages.
		assertEquals(3, StubServer.hits("www.video.example", "/mobileapi/search/v3/"));

		// a touch on the results screen's field opens the search with the word; closing it puts the word back
		View bar = BaseUtils.isTablet() ? activity.findViewById(R.id.base_fragment) : activity.getActionBarContainer();
		AutoCompleteTextView resultsField = (AutoCompleteTextView) bar.findViewById(R.id.search_text);
		assertEquals("Песенк", resultsField.getText().toString());
		// A swipe whose start and end are the same point acts as a tap at (5, 5). The word moves
		// into the search field and the results field empties; closing the search restores it
		// after 100 ms of idling.
		Run.swipe(resultsField, 5, 5, 5, 5);
		assertEquals("Песенк", field(activity).getText().toString());
		assertEquals("", resultsField.getText().toString());
		activity.onBackPressed();
		Run.idle(100);
		assertEquals("Песенк", resultsField.getText().toString());
	}

	@Test
	public void aSuggestionOpensThePlayerForAVideoAndTheSerialScreenForACompilation() {
		MainActivity activity = start();
		AutoCompleteTextView field = open(activity);
		field.setText("Песенки");
		pause();
		assertTrue(Run.until(() -> suggestions(field).equals(Arrays.asList("Песенки на зарядку")), 10000));
		// getView builds the first suggestion's row and performClick runs its handler. The player
		// is started for a result, so it is read with getNextStartedActivityForResult.
		field.getAdapter().getView(0, null, null).performClick();
		Intent player = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(105, player.getIntExtra(VideoPlayerActivity.EXTRA_CONTENT_ID, 0));

		// A second open gives the field again. A compilation suggestion opens the serial screen,
		// seen by its title in the action bar, instead of the player.
		AutoCompleteTextView again = open(activity);
		again.setText("Капел");
		pause();
		assertTrue(Run.until(() -> suggestions(again).equals(Arrays.asList("Приключения Капельки")), 10000));
		again.getAdapter().getView(0, null, null).performClick();
		// the serial screen, titled with the compilation
		assertTrue(Run.until(() -> Run.texts(activity.getActionBarContainer()).contains("Приключения Капельки"), 5000));
	}

	@Test
	public void aVoiceResultIsSearchedAndNothingFoundIsShown() {
		MainActivity activity = start();
		AutoCompleteTextView field = open(activity);
		// The voice button starts the speech recognizer for a result. receiveResult then feeds
		// back two candidates, and only the first lands in the field.
		activity.findViewById(R.id.action_button_voice).performClick();
		Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
		shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("Жирафы", "Жираф"))));
		assertEquals("Жирафы", field.getText().toString());
		pause();
		// With no match, the adapter holds one row whose view is a TextView carrying the not-found
		// text.
		assertTrue(Run.until(() -> field.getAdapter().getCount() == 1, 10000));
		assertEquals("Ничего не найдено", ((TextView) field.getAdapter().getView(0, null, null)).getText().toString());

		// ENTER opens the results screen: its one row says that nothing was found
		View screen = activity.getWindow().getDecorView();
		// Down and up events go to the decor view. They reach the field only because start() gave
		// the window focus. Two search requests follow: the suggestions request and the results
		// request.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue(Run.until(() -> Run.texts(screen).contains("Ничего не найдено"), 10000));
		assertEquals(2, StubServer.hits("www.video.example", "/mobileapi/search/v3/"));
	}

	/** A request goes out only for 3 letters or more, and only after the text has rested for 1 s. */
	@Test
	public void suggestionsWaitForThreeLettersAndAPause() {
		MainActivity activity = start();
		AutoCompleteTextView field = open(activity);
		// Two letters send nothing, even after a 1000 ms pause. The three-letter text rests only
		// 500 ms before the four-letter text replaces it and restarts the wait. After 900 ms of
		// rest no request has gone out; 200 ms more brings the rest past 1000 ms and exactly one
		// request is made.
		field.setText("Ка");
		pause();
		field.setText("Кап");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		field.setText("Капе");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		Run.idle(300);
		assertEquals(0, StubServer.hits("www.video.example", "/mobileapi/search/v3/"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(Run.until(() -> suggestions(field).equals(Arrays.asList("Приключения Капельки")), 10000));
		assertEquals(1, StubServer.hits("www.video.example", "/mobileapi/search/v3/"));

		// under 3 letters and back to 3: the suggestion, gone with the new text, shows again after the pause
		field.setText("Ка");
		field.setText("Кап");
		assertTrue(Run.until(() -> suggestions(field).isEmpty(), 5000));
		pause();
		assertTrue(Run.until(() -> suggestions(field).equals(Arrays.asList("Приключения Капельки")), 10000));
		assertEquals(2, StubServer.hits("www.video.example", "/mobileapi/search/v3/"));
	}

	private static MainActivity start() {
		StubServer.start();
		// Resets StubServer after starting it, so the exact hit counts asserted later start from
		// its reset state.
		StubServer.reset();
		// a focused window, as on a device: keys reach the focused field only then
		return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
	}

	/** Taps the search button: the action bar's on a phone, the top panel's on a tablet. */
	private static AutoCompleteTextView open(MainActivity activity) {
		activity.findViewById(BaseUtils.isTablet() ? R.id.search : R.id.action_button_search).performClick();
		return field(activity);
	}

	/** The search field: in the action bar on a phone, over the screenshot on a tablet. */
	private static AutoCompleteTextView field(MainActivity activity) {
		View parent = BaseUtils.isTablet() ? activity.findViewById(R.id.screenshot_view) : activity.getActionBarContainer();
		return (AutoCompleteTextView) parent.findViewById(R.id.search_text);
	}

	private static void pause() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/** The soft keyboard's action key, as the field asks the keyboard to show it. */
	private static void searchKey(AutoCompleteTextView field) {
		EditorInfo info = new EditorInfo();
		InputConnection connection = field.onCreateInputConnection(info);
		// The mask keeps only the action bits of imeOptions, so the action performed is the one
		// the field advertises to a keyboard.
		connection.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
	}

	/**
	 * Titles are each adapter item's toString(). An adapter with no rows gives an empty list.
	 */
	private static List<String> suggestions(AutoCompleteTextView field) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = field.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) titles.add(adapter.getItem(i).toString());
		return titles;
	}
}
