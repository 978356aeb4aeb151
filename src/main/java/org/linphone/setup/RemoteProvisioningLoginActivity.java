package org.linphone.setup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class RemoteProvisioningLoginActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {

	}

	private void cancelWizard(boolean launchLinphoneActivity) {

	}

	private boolean storeAccount(String username, String password, String domain) {
		return false;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onBackPressed() {
		cancelWizard(false);
	}

}
