/*
 * Robolectric shadow of DownloadManager, plus static helpers shared by the download tests. start
 * clears the saved service, sets the free space, starts StubServer and MainActivity, and waits
 * until the app is ready. stop must run after each test to close the activity, the status service
 * and StubServer. In between, tests store or queue videos, finish downloads by hand with complete,
 * and pass the status service's starts on with services or removed. tap, menu and answer drive the
 * screen and its dialogs, while dialog and find read them.
 */
package ru.valvonex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.kids.model.Requester;
import ru.valvonex.kids.model.downloads.DownloadStatusService;
import ru.valvonex.kids.model.downloads.DownloadVideoInfo;
import ru.valvonex.kids.model.downloads.DownloadsInfoProvider;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.view.DialogFragmentUserGuide;
import ru.valvonex.kids.view.MainActivity;
import stubserver.StubServer;

/**
 * The platform's side of downloads, for the tests that download (@Config(shadows = Downloads.class)): Robolectric's
 * DownloadManager, its cursor walked to its end as the platform's is (isAfterLast), a queued download completed as
 * the platform does it (the file fetched from the stand-in into the request's destination, then
 * ACTION_DOWNLOAD_COMPLETE), the free space of the app's storage, and the status service run while the app starts it;
 * with the kids start and the taps these tests make on it.
 */
@Implements(DownloadManager.class)
public class Downloads extends ShadowDownloadManager {

	/**
	 * Built from the first status service start that services hands on, then reused; start clears
	 * it so each test builds its own.
	 */
	private static ServiceController<DownloadStatusService> service;
	/**
	 * Kept so that stop can close the activity.
	 */
	private static ActivityController<MainActivity> main;

	@Implementation
	protected Cursor query(DownloadManager.Query query) {
		return new CursorWrapper(super.query(query)) {
			@Override
			public boolean isAfterLast() {
				// Wraps Robolectric's cursor so an empty result counts as past the end at any
				// position, including the -1 before the first moveToNext, and a filled one counts
				// as past the end once the position reaches the count.
				return getCount() == 0 || getPosition() >= getCount();
			}
		};
	}

	/**
	 * Starts the kids program on the phone (or the test's qualifiers) on the stand-in, paid only when the test says so,
	 * and waits for its catalogue and subscription; its storage has a gigabyte free.
	 */
	public static ActivityController<MainActivity> start(boolean paid) throws Exception {
		// Cleared before anything runs, so a service from the previous test is not reused.
		service = null;
		space(1L << 30);
		StubServer.start();
		StubServer.setPaid(paid);
		// setup runs create, start and resume before the waits below.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		View root = main.get().getWindow().getDecorView();
		// Ready means, within 20 seconds: the download button shows, FVOD activity matches paid,
		// and the FVOD product has loaded.
		assertTrue(Run.until(() -> find(root, R.id.download_btn) != null
				&& FvodController.getInstance().isFvodActive() == paid && FvodController.getInstance().getFvodProduct() != null, 20000));
		// the start screen's time passes, and the user guide that follows it on a first start is closed
		assertTrue(Run.frames(root, 10000, () -> ShadowDialog.getLatestDialog() instanceof DialogFragmentUserGuide));
		// Closed so that tests begin on the main screen.
		ShadowDialog.getLatestDialog().dismiss();
		return main;
	}

	/** After each test: the kids start closes as on a device, so that nothing of it goes on into the next test. */
	public static void stop() {
		// The activity goes through pause, stop and destroy in the order a device uses.
		main.pause().stop().destroy();
		if (service != null) service.destroy();
		// Resets StubServer's state, such as paid, for the next test.
		StubServer.reset();
	}

	/** Stores content as the download helper leaves it once the videos are downloaded (status 4), each of size bytes. */
	public static void stored(ShortContentInfo content, long size, Video... videos) {
		DownloadsInfoProvider provider = new DownloadsInfoProvider();
		provider.addContentInfo(content);
		for (Video video : videos) {
			DownloadVideoInfo info = new DownloadVideoInfo();
			info.video_id = video.id;
			info.content_id = content.id;
			info.status = 4;
			// Every video of the call gets the same size.
			info.contentSize = size;
			info.video = video;
			provider.addVideo(info);
		}
	}

	/** Stores the videos as the download helper leaves a video downloaded from its poster, each of size bytes. */
	public static void storedVideos(long size, int... ids) throws Exception {
		for (int id : ids) {
			Video video = new Video();
			video.id = id;
			video.compilation = -1;
			// Each id gets its own content from Requester, holding only that one video.
			stored(Requester.getContentInfo(true, id), size, video);
		}
	}

