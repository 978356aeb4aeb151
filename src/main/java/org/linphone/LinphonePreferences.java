/*
 * SIP accounts are kept as a dense list: index n owns the keys n_user, n_password and n_domain,
 * and count tells how many indices are in use. setContext must be called before any other method,
 * because every read and write goes through the preferences it opens.
 */
package org.linphone;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SIP accounts, kept in the app's preferences as account count and
 * user, password and domain per index.
 */
public class LinphonePreferences {
	private static LinphonePreferences instance;
	private SharedPreferences prefs;

	public static synchronized LinphonePreferences instance() {
		if (instance == null) {
			instance = new LinphonePreferences();
		}
		return instance;
	}

	public void setContext(Context context) {
		// The application context is used, so the singleton never holds on to the activity that
		// passes it in.
		prefs = context.getApplicationContext().getSharedPreferences("accounts", Context.MODE_PRIVATE);
	}

	public int getAccountCount() {
		return prefs.getInt("count", 0);
	}

	public String getAccountUsername(int n) {
		return prefs.getString(n + "_user", null);
	}

	public String getAccountPassword(int n) {
		return prefs.getString(n + "_password", null);
	}

	public String getAccountDomain(int n) {
		return prefs.getString(n + "_domain", null);
	}

	public void addAccount(String user, String password, String domain) {
		// A new account takes the next free index, which is the count before the call; with 2
		// stored, it lands at index 2 and count becomes 3.
		int n = getAccountCount();
		prefs.edit().putString(n + "_user", user).putString(n + "_password", password)
				.putString(n + "_domain", domain).putInt("count", n + 1).commit();
	}

	public void deleteAccount(int n) {
		int count = getAccountCount();
		// An index past the end leaves everything unchanged.
		if (n >= count) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		// Each later account moves down one place to close the gap. Deleting index 0 of 3 copies 1
		// to 0 and 2 to 1, then removes index 2. The reads here see committed values, because the
		// editor's changes apply only at commit.
		for (int i = n; i < count - 1; i++) {
			editor.putString(i + "_user", getAccountUsername(i + 1))
					.putString(i + "_password", getAccountPassword(i + 1))
					.putString(i + "_domain", getAccountDomain(i + 1));
		}
		int last = count - 1;
		editor.remove(last + "_user").remove(last + "_password").remove(last + "_domain")
				.putInt("count", last).commit();
	}
}
