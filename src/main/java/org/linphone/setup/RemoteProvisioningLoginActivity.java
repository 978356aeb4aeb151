/*
 * Takes a username, password and domain, stores them as an account through LinphonePreferences,
 * and then opens LinphoneActivity. Back closes the screen without opening it. LinphonePreferences
 * is given this activity as context in onCreate, before any account can be stored.
 */
package org.linphone.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.linphone.LinphoneActivity;
import org.linphone.LinphonePreferences;
import org.linphone.R;

public class RemoteProvisioningLoginActivity extends Activity implements View.OnClickListener {
	private EditText login, password, domain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_remote_provisioning_login);
		LinphonePreferences.instance().setContext(this);

		login = (EditText) findViewById(R.id.setup_username);
		password = (EditText) findViewById(R.id.setup_password);
		domain = (EditText) findViewById(R.id.setup_domain);
		findViewById(R.id.setup_apply).setOnClickListener(this);
	}

	/**
	 * Always finishes this activity. LinphoneActivity is started first only when requested.
	 */
	private void cancelWizard(boolean launchLinphoneActivity) {
		if (launchLinphoneActivity) {
			startActivity(new Intent(this, LinphoneActivity.class));
		}
		finish();
	}

	/**
	 * Rejects an empty username or domain; an empty password is accepted. Returns whether an
	 * account was added.
	 */
	private boolean storeAccount(String username, String password, String domain) {
		if (username.length() == 0 || domain.length() == 0) {
			return false;
		}
		LinphonePreferences.instance().addAccount(username, password, domain);
		return true;
	}

	@Override
	public void onClick(View v) {
		// If storing fails, the click is ignored and the screen stays open with no message.
		if (v.getId() == R.id.setup_apply
				&& storeAccount(login.getText().toString(), password.getText().toString(), domain.getText().toString())) {
			cancelWizard(true);
		}
	}

	@Override
	public void onBackPressed() {
		cancelWizard(false);
	}

}
