package ru.valvonex.kids.model.fvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.valvonex.Run;
import ru.valvonex.framework.model.UserController;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

	private final List<Message> views = new ArrayList<Message>();

	@After
	public void unpaid() {
		StubServer.setPaid(false);
	}

	/** The device gets a user (6201), then the subscription and its products come from the server (1102 → 1101). */
	@Test
	public void subscriptionFollowsTheServerAndStaysUnpaidUntilItSaysPaid() {
		StubServer.start();
		Presenter.getInst().subscribe(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				views.add(Message.obtain(msg));
				return true;
			}
		});
		Presenter.getInst().sendModelMessage(6201);
		assertTrue(Run.until(() -> has(6306), 10000));
		assertNotNull(UserController.getInstance().getExistUser().session);

		FvodData data = load();
		assertEquals("ru.valvonex.child.subscription.month", FvodController.getInstance().getFvodProduct().product_identifier);
		assertTrue(data.options.to < System.currentTimeMillis());
		assertFalse(FvodController.getInstance().isFvodActive());

		StubServer.setPaid(true);
		load();
		assertTrue(FvodController.getInstance().isFvodActive());
	}

	private FvodData load() {
		views.clear();
		Presenter.getInst().sendModelMessage(1102);
		assertTrue(Run.until(() -> has(1101), 10000));
		for (Message msg : views) {
			if (msg.what == 1101) return (FvodData) msg.obj;
		}
		return null;
	}

	private boolean has(int what) {
		for (Message msg : views) {
			if (msg.what == what) return true;
		}
		return false;
	}
}
