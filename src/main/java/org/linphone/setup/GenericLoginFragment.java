/*
 * Sends the entered PIN to a provisioning service and, depending on the numeric code it returns,
 * shows a message, logs in with the account it hands back, or opens the refill flow. A tap on the
 * apply image runs onClick, which records the remember choice, checks connectivity and then either
 * offers an offline login or calls postData. postData posts a JSON request with AsyncHttpClient.
 * Its handler shows the progress dialog on start, copies the returned user and password into
 * SetupActivity and LinphoneActivity, then branches on the code. Response state lives in static
 * fields, so it outlives a single fragment instance.
 */
package org.linphone.setup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.R;

public class GenericLoginFragment extends Fragment implements View.OnClickListener {
	private EditText login, domain;
    private ImageView apply;
    private CheckBox remembercheckbox;
    /**
     * Set to true when a parsed reply's code is not 1; being static, it carries over between
     * requests and fragment instances.
     */
    public static boolean myreturn = false;
    private String user,password;
    /**
     * Domain passed to every genericLogIn call in this class and copied into SetupActivity on
     * success; nothing here reassigns it.
     */
    private String rdomain = "voip.example";
    /**
     * Last code parsed from a reply. It is updated only when both message and code parse;
     * otherwise it keeps its earlier value.
     */
    private static int responsecode; 
    	 // Progress Dialog Object  
private static JSONObject jsonresponse;
/**
 * Created by displayRegistrationInProgressDialog when a request starts; only the OK buttons of the
 * code-1 dialog and the connection-error dialog dismiss it.
 */
public static ProgressDialog progress; 
private String responseMessage = new String();

/**
 * Exposes the last parsed code to other classes; it is 0 until a reply has been parsed.
 */
public static int getResponsecode(){
	return responsecode;
}	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the login layout and wires the apply image to onClick; the fields are read
		// later, on each tap.
		View view = inflater.inflate(R.layout.setup_generic_login, container, false);
		
		login = (EditText) view.findViewById(R.id.setup_username);
		remembercheckbox = (CheckBox) view.findViewById(R.id.rememberme);
		apply = (ImageView) view.findViewById(R.id.setup_apply);
		apply.setOnClickListener(this);

