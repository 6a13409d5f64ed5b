package com.app.rantableapplication;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.app.rantableapplication.util.AppConstants;
import com.app.rantablesettings.GooglePlusLogin;
import com.app.rantablesettings.UpdatePlusClient;

/**
 * The main screen: holds mainContainer, where HomeFragment and every other screen is shown.
 */
public class HomeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.mainContainer, new HomeFragment(), "HomeFragment")
					.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GooglePlusLogin starts the sign-in resolution on this activity; hand its result to the waiting client.
		if (requestCode == GooglePlusLogin.RC_SIGN_IN && !AppConstants.mStack.isEmpty()) {
			((UpdatePlusClient) AppConstants.mStack.peek()).callOnactivity();
		}
	}
}
