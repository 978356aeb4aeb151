/*
 * Tests the login activity that takes username, password and domain together. A full form stores
 * the account, starts LinphoneActivity and finishes. An empty domain stores nothing and stays.
 * Back finishes without starting anything.
 */
package org.linphone.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.linphone.AppTest;
import org.linphone.LinphoneActivity;
import org.linphone.R;
import org.robolectric.Robolectric;

public class RemoteProvisioningLoginTest extends AppTest {

	/**
	 * JUnit makes a new test instance per method, so each test gets a new activity, built before
	 * startServer runs.
	 */
	private final RemoteProvisioningLoginActivity activity =
			Robolectric.setupActivity(RemoteProvisioningLoginActivity.class);

	private void signIn(String username, String password, String domain) {
		((TextView) activity.findViewById(R.id.setup_username)).setText(username);
		((TextView) activity.findViewById(R.id.setup_password)).setText(password);
		((TextView) activity.findViewById(R.id.setup_domain)).setText(domain);
		// performClick runs the handler at once, so these tests check results without idling the
		// looper.
		activity.findViewById(R.id.setup_apply).performClick();
	}

	@Test
	public void storesTypedAccountAndOpensMainScreen() {
		signIn("bob", "pw", "sip.example.org");
		assertEquals("bob:pw@sip.example.org", account());
		// getNextStartedActivity reports the intent the activity started, without launching it.
		assertEquals(LinphoneActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyDomainStoresNothingAndStays() {
		signIn("bob", "pw", "");
		assertNull(account());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backLeavesWithoutMainScreen() {
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
