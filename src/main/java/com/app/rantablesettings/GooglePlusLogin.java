package com.app.rantablesettings;

import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.app.rantableapplication.util.AppConstants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

public class GooglePlusLogin implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {
	
	/* Request code used to invoke sign in user interactions. */
    public static final int RC_SIGN_IN = 0;
    
    /* Client used to interact with Google APIs. */
    private GoogleApiClient mGoogleApiClient;

    
    /* Is there a ConnectionResult resolution in progress? */
    public static boolean mIntentInProgress = false;

    /* Track whether the sign-in button has been clicked so that we know to resolve connection errors. */    
    public static boolean mSignInClicked = true;
    
    private ConnectionResult mConnectionResult;
    
    private FragmentActivity activityContext;

    

    public GooglePlusLogin(FragmentActivity context){
    	this.activityContext = context;
    	mGoogleApiClient = new GoogleApiClient.Builder(activityContext)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this).addApi(Plus.API)
        .addScope(Plus.SCOPE_PLUS_LOGIN).build();
    }
    

    public void signInWithGplus() {
	    if (!mGoogleApiClient.isConnecting()) {
        
	        mSignInClicked = true;
	        System.out.println("GooglePlusLogin.signInWithGplus()");
	        resolveSignInError();
	    }
	}
    
    
    public void connect() {
        mGoogleApiClient.connect();
    }
    

    public void disconnect() {
    	System.out.println("GooglePlusLogin.disconnect()");
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
    
    
    public boolean isConnecting(){
    	return mGoogleApiClient.isConnecting();
    }
    
    public boolean isConnected(){
    	System.out.println("GooglePlusLogin.isConnected()");
    	return mGoogleApiClient.isConnected();
    }
    
    @Override
    public void onConnected(Bundle connectionHint) {
    	System.out.println("Google plus connected");
    	getProfileInformation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        
    	mGoogleApiClient.connect();
        
        System.out.println("GooglePlusLogin.onConnectionSuspended()");
    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {
    	System.out.println("GooglePlusLogin.onConnectionFailed()");
	    if (!result.hasResolution()) {
	        	GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
	                              activityContext, 0).show();
	            return;
	    }

        if (!mIntentInProgress) {
        	// Store the ConnectionResult for later usage
	        mConnectionResult = result;
	        if (mSignInClicked) {
	            	// The user has already clicked 'sign-in' so we attempt to
	                // resolve all
	                // errors until the user is signed in, or they cancel.
	            	resolveSignInError();
	        }
        }
    }
    
    private void resolveSignInError() {
    	System.out.println("GooglePlusLogin.resolveSignInError()");
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
            	System.out.println("GooglePlusLogin.resolveSignInError()");
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(activityContext, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the
                // default
                // state and attempt to connect to get an updated
                // ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        } else {    
        	// No resolution available yet, so connect to obtain one.
        	mSignInClicked = false;
        	connect();
        }
    }

    /**
     * Fetching user's information id, name, profile pic
     * */
    private void getProfileInformation() {
        try {
        	if(Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null){
	        	Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
	        	UpdatePlusClient cleint=(UpdatePlusClient) AppConstants.mStack.pop();
	        	cleint.updateUserInfo(currentPerson);
	        	String personPhotoUrl = currentPerson.getImage().getUrl();
	        	
	        	SharedPreferences sp = activityContext.getSharedPreferences("rantable", Context.MODE_PRIVATE);
	        	SharedPreferences.Editor editor = sp.edit();
	        	editor.putString("gpuserId", currentPerson.getId());
	        	editor.putString("gpusername", currentPerson.getDisplayName());
	        	editor.putString("gpprofilepic", personPhotoUrl);
	        	editor.commit();
        	}else{
        		AppConstants.displayToast(activityContext, "Person information is null");
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
