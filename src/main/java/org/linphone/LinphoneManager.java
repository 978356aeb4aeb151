/*
 * Holds one lazily created shared instance; the method is synchronized so that racing first calls
 * still create only one.
 */
package org.linphone;

public class LinphoneManager {
	private static LinphoneManager instance;
	public String oldnumber;

	public static synchronized LinphoneManager getInstance() {
		if (instance == null) {
			instance = new LinphoneManager();
		}
		return instance;
	}
}
