/*
 * Starts the app from its launcher entry under Robolectric and prints the visible screen as text.
 * launch() follows the chain of activities: it builds one, lets the main looper settle, and builds
 * the next if that one started another. print walks the view tree depth first, printing texts, the
 * hints of empty fields and the descriptions of images.
 */
package org.linphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rootwputil.Server;

/**
 * The app's start, not one of the tests: Robolectric launches the manifest's launcher activity,
 * with the stand-in web service running, and this prints what the screen shows.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Launches the app as the home screen does, and each activity it starts; returns the one on top. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity top = null;
		while (intent != null) {
			// Robolectric does not start activities on its own, so the target class is loaded by
			// name and built here with that same intent.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start and resume, so both onCreate's
			// startActivity and onResume's screen text have run.
			top = Robolectric.buildActivity(type, intent).setup().get();
			// Idling lets posted work, such as fragment transactions, finish before the next
			// started activity is read.
			shadowOf(Looper.getMainLooper()).idle();
			// This returns null when nothing new was started, which ends the loop; a
			// LinphoneActivity that opens setup therefore yields the SetupActivity.
			intent = shadowOf(top).getNextStartedActivity();
		}
		return top;
	}

	@Test
	public void start() throws Exception {
		Server server = new Server();
		server.start();
		try {
			Activity top = launch();
			System.out.println("Screen: " + top.getClass().getSimpleName());
			print(top.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		// A hidden view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint in brackets, so it reads as "[hint]" rather than as a
			// blank line.
			String shown = text.length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		} else if (view instanceof ImageView && view.getContentDescription() != null) {
			System.out.println("  Image: " + view.getContentDescription());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
