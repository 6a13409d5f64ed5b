/*
 * Shows the splash layout for three seconds while restoring the logged-in user's name, picture and
 * id into AppConstants from shared preferences, then opens HomeActivity and finishes. The stored
 * login method decides which set of preference keys is read; an unrecognised method leaves
 * AppConstants untouched. A delayed message drives the switch, and onDestroy removes it so leaving
 * early does not start HomeActivity.
 */
package com.app.rantableapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.app.rantableapplication.util.AppConstants;

public class SplashScreen extends Activity 
{
	/**
	 * Delay in milliseconds before the splash message is handled.
	 */
	public static final int SPLASHTIME = 3000; //3 sec
    private static final int STOPSPLASH = 0;
    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;
    
	 /**
	  * Runs when the delayed message arrives. The splash always finishes, but HomeActivity starts
	  * only when arg1 is SUCCESS.
	  */
	 private Handler splashHandler = new Handler() 
	 {

			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1==SUCCESS) {
					startActivity(new Intent(SplashScreen.this, HomeActivity.class));
				} else if (msg.arg1==FAILURE) {

				} 
				SplashScreen.this.finish();

			}
		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);
		
		//retrieve the shared preferences
		SharedPreferences sp = getSharedPreferences("rantable",Context.MODE_PRIVATE);
		
		//restore the logged in user's details for the login method used
		String loggedinVia = sp.getString("userloggedinvia", "");
		if(loggedinVia.equals("loggedinviatwitter"))
		{
			AppConstants.LOGGED_IN_USER_PIC=sp.getString("twprofilepic", "");
			AppConstants.LOGGED_IN_USERNAME=sp.getString("twusername", "");
			AppConstants.LOGGED_IN_USERID=sp.getString("twuserId", "");
		}
		else if(loggedinVia.equals("loggedinviafacebook"))
		{
			AppConstants.LOGGED_IN_USERNAME=sp.getString("fbusername", "");
			AppConstants.LOGGED_IN_USER_PIC=sp.getString("fbprofilepic", "");
			AppConstants.LOGGED_IN_USERID=sp.getString("fbuserId", "");
		}
		else if(loggedinVia.equals("loggedinviagoogleplus"))
		{
			AppConstants.LOGGED_IN_USERNAME=sp.getString("gpusername", "");
			AppConstants.LOGGED_IN_USER_PIC=sp.getString("gpprofilepic", "");
			AppConstants.LOGGED_IN_USERID=sp.getString("gpuserId", "");
		}
		else if(loggedinVia.equals("loggedinviarantable"))
		{
			AppConstants.LOGGED_IN_USERNAME=sp.getString("rtusername", "");
			AppConstants.LOGGED_IN_USER_PIC=sp.getString("rtprofilepic", "");
			AppConstants.LOGGED_IN_USERID=sp.getString("rtuserId", "");
		}
			
	
		  Message msg = new Message();
		  msg.what = STOPSPLASH;
		  splashHandler.sendMessageDelayed(msg, SPLASHTIME);
		  // Setting arg1 after queuing still works, because the same Message object is delivered
		  // three seconds later and read only then.
		  msg.arg1 = SUCCESS; 
	}

	@Override
	protected void onDestroy() {
		splashHandler.removeMessages(STOPSPLASH);
		super.onDestroy();
	}
	
}
