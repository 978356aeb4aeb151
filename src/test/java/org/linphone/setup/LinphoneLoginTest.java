/*
 * Drives the account-login screen opened from the PIN screen. An empty username must store nothing
 * and keep setup open. A filled one is stored with the domain sip.provider.example, which the test
 * never types.
 */
package org.linphone.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.linphone.AppTest;
import org.linphone.R;
import org.linphone.Start;

public class LinphoneLoginTest extends AppTest {

	@Test
	public void accountLoginStoresTypedAccountUnlessUsernameIsEmpty() throws Exception {
		Start.launch();
		SetupActivity.instance().findViewById(R.id.setup_account_login).performClick();
		idle();
		assertScreen(SetupFragmentsEnum.LINPHONE_LOGIN);

		type(R.id.setup_password, "pw");
		apply();
		assertNull(account());
		assertFalse(SetupActivity.instance().isFinishing());

		type(R.id.setup_username, "alice");
		apply();
		assertEquals("alice:pw@sip.provider.example", account());
	}
}
