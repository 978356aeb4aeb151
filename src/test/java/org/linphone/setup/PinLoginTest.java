/*
 * Exercises PIN sign-in on the first setup screen against the Server's answers: accepted, unknown,
 * no credit, low credit, empty, offline, remembered, unreachable and unreadable. Each test types
 * the PIN, clicks apply and reacts to the resulting dialog. Expected accounts read
 * user:password@domain, as built by AppTest.account().
 */
package org.linphone.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.linphone.AppTest;
import org.linphone.LinphoneActivity;
import org.linphone.LinphonePreferences;
import org.linphone.R;
import org.linphone.Start;
import org.robolectric.shadows.ShadowAlertDialog;

public class PinLoginTest extends AppTest {

	@Test
	public void acceptedPinReplacesFirstAccountAndClosesSetup() throws Exception {
		Start.launch();
		// Two accounts are stored first so the test can see which one the PIN replaces. Afterwards
		// the count is still 2, "kept" has moved to index 0, and the PIN's account is last.
		LinphonePreferences.instance().addAccount("old", "pw", "voip.example");
		LinphonePreferences.instance().addAccount("kept", "pw", "voip.example");
		type(R.id.setup_username, "1111");
		apply();
		press(answer("Welcome, your credit is 20.00"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, LinphonePreferences.instance().getAccountCount());
		assertEquals("kept", LinphonePreferences.instance().getAccountUsername(0));
		assertEquals("1001:secret1@voip.example", account());
		assertTrue(SetupActivity.instance().isFinishing());
		assertEquals("1111", SetupActivity.instance().oldpin);
	}

	@Test
	public void unknownPinShowsMessageAndStays() throws Exception {
		signIn("9999");
		press(answer("Unknown PIN"), DialogInterface.BUTTON_POSITIVE);
		assertNull(account());
		assertFalse(SetupActivity.instance().isFinishing());
		assertScreen(SetupFragmentsEnum.GENERIC_LOGIN);
	}

	@Test
	public void pinWithoutCreditOpensRefillCardScreen() throws Exception {
		signIn("2222");
		press(answer("No credit left, please refill"), DialogInterface.BUTTON_POSITIVE);
		assertScreen(SetupFragmentsEnum.VALIDATE_PIN_FOR_REFILL);
		assertNull(account());
	}

	@Test
	public void lowCreditOffersRefillOrSignInAnyway() throws Exception {
		signIn("3333");
		press(answer("Low credit: 1.50, refill now?"), DialogInterface.BUTTON_POSITIVE);
		assertScreen(SetupFragmentsEnum.VALIDATE_PIN_FOR_REFILL);
		// The main screen from the launch records the low-credit answer's code in responsecode; 3
		// is the code Server sends for credit below LOW_CREDIT.
		assertEquals(3, LinphoneActivity.instance().responsecode);

		// A second round with the same PIN picks the negative button, which signs in despite the
		// low credit.
		signIn("3333");
		press(answer(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1003:secret3@voip.example", account());
	}

	@Test
	public void emptyPinSendsNothing() throws Exception {
		signIn("");
		// Real time is given for any request to be answered; a dialog that still has not appeared
		// is taken to mean nothing was sent.
		Thread.sleep(300);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void offlineSignsInWithPinAsUserAndPassword() throws Exception {
		// The device goes offline before signIn, so both the launch and apply see no network.
		offline();
		signIn("4321");
		press(answer("This Feature is offline mode"), DialogInterface.BUTTON_POSITIVE);
		// Offline, the PIN itself serves as both user and password.
		assertEquals("4321:4321@voip.example", account());
	}

	@Test
	public void rememberMeSkipsSetupAtNextStart() throws Exception {
		Start.launch();
		// Remember me is ticked before signing in, so the next launch goes straight to
		// LinphoneActivity.
		SetupActivity.instance().findViewById(R.id.rememberme).performClick();
		type(R.id.setup_username, "1111");
		apply();
		press(answer(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(Start.launch() instanceof LinphoneActivity);
	}

	@Test
	public void unreachableServiceShowsConnectionError() throws Exception {
		// Stopping the server leaves nothing listening, so the app's request cannot connect.
		server.stop();
		signIn("1111");
		press(answer("Connection Error"), DialogInterface.BUTTON_POSITIVE);
		assertNull(account());
	}

	@Test
	public void unreadableAnswerShowsConnectionError() throws Exception {
		signIn("1111");
		press(answer(), DialogInterface.BUTTON_POSITIVE);
		// From here on every request gets an HTML page instead of the JSON the app reads.
		serve("<html>Service unavailable</html>");
		signIn("1111");
		press(answer("Connection Error"), DialogInterface.BUTTON_POSITIVE);
		// The progress dialog must also be closed on the error path.
		assertFalse(GenericLoginFragment.progress.isShowing());
		assertFalse(SetupActivity.instance().isFinishing());
	}
}