		return view;
	}
   
	@Override
	public void onClick(View v) {
				
	Log.e("theroot","enter Onclick ");
		if (v.getId() == R.id.setup_apply) {
			
			Log.e("theroot", "log setup apply");
			
			// Stored before the empty check below, so even a blank entry overwrites oldnumber.
			LinphoneManager.getInstance().oldnumber = login.getText().toString(); 
			
			//save the checked remembercheckbox
			if(remembercheckbox.isChecked()){
				Log.e("theroot", "checkeddddddd");
			 	// Writes 1 under remember in the private rootpref file. commit writes
			 	// synchronously, so the read-back below sees the new value. Unchecking the box
			 	// never clears an earlier 1.
			 	SharedPreferences iPrefs = getActivity().getApplicationContext().getSharedPreferences("rootpref", Context.MODE_PRIVATE);
			 	SharedPreferences.Editor pre = iPrefs.edit();
			 	pre.putInt("remember", 1);
                pre.commit();
                int myvar = iPrefs.getInt("remember", 0);
                Log.e("theroot", "test remember"+myvar );
			 	
			}
			else{
				Log.e("theroot", "not checkeddddddd");
			}
			
			// if the user not enter the login dose not send the request
			if (login.getText() == null || login.length() == 0){
				return;
			}

	       
			// With no active network the offline dialog is shown. A network that exists but is
			// neither connected nor connecting leads to no action at all.
			ConnectivityManager cm =(ConnectivityManager)getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	         
        if (cm.getActiveNetworkInfo() == null) {
            // There are no active networks
            user = login.getText().toString();
            // Offline login uses the entered text as both the user name and the password.
            password = login.getText().toString();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());           
            alertDialogBuilder.setMessage("This Feature is offline mode");
           	
            alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialog, int which) {
            		// Removes the account at index 0 before genericLogIn adds the new one; codes 0
            		// and 3 use the same pair of calls.
            		LinphonePreferences.instance().deleteAccount(0);
            		
                    SetupActivity.instance().genericLogIn(user,password, rdomain);
            	}
             });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        else {
            if (cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
			    postData();
            } 
        }

		}
	}
	
	
	  /**
	    * Function to display simple Progress Dialog
	    * */
	   public void displayRegistrationInProgressDialog() {
	      // prepare for a progress bar dialog
	      progress = ProgressDialog.show(SetupActivity.instance(), null, null);
	      // White is drawn at alpha 200 of 255 over a full-screen window, so the screen behind
	      // shows faintly around the custom progress layout.
	      Drawable d = new ColorDrawable(getResources().getColor(android.R.color.white));
	      d.setAlpha(200);
	      progress.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	      progress.getWindow().setBackgroundDrawable(d);
	      progress.setContentView(R.layout.progress_dialog);
	      progress.show();
	   }  
	   
	   
	   
	   	/**
	   	 * Builds and posts the PIN request; the reply is handled later by the handler callbacks,
	   	 * not inside this method.
	   	 */
	   	public boolean postData() {
		// get android id
		String android_id = Settings.Secure.getString(getActivity()
				.getContentResolver(), Settings.Secure.ANDROID_ID);

		// get current language

		Locale current = getResources().getConfiguration().locale;

		// allow network access on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// Permits every operation on the calling thread from now on, not only for this request.
		StrictMode.setThreadPolicy(policy);

		// Request shape, for PIN 1234 on an English device: an object with action thisispin and
		// data holding pin 1234, source android, lang en and udid set to the device's Android ID.
		// It is sent as the single form field named request.
		JSONObject mainrequest = new JSONObject();
		JSONObject requestobject = new JSONObject();

		try {

			mainrequest.put("action", "thisispin");
			requestobject.put("pin", login.getText().toString());
			requestobject.put("source", "android");
			requestobject.put("lang", current.getLanguage());
			requestobject.put("udid", android_id);

			mainrequest.put("data", requestobject);
			
			// Assigned inside the try, so a JSONException from an earlier put leaves oldpin
			// unchanged.
			SetupActivity.instance().oldpin = login.getText().toString(); 

		} catch (JSONException e) {
			e.printStackTrace();
		}
 
		RequestParams params = new RequestParams();
		params.put("request", mainrequest.toString());

		AsyncHttpClient client = new AsyncHttpClient();

		// Queues the form post and returns at once; onStart shows the progress dialog, then
		// onSuccess or onFailure handles the outcome.
		client.post("https://voip.example:8085/rootwputil",
				params, new TextHttpResponseHandler() {
					@Override
					public void onStart() {

						Log.e("theroot", "enter on start");
						displayRegistrationInProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String httpResponse) {

						Log.e("theroot", "enter on success");

						Log.e("theroot code", String.valueOf(statusCode));

						// no earlier response is acted on when this one can't be read
						jsonresponse = new JSONObject();
						try {

							// If the body is not valid JSON, jsonresponse stays the empty object
							// set just above. The code lookup in finally then throws, and the
							// connection-error dialog appears.
							jsonresponse = new JSONObject(httpResponse);
							
							responseMessage = jsonresponse.getString("message");
							responsecode = jsonresponse.getInt("code");
							 // Fields are read in the order message, code, user, password. A
							 // missing field stops the remaining reads, leaving user and password
							 // from an earlier reply.
							 user = jsonresponse.getString("user");
						     password = jsonresponse.getString("password");
						     
						     // Shared through the activities' instances so that genericLogIn and
						     // later screens can use the returned account.
						     SetupActivity.instance().ruser = user;
						     SetupActivity.instance().rpassword = password;
						     SetupActivity.instance().rdomain = rdomain;
						     
						     LinphoneActivity.instance().user = user;
						     LinphoneActivity.instance().password = password;
						     LinphoneActivity.instance().responsecode = responsecode;
						     
						     
						     Log.e("theroot", SetupActivity.instance().ruser);
						     Log.e("theroot", SetupActivity.instance().rdomain);

						} catch (JSONException e1) {
							e1.printStackTrace();
						} finally {
						// the response code is handled even when parsing failed
						try {
							// The code is compared as text; getString converts a numeric 1 in the
							// reply, so it matches too.
							if (jsonresponse.getString("code")
									.equals("1")) {
								
                                Log.e("Code", "= 1");
								
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
								
								alertDialogBuilder.setMessage(responseMessage);
								
								alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						 			public void onClick(DialogInterface dialog, int which) {
						 				// Closing this alert also removes the progress dialog left
						 				// open since onStart.
						 				progress.dismiss();
							 		} 
						 	   });
								
								AlertDialog alertDialog = alertDialogBuilder.create();
								
								alertDialog.show();
								
							} else {
								Log.e("Code", "not not eual 1");
								// A code other than 0, 2 or 3 only sets this flag and shows
								// nothing.
								myreturn = true;
								
								// code 0: log in with the received account
								if(responsecode == 0){
																	
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
									
									alertDialogBuilder.setMessage(responseMessage);
									
									alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							 			public void onClick(DialogInterface dialog, int which) {
							 				
							   			    LinphonePreferences.instance().deleteAccount(0);
							   			    // Runs only when the user taps OK, using the user and
							   			    // password taken from this reply.
							   			    SetupActivity.instance().genericLogIn(user,password, rdomain);

								 		} 
							 	   });
									
									AlertDialog alertDialog = alertDialogBuilder.create();
									
									alertDialog.show();
									
									
								}
				// code 2: a refill is required
								
								 else if(responsecode == 2){
									 
										
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
										
										alertDialogBuilder.setMessage(responseMessage);
										
										alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								 			public void onClick(DialogInterface dialog, int which) {			
             									// Hands over to SetupActivity's refill screen
             									// without logging in.
             									SetupActivity.instance().displayRefillValidation();
									 			
									 			Log.e("theroot","youhave to refilllllll");
								 		} 
								 	   });
										
										AlertDialog alertDialog = alertDialogBuilder.create();
										
										alertDialog.show();
										 
									 
								 }
								
				// code 3: offer a refill or log in anyway
								else if(responsecode == 3){
									 
									
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
									
									alertDialogBuilder.setMessage(responseMessage);
									// Cancel logs in with the returned account anyway; OK opens
									// the refill screen instead.
									alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								 		   public void onClick(DialogInterface dialog, int which) {			   
								 			  LinphonePreferences.instance().deleteAccount(0);
								  			  SetupActivity.instance().genericLogIn(user,password, rdomain);
								 			  Log.e("theroot","Not refill");
						 			  
							 		   }
							 	   });
						 	   
								 	alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									 			public void onClick(DialogInterface dialog, int which) {
								 					SetupActivity.instance().displayRefillValidation();
									 				Log.e("theroot","I want to refill");
											 		} 
									 	   });
								 	
								 	 AlertDialog alertDialog = alertDialogBuilder.create();
									 alertDialog.show();
									 
								 }
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// A reply with no code is treated like a network failure and shows the
							// same error dialog.
							onFailure(statusCode, headers, httpResponse, e);
						}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String httpResponse, Throwable throwable) {
						Log.e("theroot", "enter on fail");

						// Shown for HTTP errors and unreadable replies alike; its OK button
						// dismisses the progress dialog.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						
						alertDialogBuilder.setMessage("Connection Error");
						
						alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				 			public void onClick(DialogInterface dialog, int which) {
				 				 progress.dismiss();
						 		} 
						 	   });
						
						AlertDialog alertDialog = alertDialogBuilder.create();
						
						alertDialog.show();
						
						
					}
				});

		Log.e("myreturn", Boolean.toString(myreturn));

		// Returns the flag as it stands when the post is queued. The handler sets it only after
		// the reply arrives, so a value from this request's reply is seen only by later callers.
		return myreturn;

	}
}
