/*
 * Checks LinphoneActivity's start-up rule over three launches in one test: with no account, with
 * an account but no remember flag, and with the flag set to 1.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.linphone.setup.SetupActivity;
import org.linphone.setup.SetupFragmentsEnum;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	@Test
	public void launchOpensPinScreenUnlessRememberedAccountIsStored() throws Exception {
		assertTrue(Start.launch() instanceof SetupActivity);
		assertScreen(SetupFragmentsEnum.GENERIC_LOGIN);

		LinphonePreferences.instance().addAccount("1001", "secret1", "voip.example");
		assertTrue("an account without remember me", Start.launch() instanceof SetupActivity);

		// This writes the same preferences file and key that LinphoneActivity.onCreate reads, with
		// the one value that skips setup.
		RuntimeEnvironment.getApplication().getSharedPreferences("rootpref", Context.MODE_PRIVATE).edit().putInt("remember", 1).commit();
		Activity main = Start.launch();
		assertTrue(main instanceof LinphoneActivity);
		// The only stored account is also the newest, so the main screen shows it as user@domain.
		assertEquals("1001@voip.example", ((android.widget.TextView) main.findViewById(R.id.account)).getText().toString());
	}
}
