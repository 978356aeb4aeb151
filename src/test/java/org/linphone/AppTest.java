/*
 * Base class for the app's Robolectric tests. Each test gets a new Server, started before the test
 * and stopped after it. Helpers drive the setup screen through SetupActivity.instance(): they type
 * into fields, click, flush the main looper and wait for dialogs. Server answers can take real
 * time, so await polls and idles until a condition holds. account() reads back what the app
 * stored.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.linphone.setup.SetupActivity;
import org.linphone.setup.SetupFragmentsEnum;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import rootwputil.Server;

/** Runs each test against a fresh stand-in web service, with the steps a user takes through the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Server server;
	/**
	 * This is the dialog that answer() last returned, so the next call waits for a newer one
	 * instead of handing back the same dialog.
	 */
	private Dialog answered;

	@Before
	public void startServer() throws Exception {
		server = new Server();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** From now on the web service answers each request with this body. */
	protected void serve(String body) throws Exception {
		// The running server is stopped first, because every Server binds the same fixed address
		// in start().
		server.stop();
		// The override skips the data-backed answers: every request, whatever its action, gets
		// this body with status 200.
		server = new Server() {
			@Override
			protected String respond(String request) {
				return body;
			}
		};
		server.start();
	}

	protected static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, getActiveNetworkInfo() returns null, which is how Android
		// reports that no network is connected.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Launches the app and signs in on the PIN screen. */
	protected static void signIn(String pin) throws Exception {
		Start.launch();
		// On the PIN screen, the PIN is typed into the setup_username field.
		type(R.id.setup_username, pin);
		apply();
	}

	protected static void type(int id, String text) {
		((TextView) SetupActivity.instance().findViewById(id)).setText(text);
	}

	protected static void apply() {
		SetupActivity.instance().findViewById(R.id.setup_apply).performClick();
		// Flushing the main looper lets the click's posted work, such as fragment changes, run
		// before the test inspects the screen.
		idle();
	}

	/** Waits until the condition holds, while the web service's answer comes in. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// The wait gives up after 200 rounds of 50 ms sleeps, about ten seconds plus the time
		// spent idling.
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("nothing shown");
	}

	/** Waits for the next dialog that is not the progress dialog. */
	protected AlertDialog answer() throws InterruptedException {
		await(() -> {
			Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The progress dialog and the last answered dialog are both skipped, since either can
			// still be the latest while the new answer is pending.
			return dialog != null && dialog != answered && dialog.isShowing() && !(dialog instanceof ProgressDialog);
		});
		answered = ShadowAlertDialog.getLatestAlertDialog();
		return (AlertDialog) answered;
	}

	protected AlertDialog answer(String message) throws InterruptedException {
		AlertDialog dialog = answer();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean shows(SetupFragmentsEnum screen) {
		// This works because SetupActivity tags each fragment with its enum name.
		return SetupActivity.instance().getSupportFragmentManager().findFragmentByTag(screen.name()) != null;
	}

	protected static void assertScreen(SetupFragmentsEnum screen) {
		assertTrue(screen.name(), shows(screen));
	}

	/** The last stored account as user:password@domain, or null. */
	protected static String account() {
		LinphonePreferences prefs = LinphonePreferences.instance();
		// The same indexing as LinphoneActivity picks the newest account; the result reads
		// user:password@domain.
		int last = prefs.getAccountCount() - 1;
		return last < 0 ? null
				: prefs.getAccountUsername(last) + ":" + prefs.getAccountPassword(last) + "@" + prefs.getAccountDomain(last);
	}
}
