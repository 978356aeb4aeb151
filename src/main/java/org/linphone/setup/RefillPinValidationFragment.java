/*
 * First refill step: takes a PIN, saves it on SetupActivity as newpin, and posts it as a
 * "validatepinforrefill" action. On success, the handler copies balance, balancenumber and expire
 * onto SetupActivity. Code 0 then opens the refill screen, which reads those fields. Code 1 shows
 * the server message with a way back to login. The static progress dialog is shown when the
 * request starts and dismissed when it finishes. RefillFragment.onCreateView also dismisses it.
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphonePreferences;
import org.linphone.R;

public class RefillPinValidationFragment extends Fragment implements
		View.OnClickListener {

	private ImageView apply;
	private EditText login;
	private EditText domain;
	private String user;
	private String password;
	private String rdomain = "sip.provider.example";
	private int responsecode;
	private JSONObject jsonresponse;
	private String responseMessage = new String();
	private String balance = new String();
	private String expire = new String();
	private String balancenumber = new String();
	/**
	 * Static, so RefillFragment can dismiss it once the refill screen is created.
	 */
	public static ProgressDialog progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.setup_refill_pin_validation,
				container, false);
		login = (EditText) view.findViewById(R.id.setup_username);
		apply = (ImageView) view.findViewById(R.id.setup_apply);
		apply.setOnClickListener(this);
		login.setOnClickListener(this);
		/**
		 * handles progress bar
		 */
		if (GenericLoginFragment.progress != null) {
			GenericLoginFragment.progress.dismiss();
		}
		return view;
	}

	public void onClick(View v) {
		Log.e("theroot", "enter Onclick pinvalidation");
		int id = v.getId();
		if (id == R.id.setup_apply) {
			Log.e("theroot", "Pin click applied");

			// An empty PIN makes apply do nothing.
			if (login.getText() != null && login.length() != 0) {
				ConnectivityManager cm = (ConnectivityManager) getActivity()
						.getApplicationContext().getSystemService(
								Context.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				// With no active network, only an alert is shown and no request is sent.
				if (activeNetwork == null) {
					user = login.getText().toString();
					password = login.getText().toString();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());

					builder.setMessage("Can't Process,No network");
					AlertDialog dialog = builder.create();
					dialog.show();
					Log.e("theroot", "about to check pinvalidation");

				} else if (activeNetwork.isConnectedOrConnecting()) {

					// The request is posted only when the network is connected or connecting.
					postData();
				}
			}

		}
	}

	/**
	 * Same full-screen, white (alpha 200 of 255) dialog as in RefillFragment. It is stored in this
	 * class's own static progress field.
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
	 * Builds {"action":"validatepinforrefill","data":{pin, source, lang, udid}} and posts it as
	 * the form field "request". The handler below routes on the returned code.
	 */
	public void postData() {

		String android_id = Settings.Secure.getString(getActivity()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		Configuration config = getResources().getConfiguration();
		Locale current = config.locale;
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		JSONObject mainrequest = new JSONObject();

		JSONObject requestobject = new JSONObject();
		try {

			mainrequest.put("action", "validatepinforrefill");
			requestobject.put("pin", login.getText().toString());
			requestobject.put("source", "android");
			requestobject.put("lang", current.getLanguage());
			requestobject.put("udid", android_id);
			mainrequest.put("data", requestobject);
			// newpin is set before any reply arrives, so it holds the last submitted PIN whatever
			// the server answers. RefillFragment later sends it as frompin.
			SetupActivity.instance().newpin = login.getText().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("theroot", android_id);
		Log.v("theroot", current.toString());
		RequestParams params = new RequestParams();
		params.put("request", mainrequest.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://sip.provider.example:8085/rootwputil",
				params, new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						Log.e("theroot", "enter on start");
						displayRegistrationInProgressDialog();
					}

					@Override
					public void onFinish() {
						// Runs when the request completes, after success or failure, so the dialog
						// from onStart is always closed.
						progress.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.v("theoot", responseString);
						try {

							// All five keys are required. The first missing one throws, the fields
							// after it are not assigned, and SetupActivity keeps its earlier
							// values for those.
							jsonresponse = new JSONObject(responseString);
							responseMessage = jsonresponse.getString("message");
							responsecode = jsonresponse.getInt("code");
							balance = jsonresponse.getString("balance");
							balancenumber = jsonresponse.getString("balancenumber");
							expire = jsonresponse.getString("expire");
							SetupActivity.instance().balance = balance;
							SetupActivity.instance().balancenumber = balancenumber;
							SetupActivity.instance().expire = expire;
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// The finally block runs even after a parse error, with responsecode
							// at its previous value. For a fresh fragment that value is 0, so a
							// malformed reply still opens the refill screen.
							if (responsecode == 0) {
								SetupActivity.instance().displayRefill();
							} else if (responsecode == 1) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
								builder.setMessage(responseMessage);
								builder.setPositiveButton(
										android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										});
								builder.setNegativeButton(
										android.R.string.cancel,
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

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setMessage("Connection Error");
						builder.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// Only GenericLoginFragment's dialog is dismissed here.
										// This fragment's own dialog is closed by onFinish.
										// GenericLoginFragment.progress must be non-null at this
										// point.
										GenericLoginFragment.progress.dismiss();

									}
								});

						AlertDialog dialog = builder.create();
						dialog.show();
					}

				});
	}

}
