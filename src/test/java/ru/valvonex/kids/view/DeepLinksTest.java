/*
 * Starts MainActivity with ACTION_VIEW intents on the rukidsiviclient scheme and checks where each
 * link lands. The landing place can be the fragment in R.id.base_fragment, the selected catalogue
 * tab, the started player activity, or, on a tablet, the settings screen with its menu item
 * selected. open builds a fresh activity per link and resets BaseUtils.isTablet first, top reads
 * the current fragment, and played waits for the started activity and checks that it was the only
 * one.
 */
package ru.valvonex.kids.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.valvonex.Run;
import ru.valvonex.child.R;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.view.BaseFragment;
import ru.valvonex.kids.media.FavoritesPlayerActivity;
import ru.valvonex.kids.media.VideoPlayerActivity;
import ru.valvonex.kids.view.widget.MainCatalogTabs;
import ru.valvonex.kids.view.widget.mainpage.MainMenuAdapter;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeepLinksTest {

	/** Each host the parser knows opens its screen on a phone; a link it can't read opens the catalogue. */
	@Test
	public void eachLinkOpensItsScreen() {
		// Pairs of link path and the fragment class expected on a phone. content/open/first, whose
		// id is not a number, is the unreadable link that must land on MainCatalogFragment.
		Object[][] screens = {
			{"catalogue/genre/id/1201", FragmentSelection.class}, {"downloads", MainDownloadsFragment.class},
			{"favourites", MainFavoritesFragment.class}, {"settings", MainSettingsFragmentPhone.class},
			{"settings/downloads", FragmentDownloadSettings.class}, {"settings/contactus", FragmentReportAProblem.class},
			{"settings/agreement", FragmentAgreement.class}, {"settings/account", FragmentLogin.class},
			{"promo", FragmentSubscriptionPromo.class}, {"content/open/first", MainCatalogFragment.class}};
		for (Object[] screen : screens) {
			// The path is the assertion message, so a failure names the link that went wrong.
			assertEquals(screen[0].toString(), screen[1], top(open((String) screen[0])).getClass());
		}
	}

	/** The catalogue opens on the link's tab, and its tab strip shows that tab. */
	@Test
	public void catalogueLinkShowsItsTab() {
		MainActivity activity = open("catalogue/all");
		// MainCatalogTabs is searched for inside the top fragment's own view.
		MainCatalogTabs tabs = Run.find(top(activity).getView(), MainCatalogTabs.class);
		assertTrue(tabs.findViewById(R.id.tab_all).isSelected());
		assertFalse(tabs.findViewById(R.id.tab_popular).isSelected());
	}

	/** A video, a compilation (from its first episode) and a collection (its first video, the rest beside it) are played. */
	@Test
	public void contentLinksPlayTheirContent() {
		Intent video = played(open("content/open/101"));
		assertEquals(101, video.getIntExtra(VideoPlayerActivity.EXTRA_CONTENT_ID, 0));
		// Each default is the opposite of the expected value, so a missing extra fails the check.
		assertFalse(video.getBooleanExtra(VideoPlayerActivity.EXTRA_COMPILATION, true));
		Intent compilation = played(open("compilation/open/201"));
		assertEquals(201, compilation.getIntExtra(VideoPlayerActivity.EXTRA_CONTENT_ID, 0));
		assertTrue(compilation.getBooleanExtra(VideoPlayerActivity.EXTRA_COMPILATION, false));
		Intent collection = played(open("collection/open/1201"));
		// A collection starts FavoritesPlayerActivity with its first video, 101, and the other two
		// in key_recommendation_array.
		assertEquals(FavoritesPlayerActivity.class.getName(), collection.getComponent().getClassName());
		assertEquals(101, collection.getIntExtra(VideoPlayerActivity.EXTRA_CONTENT_ID, 0));
		assertEquals(2, collection.getParcelableArrayExtra("key_recommendation_array").length);
	}

	/** On a tablet, a settings item opens inside the settings screen, its menu item selected. */
	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
	public void tabletOpensSettingsItemsInsideSettings() {
		MainActivity activity = open("settings/contactus");
		assertEquals(MainSettingsFragment.class, top(activity).getClass());
		assertTrue(Run.texts(top(activity).getView()).containsAll(Arrays.asList("Помощь", "Отправить")));
		// Index 3 of MainMenuAdapter must be the selected item for settings/contactus.
		assertEquals(3, ((MainMenuAdapter) ((ListView) activity.findViewById(R.id.list_view_menu)).getAdapter()).getSelectedItemPosition());
	}

	private static MainActivity open(String link) {
		StubServer.start();
		BaseUtils.isTablet = -1; // read once per process: this test runs phone and tablet in one
		// The scheme is added here, so callers pass only host and path.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rukidsiviclient://" + link));
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static BaseFragment top(MainActivity activity) {
		return activity.getFragmentHelper().findById(R.id.base_fragment);
	}

	/** The player the link started, once it has (a collection is loaded first). */
	private static Intent played(MainActivity activity) {
		// peekNextStartedActivity only looks, so the wait leaves the intent for
		// getNextStartedActivity to take.
		assertTrue(Run.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
		Intent player = shadowOf(activity).getNextStartedActivity();
		// A second started activity fails the test: each link must start exactly one player.
		assertNull(shadowOf(activity).getNextStartedActivity());
		return player;
	}
}
