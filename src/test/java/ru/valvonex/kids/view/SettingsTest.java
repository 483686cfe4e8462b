/*
 * Robolectric tests of the settings entries and of registering the device at start. The entries
 * covered are the help report, profile login by e-mail and through two web dialogs, logout, and
 * the agreement. newDevice() runs before and after every test and resets StubServer, the current
 * user, the device user and the subscription data, because these singletons outlive a test. Most
 * tests go through open(). It calls start() to build MainActivity and wait for the device user and
 * a poster. It then reaches the settings from the phone's drawer or the tablet's list, and picks
 * the wanted entry with choose(). click() and answer() idle 100 ms after their click; texts() and
 * dialogTexts() read what is shown.
 */
package ru.valvonex.kids.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.hippoapp.asyncmvp.core.Presenter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ru.valvonex.Run;
import ru.valvonex.child.R;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.LoginPasswordContainer;
import ru.valvonex.framework.utils.PaidUtils;
import ru.valvonex.framework.utils.ReportUtils;
import ru.valvonex.kids.model.database.Database;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.view.widget.spec.AsyncPoster;
import stubserver.StubServer;

/** The settings from the kids start: on a phone each entry is a screen, on a tablet it opens beside the list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Qualifiers of the tablet configuration that the tablet tests run under.
	 */
	private static final String TABLET = "sw720dp-w1280dp-h800dp-land";
	/**
	 * Host whose hit counts are read for the support, login, register and user info requests.
	 */
	private static final String ACCOUNTS = "www.streaming.example";

	/**
	 * Set by start(). The helpers read views from it, so they need start() or open() to have run
	 * first.
	 */
	private MainActivity activity;

	/** The users and the subscription are singletons that outlive a test: each test starts, and leaves, a device never seen. */
	@Before
	@After
	public void newDevice() {
		StubServer.start();
		StubServer.reset();
		UserController.getInstance().resetCurrentUser(Database.getInstance());
		UserController.getInstance().setVerimatrixUser(null);
		FvodController.getInstance().clearFvodData();
	}

	@Test
	public void reportIsCheckedThenReachesSupportAndThanks() {
		open("Помощь");
		// An empty report shows a hint and sends nothing. An address without a top-level domain is
		// rejected with no support request. Appending the missing part makes it valid, after which
		// exactly one support request goes out and an alert dialog confirms it.
		click(R.id.send);
		assertTrue(texts().contains("Введите сообщение"));
		type(R.id.subject, "Не играет мультфильм");
		type(R.id.email, "masha@example");
		click(R.id.send);
		assertTrue(texts().contains("Неверный e-mail"));
		assertEquals(0, StubServer.hits(ACCOUNTS, "/mobileapi/support/"));

		type(R.id.email, ".com");
		click(R.id.send);
		assertTrue(Run.until(() -> dialogTexts().contains("Сообщение отправлено"), 10000));
		assertEquals(1, StubServer.hits(ACCOUNTS, "/mobileapi/support/"));
		// the report's body names the app's version
		assertTrue(ReportUtils.getReportBody(activity, "").contains("Application version: 1.0\r\n"));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void reportThatFailsToSendTellsTheUser() {
		open("Помощь");
		click(R.id.send);
		// On a tablet the empty-message hint appears in a popup window, so its first text is read
		// from the application's latest popup.
		assertEquals("Введите сообщение", Run.texts(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).get(0));
		type(R.id.subject, "Не играет мультфильм");
		type(R.id.email, "masha@example.com");
		// Makes StubServer fail the support endpoint, so the send ends in the failure dialog.
		StubServer.fail(ACCOUNTS, "/mobileapi/support/");
		click(R.id.send);
		assertTrue(Run.until(() -> dialogTexts().contains("Не удалось отправить сообщение"), 10000));
	}

	@Test
	public void loginByEmailRefusesAWrongPasswordThenOpensTheProfile() {
		open("Профиль");
		type(R.id.email, "masha@example.com");
		type(R.id.password, "masha2015");
		// Login first asks in an alert about merging the device's data, and answer() presses its
		// positive button. The first password is refused and leaves no current user. setText then
		// replaces the password, not appends to it, and the second attempt logs in as user 1001.
		click(R.id.login);
		answer(DialogInterface.BUTTON_POSITIVE); // merge the device's data into the account
		assertTrue(Run.until(() -> dialogTexts().contains("Неверный логин или пароль"), 10000));
		assertNull(UserController.getInstance().getCurrentUser());

		((EditText) activity.findViewById(R.id.password)).setText("masha2014");
		click(R.id.login);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Run.until(() -> texts().contains("Маша Иванова"), 10000));
		assertEquals(1001, UserController.getInstance().getCurrentUserId());
	}

	/** VK's page in AuthDialog and Facebook's in the SDK's login dialog: both stand-ins refuse, and no one is logged in. */
	@Test
	public void loginThroughVkAndFacebookReachesTheirDialogsWhichRefuse() throws Exception {
		open("Профиль");
		// The VK dialog loads its authorize page, and browse() passes StubServer's redirect to the
		// dialog's WebViewClient, which closes the dialog.
		click(R.id.login_vkontakte);
		answer(DialogInterface.BUTTON_POSITIVE);
		Dialog vk = ShadowDialog.getLatestDialog();
		WebView page = Run.find(vk.getWindow().getDecorView(), WebView.class);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://oauth.vk.com/authorize?"));
		browse(page);
		assertFalse(vk.isShowing());

		click(R.id.login_facebook);
		answer(DialogInterface.BUTTON_POSITIVE);
		// LoginActivity is not launched automatically, so the test builds it from the queued
		// intent and sets its calling activity. The result it sets is handed back to MainActivity
		// by hand with receiveResult.
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET); // the manifest's, granted at install
		ActivityController<LoginActivity> facebook = Robolectric.buildActivity(LoginActivity.class, login.intent);
		shadowOf(facebook.get()).setCallingActivity(activity.getComponentName());
		facebook.setup();
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		page = Run.find(dialog.getWindow().getDecorView(), WebView.class);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://m.facebook.com/"));
		browse(page);
		assertTrue(facebook.get().isFinishing());
		shadowOf(activity).receiveResult(login.intent, shadowOf(facebook.get()).getResultCode(), shadowOf(facebook.get()).getResultIntent());
		assertTrue(Run.until(() -> Session.getActiveSession().isClosed(), 5000));

		assertNull(UserController.getInstance().getCurrentUser());
	}

	/** Logged in (merging the device's user) with a paid subscription; logging out brings back the device's user. */
	@Test
	@Config(qualifiers = TABLET)
	public void profileShowsTheUserAndLogoutRegistersTheDeviceAgain() {
		StubServer.setPaid(true);
		open("Профиль");
		// Keeps the device user's id so the test can check that logout brings back the same one.
		// The login goes straight to the Presenter as a login-password container, bypassing the
		// form.
		int device = UserController.getInstance().getVerimatrixUser().id;
		Presenter.getInst().sendModelMessage(6208, LoginPasswordContainer.createLoginPassword("petya@example.com", "petya2014", true));
		assertTrue(Run.until(() -> texts().contains("Петя Смирнов"), 10000));
		assertTrue(Run.until(() -> texts().toString().contains("Подписка действует до "), 10000));
		List<String> profile = texts();
		assertTrue(profile.contains("ID пользователя: 1002"));
		assertTrue(profile.contains("ID устройства: " + PaidUtils.getDeviceId(activity)));
		assertNull(UserController.getInstance().getVerimatrixUser());

		// Logout logs the device in again. That makes two device-login requests in total, one at
		// start and one now, and the device user id is the same as before.
		click(R.id.logout);
		assertTrue(Run.until(() -> UserController.getInstance().getVerimatrixUser() != null, 10000));
		assertNull(UserController.getInstance().getCurrentUser());
		assertEquals(device, UserController.getInstance().getVerimatrixUser().id);
		assertEquals(2, StubServer.hits(ACCOUNTS, "/mobileapi/user/login/verimatrix/"));
		assertTrue(Run.until(() -> texts().contains("Войти через Facebook"), 10000));
	}

	@Test
	public void agreementShowsItsText() {
		open("Соглашение");
		// Gives the agreement text 100 ms to be laid out before its items are read.
		Run.idle(100);
		assertTrue(texts().contains(activity.getString(R.string.agreement_text_item_1)));
		assertTrue(texts().contains(activity.getString(R.string.agreement_text_item_9)));
	}

	/**
	 * A device never seen is not found by its id, so it registers; billing answers paid only to a valid session, so
	 * the subscription shows that its session was sent. The next start checks that session and keeps it.
	 */
	@Test
	public void startRegistersTheDeviceAndItsSessionIsSent() {
		// The first start finds no device on the one login request, so it registers once. With the
		// paid flag set, isFvodActive turning true shows the session was sent to billing.
		StubServer.setPaid(true);
		start();
		User device = UserController.getInstance().getVerimatrixUser();
		assertEquals(1, StubServer.hits(ACCOUNTS, "/mobileapi/user/login/verimatrix/"));
		assertEquals(1, StubServer.hits(ACCOUNTS, "/mobileapi/user/register/verimatrix"));
		assertTrue(Run.until(() -> FvodController.getInstance().isFvodActive(), 10000));

		// The count is taken before the second start, so the wait passes only on a new user info
		// check. The register count stays at 1 and the session is unchanged.
		int checks = StubServer.hits(ACCOUNTS, "/mobileapi/user/info/");
		start();
		assertTrue(Run.until(() -> StubServer.hits(ACCOUNTS, "/mobileapi/user/info/") > checks, 10000));
		assertEquals(1, StubServer.hits(ACCOUNTS, "/mobileapi/user/register/verimatrix"));
		assertEquals(device.session, UserController.getInstance().getVerimatrixUser().session);
	}

	/** Starts MainActivity (a phone, or a tablet by the test's qualifiers) and waits for the device's user and the catalogue. */
	private void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls for up to 10 s until both the device user exists and an AsyncPoster is in the
		// decor view.
		assertTrue(Run.until(() -> UserController.getInstance().getVerimatrixUser() != null && Run.find(activity.getWindow().getDecorView(), AsyncPoster.class) != null, 10000));
	}

	/** Opens Настройки from the menu (the phone's drawer, opened by its button, or the tablet's list), then one of its entries. */
	private void open(String entry) {
		start();
		// On a phone the drawer has to be opened by its button before its menu can be read.
		if (!BaseUtils.isTablet()) click(R.id.left_action_button);
		choose(Run.find(activity.findViewById(BaseUtils.isTablet() ? R.id.list_view_menu : R.id.main_menu), ListView.class), "Настройки");
		choose((ListView) activity.findViewById(R.id.list_view), entry);
	}

	/** Taps the row of list that shows text, with the frames that the drawer's moves take. */
	private void choose(ListView list, String text) {
		// Runs 400 ms of frames before reading the rows and again after the tap, so drawer moves
		// finish. Children are only the laid-out rows, so the adapter position is the first
		// visible position plus the child index. If no row matches, an AssertionError lists the
		// texts found.
		Run.frames(activity.getWindow().getDecorView(), 400);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Run.texts(list.getChildAt(i)).contains(text)) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
				Run.frames(activity.getWindow().getDecorView(), 400);
				return;
			}
		}
		throw new AssertionError(text + " is not in " + Run.texts(list));
	}

	/** What a browser does with the page of a login dialog: asks the stand-in for it and follows its redirect. */
	private static void browse(WebView view) throws Exception {
		// Opens a real HTTP connection to the last loaded URL, trimmed, with redirects off so the
		// Location header can be read instead of followed.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl().trim()).openConnection();
		page.setInstanceFollowRedirects(false);
		String location = page.getHeaderField("Location");
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The client is first offered the URL through shouldOverrideUrlLoading. Only if it
		// declines is onPageStarted called, as a WebView would call it.
		if (!client.shouldOverrideUrlLoading(view, location)) client.onPageStarted(view, location, null);
		Run.idle(100);
	}

	/**
	 * Appends rather than replaces, so a second call extends the field, as the report test does
	 * with its address.
	 */
	private void type(int field, String text) {
		((EditText) activity.findViewById(field)).append(text);
	}

	private void click(int button) {
		activity.findViewById(button).performClick();
		Run.idle(100);
	}

	/**
	 * Presses a button of the most recently shown alert dialog, then idles 100 ms for its
	 * handler's effects.
	 */
	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Run.idle(100);
	}

	private List<String> texts() {
		return Run.texts(activity.getWindow().getDecorView());
	}

	private static List<String> dialogTexts() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty list while no alert dialog has been shown, so polls started before a
		// dialog appears do not throw.
		return dialog == null ? Collections.<String>emptyList() : Run.texts(dialog.getWindow().getDecorView());
	}
}
