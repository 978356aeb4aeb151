/*
 * Collects a user name and password, and logs in to a fixed SIP domain through SetupActivity when
 * the apply image is tapped.
 */
package org.linphone.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.linphone.R;

public class LinphoneLoginFragment extends Fragment implements View.OnClickListener {
	private EditText login, password;
    private ImageView apply;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_linphone_login, container, false);

		login = (EditText) view.findViewById(R.id.setup_username);
		password = (EditText) view.findViewById(R.id.setup_password);
		apply = (ImageView) view.findViewById(R.id.setup_apply);
		apply.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setup_apply) {
			linphoneLogIn();
		}
	}

	public void linphoneLogIn() {
		// An empty user name does nothing; an empty password is still passed on to genericLogIn.
		if (login.length() == 0) {
			return;
		}
		SetupActivity.instance().genericLogIn(login.getText().toString(), password.getText().toString(), "sip.provider.example");
	}
}
