/*
 * Setup screen that shows one login or refill fragment at a time in fragmentContainer. Each
 * display method swaps its fragment in, tagged with the SetupFragmentsEnum name, so the current
 * screen can later be found by tag. genericLogIn appends the account and finishes setup. The
 * public fields hold state that other classes read, such as oldpin.
 */
package org.linphone.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.linphone.LinphonePreferences;
import org.linphone.R;

public class SetupActivity extends FragmentActivity {
	private static SetupActivity instance;
	public String oldpin, newpin, ruser, rpassword, rdomain, balance, balancenumber, expire;

	public static SetupActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.setup);
		displayLoginGeneric();
	}

	private void changeFragment(Fragment fragment, SetupFragmentsEnum screen) {
		// replace removes whatever fragment the container held, so a lookup by tag finds only the
		// screen now shown.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentContainer, fragment, screen.name()).commit();
	}

	public void displayLoginGeneric() {
		changeFragment(new GenericLoginFragment(), SetupFragmentsEnum.GENERIC_LOGIN);
	}

	/**
	 * The View parameter gives this method the shape a layout onClick handler needs.
	 */
	public void displayLoginLinphone(View view) {
		changeFragment(new LinphoneLoginFragment(), SetupFragmentsEnum.LINPHONE_LOGIN);
	}

	public void displayRefillValidation() {
		changeFragment(new RefillPinValidationFragment(), SetupFragmentsEnum.VALIDATE_PIN_FOR_REFILL);
	}

	public void displayRefill() {
		changeFragment(new RefillFragment(), SetupFragmentsEnum.REFILL);
	}

	public void genericLogIn(String username, String password, String domain) {
		// The account is appended after any existing ones, so it becomes the one LinphoneActivity
		// shows on resume.
		LinphonePreferences.instance().addAccount(username, password, domain);
		finish();
	}
}
