/*
 * Walks the refill path. PIN 2222 (no credit) or 3333 (low credit) leads through the dialog's
 * positive button to the card screen. There a card number is checked, and an accepted card opens
 * the refill screen with its balance and expiry. Tests then refill fully or partly, and check both
 * the dialogs and the credit left on the card through server.credit().
 */
package org.linphone.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.Test;
import org.linphone.AppTest;
import org.linphone.R;

public class RefillTest extends AppTest {

	/** Signs in with a PIN that needs a refill, then checks the refill card. */
	private void checkCard(String pin, String card) throws Exception {
		signIn(pin);
		// On the card screen, the card number goes into the field that reuses the setup_username
		// id.
		press(answer(), DialogInterface.BUTTON_POSITIVE);
		type(R.id.setup_username, card);
		apply();
	}

	private void toRefillScreen(String pin) throws Exception {
		checkCard(pin, "5555");
		// The refill screen appears only after the server answers the card check, so it is awaited
		// rather than checked at once.
		await(() -> shows(SetupFragmentsEnum.REFILL));
	}

	private static void refillPartly(String amount) {
		// This switches from the default full refill to a partial one before the amount is typed.
		SetupActivity.instance().findViewById(R.id.partiarbutton).performClick();
		type(R.id.setup_username, amount);
		apply();
	}

	private static String text(int id) {
		return ((TextView) SetupActivity.instance().findViewById(id)).getText().toString();
	}

	@Test
	public void acceptedCardShowsItsBalanceAndExpiry() throws Exception {
		toRefillScreen("2222");
		assertEquals("Balance: 10.00", text(R.id.refillbalancetext));
		assertEquals("Expires: 2099-12-31", text(R.id.refillexpiretext));
		// With full refill checked, the amount field holds the card's whole balance and cannot be
		// edited.
		assertEquals("10.00", text(R.id.setup_username));
		assertTrue(((RadioButton) SetupActivity.instance().findViewById(R.id.fullrbutton)).isChecked());
		assertFalse(SetupActivity.instance().findViewById(R.id.setup_username).isEnabled());
	}

	@Test
	public void refusedCardStaysOrSignsInWithPinAccount() throws Exception {
		checkCard("2222", "6666");
		press(answer("Refill card already used"), DialogInterface.BUTTON_POSITIVE);
		assertScreen(SetupFragmentsEnum.VALIDATE_PIN_FOR_REFILL);
		assertNull(account());

		// Applying again resends the card number still in the field; the negative button then
		// signs in with the PIN's own account.
		apply();
		press(answer("Refill card already used"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1002:secret2@voip.example", account());
	}

	@Test
	public void cardCheckWithoutNetworkSendsNothing() throws Exception {
		signIn("2222");
		press(answer(), DialogInterface.BUTTON_POSITIVE);
		offline();
		type(R.id.setup_username, "5555");
		apply();
		answer("Can't Process,No network");
		// A card credit still at 10.00 shows that no refill request reached the server.
		assertEquals(new BigDecimal("10.00"), server.credit("5555"));
	}

	@Test
	public void fullRefillMovesCardsWholeCreditAndSignsIn() throws Exception {
		toRefillScreen("2222");
		apply();
		press(answer("Refilled 10.00, your credit is 10.00"), DialogInterface.BUTTON_POSITIVE);
		// BigDecimal equality includes the scale: a card at 10.00 minus the whole 10.00 leaves
		// 0.00, not 0.
		assertEquals(new BigDecimal("0.00"), server.credit("5555"));
		assertEquals("1002:secret2@voip.example", account());
	}

	@Test
	public void partialRefillMovesTypedAmount() throws Exception {
		toRefillScreen("2222");
		refillPartly("4");
		// The message echoes the amount as typed, "4", while the stored values keep two decimals:
		// 10.00 minus 4 leaves 6.00 on the card.
		press(answer("Refilled 4, your credit is 4.00"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(new BigDecimal("6.00"), server.credit("5555"));
	}

	@Test
	public void refillAnswerWithoutMessageShowsConnectionError() throws Exception {
		toRefillScreen("2222");
		// An answer with a code but no message must count as a connection error and close the
		// progress dialog.
		serve("{\"code\": 0}");
		apply();
		press(answer("Connection Error"), DialogInterface.BUTTON_POSITIVE);
		assertFalse(RefillFragment.progress.isShowing());
		assertNull(account());
	}

	@Test
	public void refusedRefillGoesBackToPinScreenOrSignsInOnLowCredit() throws Exception {
		toRefillScreen("2222");
		// 50 exceeds the card's 10.00, so the refill is refused as a bad amount.
		refillPartly("50");
		press(answer("Bad amount"), DialogInterface.BUTTON_POSITIVE);
		assertScreen(SetupFragmentsEnum.GENERIC_LOGIN);
		assertNull(account());

		toRefillScreen("3333");
		// After the same refusal, a low-credit PIN signs in anyway instead of returning to the PIN
		// screen.
		refillPartly("50");
		press(answer("Bad amount"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("1003:secret3@sip.provider.example", account());
	}
}
