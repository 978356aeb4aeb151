/*
 * Shows the refill screen that follows PIN validation and sends the refill request. onCreateView
 * fills in the balance, expiry and balance number that RefillPinValidationFragment left on
 * SetupActivity, and it closes that fragment's progress dialog. The user keeps the full refill
 * (amount locked to the balance number) or picks partial (amount editable). Apply calls postData,
 * which posts a JSON "refill" action. The response code and LinphoneActivity's own responsecode
 * then decide which login SetupActivity runs next. The static progress dialog is shared with the
 * alert handlers that dismiss it.
 */
package org.linphone.setup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphonePreferences;
import org.linphone.R;

public class RefillFragment extends Fragment implements View.OnClickListener {

	private ImageView apply;
	private EditText amount;
	private EditText domain;
	private String user;
	private String password;
	private String rdomain = "sip.provider.example";
	private int responsecode;
	private JSONObject jsonresponse;
	private String responseMessage = new String();
	private RadioButton fullrbutton;
	private RadioButton partialrbutton;
	private TextView refillbalancetext;
	private TextView refillexpiretext;
	/**
	 * Static, so the alert handlers can reach it after the response. It is set each time a request
	 * starts (see displayRegistrationInProgressDialog).
	 */
	public static ProgressDialog progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.setup_refill, container, false);
		// The amount field reuses the setup_username view id from the layout.
		amount = (EditText) view.findViewById(R.id.setup_username);

		apply = (ImageView) view.findViewById(R.id.setup_apply);
		fullrbutton = (RadioButton) view.findViewById(R.id.fullrbutton);
		partialrbutton = (RadioButton) view.findViewById(R.id.partiarbutton);
		refillbalancetext = (TextView) view.findViewById(R.id.refillbalancetext);
		refillexpiretext = (TextView) view.findViewById(R.id.refillexpiretext);
		// These SetupActivity fields are filled by RefillPinValidationFragment's success handler
		// before displayRefill brings this fragment up.
		refillbalancetext.setText(SetupActivity.instance().balance);
		refillexpiretext.setText(SetupActivity.instance().expire);
		apply.setOnClickListener(this);
		amount.setOnClickListener(this);
		partialrbutton.setOnClickListener(this);
		fullrbutton.setOnClickListener(this);
		// Full refill is the default: the amount is preset to the balance number and locked, so it
		// is sent unchanged unless partial is chosen.
		fullrbutton.setChecked(true);
		amount.setText(SetupActivity.instance().balancenumber);
		amount.setEnabled(false);
		// This needs RefillPinValidationFragment.progress to be non-null. That fragment's request
		// set it in onStart before its success path led here.
		RefillPinValidationFragment.progress.dismiss();

		return view;
	}

	/**
	 * One listener handles three views: apply sends the request, the partial radio unlocks the
	 * amount, and the full radio resets and relocks it.
	 */
	public void onClick(View v) {
		Log.e("theroot", "enter Onclick ");
		int id = v.getId();
		if (id == R.id.setup_apply) {
			Log.e("theroot", "log setup apply");
			// With an empty amount, apply does nothing: no alert and no request.
			if (amount.getText() != null && amount.length() != 0) {
				ConnectivityManager cm = (ConnectivityManager) getActivity()
						.getApplicationContext().getSystemService(
								Context.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				// A null active network means no connection. Only an alert is shown and nothing is
				// posted.
				if (activeNetwork == null) {
					Log.e("theroot", amount.getText().toString());
					user = amount.getText().toString();
					password = amount.getText().toString();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());

					builder.setMessage("Can't Process,No network");
					AlertDialog dialog = builder.create();
					dialog.show();
					Log.e("theroot", "before refill");

				} else if (activeNetwork.isConnectedOrConnecting()) {

					// The request is posted only when the active network is connected or
					// connecting. A network in any other state gets no response to the click.
					postData();
				}
			}

		}

		if (id == R.id.partiarbutton) {
			amount.setEnabled(true);
			amount.requestFocus();

		}
		// Choosing full again discards any partial amount the user typed and restores the balance
		// number.
		if (id == R.id.fullrbutton) {
			amount.setText(SetupActivity.instance().balancenumber);
			amount.setEnabled(false);
		}

	}

	/**
	 * Builds a full-screen dialog on the SetupActivity instance, with a white background at alpha
	 * 200 of 255 and the custom progress layout. It stores the dialog in the static progress field
	 * so later handlers can dismiss it.
	 */
	public void displayRegistrationInProgressDialog() {
		progress = ProgressDialog.show(SetupActivity.instance(), null, null);

		Drawable d = new ColorDrawable(getResources().getColor(
				android.R.color.white));
		d.setAlpha(200);
		progress.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		progress.getWindow().setBackgroundDrawable(d);
		progress.setContentView(R.layout.progress_dialog);
		progress.show();
	}

	/**
	 * Sends {"action":"refill","data":{...}} as the form field "request". The data is built from
	 * the radio state, the amount text, and the PINs kept on SetupActivity. The reply is handled
	 * asynchronously in the handler below.
	 */
	public void postData() {
		Log.e("theroot", "About to refilll");
		Log.e("theroot",
				Boolean.toString(fullrbutton.isChecked()));
		Log.e("theroot",
				Boolean.toString(partialrbutton.isChecked()));
		Log.e("theroot", amount.getText().toString());

		String android_id = Settings.Secure.getString(getActivity()
				.getContentResolver(), Settings.Secure.ANDROID_ID);

		Configuration config = getResources().getConfiguration();
		Locale current = config.locale;
		// Replaces the calling thread's StrictMode policy with one that permits everything, so
		// StrictMode raises no violations for disk or network work on that thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		JSONObject mainrequest = new JSONObject();

		JSONObject requestobject = new JSONObject();

		try {

			mainrequest.put("action", "refill");
			// frompin is the PIN RefillPinValidationFragment just validated and saved as newpin.
			// topin is the oldpin held on SetupActivity.
			requestobject.put("frompin", SetupActivity.instance().newpin);
			requestobject.put("topin", SetupActivity.instance().oldpin);

			// If neither radio is checked, partialflag is left out. onCreateView checks full, so
			// one of them is normally set.
			if (fullrbutton.isChecked() == true) {
				requestobject.put("partialflag", "FALSE");

			} else if (partialrbutton.isChecked() == true) {
				requestobject.put("partialflag", "TRUE");
			}

			// The amount is sent as the raw text, not parsed as a number.
			requestobject.put("amount", amount.getText().toString());
			requestobject.put("source", "android");
			requestobject.put("lang", current.getLanguage());
			requestobject.put("udid", android_id);
			mainrequest.put("data", requestobject);

		} catch (JSONException e) {
			// A JSON failure is only logged. The request still goes out with whatever fields were
			// put before it.
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();

		params.put("request", mainrequest.toString());

		AsyncHttpClient client = new AsyncHttpClient();

		client.post("https://sip.provider.example:8085/rootwputil",
				params, new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						Log.e("theroot", "enter on start");
						// The dialog shown here is not closed by onFinish. It is dismissed from
						// the alert buttons in the code-1 "other" branch and in onFailure.
						displayRegistrationInProgressDialog();
					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						Log.e("theroot", "enter on success");
						try {

							// The reply must be JSON with "message" and "code". If either is
							// missing, a JSONException is thrown and handled by onFailure below.
							jsonresponse = new JSONObject(responseString);
							responseMessage = jsonresponse.getString("message");
							responsecode = jsonresponse.getInt("code");
							Log.v("theroott", jsonresponse.toString());
							// For code 1, the OK button branches on LinphoneActivity's
							// responsecode. With 1 or 3, it replaces account 0 using
							// LinphoneActivity's user and password. With any other value, it shows
							// the generic login screen and closes the progress dialog.
							if (responsecode == 1) {

								Log.e("lingphone act resp code",
										Integer.toString(LinphoneActivity
												.instance().responsecode));
								Log.e("theroot",
										"refill fragment response case == 1");
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
								builder.setMessage(responseMessage);
								builder.setPositiveButton(
										android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (LinphoneActivity.instance().responsecode == 1
														|| LinphoneActivity
																.instance().responsecode == 3) {
													Log.e("theroot",
															"refill fragment linpginr act response case == 1,3");
													// Account 0 is removed first so that genericLogIn
													// registers the replacement in its place.
													LinphonePreferences
															.instance()
															.deleteAccount(0);
													SetupActivity
															.instance()
															.genericLogIn(
																	LinphoneActivity
																			.instance().user,
																	LinphoneActivity
																			.instance().password,
																	"sip.provider.example");
												} else {

													Log.e("theroot",
															"refill fragment linpginr act response case other");
													SetupActivity
															.instance()
															.displayLoginGeneric();
													progress.dismiss();

												}

											}
										});
								AlertDialog dialog = builder.create();
								dialog.show();

							}

							else {
								// Any code other than 1: after OK, account 0 is replaced by a
								// login with the ruser, rpassword and rdomain stored on
								// SetupActivity.
								Log.e("theroot",
										"refill fragment response case == others");
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
								builder.setMessage(responseMessage);
								builder.setPositiveButton(
										android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												LinphonePreferences.instance()
														.deleteAccount(0);
												SetupActivity
														.instance()
														.genericLogIn(
																SetupActivity
																		.instance().ruser,
																SetupActivity
																		.instance().rpassword,
																SetupActivity
																		.instance().rdomain);

											}
										});
								AlertDialog dialog = builder.create();
								dialog.show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that cannot be parsed is sent through the failure path, so
							// the user sees "Connection Error".
							onFailure(statusCode, headers, responseString, e);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e("theroot", "enter on fail");
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setMessage("Connection Error");
						builder.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

										// Both dialogs must be non-null here.
										// GenericLoginFragment.progress has no null guard, unlike
										// in RefillPinValidationFragment.onCreateView.
										GenericLoginFragment.progress.dismiss();
										progress.dismiss();

									}
								});

						AlertDialog dialog = builder.create();

						dialog.show();
					}

				});

	}

}
