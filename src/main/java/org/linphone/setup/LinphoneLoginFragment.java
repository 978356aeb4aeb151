package org.linphone.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

public class LinphoneLoginFragment extends Fragment implements View.OnClickListener {
	private EditText login, password;
    private ImageView apply;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onClick(View v) {
	}

	public void linphoneLogIn() {
	}
}
