/*
 * Main screen: on create it registers itself as the shared instance, binds the account preferences
 * to the app and opens setup unless a remembered account exists; on every resume it shows the
 * newest stored account as user@domain.
 */
package org.linphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.linphone.setup.SetupActivity;

public class LinphoneActivity extends Activity {
	private static LinphoneActivity instance;
	public String user, password;
	public int responsecode;

	public static LinphoneActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// This must run before any account lookup, because every LinphonePreferences read goes
		// through the preferences file that setContext opens.
		LinphonePreferences.instance().setContext(this);
		setContentView(R.layout.main);

		// the setup is skipped only for a stored account that "remember me" kept
		int remember = getSharedPreferences("rootpref", MODE_PRIVATE).getInt("remember", 0);
		if (LinphonePreferences.instance().getAccountCount() == 0 || remember != 1) {
			// This activity is not finished here, so it stays beneath setup.
			startActivity(new Intent(this, SetupActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LinphonePreferences prefs = LinphonePreferences.instance();
		// The newest account has the highest index, count minus one, so -1 means no account is
		// stored.
		int last = prefs.getAccountCount() - 1;
		TextView account = (TextView) findViewById(R.id.account);
		if (last < 0) {
			account.setText(R.string.no_account);
		} else {
			account.setText(prefs.getAccountUsername(last) + "@" + prefs.getAccountDomain(last));
		}
	}
}
