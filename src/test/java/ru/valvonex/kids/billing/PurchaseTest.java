/*
 * Covers the subscription purchase paths under both store answers. While the store answers unpaid,
 * every buy button in the app must show the failure dialog. A purchase the store accepts counts
 * only when the server confirms it. A purchase left unhandled is activated on the next start. The
 * store answer, the server's paid flag and the subscription data are process-wide, so they are
 * reset after each test.
 */
package ru.valvonex.kids.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.valvonex.Run;
import ru.valvonex.child.R;
import ru.valvonex.client.billingUtils.Purchase;
import ru.valvonex.kids.Kids;
import ru.valvonex.kids.media.VideoPlayerActivity;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.view.MainActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@After
	public void unpaid() {
		BillingHelper.setStoreAnswersPaid(false);
		StubServer.setPaid(false);
		FvodController.getInstance().clearFvodData();
	}

	/** The full favourites' and the download's dialogs, the favourites block, the downloads overlay, the promo and the player's disable-ads dialog: the store answers unpaid. */
	@Test
	public void everyBuyButtonFailsWithItsMessageWhileTheStoreAnswersUnpaid() throws Exception {
		MainActivity activity = Kids.start();
		View screen = activity.getWindow().getDecorView();
		Kids.fillFavourites(screen);
		// The fourth poster goes over the three-favourite limit, so its double tap opens the
		// dialog with the buy button.
		Kids.doubleTap(Kids.views(screen, R.id.image).get(3));
		assertTrue(Run.until(() -> Kids.dialog() != null, 5000));
		assertFails(Kids.dialog().findViewById(R.id.ok));
		// The second shown download button is used. The dialog it opens offers the subscription,
		// like the one for full favourites.
		Kids.tap(Kids.views(screen, R.id.download_btn).get(1));
		assertFails(Kids.dialog().findViewById(R.id.ok));

		// The fragments are switched directly rather than through the menu, so each buy button is
		// reached with no navigation steps.
		activity.showFragTwo(null, MainActivity.FRAGMENT_MAIN_FAVORITES);
		assertFails(Kids.first(screen, R.id.ok));
		activity.showFragTwo(null, MainActivity.FRAGMENT_MAIN_DOWNLOADS);
		assertFails(Kids.first(screen, R.id.buy_subscription_btn));
		activity.showFragTwo(null, MainActivity.FRAGMENT_SUBSCRIPTION_PROMO);
		assertFails(Kids.first(screen, R.id.buy_subscription));

		activity.showFragTwo(null, MainActivity.FRAGMENT_MAIN_CATALOG);
		// Returning to the catalogue rebuilds it, so the four posters are awaited again before one
		// is tapped.
		assertTrue(Run.until(() -> Kids.views(screen, R.id.image).size() == 4, 5000));
		Kids.tap(Kids.views(screen, R.id.image).get(1));
		// The tap only records the player's start intent, so the player is built from that intent
		// here.
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		player.findViewById(R.id.btn_disable_adv).performClick();
		assertFails(Kids.dialog().findViewById(R.id.ok));

		assertFalse(FvodController.getInstance().isFvodActive());
		// None of the failed attempts may reach the server's verify endpoint.
		assertEquals(0, StubServer.hits("www.video.example", "/mobileapi/billing/purchase/verify/"));
	}

	/** A purchase that a test's own call makes the store accept is confirmed with the server and turns the subscription on: the promo's prices and buttons go. */
	@Test
	public void aPurchaseTheStoreAcceptsIsActivatedAndTurnsTheSubscriptionOn() throws Exception {
		View screen = promo();
		// The store and the server must both say paid for the subscription to turn on. The third
		// test sets only the store.
		BillingHelper.setStoreAnswersPaid(true);
		StubServer.setPaid(true);
		Kids.first(screen, R.id.buy_subscription).performClick();
		// The progress text is read right after the click, while activation is still running.
		assertTrue(Run.texts(Kids.dialog().getWindow().getDecorView()).contains("Активируем покупку…"));
		assertTrue(Run.until(() -> FvodController.getInstance().isFvodActive(), 10000));
		assertEquals("Подписка оформлена", ShadowToast.getTextOfLatestToast());
		// The promo must show the no-ads state and stop showing the monthly price.
		assertTrue(Run.until(() -> Run.texts(screen).contains("Без рекламы") && !Run.texts(screen).contains("Всего 149 руб. в месяц"), 5000));
		assertTrue(Kids.views(screen, R.id.buy_subscription).isEmpty());
		assertFalse(PurchaseActivator.hasUnhandledPurchase());
	}

	/** The store's yes alone does not: the server, not told paid by the test, refuses to confirm it, the failure shows and nothing stays pending. */
	@Test
	public void theServerRefusesAPurchaseOnlyTheStoreAccepted() throws Exception {
		View screen = promo();
		BillingHelper.setStoreAnswersPaid(true);
		Kids.first(screen, R.id.buy_subscription).performClick();
		// The activator turning disabled marks the end of the refused attempt, before the dialog
		// is read.
		assertTrue(Run.until(() -> !PurchaseActivator.getInstance().isEnabled(), 10000));
		assertTrue(Kids.closeDialog().contains("Не удалось оформить подписку"));
		// Exactly one verify request is expected: no retry after the refusal.
		assertEquals(1, StubServer.hits("www.video.example", "/mobileapi/billing/purchase/verify/"));
		assertFalse(FvodController.getInstance().isFvodActive());
		assertFalse(PurchaseActivator.hasUnhandledPurchase());
	}

	/** A purchase whose activation never ended (the app was closed) is taken up again at the next start. */
	@Test
	public void aPurchaseLeftPendingIsActivatedAtTheNextStart() throws Exception {
		Kids.start();
		// The pending purchase is written after the first start, so only the next start can pick
		// it up.
		PurchaseActivator.setUnhandledPurchase(new Purchase("{\"productId\":\"ru.valvonex.child.subscription.month\",\"purchaseState\":0}", ""));
		StubServer.setPaid(true);
		// This second MainActivity's start is what has to take the pending purchase up.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(Run.until(() -> "Подписка оформлена".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(1, StubServer.hits("www.video.example", "/mobileapi/billing/purchase/verify/"));
		assertFalse(PurchaseActivator.hasUnhandledPurchase());
	}

	/** The promo screen, opened as settings open it. */
	private static View promo() throws Exception {
		MainActivity activity = Kids.start();
		activity.showFragTwo(null, MainActivity.FRAGMENT_SUBSCRIPTION_PROMO);
		return activity.getWindow().getDecorView();
	}

	private static void assertFails(View buy) {
		// closeDialog first idles the main looper, so the failure dialog that this click opens is
		// already showing when it is read.
		buy.performClick();
		assertTrue(Kids.closeDialog().contains("Не удалось оформить подписку"));
	}
}