	/** The free space of the app's storage, in bytes (Robolectric's StatFs has none). */
	public static void space(long bytes) {
		// Divides by a 4096-byte block: 1 << 30 bytes gives 262144 blocks. The int cast holds only
		// while bytes stay below 2^31 blocks.
		int blocks = (int) (bytes / 4096);
		// Total is one block more than the free and available counts, which both equal blocks.
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), blocks + 1, blocks, blocks);
	}

	public static ShadowDownloadManager manager() {
		// The shadow of the app's own DownloadManager, the class this shadow replaces, so its
		// requests are the ones the app queued.
		return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/** Waits until the download manager has count requests and the app has stored each of these videos as queued (2). */
	public static void queued(int count, int... videoIds) {
		// Polls for up to 5 seconds. Each poll rereads storage through a new provider, and a
		// missing video or any other status fails that poll.
		assertTrue(Run.until(() -> {
			for (int id : videoIds) {
				DownloadVideoInfo video = new DownloadsInfoProvider().getVideo(id);
				if (video == null || video.status != 2) return false;
			}
			// The count must be exact, so extra requests also fail the wait.
			return manager().getRequestCount() == count;
		}, 5000));
	}

	/** Fetches download id's file from the stand-in into its destination, marks it successful and tells the app. */
	public static void complete(long id) throws Exception {
		ShadowDownloadManager.ShadowRequest request = shadowOf(manager().getRequest(id));
		// The request's destination is a file URI; its path is where the download is written.
		File file = new File(request.getDestination().getPath());
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			// Fetches the request's URI over a real connection, replacing any file already at the
			// destination.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Sizes and status come from the written file and are set before the broadcast, so an app
		// that queries on ACTION_DOWNLOAD_COMPLETE sees a finished download.
		request.setTotalSize(file.length());
		request.setBytesSoFar(file.length());
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}

	/** Hands the starts of the status service that the app asked for to the running service, then lets millis pass. */
	public static void services(View root, long millis) {
		// Drains every queued start of the status service; nextStart drops starts of other
		// services on the way.
		for (Intent intent; (intent = nextStart(true)) != null; ) {
			// The first start's intent builds and creates the service; every start, that one
			// included, then goes to startCommand.
			if (service == null) service = Robolectric.buildService(DownloadStatusService.class, intent).create();
			service.withIntent(intent).startCommand(0, 0);
		}
		Run.frames(root, millis);
	}

	/** After a removal: hands the status service, which removes what is marked, each start that the app asks for until done says the removal is over. */
	public static void removed(View root, BooleanSupplier done) {
		assertTrue(Run.until(() -> {
			// Each poll hands on new starts and runs frames for 100 ms, for up to 10 seconds in
			// all.
			services(root, 100);
			return done.getAsBoolean();
		}, 10000));
		// A last one-second round handles any starts the app asked for after done turned true.
		services(root, 1000);
	}

	/** The next start of the status service that the app asked for (taken, or left for later), passing over other services. */
	private static Intent nextStart(boolean take) {
		Application app = RuntimeEnvironment.getApplication();
		// The loop's update step takes each peeked intent off the queue, so starts of other
		// services are removed as they are passed over.
		for (Intent intent; (intent = shadowOf(app).peekNextStartedService()) != null; shadowOf(app).getNextStartedService()) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(DownloadStatusService.class.getName())) {
				// With take false, the intent stays queued for the next call.
				return take ? shadowOf(app).getNextStartedService() : intent;
			}
		}
		return null;
	}

	/** A finger's tap on view, then the time the app takes to tell it from a double tap. */
	public static void tap(View root, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// A swipe that starts and ends on the view's centre, in window coordinates, acts as a
		// single tap.
		Run.swipe(root, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
		Run.frames(root, 600);
	}

	/** Opens the phone drawer's item at position (1 catalogue, 2 downloads, 3 favourites, 4 settings). */
	public static void menu(View root, int position) {
		ListView menu = Run.find(root.findViewById(R.id.main_menu), ListView.class);
		// getChildAt counts visible children, so it matches the adapter position only while the
		// drawer is scrolled to the top; position also serves as the id.
		menu.performItemClick(menu.getChildAt(position), position, position);
		Run.frames(root, 1000);
	}

	/** Waits for a dialog with button (an AlertDialog's button or a view of the app's own dialogs), and presses it. */
	public static void answer(int button) {
		// Waits up to 5 seconds, then idles 300 ms after the click.
		assertTrue(Run.until(() -> button(button) != null, 5000));
		button(button).performClick();
		Run.idle(300);
	}

	private static View button(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A latest dialog that is dismissed or not showing counts as none.
		if (dialog == null || !dialog.isShowing()) return null;
		// AlertDialog buttons are looked up by DialogInterface's button constants, and other
		// dialogs' views by their view id.
		return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button) : dialog.findViewById(button);
	}

	/**
	 * An AlertDialog's positive button, for passing to answer.
	 */
	public static final int YES = DialogInterface.BUTTON_POSITIVE;

	/** The texts that the last dialog shows, joined by "|"; none while it is not showing. */
	public static String dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns an empty string when no dialog shows.
		return dialog == null || !dialog.isShowing() ? "" : String.join("|", Run.texts(dialog.getWindow().getDecorView()));
	}

	/** The first shown view with id under view. */
	public static View find(View view, int id) {
		// Searches depth first, each parent before its children; a view is returned only if it and
		// its ancestors are shown.
		if (view.getId() == id && view.isShown()) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), id);
			if (found != null) return found;
		}
		return null;
	}
}
